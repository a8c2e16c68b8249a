/*
 * Shows a paged list of circles, either all of them or a ranking, as chosen by the circletype
 * extra. Pulling up fetches the next page. Pulling down, a Send call with "refre", or a shared
 * refresh flag seen in onResume restarts the list from page 0. Every request goes through
 * getCircle with the current order and page, and ServiceResult appends the reply's rows to
 * circleList, which backs the adapter. Tapping a row opens ThemeGroupActivity with that circle's
 * id.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.CircleActivityAdapter;
import com.allanix.yyst.common.LoadingProgressDialogFull;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.common.PullToRefreshView.OnFooterRefreshListener;
import com.allanix.yyst.common.PullToRefreshView.OnHeaderRefreshListener;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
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
 * 全部圈子界面
 *
 */
public class CircleListCommonActivity extends Activity implements
		SendMessage, ServiceCallBack, OnHeaderRefreshListener,
		OnFooterRefreshListener {

	/**
	 * This field is static, so every instance of this screen shares it; onCreate sets it from the
	 * intent.
	 */
	private static String circletype;
	public static final int GET_CIRCLE = 1;
	private TextView mtext_title_info;
	private LinearLayout mlin_back_common;
	private ListView mlistview_circle;
	private List<HashMap<String, String>> circleList;
	private CircleActivityAdapter circleCommonAdapter;
	/**
	 * It holds the CheckLogoUtil result, taken at creation and taken again when onResume
	 * refreshes.
	 */
	private boolean flag;
	private LoadingProgressDialogFull mloadingFull;
	/**
	 * page is the zero-based page sent to the server; order is 0 for all circles and 1 for the
	 * ranking.
	 */
	int page = 0;
	int order = 0;
	// 声明PullToRefreshView对象
	PullToRefreshView mPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_circlelist);

		mloadingFull = LoadingProgressDialogFull
				.createDialog(CircleListCommonActivity.this);
		mloadingFull.show();

		mtext_title_info = (TextView) findViewById(R.id.text_title_info);
		mlin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);
		mlin_back_common.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mlistview_circle = (ListView) findViewById(R.id.listview_circle);
		mlistview_circle.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						ThemeGroupActivity.class);
				intent.putExtra("circleId", circleList.get(position).get("id"));
				startActivity(intent);
			}
		});
		// If the check throws, the error is only logged and flag keeps its default of false.
		try {
			flag = CheckLogoUtil.check(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		circleList = new ArrayList<HashMap<String, String>>();
		circleCommonAdapter = new CircleActivityAdapter(circleList, this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_cirlist);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// circletype must be present, because equals is called on it. Any value other than all or
		// rm leaves the title unset and sends no request, so the loading dialog stays up.
		circletype = getIntent().getStringExtra("circletype");

		if (circletype.equals("all")) {
			mtext_title_info.setText("全部圈子");
			order = 0;
			getCircle();

		} else if (circletype.equals("rm")) {
			mtext_title_info.setText("圈子排行");
			order = 1;
			getCircle();

		}
	}

	@Override
	public void onResume() {
		try {
			SharedPreferences refeshparam = getApplicationContext()
					.getSharedPreferences("YY_refresh", 0);
			// Another screen can set LOGO_Circle to 1 in YY_refresh. It is reset to 0 first so
			// that the reload happens once per signal, and the list then restarts at page 0.
			if (refeshparam.getInt("LOGO_Circle", 0) == 1) {
				SharedPreferences.Editor editor = refeshparam.edit();
				editor.putInt("LOGO_Circle", 0);
				editor.commit();
				flag = CheckLogoUtil.check(getApplicationContext());
				circleList.clear();
				page = 0;
				getCircle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	/**
	 * 获取圈子列表
	 */
	public void getCircle() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature covers the API key, the endpoint name and the user id, concatenated in
		// that order.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "listgroup" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("title", ""));
		params.add(new BasicNameValuePair("order", String.valueOf(order)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/group/listgroup?";
		new CallWebServicePost(this, url, params, GET_CIRCLE).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		try { // 判断返回的数据
			switch (stateno) {
				// 获取圈子列表结果
				case GET_CIRCLE:
					if (jsonObject.getString("code").equals("2000")) { // 判断是否请求成功
						JSONArray jsonArray = new JSONArray(jsonObject
								.getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) { // 将JSON数组进行解析，将数据存如List集合中准备显示列表
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject jObject = (JSONObject) jsonArray.get(i);
							map.put("id", jObject.getString("id"));
							map.put("title", jObject.getString("title"));
							map.put("headimg", jObject.getString("headimg"));
							map.put("member_count", jObject.getString("member_count"));
							map.put("post_count", jObject.getString("post_count"));
							map.put("detail", jObject.getString("detail"));
							map.put("join", jObject.getString("join"));
							circleList.add(map);
						}
						// The adapter is attached on the first successful reply; later replies
						// only notify it, so appended pages do not bind the list again.
						if (mlistview_circle.getAdapter() == null) {
							mlistview_circle.setAdapter(circleCommonAdapter);
						} else {
							circleCommonAdapter.notifyDataSetChanged();
						}
						mlistview_circle.deferNotifyDataSetChanged();
					} else if (jsonObject.getString("code").equals("2001")) {
						if (page > 0) {
							page = page - 1;
						}
						Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~", 0)
								.show();
					}
					break;
			}
			// This point is reached on every path that does not throw, including codes other than
			// 2000 and 2001, which change nothing.
			mloadingFull.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			mloadingFull.dismiss();
			Toast.makeText(getApplicationContext(), "加载失败，请稍后重试", Toast.LENGTH_SHORT)
					.show();
		}
	}


	// 下拉刷新的时候调用的方法
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The work runs one second after the pull. The list is cleared and the adapter notified
		// before page 0 is requested, so old rows disappear at once.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				circleList.clear();
				circleCommonAdapter.notifyDataSetChanged();
				page = 0;
				getCircle();
			}
		}, 1000);
	}

	// 上拉刷新的时候调用的方法
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// page advances before the request; if the server then answers 2001, ServiceResult
				// undoes the step.
				page++;
				getCircle();

			}
		}, 1000);
	}

	@Override
	public void Send(Object object) {
		// Only the string "refre" triggers a reload, and object must not be null because equals is
		// called on it.
		if (object.equals("refre")) {
			circleList.clear();
			page = 0;
			getCircle();
		}
	}

	@Override
	protected void onPause() {
		// The image loader's memory cache is emptied whenever this screen leaves the foreground.
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();
	}
}
