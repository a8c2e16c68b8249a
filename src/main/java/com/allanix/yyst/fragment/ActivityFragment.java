/*
 * Shows the home list of activities with a filter bar (type, time, area), an advert carousel and
 * four shortcut tiles, and loads the list and the adverts through two POST requests whose replies
 * arrive in ServiceResult, told apart by the request code. onCreateView binds the filter labels
 * and the scroll view and shows the loading dialog. onActivityCreated then binds the rest, creates
 * the list and its adapter, and sends both requests. Changing a filter, pulling the header or
 * resuming after the login flag is set clears the list and reloads from page 0. Pulling the footer
 * fetches the next page and appends it. The login state in flag gates the area filter and the
 * release tile, and it also changes the request signature.
 */
package com.allanix.yyst.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.AdvActivity;
import com.allanix.yyst.activity.LatestHottestActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.ReleaseActivity;
import com.allanix.yyst.activity.SeekActivity;
import com.allanix.yyst.activity.ThemeActivity;
import com.allanix.yyst.adapter.FragmentThemeAdapter;
import com.allanix.yyst.common.LoadingProgressDialog;
import com.allanix.yyst.common.MyScrollViewForSus;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.CommonUtils;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;
import com.allanix.yyst.viewpager.RollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页活动fragment
 */
