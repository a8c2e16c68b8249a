/*
 * Shows the message thread between the user and one club and posts new messages to it. getMessages
 * pages through the history into a staging list, loaded. Only when the server returns code 2001 is
 * the displayed list replaced and scrolled to the newest entry. After a successful send, the
 * history reloads from page 0. If a load is already running, the reload is deferred through the
 * loading and reload flags until that load's response arrives.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.LeaveCommentsAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.LeaveCommentsVo;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 给社团留言：与社团的留言记录（逐页取完）和发留言
 */
public class LeaveCommentsActivity extends Activity implements ServiceCallBack {
	/**
	 * Request tags that ServiceResult switches on to tell history pages from send results.
	 */
	private static final int GETMESSAGES = 0, ADDMESSAGE = 1;
	private String associations_id;
	/**
	 * list backs the adapter and changes only when a full load finishes. loaded collects pages
	 * during the load, so the screen never shows a partial history.
	 */
	private List<LeaveCommentsVo> list, loaded;
	private LeaveCommentsAdapter adapter;
	private ListView mlist_view;
	private EditText medt_message;
	private int page = 0;
	/**
	 * loading is true while a history request is outstanding. reload marks a restart that was
	 * requested during that time.
	 */
	private boolean loading = false, reload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leavecomments);
		associations_id = getIntent().getStringExtra("associations_id");
		// 社团头像，从系统消息进入时没有
		String headimg = getIntent().getStringExtra("headimg");
		findViewById(R.id.lin_back_common).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.text_title_info)).setText("留言");
		list = new ArrayList<LeaveCommentsVo>();
		loaded = new ArrayList<LeaveCommentsVo>();
		// The adapter gets an empty string when the intent carries no avatar.
		adapter = new LeaveCommentsAdapter(this, list, headimg == null ? "" : headimg);
		mlist_view = (ListView) findViewById(R.id.list_view);
		mlist_view.setAdapter(adapter);
		medt_message = (EditText) findViewById(R.id.edt_message);
		findViewById(R.id.lin_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMessage();
			}
		});
		getMessages();
	}

	/**
	 * 留言记录，每页由新到旧
	 */
	private void getMessages() {
		// Set before sending, so a send that completes during the request knows to defer its
		// reload.
		loading = true;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "clubmessagelist" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("cid", associations_id));
		params.add(new BasicNameValuePair("page", page + ""));
		String url = "http://203.0.113.10/yyapi/corporation/clubmessagelist";
		new CallWebServicePost(this, url, params, GETMESSAGES).start();
	}

	private void addMessage() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "addclubmessage" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("cid", associations_id));
		params.add(new BasicNameValuePair("content", medt_message.getText().toString()));
		String url = "http://203.0.113.10/yyapi/corporation/addclubmessage";
		new CallWebServicePost(this, url, params, ADDMESSAGE).start();
	}

	@Override
	public void ServiceResult(JSONObject json, int stateno) {
		switch (stateno) {
		case GETMESSAGES:
			// Every history response clears the flag. Any follow-up request sets it again.
			loading = false;
			// When a send finished mid-load, this response is discarded and paging restarts from
			// page 0 with an empty staging list.
			if (reload) {
				reload = false;
				page = 0;
				loaded.clear();
				getMessages();
				break;
			}
			try {
				if (json.getString("code").equals("2000")) {
					JSONArray array = new JSONArray(json.getString("data"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						LeaveCommentsVo vo = new LeaveCommentsVo();
						vo.setFrom(object.getString("from"));
						vo.setContent(object.getString("content"));
						vo.setNickName(object.getString("nickname"));
						vo.setHandImage(object.getString("headimg"));
						vo.setSex(object.getString("sex"));
						vo.setImage(object.getString("img"));
						vo.setLongtime(object.getLong("create_time"));
						// create_time is in seconds and is multiplied by 1000 to get milliseconds
						// for formatting.
						vo.setCreatetime(DateUtils.getDateToString(vo.getLongtime() * 1000));
						// 较早的留言在上面
						loaded.add(0, vo);
					}
					// Prepending reverses each page. Page 0 [n1, n2, n3] becomes [n3, n2, n1], and
					// older page 1 [o1, o2] then gives [o2, o1, n3, n2, n1], so the oldest message
					// is first.
					page = page + 1;
					getMessages();
				} else if (json.getString("code").equals("2001")) {
					list.clear();
					list.addAll(loaded);
					adapter.notifyDataSetChanged();
					// Scrolls to the last row, which is the newest message.
					mlist_view.setSelection(list.size() - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ADDMESSAGE:
			try {
				// The server's message is toasted whatever the result. The input is cleared only
				// on success, so a failed message stays editable.
				Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
				if (json.getString("code").equals("2000")) {
					medt_message.setText("");
					// Starting a second load while one is running would interleave pages into
					// loaded, so the restart is handed to the pending response instead.
					if (loading) {
						reload = true;
					} else {
						page = 0;
						loaded.clear();
						getMessages();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
