/*
 * Shows the signed-in user's friends as a list sorted by nickname, and returns the tapped friend's
 * nickname to the caller. onCreate links the sidebar to the list and sends a signed POST for the
 * friend list. The reply comes back through ServiceResult under the FRIEND_COOD tag. It parses
 * each friend into a User, appends them to contactList and calls showData to sort the list and
 * bind the adapter. contactAdapter stays null until that reply has been shown.
 */
package com.allanix.yyst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ContactAdapter;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.User;
import com.allanix.yyst.utils.UserInfoUtil;
import com.allanix.yyst.video.util.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友列表选择窗口
 */
public class PickContactNoCheckboxActivity extends BaseActivity implements
		ServiceCallBack {
	/**
	 * Request tag passed to CallWebServicePost and matched in ServiceResult, so this request's
	 * reply can be told apart.
	 */
	private static final int FRIEND_COOD = 10010;
	private List<User> contactList;
	private ListView listView;
	private Sidebar sidebar;
	private List<User> list;
	protected ContactAdapter contactAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contact_no_checkbox);

		listView = (ListView) findViewById(R.id.list);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		contactList = new ArrayList<User>();
		// 获取设置contactlist
		getContactList();
		// 设置item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onListItemClick(position);
			}
		});
	}

	/**
	 * Reads the nickname from the adapter rather than contactList, so the position matches what is
	 * on screen; the result carries the nickname under "username", not the fuid.
	 */
	protected void onListItemClick(int position) {
		setResult(RESULT_OK, new Intent().putExtra("username",
				contactAdapter.getItem(position).getNick()));
		finish();

	}

	@Override
	public void back(View view) {
		finish();
	}

	private void getContactList() {
		// Cleared before each request so a repeat call does not duplicate friends when the reply
		// is appended.
		contactList.clear();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the action name "myfriends" and the current
		// uid, joined in that order.
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "myfriends" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/user/myfriends?";
		new CallWebServicePost(this, url, params, FRIEND_COOD).start();
	}

	private void showData() {
		// 对contactlist进行排序
		Collections.sort(contactList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				// Plain String ordering by char value: uppercase Latin sorts before lowercase, and
				// Chinese nicknames sort by code point, not by pronunciation.
				return lhs.getNick().compareTo(rhs.getNick());
			}
		});
		contactAdapter = new ContactAdapter(this, R.layout.row_contact, contactList);
		listView.setAdapter(contactAdapter);
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case FRIEND_COOD:
			try {
				// Any code other than "2000" leaves the list empty with no message; only a thrown
				// exception, such as a missing field, shows the failure toast.
				if (jsonObject.getString("code").equals("2000")) {
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					// Parsed into a fresh list first, so a field missing partway through throws
					// before anything is added to contactList.
					list = new ArrayList<User>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						User vo = new User();
						vo.setNick(jObject.getString("nickname"));
						vo.setFuid(jObject.getString("fuid"));
						vo.setHeadimg(jObject.getString("headimg"));
						list.add(vo);
					}
					contactList.addAll(list);
					showData();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取好友列表失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
