/*
 * Lists a club's past activities in order of start time. onCreate sends a single unpaged request
 * for the club id passed in the intent. ServiceResult turns each returned activity into a row map,
 * sorts the rows by sTime and binds them to the ListView. Row taps open ThemeActivity with that
 * activity's id, state and title.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团时光机：社团办过的活动，按开始时间由早到晚
 */
public class AssociationsTimeMachine extends Activity implements ServiceCallBack {
	/**
	 * Request tag returned to ServiceResult, which ignores it because only one request is made.
	 */
	private static final int ASSOCIATIONSACTIVITY = 0;
	/**
	 * Row maps carry id, title, sTime, statetype and a combined "time" line. The adapter and the
	 * click handler share this list, so its order is the displayed order.
	 */
	private ArrayList<HashMap<String, String>> list;
	private ListView mlistview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_associationstimemachine);
		((TextView) findViewById(R.id.text_title_info)).setText("时光机");
		findViewById(R.id.lin_back_common).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = new ArrayList<HashMap<String, String>>();
		mlistview = (ListView) findViewById(R.id.listview);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), ThemeActivity.class);
				intent.putExtra("activityid", list.get(position).get("id"));
				// The server's "state" field is stored under statetype and forwarded under the
				// extra name "state".
				intent.putExtra("state", list.get(position).get("statetype"));
				intent.putExtra("title", list.get(position).get("title"));
				startActivity(intent);
			}
		});
		List<BasicNameValuePair> paramsget = new ArrayList<BasicNameValuePair>();
		// Unlike the other club requests, this signature is the MD5 of the key and action name
		// only, and no uid is sent.
		paramsget.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "clublistactivity")));
		paramsget.add(new BasicNameValuePair("clubid", getIntent().getStringExtra("associations_id")));
		String RequestURL = "http://203.0.113.10/yyapi/corporation/clublistactivity";
		new CallWebServicePost(this, RequestURL, paramsget, ASSOCIATIONSACTIVITY).start();
	}

	@Override
	public void ServiceResult(JSONObject json, int stateno) {
		try {
			if (json.getString("code").equals("2000")) {
				// Here "data" is itself the array of activities, with no nested list object.
				JSONArray data = new JSONArray(json.getString("data"));
				for (int i = 0; i < data.length(); i++) {
					JSONObject object = new JSONObject(data.getString(i));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", object.getString("id"));
					map.put("title", object.getString("title"));
					map.put("sTime", object.getString("sTime"));
					// The subtitle is the start time and the address separated by two spaces.
					map.put("time", object.getString("sTime") + "  " + object.getString("address"));
					map.put("statetype", object.getString("state"));
					list.add(map);
				}
				Collections.sort(list, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> a, HashMap<String, String> b) {
						// Compares start times as plain strings, which matches time order only
						// when every sTime uses the same fixed-width format.
						return a.get("sTime").compareTo(b.get("sTime"));
					}
				});
				mlistview.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
						new String[] { "title", "time" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			} else if (json.getString("code").equals("2001")) {
				// The empty-result toast shows only for code 2001. Other codes leave the list
				// blank without a message.
				Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
