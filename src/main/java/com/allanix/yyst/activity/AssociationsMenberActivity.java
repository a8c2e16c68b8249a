/*
 * Lists a club's main members and a paged list of its other members, marking each member as a
 * friend or not. On start, the friend list and the main-member list are requested together. Any
 * response to the friend request resets paging to page 0, clears the member list and requests that
 * page, so members are always loaded after a friend reply. All replies return to ServiceResult,
 * which branches on the request code. Each member row is labelled "取消好友" if its uid matches a
 * friend's fuid, else "加好友". Pulling the header reloads from page 0, and pulling the footer asks
 * for the next page. A "refresh" message through Send reloads friends, and through them the
 * members.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.AssociationsMemberAdapter;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团成员
 * 
 */
public class AssociationsMenberActivity extends Activity implements ServiceCallBack, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,SendMessage {
	/**
	 * Request codes handed to CallWebServicePost and returned as stateno to tell replies apart in
	 * ServiceResult.
	 */
	private final int GETMEMBERLIST = 0;
	private final int GETMAINMEMBERLIST = 1;
	private final int GETALLFRIEND = 2;
	private LinearLayout mlin_associations_back;
	private LinearLayout mlin_associations_menu;
	private TextView mtxt_associations_title;
	private LinearLayout mlin_superadmin;
	private LinearLayout mlin_member;
	private ListView mlistview_associationsmainmember;
	private ListView mlistview_associationsmember;
	private AssociationsMemberAdapter adapter_mainmemberlist;
	private AssociationsMemberAdapter adapter_memberlist;
	/**
	 * These lists are the same objects the adapters hold, so they are changed in place and the
	 * adapter is notified rather than rebuilt.
	 */
	private ArrayList<HashMap<String, String>> memberlist;
	/**
	 * Friend entries keyed by "fuid", used only to choose each member's friendstate label.
	 */
	private ArrayList<HashMap<String, String>> friendlist;
	private ArrayList<HashMap<String, String>> mainmemberlist;
	private String associations_id;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Zero-based page number sent to the clubmembers request. The footer increments it, the header
	 * and friend replies reset it, and a failed page decrements it.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_associationsmember);
		// The extra key is "assoiations_id", so the launching intent must use that exact spelling.
		associations_id = getIntent().getStringExtra("assoiations_id");
		mlin_superadmin=(LinearLayout) findViewById(R.id.lin_superadmin);
		mlin_member=(LinearLayout) findViewById(R.id.lin_member);
		friendlist = new ArrayList<HashMap<String, String>>();
		init();
	}

	private void init() {
		memberlist = new ArrayList<HashMap<String, String>>();
		mainmemberlist = new ArrayList<HashMap<String, String>>();
		mlin_associations_back = (LinearLayout) findViewById(R.id.lin_associations_back);
		mlin_associations_menu = (LinearLayout) findViewById(R.id.lin_associations_menu);
		mtxt_associations_title = (TextView) findViewById(R.id.txt_associations_title);
		mlistview_associationsmainmember = (ListView) findViewById(R.id.listview_associationsmainmember);
		mlistview_associationsmember = (ListView) findViewById(R.id.listview_associationsmember);
		adapter_mainmemberlist = new AssociationsMemberAdapter(mainmemberlist, this);
		adapter_memberlist = new AssociationsMemberAdapter(memberlist, this);
		mtxt_associations_title.setText("社团成员");
		mlin_associations_menu.setVisibility(View.INVISIBLE);
		mlin_associations_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		getFriend();
		getMainMemberList();
	}

	public void getMainMemberList() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		// The request signature is the MD5 of the API key followed by the action name. For the
		// friend request at 181 the user's uid is also appended.
		param.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "clubmainmembers")));
		param.add(new BasicNameValuePair("clubid", associations_id));
		String url = "http://203.0.113.10/yyapi/corporation/clubmainmembers?";
		new CallWebServicePost(AssociationsMenberActivity.this, url, param, GETMAINMEMBERLIST).start();
	}

	public void getMemberList() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "clubmembers")));
		param.add(new BasicNameValuePair("clubid", associations_id));
		// The current page is sent as text, for example "2" for the third page.
		param.add(new BasicNameValuePair("page", page + ""));
		String url = "http://203.0.113.10/yyapi/corporation/clubmembers?";
		new CallWebServicePost(AssociationsMenberActivity.this, url, param, GETMEMBERLIST).start();
	}
	private void getFriend() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "myfriends" + UserInfoUtil.uid)));
		param.add(new BasicNameValuePair("uid",UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/user/myfriends?";
		new CallWebServicePost(AssociationsMenberActivity.this, url, param,
				GETALLFRIEND).start();
	}
	@Override
	public void ServiceResult(JSONObject json, int stateno) {
		switch (stateno) {
		case GETMEMBERLIST:
			try {
				// Only code "2000" counts as success. Any other code, or a parse failure caught
				// below, adds no rows.
				if (json.getString("code").equals("2000")) {
					mlin_member.setVisibility(View.VISIBLE);
					JSONArray data_array = new JSONArray(json.getString("data"));
					for (int i = 0; i < data_array.length(); i++) {
						JSONObject data_json = new JSONObject(data_array.getString(i));
						HashMap<String, String> memberlist_map = new HashMap<String, String>();
						memberlist_map.put("uid", data_json.getString("uid"));
						memberlist_map.put("realname", data_json.getString("realname"));
						// An empty headimg is replaced by the literal "123" under the "heading"
						// key, and the adapter reads it there.
						if (data_json.getString("headimg").equals("")) {
							memberlist_map.put("heading", "123");
						} else {
							memberlist_map.put("heading", data_json.getString("headimg"));
						}
						memberlist_map.put("dutyname", data_json.getString("dutyname"));
						memberlist_map.put("sex", data_json.getString("sex"));
						// An empty nickname is replaced by a fixed long string under the
						// "nicakname" key.
						if (data_json.getString("nickname").equals("")) {
							memberlist_map.put("nicakname", "123456789012345678901234567890123");
						} else {
							memberlist_map.put("nicakname", data_json.getString("nickname"));
						}
						// Type "1" marks a regular member row, and main members get "0" at 253, so
						// one adapter class can serve both lists.
						memberlist_map.put("type", "1");
						memberlist_map.put("friendstate", "加好友");
						// The label starts as "加好友" and changes only on a match, which stops the
						// search. With friends fuid 5 and 9 and member uid 9, j=0 leaves "加好友" and
						// j=1 sets "取消好友". With an empty friend list the loop never runs and the
						// default stays.
						for (int j = 0; j < friendlist.size(); j++) {
							if (friendlist.get(j).get("fuid").equals(data_json.getString("uid"))) {
								memberlist_map.put("friendstate", "取消好友");
								break;
							} else {
								memberlist_map.put("friendstate", "加好友");
							}
						}
						memberlist.add(memberlist_map);
					}
					// The adapter is attached on the first successful page. Later pages append to
					// the same list and only need a notify.
					if (mlistview_associationsmember.getAdapter() == null) {
						mlistview_associationsmember.setAdapter(adapter_memberlist);
					} else {
						adapter_memberlist.notifyDataSetChanged();
					}
				} else {
					// Undoing the increment lets the next footer pull ask for the same page again.
					// For example, a failed page 3 sets page back to 2, and the next pull requests
					// 3 again.
					if (page > 0) {
						page = page - 1;
					}
					// Any unsuccessful member reply hides the whole member section, whatever the
					// page number.
					mlin_member.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GETMAINMEMBERLIST:
			try {
				if (json.getString("code").equals("2000")) {
					mlin_superadmin.setVisibility(View.VISIBLE);
					JSONArray data_array = new JSONArray(json.getString("data"));
					for (int i = 0; i < data_array.length(); i++) {
						JSONObject data_json = new JSONObject(data_array.getString(i));
						HashMap<String, String> memberlist_map = new HashMap<String, String>();
						memberlist_map.put("uid", data_json.getString("uid"));
						memberlist_map.put("realname", data_json.getString("realname"));
						memberlist_map.put("heading", data_json.getString("headimg"));
						memberlist_map.put("dutyname", data_json.getString("dutyname"));
						memberlist_map.put("sex", data_json.getString("sex"));
						memberlist_map.put("nicakname", data_json.getString("nickname"));
						memberlist_map.put("type", "0");
						mainmemberlist.add(memberlist_map);
					}
					// The main-member adapter is set again on every successful reply. Rows are
					// appended, not replaced.
					mlistview_associationsmainmember.setAdapter(adapter_mainmemberlist);
				} else {
					mlin_superadmin.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GETALLFRIEND:
			try {
				if (json.getString("code").equals("2000")) {
					// Paging is reset and the first member page requested on both success and
					// failure. A failed friend request therefore still loads members, all labelled
					// "加好友".
					page = 0;
					memberlist.clear();
					adapter_memberlist.notifyDataSetChanged();
					getMemberList();
					JSONArray data_array = new JSONArray(json.getString("data"));
					for (int i = 0; i < data_array.length(); i++) {
						JSONObject data_json = new JSONObject(data_array.getString(i));
						HashMap<String, String> friendlist_map = new HashMap<String, String>();
						friendlist_map.put("fuid", data_json.getString("fuid"));
						friendlist_map.put("headimg", data_json.getString("headimg"));
						friendlist_map.put("nickname", data_json.getString("nickname"));
						friendlist_map.put("sex", data_json.getString("sex"));
						// Friends are appended, so callers clear friendlist before requesting
						// again, as Send does.
						friendlist.add(friendlist_map);
					}
				}else{
					page = 0;
					memberlist.clear();
					adapter_memberlist.notifyDataSetChanged();
					getMemberList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the footer indicator is closed and the next page is requested.
		// The reply appends to the current rows.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				page++;
				getMemberList();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull clears the shown members and reloads page 0, keeping the current friend
		// list.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				page = 0;
				memberlist.clear();
				adapter_memberlist.notifyDataSetChanged();
				getMemberList();
			}
		}, 1000);
	}

	@Override
	public void Send(Object obj) {
		// Only the string "refresh" triggers a reload. Other objects are ignored.
		if(obj.equals("refresh")){
			friendlist.clear();
			getFriend();
		}
		
	}
}
