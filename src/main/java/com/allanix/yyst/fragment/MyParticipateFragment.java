/*
 * Shows a pull-to-refresh list of the current user's entries from the mypublishactivitys endpoint,
 * loaded page by page. onResume and a header pull clear alist, reset the cursor lastid to "0" and
 * request the first page. A footer pull requests the page after the current cursor. ServiceResult
 * parses each page, moves lastid, appends to alist and lets showdata bind or refresh the adapter.
 * onActivityCreated must run first, since it creates alist and finds the views the later steps
 * use.
 */
package com.allanix.yyst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.ReleaseActivity;
import com.allanix.yyst.adapter.PublishactivitysAdapter;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.PublishactivitysVo;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyParticipateFragment extends Fragment implements
		ServiceCallBack, SendMessage,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	PullToRefreshView mPullToRefreshView;
	private ListView mlistview_participate;
	private PublishactivitysAdapter adapter;
	/**
	 * Paging cursor sent with each request; being static, one value is shared by every instance of
	 * this class.
	 */
	private static String lastid = "0";
	private Button paractivity;
	/**
	 * ServiceResult acts only on responses tagged with this code, which is passed along with the
	 * request.
	 */
	private static final int MYPUBLISH_COOD = 10010;
	private List<PublishactivitysVo> list;
	private List<PublishactivitysVo> alist;

	private LinearLayout lin_nodata_par;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_participate, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mlistview_participate = (ListView) getActivity().findViewById(
				R.id.listview_participate);
		lin_nodata_par = (LinearLayout) getActivity().findViewById(
				R.id.lin_nodata_par);
		paractivity = (Button) getActivity().findViewById(R.id.paractivity);
		paractivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ReleaseActivity.class);
				getActivity().startActivity(intent);

			}
		});
		alist = new ArrayList<PublishactivitysVo>();

	}

	@Override
	public void onResume() {
		// Clearing and notifying first empties the visible rows, so the reload starts from page
		// one instead of appending to stale rows.
		alist.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		lastid = "0";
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
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "mypublishactivitys"
						+ UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("lastid", lastid));
		// 接口地址
		String url = "http://203.0.113.10/yyapi/user/mypublishactivitys?";
		// 调用接口
		new CallWebServicePost(MyParticipateFragment.this, url, params,
				MYPUBLISH_COOD).start();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After one second the header animation closes and the list is rebuilt from the first
		// page, the same reset that onResume performs.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				mPullToRefreshView.onHeaderRefreshComplete();

				alist.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				lastid = "0";
				getevent();
			}
		}, 1000);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads the page after lastid and appends it; nothing is cleared, so repeated pulls keep
		// extending alist.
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
		case MYPUBLISH_COOD:
			try {
				// Any code other than "2000" shows the no-data layout but leaves alist and the
				// adapter as they were.
				if (jsonObject.getString("code").equals("2000")) {

					// 有数据
					lin_nodata_par.setVisibility(View.GONE);

					JSONArray jsonArray = new JSONArray(jsonObject
							.getString("data"));
					list = new ArrayList<PublishactivitysVo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// 实例化vo对象
						PublishactivitysVo vo = new PublishactivitysVo();
						JSONObject item = (JSONObject) jsonArray.get(i);
						vo.setId(item.getString("id"));

						vo.setTitle(item.getString("title"));

						vo.setHeadimg(item.getString("headimg"));
						vo.setCreate_time(item.getString("create_time"));
						vo.setSignCount(item.getString("signCount"));
						vo.setStatus(item.getString("status"));

						// The cursor follows server order: for ids "31", "27", "22", lastid ends
						// as "22" and the next footer request sends it.
						lastid = vo.getId();
						list.add(vo);
					}
					// Items join alist only after the whole page has parsed; a missing field
					// throws inside the loop, so that page is not added, though lastid may already
					// have moved.
					alist.addAll(list);
					showdata();
				} else {
					lin_nodata_par.setVisibility(View.VISIBLE);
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

		// A new adapter is built on alist when none exists or the list view holds another one;
		// otherwise alist changed in place and a notify suffices.
		if (adapter == null || mlistview_participate.getAdapter() != adapter) {
			adapter = new PublishactivitysAdapter(alist, getActivity());
			mlistview_participate.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}
}
