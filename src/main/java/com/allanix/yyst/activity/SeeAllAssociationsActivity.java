/*
 * Shows a paged, filterable list of student clubs with an ad carousel in the list header. onCreate
 * starts three web requests: club count, first page of clubs and ads. Each request is tagged with
 * a constant, and ServiceResult switches on that tag to append club rows to list, show the count,
 * or build the carousel. The page and clubtype fields are the shared paging and filter cursor. The
 * filter menu, pull-down refresh and the "Refresh" message all reset page to 0 and clear list
 * before refetching, while pull-up increments page. Each club page response also refetches the
 * count.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.SeeAllAssociationsAdapter;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;
import com.allanix.yyst.viewpager.RollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SeeAllAssociationsActivity extends Activity implements
		ServiceCallBack, SendMessage,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Tags passed with each request and matched in ServiceResult to tell the responses apart;
	 * GETALLASSOCIATIONSADV further down is the third.
	 */
	public static final int ALLASSOCIATIONS = 0;
	public static final int ASSOCIATIONSNUM = 1;
	private ListView mlistview_seeallmass;
	private List<HashMap<String, String>> list;
	private SeeAllAssociationsAdapter adapter;
	private LinearLayout mlin_associations_back;
	private LinearLayout mlin_associations_menu;
	private TextView mtxt_associations_title;
	private TextView mtxt_associations_num;
	private RadioButton mlin_seeallfiltrate;
	private PopupWindow pwMyPopWindow;
	private ListView lvPopupList;
	/**
	 * Multiplier for the popup height set in iniPopupWindow: height = measured list height × 2 ×
	 * this value.
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 4;
	private TextView mtext_stname;
	/**
	 * Filter category sent with the club list and count requests; "0" matches the first menu
	 * entry, 全部, and menu position n sets it to the string n.
	 */
	private String clubtype = "0";
	/**
	 * Zero-based page index of the club list; pull-up increments it, any filter change or refresh
	 * resets it to 0, and an empty-page reply steps it back by one.
	 */
	private int page = 0;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Filter menu rows, each a map with a single "share_key" label; iniData must fill it before
	 * iniPopupWindow binds it to its adapter.
	 */
	List<Map<String, String>> moreList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Result of CheckLogoUtil.check; if the check throws, the stack trace is printed and the flag
	 * keeps its default false.
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seeallassociations);
		try {
			this.flag = CheckLogoUtil.check(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化数据
		iniData();
		// 初始化弹出窗口
		iniPopupWindow();
		//获取社团数
		getAssociationsnum();
		// 获取所有社团
		getAllAssociatons();
		//获取广告
		getAdvertisement();
		// Backing rows shared with the adapter: every reload or new page is shown by clearing or
		// appending here, then calling notifyDataSetChanged.
		list = new ArrayList<HashMap<String, String>>();
		mlistview_seeallmass = (ListView) findViewById(R.id.listview_seeallmass);
		 // The header layout holds the filter button, count label, category name and carousel
		 // containers, so those views are looked up on it rather than on the activity.
		 view = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.header_allass, null);
		mlin_seeallfiltrate = (RadioButton) view.findViewById(R.id.lin_seeallfiltrate);
		// The header occupies list position 0, which is why item clicks subtract the header count.
		mlistview_seeallmass.addHeaderView(view);
		mlin_associations_back = (LinearLayout) findViewById(R.id.lin_associations_back);
		mlin_associations_menu = (LinearLayout) findViewById(R.id.lin_associations_menu);
		mtxt_associations_title = (TextView) findViewById(R.id.txt_associations_title);
		mtxt_associations_num = (TextView) view.findViewById(R.id.txt_associations_num);
		mtext_stname = (TextView) view.findViewById(R.id.text_stname);

		mtxt_associations_title.setText("全部社团");
		// 返回
		mlin_associations_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new SeeAllAssociationsAdapter(list, this);
		// 查看社团详情
		mlistview_seeallmass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Converts the list position to an index into list; with one header, tapping row 3
				// gives pos 2, while tapping the header gives -1 and is ignored below.
				int pos = arg2 - mlistview_seeallmass.getHeaderViewsCount();
				// 点击头部时没有对应的社团
				if (pos < 0 || pos >= list.size()) {
					return;
				}
				Intent intent = new Intent(getApplicationContext(),
						AssociationsDetailsActivity.class);
				// Only the club id is passed; the detail screen receives it under
				// "associations_id".
				intent.putExtra("associations_id", list.get(pos).get(
						"associations_id"));
				startActivity(intent);

			}
		});
		// 滑动时暂停加载图片
		mlistview_seeallmass
				.setOnScrollListener(new PauseOnScrollListener(imageLoader,
						true, true));
		// 分享
		mlin_associations_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		// 弹出过滤框
		mlin_seeallfiltrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button toggles the menu: a second tap while it is open dismisses it.
				if (pwMyPopWindow.isShowing()) {
					// 隐藏窗口
					pwMyPopWindow.dismiss();
				} else {
					// 显示窗口
					pwMyPopWindow.showAsDropDown(mlin_seeallfiltrate); // 以下拉方式显示popupwindow
				}
			}

		});

        // Both pull directions call back into this activity, in onHeaderRefresh and
        // onFooterRefresh.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_viewae);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mViewPagerLay = (LinearLayout) view.findViewById(R.id.viewpager_associationsde);
		mlin_view = (LinearLayout) view.findViewById(R.id.lin_view_associationsde);
		// Ad image URLs accumulate here across ad responses and become the carousel's URI list in
		// initData.
		mimageList = new ArrayList<String>();
		mtitle = (TextView) view.findViewById(R.id.title_associationsde);
	}

	/**
	 * 初始化菜单数据
	 */
	private void iniData() {
		// Order matters: each entry's index is the position handled in the popup's click switch,
		// which maps position n to clubtype n.
		moreList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("share_key", "全部");
		moreList.add(map);
		map = new HashMap<String, String>();
		map.put("share_key", "学术类");
		moreList.add(map);
		map = new HashMap<String, String>();
		map.put("share_key", "实践类");
		moreList.add(map);
		map = new HashMap<String, String>();
		map.put("share_key", "体育类");
		moreList.add(map);
		map = new HashMap<String, String>();
		map.put("share_key", "艺术类");
		moreList.add(map);
		map = new HashMap<String, String>();
		map.put("share_key", "团学组织");
		moreList.add(map);
		map = new HashMap<String, String>();
		map.put("share_key", "其他");
		moreList.add(map);
	}

	/**
	 * 加载弹出窗口
	 */
	private void iniPopupWindow() {
		// 加载popupWindow的布局文件
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(
				R.layout.common_popwindows, null);
		lvPopupList = (ListView) contentView
				.findViewById(R.id.lv_popup_list);
		// Created without a size; width and height are set after the list is measured below.
		pwMyPopWindow = new PopupWindow(contentView);
		// Focusable so the popup receives touches and the back key while it is open.
		pwMyPopWindow.setFocusable(true);
		// 加载popupWindow的ListView样式
		SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, moreList,
				R.layout.item_popwindows, new String[] { "share_key" },
				new int[] { R.id.tv_list_item });
		lvPopupList.setAdapter(mSimpleAdapter);
		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pwMyPopWindow.dismiss();
				// Every branch does the same reset: clear the rows, restart at page 0, refresh the
				// adapter, set the new clubtype before fetching so the request carries it, and
				// update the category label.
				switch (position) {
				case 0:
					list.clear();
					page = 0;
					adapter.notifyDataSetChanged();
					clubtype = "0";
					getAllAssociatons();
					mtext_stname.setText("全部");
					break;
				case 1:
					list.clear();
					page = 0;
					adapter.notifyDataSetChanged();
					clubtype = "1";
					getAllAssociatons();
					mtext_stname.setText("学术类");
					break;
				case 2:
					list.clear();
					page = 0;
					adapter.notifyDataSetChanged();
					clubtype = "2";
					getAllAssociatons();
					mtext_stname.setText("实践类");
					break;
				case 3:
					list.clear();
					page = 0;
					adapter.notifyDataSetChanged();
					clubtype = "3";
					getAllAssociatons();
					mtext_stname.setText("体育类");
					break;
				case 4:
					list.clear();
					page = 0;
					adapter.notifyDataSetChanged();
					clubtype = "4";
					getAllAssociatons();
					mtext_stname.setText("艺术类");
					break;
				case 5:
					list.clear();
					page = 0;
					adapter.notifyDataSetChanged();
					clubtype = "5";
					getAllAssociatons();
					mtext_stname.setText("团学组织");
					break;
				case 6:
					list.clear();
					page = 0;
					adapter.notifyDataSetChanged();
					clubtype = "6";
					getAllAssociatons();
					mtext_stname.setText("其他");
					break;
				default:
					break;
				}
			}
		});

		// Measuring with UNSPECIFIED gives the list's natural size without a parent; for example,
		// a measured height of 40 px gives 40 × 2 × 4 = 320 px for the popup.
		lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
		pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() * 2)
				* NUM_OF_VISIBLE_LIST_ROWS);
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_popupwindow));
		// Together with the background drawable, this lets a touch outside the popup dismiss it.
		pwMyPopWindow.setOutsideTouchable(true); // 设置窗口外触摸(手机屏幕的其他地方)有效
	}

	private String[] title;
	private String madvTitle;
	private String imageUrl;
	private ArrayList<String> mUriList;
	private ArrayList<String> mimageList;
	private LinearLayout mViewPagerLay;
	private TextView mtitle;
	private LinearLayout mlin_view;
	private ArrayList<View> mViews;
	/**
	 * Index of the last carousel page clicked; the pager callback sets it and the title click uses
	 * it to pick the link to open. It starts at 0.
	 */
	private int position;
	private LinearLayout view;
	/** * 广告列表 */
	public static final int GETALLASSOCIATIONSADV = 8;
	/**
	 * 获取广告
	 */
	public void getAdvertisement(){
		// Signs the request with the MD5 of the API key plus the endpoint name "adv"; the other
		// requests below follow the same pattern with their own names.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"adv")));//md5加密_key
		params.add(new BasicNameValuePair("adtype","4"));
		String url="http://203.0.113.10/yyapi/common/adv?";
		// The tag GETALLASSOCIATIONSADV routes the response to the carousel branch of
		// ServiceResult.
		CallWebServicePost post=new CallWebServicePost(this,url, params,GETALLASSOCIATIONSADV);
		post.start();
		}
	/**
	 * 获取社团数
	 */
	public void getAssociationsnum() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Sends the current clubtype, so the count follows the active filter; ServiceResult calls
		// this again after each club page, keeping the count in step after a filter change.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"corporationnum")));//md5加密_key
		params.add(new BasicNameValuePair("clubtype", clubtype));
		String url = "http://203.0.113.10/yyapi/corporation/corporationnum?";
		CallWebServicePost post = new CallWebServicePost(this, url, params,
				ASSOCIATIONSNUM);
		post.start();

	}

	/**
	 * Fetches one page of clubs for the current page and clubtype; results are appended, so a
	 * caller starting over must clear list first.
	 */
	public void getAllAssociatons() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Unlike the other two requests, this signature also covers the user id.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"listclubs"+UserInfoUtil.uid)));//md5加密_key
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("title", ""));
		params.add(new BasicNameValuePair("order", "0"));
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("clubtype", clubtype));
		String url = "http://203.0.113.10/yyapi/corporation/listclubs?";
		CallWebServicePost post = new CallWebServicePost(this, url, params,
				ALLASSOCIATIONS);
		post.start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		// Dispatches on the tag given to CallWebServicePost; a parse failure in any branch is
		// caught and only logged.
		switch (stateno) {
		case ALLASSOCIATIONS:
			try {
				// Code "2000" carries a data array of clubs; each item is copied into a row map
				// under the keys the adapter and the item click read.
				if (jsonObject.getString("code").equals("2000")) {
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = new JSONObject(
								jsonArray.getString(i));
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("associations_id", json.getString("id"));
						// Every row gets level "1" regardless of the server data.
						hashMap.put("associations_level", "1");
						hashMap.put("associations_name",
								json.getString("clubname"));
						hashMap.put("logo", json.getString("logo"));
						hashMap.put("member_num", json.getString("scale"));
						hashMap.put("associationssaid_num",
								json.getString("post_count"));
						hashMap.put("associations_description",
								json.getString("description"));
						hashMap.put("follow", json.getString("follow"));
						list.add(hashMap);
					}
					// The adapter is attached on the first successful page only; later pages just
					// notify it of the appended rows.
					if (mlistview_seeallmass.getAdapter() == null) {
						mlistview_seeallmass.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (jsonObject.getString("code").equals("2001")) {
					// Code "2001" means the requested page was empty; stepping page back means the
					// next pull-up asks for the same page again. For example, if page 3 is empty,
					// page drops to 2 and the next pull-up requests 3. Page never goes below 0.
					if (page > 0) {
						page = page - 1;
					}
					Toast.makeText(getApplicationContext(), "哇哦~貌似什么也没有哦~ ",
							Toast.LENGTH_SHORT).show();
				}
				// Runs after either outcome unless an exception was thrown above, refreshing the
				// count for the current filter.
				getAssociationsnum();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ASSOCIATIONSNUM:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					// Shown in parentheses, e.g. data 12 becomes "(12)".
					mtxt_associations_num.setText("("
							+ jsonObject.getString("data") + ")");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			case GETALLASSOCIATIONSADV:
				try {
					if (jsonObject.getString("code").equals("2000")) {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
						// A new dot list is built per response, with one 10 × 10 indicator dot per
						// ad and 3 px margins; the first dot starts focused.
						mViews = new ArrayList<View>();
						title =new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject imageObject = (JSONObject) jsonArray.get(i);
							imageUrl = imageObject.getString("advspic");
							// The ad's "link" field is stored as its title; initData uses it both
							// as the caption and as the URL opened on click.
							madvTitle=imageObject.getString("link");
							mimageList.add(imageUrl);
							title[i]=madvTitle;
							ImageView imageView = new ImageView(this);
							LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							lParams.height = 10;
							lParams.width = 10;
							lParams.setMargins(3, 3, 3, 3);
							imageView.setLayoutParams(lParams);
							if (i == 0) {
								imageView.setBackgroundResource(R.drawable.dot_focus);
							} else {
								imageView.setBackgroundResource(R.drawable.dot_normal);
							}
							mViews.add(imageView);

							mlin_view.addView(imageView);
						}
					// Called only on a "2000" response, so without one no pager is added.
					initData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		default:
			break;
		}
	}
	/**
	 * 广告
	 */
	public void initData() {
		// The fresh list is replaced right away, so mUriList and mimageList end up as the same
		// object.
		mUriList = new ArrayList<String>();
		mUriList=mimageList;
		// The dot views and the two drawables let the pager highlight the dot for the current
		// page.
		RollViewPager mViewPager = new RollViewPager(getApplicationContext(), mViews, R.drawable.dot_focus, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {

					@Override
					public void onPagerClick(int position) {
						SeeAllAssociationsActivity.this.position=position;

					}
				});
		mViewPager.setUriList(mUriList);
		mViewPager.startRoll();
		mViewPager.setTitle(mtitle,title);
		mtitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),AdvActivity.class);
				// Opens the link of the last page clicked in the pager; before any click, position
				// is 0, which is the first ad.
				intent.putExtra("url",title[position]);
				startActivity(intent);
			}
		});
		mViewPagerLay.addView(mViewPager);

		// Hides the carousel area when no ad images were received, e.g. a success response with an
		// empty array.
		if(mUriList.size() == 0){
			mViewPagerLay.setVisibility(View.GONE);
		}else{
			mViewPagerLay.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Delayed by one second; the footer spinner is closed first, then the next page is
		// requested and its rows are appended when the response arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				page++;
				getAllAssociatons();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down restarts from page 0 with the current filter, clearing the rows before the
		// request is sent.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				page = 0;
				list.clear();
				adapter.notifyDataSetChanged();
				getAllAssociatons();
			}
		}, 1000);

	}

	@Override
	public void Send(Object object) {
		// Only the message "Refresh" triggers a reload, with the same reset as pull-down but no
		// delay; any other object is ignored.
		if (object.equals("Refresh")) {
			page = 0;
			list.clear();
			adapter.notifyDataSetChanged();
			getAllAssociatons();
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// The SDK is initialised each time a share is started.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("社团-有样社团");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://m.studentclubs.example/");
		// 新浪微博使用单独的分享文本
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Sina Weibo gets text with the link inline; other platforms use the text set
				// below.
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText("社团列表 http://m.studentclubs.example/");
				}

			}
		});
		// text是分享文本
		oks.setText("社团列表");
		// 分享图片的网络地址
		oks.setImageUrl("http://images.studentclubs.example/shareandroid.png");
		// url是分享的链接
		oks.setUrl("http://m.studentclubs.example/");

		// comment是对这条分享的评论
		oks.setComment("社团-有样社团");
		// site是分享此内容的网站名称
		oks.setSite("社团-有样社团");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://m.studentclubs.example/");

		// 启动分享GUI
		oks.show(this);
	}

	@Override
	protected void onPause() {
		// 清空图片内存
		ImageLoader.getInstance().clearMemoryCache();
		// The shared ImageLoader memory cache is cleared each time the activity pauses, before the
		// superclass call.
		super.onPause();
	}
}
