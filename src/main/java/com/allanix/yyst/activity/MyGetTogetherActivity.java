/*
 * Lists the "together" groups a user has joined, and tapping a row opens TogetthterThemeActivity
 * with that group's forum_id. onCreate only builds the views and adapter. Each onResume clears
 * earlier rows and calls getMyTogether, whose signed request returns through ServiceResult. There
 * the entries become TogetherVO objects, are added to the shared togethers list, and the adapter
 * is attached again.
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
import com.allanix.yyst.adapter.TogetherAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.TogetherVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyGetTogetherActivity extends Activity implements ServiceCallBack {

	/**
	 * Request code matched in ServiceResult to route the response.
	 */
	private final static int TOGETHER_MYTOGETHER_COOD = 10010;
	private ListView mlstview_mytogether;
	/**
	 * Shared by the adapter and the row click handler, so a position in the list view indexes this
	 * list directly.
	 */
	private List<TogetherVO> togethers;
	private TogetherAdapter adapter;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gettogether);

		// 标题
		TextView txt_center = (TextView) findViewById(R.id.text_title_info);
		txt_center.setText("扎推");
		
		// 返回按钮
		LinearLayout back = (LinearLayout) findViewById(R.id.lin_back_common);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回上一页面
				finish();
			}
		});

		togethers = new ArrayList<TogetherVO>();
		mlstview_mytogether = (ListView) findViewById(R.id.lstview_mytogether);
		mlstview_mytogether.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(getApplicationContext(),TogetthterThemeActivity.class);
				intent.putExtra("forum_id", togethers.get(position).getId());
				startActivity(intent);
			}
		});
		adapter = new TogetherAdapter(togethers, getApplicationContext());
		// onCreate finishes before onResume, so userId is set before the first request is built.
		userId = getIntent().getStringExtra("userId");
		
	}
	
	protected void onResume() {
		// Clearing the rows and detaching the adapter before refetching keeps rows from doubling
		// when the screen resumes after an earlier load.
		if (togethers.size() != 0) {
			togethers.clear();
			mlstview_mytogether.setAdapter(null);
		}
		getMyTogether();
		super.onResume();
	}
	
	/**
	 * 获取我加入的
	 */
	public void getMyTogether() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, "mytogether" and the user id, joined in that
		// order.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "mytogether" + userId)));
		params.add(new BasicNameValuePair("uid", userId));
		String url = "http://203.0.113.10/yyapi/together/mytogether?";
		new CallWebServicePost(this, url, params,TOGETHER_MYTOGETHER_COOD).start();
		}
	
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {

		switch (stateno) {
		case TOGETHER_MYTOGETHER_COOD:
			List<TogetherVO> list;
			try {
				
				if (jsonObject.getString("code").equals("2000")) {
					 JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					 // Entries are parsed into a temporary list and added to togethers only after
					 // every entry parses. If get throws on a missing field, the catch leaves
					 // togethers untouched.
					 list = new ArrayList<TogetherVO>();
				 	 for(int i =0 ; i < jsonArray.length(); i++){
				 		 JSONObject jObject = (JSONObject) jsonArray.get(i);
				 		 TogetherVO together = new TogetherVO();
				 		 // get(...).toString() also turns numeric JSON values into text. For
				 		 // example, a follow_count of 12 becomes "12".
				 		 together.setId(jObject.get("id").toString());
				 		 together.setTitle(jObject.get("title").toString());
				 		 together.setImg(jObject.get("img").toString());
				 		 together.setFollow_count(jObject.get("follow_count").toString());
				 		 together.setPost_count(jObject.get("post_count").toString());
				 		 list.add(together);
				 	 }
					 togethers.addAll(list);
					 // Attaching the adapter again after addAll makes the list view read the
					 // refilled togethers from the top.
					 mlstview_mytogether.setAdapter(adapter);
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
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();
	}
	
}
