/*
 * Shows a rotating advert banner, the user's own circles and a paged list of all circles, each
 * filled by one POST request whose JSON reply comes back through ServiceResult, keyed by the
 * request code the call was started with. onActivityCreated looks up the views, wires the click
 * handlers and fires all three requests. onResume and Send clear the circle lists and fetch them
 * again: onResume when a stored login-change flag is set, Send when it receives the "refush"
 * message. Pulling down reloads the all-circle list from page 0, and pulling up asks for the next
 * page and appends it. The page counter, the two lists behind the adapters and the advert link
 * array are shared between the request methods, the reply handler and the listeners.
 */
package com.allanix.yyst.fragment;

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
import com.allanix.yyst.activity.CircleListCommonActivity;
import com.allanix.yyst.activity.CreateCircleActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.ThemeGroupActivity;
import com.allanix.yyst.adapter.CircleCommonAdapter;
import com.allanix.yyst.common.LoadingProgressDialog;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.IsRefresh;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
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
 * 圈子界面
 */
public class CircleFragment extends Fragment implements ServiceCallBack,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, SendMessage {

	private int position;

	private CircleCommonAdapter myCircleCommonAdapter, allCircleCommonAdapter;
	/**
	 * These lists are created once and then only cleared or appended to, never replaced, so the
	 * adapters built over them keep seeing the current rows.
	 */
	private List<HashMap<String, String>> myCircleList, allCircleList;

	private LoadingProgressDialog mloading;

	private TextView mtitle;
	private ArrayList<String> mUriList;

	private RelativeLayout mrel_circle;
	private LinearLayout mViewPagerLay;

	private ListView mlistveiw_mycircle,mlistveiw_allcircle;
	
	private LinearLayout my_circle,hot_circle,mcircle_all,mlin_licircle,mlin_view;

	// 下拉刷新依赖
	PullToRefreshView mPullToRefreshView;

	// 分页页码
	int page = 0;

	/**
	 * Request codes passed to CallWebServicePost and handed back as stateno in ServiceResult to
	 * choose the parser.
	 */
	public static final int GETADV_TYPE = 0;
	
	public static final int GET_MYCIRCLE=1;
	
	public static final int GET_ALLCIRCLE=2;
	
	private String imageUrl,madvTitle;
	
	private ArrayList<String> mimageList;
	
	/**
	 * Dot indicator views, one per advert, added under mlin_view and passed to RollViewPager.
	 */
	private ArrayList<View> mViews;
	
	//广告链接
	private String[] title;
	
	private LinearLayout mlin_create_group;
	
	/**
	 * Login state from CheckLogoUtil.check; it decides whether creating a circle opens
	 * CreateCircleActivity or the login screen, and onResume re-reads it after a login change.
	 */
	private boolean flag;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_circle, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 控件初始化
		
