/*
 * Shows the current user's blacklist, fetched on every resume. The reply is turned into FriendVo
 * items shown through BlacklistAdapter, and tapping an item opens that user's profile. When the
 * server returns a non-success code, an empty-state view and a toast replace the list.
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
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.BlacklistAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BlacklistActivity extends Activity implements ServiceCallBack {
	private TextView title;
	private ListView listView;
	private LinearLayout lin_nodataes;
	/**
	 * Alllist backs the adapter and item clicks. The list field holds only the items parsed from
	 * the latest reply before they are appended.
	 */
	private List<FriendVo> Alllist;
	private List<FriendVo> list;
	/**
	 * Request code passed with the blacklist request and matched in ServiceResult.
	 */
	private static final int BLACK_COOD =10010;
	private BlacklistAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题栏风格
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示
		setContentView(R.layout.activity_blacklist);

		// 初始化组件
		initdata();
		initview();
	}

	// 初始化数据
	private void initdata() {
		Alllist=new ArrayList<FriendVo>();
	}

	private void initview() {
		title = (TextView) this.findViewById(R.id.text_title_info);
		title.setText("小黑屋");
		listView = (ListView) this.findViewById(R.id.listview);
		lin_nodataes=(LinearLayout) this.findViewById(R.id.lin_nodataes);
		LinearLayout lin_back= (LinearLayout)findViewById(R.id.lin_back_common);
		lin_back.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BlacklistActivity.this.finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				   // The clicked position indexes Alllist, which matches the adapter's data
				   // because the adapter is built on the same list.
				   String  otheruid=Alllist.get(arg2).getFuid();
				   Intent intent =new Intent(getApplicationContext(), OtherUserInfoActivity.class);
				   intent.putExtra("otheruid", otheruid);
				   startActivity(intent);
			}
		});
	}

	/**
	 * onResume also runs right after onCreate, so this is both the first load and the reload on
	 * return. Clearing first keeps earlier entries from being duplicated.
	 */
	@Override
	protected void onResume() {
		//每次回来的时候重新加一次
		if(Alllist.size()>0)
		{
		  Alllist.clear();
		}
		black();
		super.onResume();
	}
	@SuppressWarnings("deprecation")
	public void black() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the action name and the uid, and the uid is
		// also sent as its own parameter.
		param.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "myblackfriends" + UserInfoUtil.uid)));
		param.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/user/myblackfriends?";
		
		new CallWebServicePost(BlacklistActivity.this, url, param, BLACK_COOD).start();
	}

	@Override
	public void ServiceResult(JSONObject json, int stateno) {
		switch (stateno) {
		case BLACK_COOD:
		   try {
			if(json.getString("code").equals("2000"))
			{
		    lin_nodataes.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			JSONArray Jarray=new JSONArray(json.getString("data"));//获取data这个key的值
			list=new ArrayList<FriendVo>();
			for (int i = 0; i < Jarray.length(); i++) {
			  // Each array element is cast straight to JSONObject. A non-object element throws,
			  // and the catch below ends parsing.
			  JSONObject jObject=(JSONObject) Jarray.get(i);//把里面的json对象拿出来
			  FriendVo vo=new FriendVo();
			  vo.setFuid(jObject.getString("fuid"));
			  vo.setBlacktime(jObject.getString("blacktime"));
			  vo.setNickname(jObject.getString("nickname"));
			  vo.setSex(jObject.getString("sex"));
			  vo.setHeadimg(jObject.getString("headimg"));
			  
			  list.add(vo);
			}
			Alllist.addAll(list);
			// A new adapter is created on every successful reply and replaces the old one.
			adapter=new BlacklistAdapter(Alllist, BlacklistActivity.this);
			listView.setAdapter(adapter);
			}else
			{
			// Any code other than "2000" is treated as an empty blacklist.
			lin_nodataes.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			break;

		default:
			break;
		}
	}
}
