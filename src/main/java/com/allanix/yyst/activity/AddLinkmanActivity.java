/*
 * Shows friend recommendations fetched from the web API. initview creates Alllist and calls
 * recommendFriend, which posts a signed request. ServiceResult parses the reply into FriendVo
 * items, appends them to Alllist and installs a fresh adapter. When Send receives "refresh", the
 * list is emptied and the request is made again.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.AddlinkmanAdapter;
import com.allanix.yyst.common.ClearEditText;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddLinkmanActivity extends Activity implements ServiceCallBack,SendMessage{
	private static final int ADD_FRIEND_COOD = 10010;
	/**
	 * Request code passed to CallWebServicePost and matched in ServiceResult to recognise the
	 * recommendation reply.
	 */
	private static final int RECOMMEND_FRIEND = 10011;
	private ListView listView;
	private AddlinkmanAdapter adapter;
	private ClearEditText mClearEditText;
	private List<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
	/**
	 * 添加好友全部列表
	 */
	private List<FriendVo> Alllist;
	/**
	 * 推荐好友列表
	 */
	private List<FriendVo> list;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_add_linkman);
		initdata();
		initview();
		initLister();
	}



	/**
	 * 初始化数据
	 */
	private void initdata() {
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		back = (ImageView) findViewById(R.id.img_back);
		listView = (ListView) findViewById(R.id.listview_all_together);
		// Created before recommendFriend is called, since the reply handler appends to this list.
		Alllist = new ArrayList<FriendVo>();
		recommendFriend();
	}
	/**
	 * 监听器
	 */
	private void initLister() {
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * 推荐好友
	 */
	private void recommendFriend() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		//验证+推荐好友+uid md5加密
		String string = Global.YYAPI_KEY+"recommendfriends"+UserInfoUtil.uid;
		// The signature is the MD5 of the API key, the action name and the uid joined with no
		// separator; uid is also sent as a separate parameter.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(string)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String uri = "http://203.0.113.10/yyapi/user/recommendfriends?";
		new CallWebServicePost(AddLinkmanActivity.this, uri, params, RECOMMEND_FRIEND).start();
		
	}



	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case RECOMMEND_FRIEND:
			
			try {
				// Any code other than 2000 leaves the list as it was. If a record lacks one of the
				// four fields, the exception skips the addAll below, so none of that reply's items
				// are shown.
				if (jsonObject.getString("code").equals("2000")) {
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					list = new ArrayList<FriendVo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						FriendVo vo = new FriendVo();
						vo.setFuid(jObject.getString("uid"));
						vo.setNickname(jObject.getString("nickname"));
						vo.setHeadimg(jObject.getString("headimg"));
						vo.setSex(jObject.getString("sex"));
						list.add(vo);
					}
					Alllist.addAll(list);
					// A new adapter is built over Alllist on every successful reply rather than
					// updating the previous one.
					adapter = new AddlinkmanAdapter(Alllist, AddLinkmanActivity.this);
					listView.setAdapter(adapter);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		
	}



	@Override
	public void Send(Object object) {
		if (object.equals("refresh")) {
			// Clearing first stops the next reply's addAll from duplicating earlier entries; any
			// object other than "refresh" passed to Send is ignored.
			Alllist.clear();
			recommendFriend();
		}
	}

}
