/*
 * Shows every post of one club, with the most-liked posts first. onCreate reads the club id from
 * the intent and starts a chain of page requests. Each successful response appends its rows to the
 * shared list and asks for the next page. When the server answers with code 2001, the list is
 * sorted by like count and bound to the ListView. Row taps open AssociationsSaidDetailsActivity
 * with the club id and the post id at that position.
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
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团藏经阁：社团的全部说说，赞多的在前
 */
public class AssociationsCJGActivity extends Activity implements ServiceCallBack {
	/**
	 * Request tag that CallWebServicePost passes back as stateno. There is only one request type,
	 * so ServiceResult never checks it.
	 */
	private static final int GETASSOCIATIONSSAID = 0;
	/**
	 * Each map holds id, content, love_count and a preformatted "count" line. The same list object
	 * is sorted in place and then handed to the adapter.
	 */
	private ArrayList<HashMap<String, String>> list;
	private ListView mlistview;
	private String associations_id;
	/**
	 * Zero-based page sent with the next request. It only grows, and it is never reset during the
	 * activity's life.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_associationscjg);
		((TextView) findViewById(R.id.text_title_info)).setText("藏经阁");
		findViewById(R.id.lin_back_common).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		associations_id = getIntent().getStringExtra("associations_id");
		list = new ArrayList<HashMap<String, String>>();
		mlistview = (ListView) findViewById(R.id.listview);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), AssociationsSaidDetailsActivity.class);
				intent.putExtra("associations_id", associations_id);
				// Row positions line up with list indexes because sorting happens in place before
				// the adapter is set.
				intent.putExtra("id", list.get(position).get("id"));
				startActivity(intent);
			}
		});
		getAssociationsSaid();
	}

	/**
	 * 逐页取社团说说
	 */
	private void getAssociationsSaid() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the action name and the current uid
		// concatenated, so it has to change if the action or the uid changes.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "clubshuoshuolist" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("clubid", associations_id));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// The page number is sent as a decimal string, for example "0" for the first request.
		params.add(new BasicNameValuePair("page", page + ""));
		String url = "http://203.0.113.10/yyapi/corporation/clubshuoshuolist";
		new CallWebServicePost(this, url, params, GETASSOCIATIONSSAID).start();
	}

	@Override
	public void ServiceResult(JSONObject json, int stateno) {
		try {
			// A 2000 response means another page may follow, so paging continues. Only code 2001
			// triggers display, and any other code ends the chain silently.
			if (json.getString("code").equals("2000")) {
				JSONArray array = new JSONArray(new JSONObject(json.getString("data")).getString("list"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = new JSONObject(array.getString(i));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", object.getString("id"));
					map.put("content", object.getString("content"));
					map.put("love_count", object.getString("love_count"));
					// Builds the subtitle from nickname, like count and reply count. For example,
					// "A", 3 and 1 give "A  赞3  评论1".
					map.put("count", object.getString("nickname") + "  赞" + object.getString("love_count")
							+ "  评论" + object.getString("reply_count"));
					list.add(map);
				}
				page = page + 1;
				getAssociationsSaid();
			} else if (json.getString("code").equals("2001")) {
				// An empty list still gets sorted and bound below, which gives an empty ListView
				// after the toast.
				if (list.isEmpty()) {
					Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
				}
				Collections.sort(list, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> a, HashMap<String, String> b) {
						// Subtracting a's count from b's gives descending order. Posts with 5, 9
						// and 2 likes end up as 9, 5, 2. Collections.sort is stable, so equal
						// counts keep the order in which pages arrived.
						return Integer.parseInt(b.get("love_count")) - Integer.parseInt(a.get("love_count"));
					}
				});
				mlistview.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
						new String[] { "content", "count" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		} catch (Exception e) {
			// Any parse error, including a non-numeric love_count, lands here. The adapter is then
			// not set, and paging stops.
			e.printStackTrace();
		}
	}
}