		try {
			// If the check throws, flag keeps its previous value, false on first creation, so the
			// user is sent to login.
			flag=CheckLogoUtil.check(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Lookups go through the activity's view tree, which already holds the fragment's inflated
		// view once onActivityCreated runs.
		mrel_circle = (RelativeLayout) getActivity().findViewById(
				R.id.rel_circle);

		mViewPagerLay = (LinearLayout) getActivity().findViewById(
				R.id.viewpager_circle);

		mlin_view = (LinearLayout) getActivity().findViewById(R.id.lin_view_circle);
		
		//显示的图片集合
		mimageList = new ArrayList<String>();
		
		mtitle = (TextView) getActivity().findViewById(R.id.title_circle);


		my_circle = (LinearLayout) getActivity().findViewById(R.id.my_circle);

		hot_circle = (LinearLayout) getActivity().findViewById(R.id.hot_circle);
		
		//所有圈子
		mcircle_all=(LinearLayout) getActivity().findViewById(R.id.circle_all);
		
		mcircle_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						CircleListCommonActivity.class);
				// Both the all-circles and the hot-circles entries open the same list activity;
				// only the "circletype" extra, "all" or "rm", differs.
				intent.putExtra("circletype", "all");
				startActivity(intent);
			}
		});

		mlin_licircle=(LinearLayout) getActivity().findViewById(R.id.lin_licircle);
		
		mlin_licircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						CircleListCommonActivity.class);
				intent.putExtra("circletype", "rm");
				startActivity(intent);
			}
		});
		
		//创建圈子
		mlin_create_group=(LinearLayout) getActivity().findViewById(R.id.lin_create_group);
		mlin_create_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flag) {//说明登陆了
					Intent intent = new Intent(getActivity(),
							CreateCircleActivity.class);
					startActivity(intent);
				}
				else {//跳转到登陆界面
					Intent intent = new Intent();
					intent.setClass(
							getActivity(),
							LoginActivity.class);
					getActivity()
							.startActivity(
									intent);
					getActivity()
					.overridePendingTransition(R.anim.popup_enter,
							R.anim.popup_exit);
					Toast.makeText(
							getActivity(),
							getActivity()
									.getResources()
									.getString(
											R.string.islogo),
							Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		mlistveiw_mycircle = (ListView) getActivity().findViewById(R.id.listveiw_mycircle);
		
		//设置点击事件
		mlistveiw_mycircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), ThemeGroupActivity.class);
				// arg2 is the tapped row position and is used directly as an index into
				// myCircleList, so rows and list entries must stay one to one.
				intent.putExtra("circleId", myCircleList.get(arg2).get("id"));
				startActivity(intent);
			}
		});
		
		mlistveiw_allcircle = (ListView) getActivity().findViewById(R.id.listveiw_allcircle);
		
		//设置点击事件
		mlistveiw_allcircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), ThemeGroupActivity.class);
				intent.putExtra("circleId", allCircleList.get(arg2).get("id"));
				startActivity(intent);
			}
		});
		
		// 设置滑动监听器
		mlistveiw_allcircle.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

		myCircleList = new ArrayList<HashMap<String, String>>();
		allCircleList = new ArrayList<HashMap<String, String>>();

		myCircleCommonAdapter = new CircleCommonAdapter(myCircleList, this);
		allCircleCommonAdapter = new CircleCommonAdapter(allCircleList, this);

		// The pull-to-refresh view is found through the fragment's own view, unlike the lookups
		// above.
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_cir);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		//获取广告列表
		getAdvertisement();
		
		//获取我的圈子
		getMyCircle();

		// 首先执行一次动作
		page = 0;
		// page is reset to 0 so the first request fetches the first page of all circles.
		getAllCircle();
	}
	
	@Override
	public void onResume() {
		
		// 登录状态变化后刷新数据
		try {
			SharedPreferences refeshparam = getActivity()
					.getSharedPreferences("YY_refresh",
							getActivity().MODE_PRIVATE);
			// LOGO_Circle set to 1 in the "YY_refresh" preferences marks a login change; it is
			// written back to 0 first so the reload happens once per change.
			int isLogo = refeshparam.getInt("LOGO_Circle", 0);
			if (isLogo==1) {
				// 编辑数据准备保存
				SharedPreferences.Editor editor = refeshparam.edit();
				// 保存数据
				editor.putInt("LOGO_Circle", 0);
				// 提交数据
				editor.commit();
				flag=CheckLogoUtil.check(getActivity());
				// 首先执行一次动作
				myCircleList.clear();
				myCircleCommonAdapter.notifyDataSetChanged();
				allCircleList.clear();
				allCircleCommonAdapter.notifyDataSetChanged();
				getMyCircle();
				page = 0;
				getAllCircle();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	
	/**
	 * 获取广告
	 */
	public void getAdvertisement() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The _sign value is an MD5 of the API key plus the action name; the two group requests
		// also append the uid.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"adv")));
		params.add(new BasicNameValuePair("adtype", "2"));
		String url = "http://203.0.113.10/yyapi/common/adv?";
		// start() runs the request asynchronously; the reply arrives later in ServiceResult with
		// GETADV_TYPE.
		new CallWebServicePost(this, url, params, GETADV_TYPE).start();
	}
	
	/**
	 * 获取我的圈子
	 */
	public void getMyCircle() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"mygroup"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/group/mygroup?";
		new CallWebServicePost(this, url, params, GET_MYCIRCLE).start();
	}
	
	public void getAllCircle() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"listgroup"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("title", ""));
		params.add(new BasicNameValuePair("order", "1"));
		// Page number sent as a decimal string; 0 is the first page, and onFooterRefresh raises it
		// one at a time.
		params.add(new BasicNameValuePair("page", page+""));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/group/listgroup?";
		new CallWebServicePost(this, url, params, GET_ALLCIRCLE).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case GETADV_TYPE:
			try {

				// Only code "2000" is treated as success here; any other code leaves the banner
				// untouched.
				if (jsonObject.getString("code").equals("2000")) {
					// 解析数据
					JSONArray jsonArray = new JSONArray(jsonObject
							.getString("data"));
					
					mViews=new ArrayList<View>();
					
					// title, mimageList and mViews are filled in the same loop, so index i in each
					// matches banner position i used by onSingleTouch.
					title=new String[jsonArray.length()];
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject imageObject = (JSONObject) (jsonArray.get(i));
						imageUrl = imageObject.getString("advspic");
						madvTitle=imageObject.getString("link");
						mimageList.add(imageUrl);
						title[i]=madvTitle;
						
						// 设置底部图片
						ImageView imageView = new ImageView(getActivity());
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lParams.height = 10;
						lParams.width = 10;
						lParams.setMargins(3, 3, 3, 3);
						imageView.setLayoutParams(lParams);
						// Only the first dot starts focused, matching the banner's first page.
						if (i==0) {
							imageView.setBackgroundResource(R.drawable.dot_focus);
						}
						else {
							imageView.setBackgroundResource(R.drawable.dot_normal);
						}
						mViews.add(imageView);
						mlin_view.addView(imageView);
					}
					
					// 初始化轮番图数据
					initData();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GET_MYCIRCLE:
			try {

				if (jsonObject.getString("code").equals("2000")) {
					
					// The my-circles section is shown only on success and hidden for any other
					// code; an exception leaves its visibility as it was.
					my_circle.setVisibility(View.VISIBLE);
					
					// 解析数据
					JSONArray jsonArray = new JSONArray(jsonObject
							.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> map=new HashMap<String, String>();

						JSONObject jObject=(JSONObject) (jsonArray.get(i));

						map.put("id", jObject.getString("id"));

						map.put("title", jObject.getString("title"));

						map.put("headimg", jObject.getString("headimg"));
						
						map.put("member_count", jObject.getString("member_count"));
						
						map.put("post_count", jObject.getString("post_count"));
						
						map.put("detail", jObject.getString("detail"));

						myCircleList.add(map);
					}

					// The adapter is set again on every reply so the list view picks up the rows
					// just appended.
					mlistveiw_mycircle.setAdapter(myCircleCommonAdapter);
					mlistveiw_mycircle.deferNotifyDataSetChanged();
				}
				else {
					my_circle.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GET_ALLCIRCLE:
			try {

				if (jsonObject.getString("code").equals("2000")) {
					
					// Same parsing as my circles plus the "join" field, and rows are appended, so
					// successive pages accumulate in allCircleList.
					hot_circle.setVisibility(View.VISIBLE);
					
					// 解析数据
					JSONArray jsonArray = new JSONArray(jsonObject
							.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> map=new HashMap<String, String>();

						JSONObject jObject=(JSONObject) (jsonArray.get(i));

						map.put("id", jObject.getString("id"));

						map.put("title", jObject.getString("title"));

						map.put("headimg", jObject.getString("headimg"));
						
						map.put("member_count", jObject.getString("member_count"));
						
						map.put("post_count", jObject.getString("post_count"));
						
						map.put("detail", jObject.getString("detail"));
						
						map.put("join", jObject.getString("join"));

						allCircleList.add(map);
					}

					mlistveiw_allcircle.setAdapter(allCircleCommonAdapter);
					mlistveiw_allcircle.deferNotifyDataSetChanged();
				} 
				else if (jsonObject.getString("code").equals("2001")) {
					if (page > 0) {
						page--;
					}
					Toast.makeText(getActivity(), "哇哦~貌似什么也没有哦~", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A failed parse also steps page back, keeping the counter on the last page that
				// loaded.
				if (page > 0) {
					page--;
				}
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	public void initData() {
		mUriList = new ArrayList<String>();
		// mUriList ends up referring to the same list object as mimageList, so later additions to
		// mimageList show up in it too.
		mUriList = mimageList;

		// The pager gets the dot views and the focus and normal drawables; its page click callback
		// does nothing, and taps are handled by the single-touch listener below.
		RollViewPager mViewPager = new RollViewPager(getActivity(), mViews,
				R.drawable.dot_focus, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {
					@Override
					public void onPagerClick(int position) {
					}
				});
				
		mViewPager.setUriList(mUriList);
		mViewPager.startRoll();

		mViewPager.setOnSingleTouchListener(new RollViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch(int position) {
				Intent intent = new Intent(getActivity(), AdvActivity.class);
				// position indexes the link array built from each advert's "link" field.
				intent.putExtra("url", title[position]);
				getActivity().startActivity(intent);
			}
		});

		mViewPagerLay.addView(mViewPager);

		// The banner area is hidden when the reply held no images.
		if (mUriList.size() == 0) {
			mrel_circle.setVisibility(View.GONE);
		} else {
			mrel_circle.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Work is delayed by 1000 ms; the header is closed before the request starts, and the list
		// is cleared and page reset to 0 so the reply replaces rather than extends the rows.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				// 首先执行一次动作
				allCircleList.clear();
				allCircleCommonAdapter.notifyDataSetChanged();
				page = 0;
				getAllCircle();
			}

		}, 1000);
	}

	/**
	 * 上拉加载更多数据
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// page is raised before the request, and the reply is appended to the existing
				// rows; an empty or failed reply rolls it back in ServiceResult.
				page++;
				getAllCircle();
			}
		}, 1000);
	}

	@Override
	public void Send(Object object) {
		// 数据总更新
		if (object.equals("refush")) {
			// 首先执行一次动作
			myCircleList.clear();
			getMyCircle();
			allCircleList.clear();
			page = 0;
			getAllCircle();
			IsRefresh.isrefre = true;
		}
	}
}
