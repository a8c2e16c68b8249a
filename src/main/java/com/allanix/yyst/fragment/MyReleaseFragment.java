/*
 * Shows a pull-to-refresh list of events from the myattendactivitys endpoint, loaded in pages
 * keyed by lastid. onResume and a header pull clear alist, reset lastid to "0" and request the
 * first page. A footer pull asks for the page after the current cursor. ServiceResult parses each
 * page into EventVo items, advances lastid, appends them to alist and calls showdata. Tapping a
 * row opens ThemeActivity with that item's eid, state and title.
 */
package com.allanix.yyst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.LatestHottestActivity;
import com.allanix.yyst.activity.ThemeActivity;
import com.allanix.yyst.adapter.EventAdapter;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.EventVo;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyReleaseFragment extends Fragment implements ServiceCallBack, SendMessage,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	
	PullToRefreshView mPullToRefreshView;
	private ListView  mlistview_myrelease;
	private EventAdapter adapter;
	/**
	 * Paging cursor sent with each request; being static, one value is shared by every instance of
	 * this class.
	 */
	private static String lastid="0";
	private Button findactivity;
	private static final int MYATTENDACTIVITYS_COOD=10010;
	private List<EventVo> list;
	private List<EventVo> alist;
	private LinearLayout lin_nodata_rel;
	private String activityid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_myrelease, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullToRefreshView=(PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mlistview_myrelease=(ListView) getActivity().findViewById(R.id.listview_myrelease);
		// Position arg2 indexes alist directly, which matches the rows because EventAdapter is
		// built on alist itself.
		mlistview_myrelease.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(getActivity(),ThemeActivity.class);
				intent.putExtra("activityid", alist.get(arg2).getEid());
				intent.putExtra("state", alist.get(arg2).getState());
				intent.putExtra("title", alist.get(arg2).getTitle());
				startActivity(intent);


			}
		});
		lin_nodata_rel=(LinearLayout) getActivity().findViewById(R.id.lin_nodata_rel);
		findactivity=(Button) getActivity().findViewById(R.id.findactivity);
		findactivity.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),LatestHottestActivity.class);
				intent.putExtra("order", "1");
				startActivity(intent);
			}
		});
		alist=new ArrayList<EventVo>();


	}
	
	@Override
	public void onResume() {
		// Empties the visible rows before reloading, so the first page does not append to rows
		// from an earlier visit.
		alist.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		lastid="0";
		getevent();
		super.onResume();

	}
	/**
	 * 接口调用
	 */
	private void getevent() {

		// 设置参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// _sign is the MD5 of Global.YYAPI_KEY, the endpoint name and the uid, matching the uid
		// parameter sent beside it.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "myattendactivitys"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("lastid",lastid));
		// 接口地址
		String url = "http://203.0.113.10/yyapi/user/myattendactivitys?";
		// 调用接口
		new CallWebServicePost(MyReleaseFragment.this, url, params,
				MYATTENDACTIVITYS_COOD).start();

	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After one second the header animation closes, alist is cleared and lastid returns to
		// "0", so the next response replaces the list.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				mPullToRefreshView.onHeaderRefreshComplete();
				
				alist.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				lastid="0";
				getevent();
			}
		}, 1000);
		
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page after lastid without clearing, so its items are appended below the
		// ones already shown.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				mPullToRefreshView.onFooterRefreshComplete();
				getevent();

			}
		}, 1000);
		
	}
	
	@Override
	public void Send(Object object) {
		
	}
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case MYATTENDACTIVITYS_COOD:
			try {
				// Any code other than "2000" shows the no-data layout and keeps the rows already
				// in alist.
				if (jsonObject.getString("code").equals("2000")) {
					
					//有数据
					lin_nodata_rel.setVisibility(View.GONE);

					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("data"));
					list = new ArrayList<EventVo>();
					// An empty data array leaves lastid and alist unchanged; showdata still runs.
					for (int i = 0; i < jsonArray.length(); i++) {
						//实例化vo对象
						EventVo vo=new EventVo();
						JSONObject item = (JSONObject) jsonArray.get(i);
						vo.setId(item.getString("id"));
						vo.setEid(item.getString("eid"));
						// activityid is overwritten for each item, so after the loop it holds the
						// eid of the page's last item.
						activityid=item.getString("eid");
						vo.setTitle(item.getString("title"));
						vo.setHeadimg(item.getString("headimg"));
						vo.setsTime(item.getString("sTime"));
						vo.seteTime(item.getString("eTime"));
						vo.setState(item.getString("state"));
						vo.setAddress(item.getString("address"));
					
						// With ids "18", "12", "9" in a page, lastid ends as "9", and the next
						// footer request sends lastid=9.
						lastid=vo.getId();
						list.add(vo);
					}
					// The page joins alist only after every item has parsed; a missing field
					// throws in the loop and skips this merge, though lastid may already have
					// advanced.
					alist.addAll(list);
					showdata();
				}else{
					lin_nodata_rel.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}
	
	/**
	 * 显示数据
	 */
	private void showdata() {
		
		// Creates an adapter on alist when none exists or the list view holds another one; the
		// notify below runs in either case, redrawing rows from alist.
		if (adapter == null || mlistview_myrelease.getAdapter() != adapter) {
			adapter=new EventAdapter(alist,getActivity());
			mlistview_myrelease.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		
	}
}
