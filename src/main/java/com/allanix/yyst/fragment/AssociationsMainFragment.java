/*
 * Shows a club's main page: its description, its main members and five rows that each open another
 * activity for the same club. The club id comes from the hosting activity's intent. Three signed
 * requests share one callback, ServiceResult, and each result is told apart by its request code.
 * Loading runs as a chain: onResume, or a "refresh" message, clears friendlist and asks for the
 * user's friends. The friends response clears list and asks for the main members. The members
 * response checks each member against friendlist and attaches the adapter again.
 */
package com.allanix.yyst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.AssociationsCJGActivity;
import com.allanix.yyst.activity.AssociationsHeroListActivity;
import com.allanix.yyst.activity.AssociationsIntroActivity;
import com.allanix.yyst.activity.AssociationsMenberActivity;
import com.allanix.yyst.activity.AssociationsTimeMachine;
import com.allanix.yyst.adapter.AssociationsStructureAdapter;
import com.allanix.yyst.common.MyListView;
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

public class AssociationsMainFragment extends Fragment implements ServiceCallBack, SendMessage {

	/**
	 * list holds one map per main member and backs the adapter. friendlist holds the user's
	 * friends, keyed by fuid, and is only read to choose each member's friendstate.
	 */
	private ArrayList<HashMap<String, String>> list, friendlist;
	private MyListView mlistview_associationsstructrue;
	private AssociationsStructureAdapter adapter;
	private static final int GETASSOCIATIONSMAINMEMBER = 0, ASSOCIATIONSDETAILS = 1, GETALLFRIEND = 2;
	private String associations_id, description;
	private LinearLayout mlin_associationsmember, mlin_associationsintro,mlin_cjg,mlin_timemachine,mlin_herolist;
	private TextView mtxt_associations_intro;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_associations_main, container, false);
		mlistview_associationsstructrue = (MyListView) view.findViewById(R.id.listview_associationsstructure);
		mlin_associationsmember = (LinearLayout) view.findViewById(R.id.lin_associationsmember);
		mlin_associationsintro = (LinearLayout) view.findViewById(R.id.lin_associationsintro);
		mlin_cjg = (LinearLayout) view.findViewById(R.id.lin_cjg);
		mlin_timemachine = (LinearLayout) view.findViewById(R.id.lin_timemachine);
		mlin_herolist = (LinearLayout) view.findViewById(R.id.lin_herolist);
		mtxt_associations_intro = (TextView) view.findViewById(R.id.txt_associations_intro);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = new ArrayList<HashMap<String, String>>();
		friendlist = new ArrayList<HashMap<String, String>>();
		// The same club id is used by every request here and by four of the started activities. It
		// is null if the intent has no such extra.
		associations_id = getActivity().getIntent().getStringExtra("associations_id");
		// The adapter is given this fragment, which also implements SendMessage. Its Send method
		// reloads the friend and member lists.
		adapter = new AssociationsStructureAdapter(list, getActivity(), this);
		mtxt_associations_intro.setText(description);
		mlin_associationsintro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AssociationsIntroActivity.class);
				intent.putExtra("associations_id", associations_id);
				startActivity(intent);
			}
		});
		mlin_associationsmember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AssociationsMenberActivity.class);
				intent.putExtra("assoiations_id", associations_id);
				startActivity(intent);
			}
		});
		mlin_cjg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AssociationsCJGActivity.class);
				intent.putExtra("associations_id", associations_id);
				startActivity(intent);
			}
		});
		mlin_timemachine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AssociationsTimeMachine.class);
				intent.putExtra("associations_id", associations_id);
				startActivity(intent);
			}
		});
		mlin_herolist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AssociationsHeroListActivity.class);
				intent.putExtra("associations_id", associations_id);
				startActivity(intent);
			}
		});
		// Only the description is requested here. The member list comes through the friend request
		// that onResume starts.
		getAssociationsInfo();
	}

	@Override
	public void onResume() {
		// Cleared before refetching so the friends response fills an empty list and does not
		// duplicate entries from an earlier visit.
		friendlist.clear();
		getFriend();
		super.onResume();
	}

	/**
	 * The _sign value is the MD5 of the API key, the action name and the user id, joined in that
	 * order. The reply arrives as ASSOCIATIONSDETAILS.
	 */
	public void getAssociationsInfo() {
		List<BasicNameValuePair> paramsget = new ArrayList<BasicNameValuePair>();
		paramsget.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "clubdetail" + UserInfoUtil.uid)));
		paramsget.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		paramsget.add(new BasicNameValuePair("clubid", associations_id));
		String RequestURL = "http://203.0.113.1/yyapi/corporation/clubdetail?";
		new CallWebServicePost(this, RequestURL, paramsget, ASSOCIATIONSDETAILS).start();
	}

	/**
	 * Unlike the other two requests, the sign has no uid appended and only the club id is sent.
	 */
	public void getAssociationsMainMember() {
		List<BasicNameValuePair> paramsget = new ArrayList<BasicNameValuePair>();
		paramsget.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "clubmainmembers")));
		paramsget.add(new BasicNameValuePair("clubid", associations_id));
		String RequestURL = "http://203.0.113.1/yyapi/corporation/clubmainmembers?";
		new CallWebServicePost(this, RequestURL, paramsget, GETASSOCIATIONSMAINMEMBER).start();
	}

	private void getFriend() {
		List<BasicNameValuePair> paramsget = new ArrayList<BasicNameValuePair>();
		paramsget.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "myfriends" + UserInfoUtil.uid)));
		paramsget.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String RequestURL = "http://203.0.113.1/yyapi/user/myfriends?";
		new CallWebServicePost(this, RequestURL, paramsget, GETALLFRIEND).start();
	}

	@Override
	public void ServiceResult(JSONObject returnValue, int stateno) {
		switch (stateno) {
		case GETASSOCIATIONSMAINMEMBER:
			try {
				// Any code other than "2000" leaves list and the view unchanged. A parse failure
				// is only printed.
				if (returnValue.getString("code").equals("2000")) {
					JSONArray array = new JSONArray(returnValue.getString("data"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = new JSONObject(array.getString(i));
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("uid", object.getString("uid"));
						map.put("realname", object.getString("realname"));
						map.put("heading", object.getString("headimg"));
						map.put("dutyname", object.getString("dutyname"));
						map.put("sex", object.getString("sex"));
						map.put("nicakname", object.getString("nickname"));
						// mark members that are already in the user's friend list
						map.put("friendstate", "加好友");
						// This is a linear scan by fuid. For example, with friends 5 and 9 and
						// member uid 9, j=0 keeps the default value, then j=1 sets the second
						// value and breaks. With an empty friendlist, the default set above stays.
						for (int j = 0; j < friendlist.size(); j++) {
							if (friendlist.get(j).get("fuid").equals(object.getString("uid"))) {
								map.put("friendstate", "取消好友");
								break;
							} else {
								map.put("friendstate", "加好友");
							}
						}
						list.add(map);
					}
					// Setting the adapter again after each load makes the list view rebuild from
					// list.
					mlistview_associationsstructrue.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ASSOCIATIONSDETAILS:
			try {
				if (returnValue.getString("code").equals("2000")) {
					JSONObject object = new JSONObject(returnValue.getString("data"));
					mtxt_associations_intro.setText(object.getString("description"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GETALLFRIEND:
			try {
				// the main member list is reloaded whenever the friend list has been fetched
				if (returnValue.getString("code").equals("2000")) {
					// list is cleared in both branches, so the member response rebuilds it from
					// scratch. The member request is sent before the friends array below is parsed
					// into friendlist.
					list.clear();
					getAssociationsMainMember();
					JSONArray array = new JSONArray(returnValue.getString("data"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = new JSONObject(array.getString(i));
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("fuid", object.getString("fuid"));
						map.put("headimg", object.getString("headimg"));
						map.put("nickname", object.getString("nickname"));
						map.put("sex", object.getString("sex"));
						friendlist.add(map);
					}
				} else {
					// After a failed friends response, friendlist stays empty, so every member
					// gets the default friendstate.
					list.clear();
					getAssociationsMainMember();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void Send(Object obj) {
		// Only the exact string "refresh" triggers the same reload as onResume. Other objects are
		// ignored.
		if (obj.equals("refresh")) {
			friendlist.clear();
			getFriend();
		}
	}
}
