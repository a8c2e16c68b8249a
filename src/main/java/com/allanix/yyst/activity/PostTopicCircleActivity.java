/*
 * Reuses the compose screen and reply handling of PostTopicActivity, but hides the anonymity
 * checkbox and sends the post to the group content service for the circle id from the "circleId"
 * extra. Only addTogether is replaced; the reply still comes back under ADDTOGETHER, so the
 * parent's success handling and its 10001 result apply unchanged.
 */
package com.allanix.yyst.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 在圈子里发帖：同广场发帖，发到传入的 circleId，圈子帖子不匿名
 */
public class PostTopicCircleActivity extends PostTopicActivity {

	private String circleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		circleId = getIntent().getStringExtra("circleId");
		// With the checkbox hidden, no anonymity value is sent in the request below.
		findViewById(R.id.che_ano).setVisibility(View.GONE);
	}

	/**
	 * 发帖
	 */
	@Override
	public void addTogether() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "addgroupcon" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("gid", circleId));
		// The content field is found again by id because the parent keeps its reference private.
		params.add(new BasicNameValuePair("content",
				((EditText) findViewById(R.id.edit_invitation_content)).getText().toString()));

		String url = "http://203.0.113.10/yyapi/group/addgroupcon";
		new CallWebServicePost(this, url, params, ADDTOGETHER).start();
	}
}
