/*
 * Loads the circles a user has joined and lists them. onCreate reads the userId extra and calls
 * getMyCircle, which posts a signed request on a CallWebServicePost worker. The response comes
 * back through ServiceResult, which parses each entry into a map, appends it to myCircleList and
 * attaches the adapter. The adapter and the click handler share myCircleList, so a tapped position
 * opens ThemeGroupActivity with the id of the row at that position.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.CircleActivityAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyCircleActivity extends Activity implements ServiceCallBack {
	private ListView mlistview_mycirls;
	private CircleActivityAdapter myCircleCommonAdapter;
	private List<HashMap<String, String>> myCircleList;
	private String userId;
	/**
	 * Request code handed to CallWebServicePost and matched in ServiceResult to route the response
	 * here.
	 */
	public static final int GET_MYCIRCLE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycircle);
		
		//标题
		TextView txt_center = (TextView) findViewById(R.id.text_title_info);
		txt_center.setText("圈子");
		
		//返回按钮
		LinearLayout back = (LinearLayout) findViewById(R.id.lin_back_common);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回上一页面
				finish();
			}
		});
		
		
		mlistview_mycirls = (ListView) findViewById(R.id.listview_mycirls);
		mlistview_mycirls .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(), ThemeGroupActivity.class);
				intent.putExtra("circleId",myCircleList.get(position).get("id"));
				startActivity(intent);
				
			}
		});
		
		// The list must exist before getMyCircle runs, because ServiceResult appends into this
		// same object that the adapter reads.
		myCircleList = new ArrayList<HashMap<String, String>>();
		myCircleCommonAdapter = new CircleActivityAdapter(myCircleList, this);
		userId = getIntent().getStringExtra("userId");
		getMyCircle();
	}

	/***
	 * 获取用户加入的圈子
	 */
	public void getMyCircle() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the endpoint name "mygroup" and the user id,
		// joined in that order. For user id 42 the hashed text is the key followed by "mygroup42".
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "mygroup" + userId)));
		params.add(new BasicNameValuePair("uid", userId));
		String url = "http://203.0.113.10/yyapi/group/mygroup?";
		new com.allanix.yyst.utils.CallWebServicePost(this, url, params, GET_MYCIRCLE).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {

		switch (stateno) {
		case GET_MYCIRCLE:

			try {

				// Only code "2000" counts as success. Any other code leaves the list empty and no
				// adapter is set.
				if (jsonObject.getString("code").equals("2000")) {
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("data"));

					// getString throws if an entry lacks any of the six fields. The catch then
					// stops parsing, which keeps the rows already added but skips setAdapter.
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						hashMap.put("id", jObject.getString("id"));
						hashMap.put("title", jObject.getString("title"));
						hashMap.put("headimg", jObject.getString("headimg"));
						hashMap.put("member_count", jObject
								.getString("member_count"));
						hashMap
								.put("post_count", jObject
										.getString("post_count"));
						hashMap.put("detail", jObject.getString("detail"));
						myCircleList.add(hashMap);
					}
					// The adapter is attached only after the whole batch is filled, so all rows
					// appear together.
					mlistview_mycirls.setAdapter(myCircleCommonAdapter);
					mlistview_mycirls.deferNotifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}

	}
	
	protected void onPause() {
		// Frees images cached in memory by the shared ImageLoader whenever the screen leaves the
		// foreground.
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();
	}
	
	
}
