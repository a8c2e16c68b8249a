/*
 * Shows a club's photos in a grid, one page per request. Pulling down reloads from the first page
 * and pulling up loads the next one. page is advanced by onFooterRefresh, reset by onHeaderRefresh
 * and stepped back when the server reports no data. Each successful response appends its items to
 * arrayList, which backs the adapter, and also updates the total label and the empty-state view.
 */
package com.allanix.yyst.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.AssociationsPhotoAdapter;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssociationsPhotoFragment extends Fragment implements ServiceCallBack, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private GridView mgridview_associationsphoto;
	private ArrayList<HashMap<String, String>> arrayList;
	private String associations_id;
	private AssociationsPhotoAdapter adapter;
	PullToRefreshView mPullToRefreshView;
	private TextView mtxt_photototal;
	private LinearLayout lin_not;

	/**
	 * Zero-based page index, sent with each request.
	 */
	private int page = 0;
	private static final int ASSOCIATIONSPHOTO = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_associations_photo, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		associations_id = getActivity().getIntent().getStringExtra("associations_id");
		arrayList = new ArrayList<HashMap<String, String>>();
		// These views are looked up through the activity, not through the view returned by
		// onCreateView.
		mtxt_photototal = (TextView) getActivity().findViewById(R.id.txt_photototal);
		lin_not = (LinearLayout) getActivity().findViewById(R.id.lin_not);
		mgridview_associationsphoto = (GridView) getActivity().findViewById(R.id.gridview_associationsphoto);
		adapter = new AssociationsPhotoAdapter(arrayList, getActivity());
		mPullToRefreshView = (PullToRefreshView) getActivity().findViewById(R.id.main_pull_refresh_view_photo);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		getPhoto();
	}

	public void getPhoto() {
		List<BasicNameValuePair> paramsget = new ArrayList<BasicNameValuePair>();
		paramsget.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "clubphoto")));
		paramsget.add(new BasicNameValuePair("clubid", associations_id));
		paramsget.add(new BasicNameValuePair("page", page + ""));
		String RequestURL = "http://203.0.113.1/yyapi/corporation/clubphoto?";
		new CallWebServicePost(this, RequestURL, paramsget, ASSOCIATIONSPHOTO).start();
	}

	@Override
	public void ServiceResult(JSONObject returnValue, int stateno) {
		switch (stateno) {
		case ASSOCIATIONSPHOTO:
			try {
				if (returnValue.getString("code").equals("2000")) {
					JSONObject object = new JSONObject(returnValue.getString("data"));
					mtxt_photototal.setText("(" + object.getString("total") + ")");
					JSONArray array = new JSONArray(object.getString("list"));
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Each list element is stored as a string under the key "photo".
						map.put("photo", array.getString(i));
						arrayList.add(map);
					}
					// The adapter is attached on the first successful page only. Later pages just
					// notify it of the new rows.
					if (mgridview_associationsphoto.getAdapter() == null) {
						mgridview_associationsphoto.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					lin_not.setVisibility(View.GONE);
				} else if (returnValue.getString("code").equals("2001")) {
					// Code 2001 undoes the footer's increment, so the next pull asks for the same
					// page again. For example, if page 3 returns 2001, page becomes 2 and the next
					// pull requests 3 again. The empty view shows only when nothing has been
					// loaded.
					if (page > 0) {
						page--;
					}
					lin_not.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the indicator is dismissed and the next page is requested. Its
		// items are appended to the grid, not swapped in.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				page = page + 1;
				getPhoto();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resets to the first page and empties the grid before refetching, so the reloaded
				// page is not appended to old rows.
				page = 0;
				arrayList.clear();
				adapter.notifyDataSetChanged();
				getPhoto();
			}
		}, 1000);
	}
}