public class ActivityFragment extends Fragment implements MyScrollViewForSus.OnScrollListener,
		ServiceCallBack, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	// 以下用于app网络请求结果部分
	private FragmentThemeAdapter adapter;
	/**
	 * Found in onActivityCreated; the adapter is only attached to it once the first successful
	 * list reply arrives.
	 */
	private ListView lv;
	/**
	 * Backing list shared with the adapter; each row is a map with keys activityid, headimg,
	 * title, sTime, eTime, address and state, and rows accumulate across pages until a reset
	 * clears them.
	 */
	private List<HashMap<String, String>> list;// 活动列表
	private LinearLayout layout;// 整体
	// 广告部分
	private RelativeLayout mrel_activity;
	private LinearLayout mViewPagerLay;// 轮播界面的最外层布局（多个圆点上一层）
	private LinearLayout mlin_view;// 轮播用的点图片
	private ArrayList<String> mimageList;// 广告图片集合
	private ArrayList<String> mUriList;// 轮播广告连接集合
	private ArrayList<View> mViews;// 装载多个圆点的集合(轮播部分)
	private TextView mtitle;// 广告文字
	private String imageUrl;
	/**
	 * Sized to the advert count and indexed by carousel position, in the same order as mimageList.
	 */
	private String[] title;// 广告链接地址数组
	private String madvTitle;// 广告链接地址
	// 以下为筛选区域部分
	private TextView mtxt_allevent;// 所有活动 -- 活动类别
	private TextView mtxt_alltime;// 所有活动 -- 活动时间
	private TextView mtxt_allarea;// 所有活动 -- 活动地点
	// 以下为选项中的所有item
	String[] event = { "全类型", "创业", "商务", "公益", "社交", "亲子", "电影", "娱乐", "生活",
			"音乐", "科技", "运动", "课程", "校园", "文化", "其他" };
	/**
	 * The chosen index is sent as the area code; any index other than 0 needs a login.
	 */
	String[] areas = { "全区域", "本校", "本地" };
	/**
	 * The chosen index is sent as the time code, so "本周" at index 3 becomes "3".
	 */
	String[] times = { "全时段", "今天", "明天", "本周", "本周末", "本月", "已结束" };
	private String type;// 类别
	private String time;// 时间
	private String area;// 地区
	private int position;

	public static final int ACTIVITYLIST = 0x00000000; // 请求活动列表
	/**
	 * Static, so it is shared by every instance of this fragment and outlives a single view;
	 * zero-based.
	 */
	public static int page = 0; // 分页加载
	private LinearLayout lin_nodate;// 当前没有内容的跳转部分
	public static final int GETADV_TYPE = 0x00000001;// 请求广告
	protected ImageLoader imageLoader;// 异步加载图片
	PullToRefreshView mPullToRefreshView;
	// 查询
	private LinearLayout rlayout;
	private LinearLayout search01;// 搜索框的第一层容器
	private LinearLayout search02;// 搜索框的第二层容器
	private LinearLayout search_edit;// 搜索框的父布局。用于切换父容器

	/**
	 * Starts at 0, so the first scroll callback always moves the search bar into search01 and then
	 * reads rlayout's bottom as the real threshold.
	 */
	private int searchLayoutTop;// 搜索框距离屏幕的高度
	private MyScrollViewForSus myScrollView;// 自定义的ScrollView
	private LinearLayout lin_new_act;// 最新活动
	private LinearLayout lin_hot_act;// 最热活动
	private LinearLayout lin_search_act;// 搜索
	private LinearLayout lin_rel_act;// 发布
	/**
	 * True when CheckLogoUtil reports a login; read here, refreshed in onResume, and false if the
	 * check throws.
	 */
	private boolean flag;

	private LoadingProgressDialog mLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_activity, container,
				false);

		// A failing check is only printed, leaving flag false, so the user is treated as logged
		// out.
		try {
			flag = CheckLogoUtil.check(getActivity());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		mtxt_allevent = (TextView) view.findViewById(R.id.txt_allevent);
		mtxt_alltime = (TextView) view.findViewById(R.id.txt_alltime);
		mtxt_allarea = (TextView) view.findViewById(R.id.txt_allarea);
		mtxt_allevent.setText("全类型");
		mtxt_alltime.setText("全时段");
		mtxt_allarea.setText("全区域");
		// These defaults match index 0 of the event, times and areas arrays.
		type = "";// 默认条件
		time = "0";// 默认条件
		area = "0";// 默认条件
		layout = (LinearLayout) view.findViewById(R.id.layout);
		// Gives the root layout focus, so focus starts on it instead of on a child view.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.requestFocus();
		lin_nodate = (LinearLayout) view.findViewById(R.id.lin_nodate);
		myScrollView = (MyScrollViewForSus) view
				.findViewById(R.id.myScrollView);
		// Dismissed by ServiceResult once a reply is handled; when offline it is dismissed here,
		// but onActivityCreated still sends both requests.
		mLoading = LoadingProgressDialog.createDialog(getActivity());
		mLoading.show();
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), "网络链接出现异常,请检查网络", Toast.LENGTH_SHORT)
					.show();
			mLoading.dismiss();
		}
		return view;
	}

	@Override
	public void onResume() {
		try {
			SharedPreferences refeshparam = getActivity()
					.getSharedPreferences("YY_refresh", Activity.MODE_PRIVATE);
			// The flag is reset to 0 before reloading, so one set flag causes exactly one reload;
			// list exists by now because onActivityCreated runs before onResume.
			if (refeshparam.getInt("LOGO_ACTIVITY", 0) == 1) {
				SharedPreferences.Editor editor = refeshparam.edit();
				editor.putInt("LOGO_ACTIVITY", 0);
				editor.commit();
				flag = CheckLogoUtil.check(getActivity());
				mLoading.show();
				page = 0;
				list.clear();
				getActivityList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// One builder serves all three filter dialogs; each click replaces its items before
		// showing.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		mrel_activity = (RelativeLayout) getActivity().findViewById(
				R.id.rel_activity);
		mViewPagerLay = (LinearLayout) getActivity().findViewById(
				R.id.viewpager_activity);
		mlin_view = (LinearLayout) getActivity().findViewById(
				R.id.lin_view_act);
		mimageList = new ArrayList<String>();
		mtitle = (TextView) getActivity().findViewById(R.id.title);// 下标文字
		// 搜素
		rlayout = (LinearLayout) getActivity().findViewById(
				R.id.rlayout);
		search01 = (LinearLayout) getActivity().findViewById(R.id.search01);
		search02 = (LinearLayout) getActivity().findViewById(R.id.search02);
		search_edit = (LinearLayout) getActivity().findViewById(
				R.id.search_edit);
		myScrollView.setOnScrollListener(this);// 滑动手指的停留高度，调用接口
		imageLoader = ImageLoader.getInstance();

		mtxt_allevent.setOnClickListener(new View.OnClickListener() {// 当前活动类别的标签

					@Override
					public void onClick(View v) {
						builder.setItems(event,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Picking "全类型" clears type, so the server gets no type
										// filter; picking "商务" sends "商务".
										mtxt_allevent.setText(event[which]);
										if (mtxt_allevent.getText().equals(
												"全类型"))
											type = "";
										else
											type = event[which];
										// Every filter change restarts paging from page 0 with an
										// emptied list, so old rows never mix with new ones.
										page = 0;
										list.clear();
										adapter.notifyDataSetChanged();
										getActivityList();

									}
								});
						builder.create().show();
					}
				});
		mtxt_alltime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.setItems(times, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mtxt_alltime.setText(times[which]);
						time = which + "";
						page = 0;
						list.clear();
						adapter.notifyDataSetChanged();
						getActivityList();

					}
				});
				builder.create().show();
			}

		});
		mtxt_allarea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				builder.setItems(areas, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only "全区域" is allowed when logged out; other choices open LoginActivity
						// and leave the label and area unchanged.
						if (!areas[which].equals("全区域")) {

							if (flag) {
								mtxt_allarea.setText(areas[which]);
								area = which + "";
								page = 0;
								list.clear();
								adapter.notifyDataSetChanged();
								getActivityList();
							} else {
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										LoginActivity.class);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.popup_enter, R.anim.popup_exit);
								Toast.makeText(
										getActivity(),
										getActivity().getResources().getString(
												R.string.islogo),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							mtxt_allarea.setText(areas[which]);
							area = which + "";
							page = 0;
							list.clear();
							adapter.notifyDataSetChanged();
							getActivityList();
						}
					}
				});
				builder.create().show();
			}
		});

		lv = (ListView) getActivity().findViewById(R.id.myListView_theme);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(), ThemeActivity.class);
				// The clicked position is used directly as the index into list, so the list must
				// stay in the adapter's order.
				intent.putExtra("activityid", list.get(arg2).get("activityid"));
				intent.putExtra("state", list.get(arg2).get("state"));
				intent.putExtra("title", list.get(arg2).get("title"));
				startActivity(intent);
			}
		});

		lin_new_act = (LinearLayout) getActivity().findViewById(
				R.id.lin_new_act);
		lin_new_act.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LatestHottestActivity.class);
				// The new tile opens the same screen with order "0" and the hot tile with order
				// "1".
				intent.putExtra("order", "0");
				getActivity().startActivity(intent);

			}
		});
		lin_hot_act = (LinearLayout) getActivity().findViewById(
				R.id.lin_hot_act);
		lin_hot_act.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LatestHottestActivity.class);
				intent.putExtra("order", "1");
				getActivity().startActivity(intent);

			}
		});
		lin_search_act = (LinearLayout) getActivity().findViewById(
				R.id.lin_search_act);
		lin_search_act.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), SeekActivity.class);
				getActivity().startActivity(intent);

			}
		});
		lin_rel_act = (LinearLayout) getActivity().findViewById(
				R.id.lin_rel_act);
		lin_rel_act.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Release requires a login; otherwise the login screen opens with a toast.
				if (flag) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ReleaseActivity.class);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.islogo), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// Created before the requests go out, since ServiceResult appends to list and notifies
		// adapter.
		list = new ArrayList<HashMap<String, String>>();
		adapter = new FragmentThemeAdapter(list, getActivity());
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_act);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Pauses image loading while the list scrolls or flings.
		lv.setOnScrollListener(new PauseOnScrollListener(imageLoader, true,
				true));
		getAdvertisement();
		page = 0;
		getActivityList();
	}

	@Override
	public void onScroll(int scrollY) {
		// Moves search_edit into search01 once the scroll passes the threshold, and back into
		// search02 below it; the parent checks stop it being removed and re-added on every
		// callback.
		if (scrollY >= searchLayoutTop) {
			if (search_edit.getParent() != search01) {
				search02.removeView(search_edit);
				search01.addView(search_edit);

				onWindowFocusChanged(true);
			}
		} else {
			if (search_edit.getParent() != search02) {
				search01.removeView(search_edit);
				search02.addView(search_edit);
				onWindowFocusChanged(false);
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// The bottom edge of rlayout becomes the scroll threshold used by onScroll.
			searchLayoutTop = rlayout.getBottom();// 获取搜索框距离布局的高度
		}
	}

	/**
	 * 网络请求活动列表数据
	 */
	public void getActivityList() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key plus "listactivity", with the uid appended only
		// when logged in; the uid parameter itself is always sent.
		if (flag) {
			params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
					+ "listactivity" + UserInfoUtil.uid)));
		} else {
			params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
					+ "listactivity")));
		}
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("time", time)); // 时间 0 所有时间 1 今天 2
															// 明天 3.本周 4.本周末
		// 5.本月 6.已结束
		params.add(new BasicNameValuePair("area", area)); // 区域0 全区域 1 本校 2 本地
		params.add(new BasicNameValuePair("order", "0"));
		// The current page, so after one footer pull this sends "1".
		params.add(new BasicNameValuePair("page", page + ""));
		String url = "http://203.0.113.10/yyapi/activity/listactivity";
		// The request code passed here is the one ServiceResult switches on to parse the reply as
		// the list.
		CallWebServicePost cp = new CallWebServicePost(this, url, params,
				ACTIVITYLIST);
		cp.start();
	}

	/**
	 * 广告请求数据
	 */
	public void getAdvertisement() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The advert signature is the MD5 of the API key plus "adv".
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "adv")));
		params.add(new BasicNameValuePair("adtype", "3"));
		String url = "http://203.0.113.10/yyapi/common/adv?";
		CallWebServicePost cp = new CallWebServicePost(this, url, params,
				GETADV_TYPE);
		cp.start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		JSONArray jsonArray;
		JSONObject json;
		try {
			switch (stateno) {
			case ACTIVITYLIST:
				// Code 2000 carries a data array; its rows are appended, so page 0 followed by
				// page 1 shows both pages.
				if (jsonObject.getString("code").equals("2000")) {
					jsonArray = new JSONArray(jsonObject.getString("data"));

					for (int i = 0; i < jsonArray.length(); i++) {
						json = new JSONObject(jsonArray.getString(i));
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("activityid", json.getString("id"));
						hashMap.put("headimg", json.getString("headimg"));
						hashMap.put("title", json.getString("title"));
						hashMap.put("sTime", json.getString("sTime"));
						hashMap.put("eTime", json.getString("eTime"));
						hashMap.put("address", json.getString("address"));
						hashMap.put("state", json.getString("state"));
						list.add(hashMap);
					}
					lv.setVisibility(View.VISIBLE);
					lin_nodate.setVisibility(View.GONE);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mLoading.dismiss();
				} else if (jsonObject.getString("code").equals("2001")) {

					Toast.makeText(getActivity(), "哇~貌似什么也没有哦~",
							Toast.LENGTH_SHORT).show();
					if (page == 0) {

						list.clear();
						adapter.notifyDataSetChanged();
						lin_nodate.setVisibility(View.VISIBLE);
						lin_nodate.setFocusable(true);
						lin_nodate.setFocusableInTouchMode(true);
						if (search_edit.getParent() != search02) {
							search01.removeView(search_edit);
							search02.addView(search_edit);
						}
						onWindowFocusChanged(true);

					} else {
						page--;
					}
				}
				break;
			case GETADV_TYPE:
				if (jsonObject.getString("code").equals("2000")) {
					jsonArray = new JSONArray(jsonObject.getString("data"));
					// Each advert adds its image URL to mimageList, its link to title[i] and one
					// 10 by 10 dot to mlin_view; the first dot starts focused.
					mViews = new ArrayList<View>();
					title = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
						imageUrl = jsonObject2.getString("advspic");
						madvTitle = jsonObject2.getString("link");
						mimageList.add(imageUrl);
						title[i] = madvTitle;
						// 圆点图片容器
						ImageView imageView = new ImageView(getActivity());
						// 圆点图片
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lParams.height = 10;
						lParams.width = 10;
						lParams.setMargins(3, 3, 3, 3);
						imageView.setLayoutParams(lParams);
						// 把点放到容器当中
						if (i == 0) {
							imageView
									.setBackgroundResource(R.drawable.dot_focus);
						} else {
							imageView
									.setBackgroundResource(R.drawable.dot_normal);
						}
						// 把容器和点放到视图集合
						mViews.add(imageView);
						mlin_view.addView(imageView);// 装入多个点的线性容器中
					}
					// Runs only after the loop, so the carousel gets every image and dot together.
					initData();
				}
				break;

			}
			// Reached after either branch, so each successful reply closes the loading dialog.
			mLoading.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			mLoading.dismiss();
		}
	}

	/**
	 * 初始化广告界面
	 */
	public void initData() {
		mUriList = new ArrayList<String>();
		mUriList = mimageList;
		// 定义轮播上的圆点图片
		RollViewPager mViewPager = new RollViewPager(getActivity(), mViews,
				R.drawable.dot_focus, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {
					@Override
					public void onPagerClick(int position) {
					}
				});
		// 传递广告图片地址集合
		mViewPager.setUriList(mUriList);

		mViewPager.startRoll();// 开启轮循
		mViewPager
				.setOnSingleTouchListener(new RollViewPager.OnSingleTouchListener() {
					@Override
					public void onSingleTouch(int position) {
						Intent intent = new Intent(getActivity(),
								AdvActivity.class);
						// The touched position indexes title, which follows the same order as the
						// image list.
						intent.putExtra("url", title[position]);
						getActivity().startActivity(intent);
					}

				});
		mViewPagerLay.addView(mViewPager);
		// The advert area stays hidden when the reply held no images.
		if (mimageList.size() == 0)
			mrel_activity.setVisibility(View.GONE);
		else
			mrel_activity.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 1000 ms the header animation ends and the list reloads from page 0.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				list.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				getActivityList();
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After 1000 ms the next page is requested, and its rows are appended by ServiceResult.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				page++;
				getActivityList();
			}
		}, 1000);
	}

	@Override
	public void onPause() {
		// Clears the image loader's shared memory cache whenever this fragment pauses, and again
		// on destroy.
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();

	}

	@Override
	public void onDestroy() {
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}
}
