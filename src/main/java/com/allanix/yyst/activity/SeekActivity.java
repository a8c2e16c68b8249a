/*
 * Searches activities by title. The search control calls getSeekList, which posts the trimmed
 * query with fixed type, time, area, order and page values to the list service. ServiceResult
 * clears the shared list, refills it from the "data" array on code "2000", shows a toast on
 * "2001", and refreshes the grid. Tapping a result opens ThemeActivity with that row's id, state
 * and title.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索活动：按输入的文字查活动标题
 */
public class SeekActivity extends Activity implements ServiceCallBack {
	/**
	 * Tag that ServiceResult uses to recognise the search reply.
	 */
	public static final int SEEKACTIVITY = 0;
	private EditText mtex_seek;//搜索框
	private GridView mgridView_seek;//搜索结果
	/**
	 * Each row holds activityid, title, sTime, address and state, but only title, sTime and
	 * address are displayed.
	 */
	private List<HashMap<String, String>> list;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seek);
		LinearLayout lin_back_seek = (LinearLayout) findViewById(R.id.lin_back_seek);
		lin_back_seek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mtex_seek = (EditText) findViewById(R.id.tex_seek);
		list = new ArrayList<HashMap<String, String>>();
		// Keys map to views by position: title to txt_itemtitle, sTime to txt_startime and address
		// to txt_acctivityaddress.
		adapter = new SimpleAdapter(this, list, R.layout.item_activity_seek,
				new String[] { "title", "sTime", "address" },
				new int[] { R.id.txt_itemtitle, R.id.txt_startime, R.id.txt_acctivityaddress });
		mgridView_seek = (GridView) findViewById(R.id.gridView_fragment_seek);
		mgridView_seek.setAdapter(adapter);
		mgridView_seek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), ThemeActivity.class);
				// position indexes the same list the adapter displays, so the extras come from the
				// row that was tapped.
				intent.putExtra("activityid", list.get(position).get("activityid"));
				intent.putExtra("state", list.get(position).get("state"));
				intent.putExtra("title", list.get(position).get("title"));
				startActivity(intent);
			}
		});
		LinearLayout lin_seek = (LinearLayout) findViewById(R.id.lin_seek);
		lin_seek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSeekList();
			}
		});
	}

	/**
	 * 按标题搜索活动
	 */
	public void getSeekList() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign",
				MD5.getMd5Value(Global.YYAPI_KEY + "listactivity" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// An empty query is sent as an empty title; the request goes out regardless.
		params.add(new BasicNameValuePair("title", mtex_seek.getText().toString().trim()));
		params.add(new BasicNameValuePair("type", ""));
		params.add(new BasicNameValuePair("time", "0"));
		params.add(new BasicNameValuePair("area", "0"));
		params.add(new BasicNameValuePair("order", "0"));
		// The page value is fixed, so only the first page of results is ever fetched here.
		params.add(new BasicNameValuePair("page", "0"));
		String url = "http://203.0.113.10/yyapi/activity/listactivity";
		new CallWebServicePost(this, url, params, SEEKACTIVITY).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		try {
			switch (stateno) {
			case SEEKACTIVITY:
				// Clearing first means every reply, including an error code, removes the previous
				// results.
				list.clear();
				String code = jsonObject.getString("code");
				if (code.equals("2000")) {
					// "data" is read as a string and parsed again, which works whether the server
					// sends a JSON array or a string containing one.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("activityid", json.getString("id"));
						hashMap.put("title", json.getString("title"));
						hashMap.put("sTime", json.getString("sTime"));
						hashMap.put("address", json.getString("address"));
						hashMap.put("state", json.getString("state"));
						list.add(hashMap);
					}
				} else if (code.equals("2001")) {
					Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~",
							Toast.LENGTH_SHORT).show();
				}
				// Runs for every code so the grid always matches the cleared or refilled list.
				adapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If parsing fails partway through, rows added before the error remain and are shown.
			adapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), "搜索失败，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}
}
