/*
 * Shows a plaza screen with an advert carousel and a notice list in a header view, above a paged
 * post list with pull-to-refresh, and offers a self-update download. onActivityCreated starts
 * three web requests for adverts, notices and posts. Each reply comes back through ServiceResult
 * tagged with its request-type constant; ServiceResult parses the JSON into HashMap rows and feeds
 * the matching adapter. The static lastid is the paging cursor: setting it to "0" and clearing
 * postList restarts the list, while a footer refresh sends the last id seen so new rows are
 * appended. Detail screens started for a result report changed like and reply counts, which are
 * patched into the row remembered in pos.
 */
package com.allanix.yyst.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.AdvActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.NoticeDetailedActivity;
import com.allanix.yyst.activity.PostOffcialDetailedActivity;
import com.allanix.yyst.activity.PostTopicActivity;
import com.allanix.yyst.adapter.NoticeAdapter;
import com.allanix.yyst.adapter.PostAdapter;
import com.allanix.yyst.common.LoadingProgressDialog;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.CommonUtils;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;
import com.allanix.yyst.viewpager.RollViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广场界面
 */
@SuppressLint("ValidFragment")
public class PlazaFragment extends Fragment implements ServiceCallBack,
		SendMessage, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * 最新版本下载地址
	 */
	private String newApkUrl;
	/**
	 * Message codes sent from the download thread to mHandler: DOWN_UPDATE after each read,
	 * DOWN_OVER once the stream ends.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Every download writes to the same saveFileName inside this directory, replacing any earlier
	 * file.
	 */
	private static final String savePath = "/sdcard/yyst/";
	private static final String saveFileName = savePath + "YYST.apk";
	/**
	 * Set by the download dialog's cancel button; the download loop checks it after each chunk and
	 * stops when it is true.
	 */
	private boolean interceptFlag = false;
	private Dialog downloadDialog;
	private Thread downLoadThread;
	/**
	 * Tags the getData reply; its value differs from the three request types below, so
	 * ServiceResult can route it separately.
	 */
	public static final int APPINFO_STATENO = 5;

	/**
	 * Header view inflated from plaza_headview that holds the carousel and the notice list;
	 * initData attaches it to the post list.
	 */
	View view;
	// true已登陆成功 ；false登陆失败
	private boolean flag;
	// 存放顶部广告
	private ArrayList<View> mViews;
	/**
	 * Image URLs of the adverts, appended in reply order and handed to the carousel through
	 * mUriList.
	 */
	private ArrayList<String> mimageList;
	/**
	 * Holds one indicator dot per advert, built in the GETADV_TYPE branch.
	 */
	private LinearLayout mlin_view;
	protected ImageLoader imageLoader;
	private LinearLayout mViewPagerLay;

	// 请求类型
	public static final int GETADV_TYPE = 1;
	/**
	 * These constants are passed to CallWebServicePost and are the cases ServiceResult switches
	 * on.
	 */
	public static final int GETNOTICE_TYPE = 2;
	public static final int GETTOGETHER_TYPE = 3;

	/**
	 * Shown in onActivityCreated and dismissed when there is no network, or one second after a
	 * reply is handled.
	 */
	private LoadingProgressDialog mLoading;
	private TextView mtitle;
	/**
	 * Holds each advert's "link" value by index; the carousel touch listener reads it to open
	 * AdvActivity.
	 */
	private String[] title;

	private String imageUrl;
	private String madvTitle;

	// 通知列表
	private ListView mlistview_notice;
	/**
	 * Each row maps JSON field names to string values; the adapter and onActivityResult read rows
	 * by these keys.
	 */
	private List<HashMap<String, String>> noticeList;
	private NoticeAdapter mNoticeAdapter;

	// 广场帖子列表
	private ListView mlistview_plaza;
	/**
	 * Rows share the notice keys plus uid, headimg, sex and nickname; paging appends to this list.
	 */
	private List<HashMap<String, String>> postList;
	private PostAdapter postAdapter;

	// 获取一起列表时候的标记，下次传递个给我此最后一条结果的id，传递“0”时表示只向上拉（刷新）
	private static String lastid = "0";

	/**
	 * Advert panel, hidden by initData when there are no advert images.
	 */
	private RelativeLayout mrel_plaza;

	// 底部发表信息
	private FrameLayout mfra_addplazainfo;

	/**
	 * After initData this refers to the same list object as mimageList.
	 */
	private ArrayList<String> mUriList;

	PullToRefreshView mPullToRefreshView;

	// 判断那一条
	private int pos;
	/**
	 * Snapshot of the tapped row's like state, reply count and like count, taken at click time;
	 * onActivityResult compares the returned values with it to decide whether to rebuild the row.
	 */
	private String isloveState;
	private String reviewNo;
	private String loveConut;

	private SharedPreferences refeshparam;

	/**
	 * Returns the cached root view when it exists. It is first detached from its old parent,
	 * because a view can have only one parent and returning it while still attached would make the
	 * framework throw when adding it again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null != mView) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (null != parent)
				parent.removeView(mView);
		} else {
			// 初始化广场内容面板
			mView = inflater.inflate(R.layout.fragment_plaza, container, false);
		}

		return mView;
	}

	private View mView;

	/**
	 * Wires up listeners and lists, then starts the first loads. It runs after onCreateView, so
	 * getView() already returns the inflated root.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 检查登录状态
		try {
			// The login flag is read once here and refreshed only in onResume when a refresh
			// preference is set.
			flag = CheckLogoUtil.check(getActivity());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Looked up in the activity's hierarchy, not the fragment's, so the host layout must
		// contain fra_addplazainfo.
		mfra_addplazainfo = (FrameLayout) getActivity().findViewById(
				R.id.fra_addplazainfo);

		mfra_addplazainfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (flag) {

					// Resets the sign and drops conversation "1" before leaving; chat errors are
					// swallowed so they never block navigation.
					UserInfoUtil.sign = "0";
					try {
						EMChatManager.getInstance().deleteConversation("1");
					} catch (Exception e) {
					}

					Intent intent = new Intent(getActivity(),
							PostTopicActivity.class);
					// onActivityResult branches on resultCode, not requestCode, so the posting
					// screen must return result code 10001 for the list to reload.
					startActivityForResult(intent, 10001);
				} else {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.islogo), Toast.LENGTH_SHORT)
							.show();
					// A user who is not logged in gets a toast and is sent to the login screen
					// with the popup animation.
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);

				}

			}
		});

		// Inflated with a null parent, so it is not shown until initData adds it as a list header.
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.plaza_headview, null);

		mrel_plaza = (RelativeLayout) view.findViewById(R.id.rel_plaza);

		// 顶部
		mViewPagerLay = (LinearLayout) view.findViewById(R.id.viewpager_plaza);
		mlin_view = (LinearLayout) view.findViewById(R.id.lin_view);
		mimageList = new ArrayList<String>();

		// 标题
		mtitle = (TextView) view.findViewById(R.id.title);

		// 通知列表
		mlistview_notice = (ListView) view.findViewById(R.id.listview_notice);
		noticeList = new ArrayList<HashMap<String, String>>();
		mNoticeAdapter = new NoticeAdapter(noticeList, this);
		// The notice list has no header views, so position indexes noticeList directly.
		mlistview_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				UserInfoUtil.sign = "0";
				try {
					// Marks conversation "1" read, resets its unread count and deletes it; any
					// exception is ignored.
					EMConversation conversation = EMChatManager.getInstance()
							.getConversation("1");
					conversation.markAllMessagesAsRead();
					conversation.resetUnreadMsgCount();
					EMChatManager.getInstance().deleteConversation("1");
				} catch (Exception e) {
				}

				pos = position;
				isloveState = noticeList.get(position).get("islove");
				reviewNo = noticeList.get(position).get("reply_count");
				loveConut = noticeList.get(position).get("love_count");

				Intent intent = new Intent(getActivity(),
						NoticeDetailedActivity.class);
				intent.putExtra("id", noticeList.get(position).get("id"));
				intent.putExtra("type", "notice");
				// Result code 10002 from the notice detail screen triggers the notice-row patch in
				// onActivityResult.
				startActivityForResult(intent, 10002);
			}
		});

		// 广场帖子列表
		mlistview_plaza = (ListView) getActivity().findViewById(
				R.id.listview_plaza);
		postList = new ArrayList<HashMap<String, String>>();
		postAdapter = new PostAdapter(postList, this);
		// Opens the tapped post's detail screen after clearing conversation "1" in the same way as
		// the notice list.
		mlistview_plaza.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				UserInfoUtil.sign = "0";
				try {
					EMConversation conversation = EMChatManager.getInstance()
							.getConversation("1");
					conversation.markAllMessagesAsRead();
					conversation.resetUnreadMsgCount();
					EMChatManager.getInstance().deleteConversation("1");
				} catch (Exception e) {
				}

				// Removes header rows from the list position. With the header from initData
				// counted as 1, tapping position 3 selects postList index 2. A tap on the header
				// gives -1, and a footer tap gives an index past the end; both are ignored by the
				// check below.
				pos = position - mlistview_plaza.getHeaderViewsCount();
				if (pos < 0 || pos >= postList.size()) {
					return;
				}

				isloveState = postList.get(pos).get("islove");
				reviewNo = postList.get(pos).get("reply_count");
				loveConut = postList.get(pos).get("love_count");

				Intent intent = new Intent(getActivity(),
						PostOffcialDetailedActivity.class);
				intent.putExtra("id", postList.get(pos).get("id"));
				intent.putExtra("type", "post");
				// The post detail screen returns result code 10000 to have this row patched or the
				// list reloaded.
				startActivityForResult(intent, 10000);

			}
		});

		imageLoader = ImageLoader.getInstance();
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_viewpla);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Pauses image loading while the list is scrolled or flung (both flags true), keeping
		// scrolling responsive.
		mlistview_plaza.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));

		// 开始动画
		mLoading = LoadingProgressDialog.createDialog(getActivity());
		mLoading.show();

		// 检测网络
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			dialog();
			mLoading.dismiss();
		}

		if (mNoticeAdapter.getCount() == 0) {
			mNoticeAdapter = new NoticeAdapter(noticeList, this);

		}

		// 获取广告
		getAdvertisement();
		// 获取通知列表
		getNotice();
		// 获取广场列表
		lastid = "0";
		// Resets the static cursor before the first page, because a value left by an earlier
		// fragment instance would otherwise request a later page.
		getTogetherList();

	}

	/**
	 * Dispatches on resultCode: 10000 means post detail, 10001 means a new post, and 10002 means
	 * notice detail. pos still holds the index from the click that opened the screen. Any
	 * exception, for example from a null data Intent, is caught and logged, and the list stays as
	 * it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 10000) {
			try {
				// Rebuilds the row only if the like state, reply count or like count returned from
				// the detail screen differs from the snapshot.
				if (!isloveState.equals(data.getStringExtra("islovestate"))
						|| !reviewNo.equals(data.getStringExtra("reviewno"))
						|| !loveConut.equals(data.getStringExtra("lovecount"))) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", postList.get(pos).get("id"));
					map.put("uid", postList.get(pos).get("uid"));
					map.put("headimg", postList.get(pos).get("headimg"));
					map.put("sex", postList.get(pos).get("sex"));
					map.put("content", postList.get(pos).get("content"));
					map.put("nickname", postList.get(pos).get("nickname"));
					map.put("create_time", postList.get(pos).get("create_time"));
					map.put("reply_count", data.getStringExtra("reviewno"));
					map.put("imgnum", postList.get(pos).get("imgnum"));
					map.put("imgs", postList.get(pos).get("imgs"));
					map.put("love_count", data.getStringExtra("lovecount"));
					map.put("islove", data.getStringExtra("islovestate"));
					map.put("imginfo", postList.get(pos).get("imginfo"));
					// Replacing the map at the same index keeps the row's position, and
					// notifyDataSetChanged redraws it.
					postList.set(pos, map);
					postAdapter.notifyDataSetChanged();
				}

				// A post deleted in the detail screen triggers a full reload from the first page.
				// This runs after any row patch above.
				if (data.getStringExtra("delpost").equals("yes")) {
					lastid = "0";
					postList.clear();
					getTogetherList();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (resultCode == 10001) {
			// After a new post the list is cleared and refetched from lastid "0", so the new post
			// appears in the server's first page.
			try {
				lastid = "0";
				postList.clear();
				getTogetherList();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (resultCode == 10002) {
			try {
				// Same check as for posts, but the rebuilt notice row carries only the notice
				// fields.
				if (!isloveState.equals(data.getStringExtra("islovestate"))
						|| !reviewNo.equals(data.getStringExtra("reviewno"))
						|| !loveConut.equals(data.getStringExtra("lovecount"))) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", noticeList.get(pos).get("id"));
					map.put("content", noticeList.get(pos).get("content"));
					map.put("create_time", noticeList.get(pos).get("create_time"));
					map.put("reply_count", data.getStringExtra("reviewno"));
					map.put("imgnum", noticeList.get(pos).get("imgnum"));
					map.put("imgs", noticeList.get(pos).get("imgs"));
					map.put("love_count", data.getStringExtra("lovecount"));
					map.put("islove", data.getStringExtra("islovestate"));
					map.put("imginfo", noticeList.get(pos).get("imginfo"));
					noticeList.set(pos, map);
					mNoticeAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Two preference ints act as one-shot signals set elsewhere. If either is 1, the code
	 * re-checks login, resets both to 0 with a synchronous commit so the reload happens once,
	 * clears both lists, pushes the login flag to the adapters' static setflag, and refetches
	 * notices and posts.
	 */
	@Override
	public void onResume() {

		try {

			if (getActivity().getSharedPreferences("YY_refresh", 0) != null) {
				SharedPreferences refeshparam = getActivity().getSharedPreferences("YY_refresh",
						0);
				if (refeshparam.getInt("PHOTO_REFRESH", 0) == 1
						|| refeshparam.getInt("LOGO_PLAZA", 0) == 1) {

					flag = CheckLogoUtil.check(getActivity());

					SharedPreferences.Editor editor = refeshparam.edit();
					editor.putInt("LOGO_PLAZA", 0);
					editor.putInt("PHOTO_REFRESH", 0);
					editor.commit();
					lastid = "0";
					noticeList.clear();
					postList.clear();
					NoticeAdapter.setflag(flag);
					PostAdapter.setflag(flag);
					getNotice();
					getTogetherList();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	/**
	 * 1.获取广告
	 */
	public void getAdvertisement() {
		// 封装参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of YYAPI_KEY followed by the endpoint name "adv". It changes
		// when an app-info reply replaces YYAPI_KEY.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "adv")));
		params.add(new BasicNameValuePair("adtype", "1"));

		String url = "http://203.0.113.10/yyapi/common/adv?";
		// Given this fragment as callback and GETADV_TYPE, so the reply reaches the advert branch
		// of ServiceResult.
		CallWebServicePost my = new CallWebServicePost(this, url, params,
				GETADV_TYPE);
		my.start();
	}

	/**
	 * 2.获取通知
	 */
	public void getNotice() {
		// 封装参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// For notices the signed string also includes the user id, which is sent alongside as uid.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "notice" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));

		String url = "http://203.0.113.10/yyapi/common/notice?";
		CallWebServicePost my = new CallWebServicePost(this, url, params,
				GETNOTICE_TYPE);
		my.start();
	}

	/*
	 * 3.广场帖子
	 */
	public void getTogetherList() {
		// 封装参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Signed over "listtogether" plus uid. typeid "5" and essence "0" are fixed; lastid
		// selects the page, and "0" asks for the first one.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "listtogether" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", "5"));
		params.add(new BasicNameValuePair("lastid", lastid));
		params.add(new BasicNameValuePair("essence", "0"));

		String url = "http://203.0.113.10/yyapi/together/listtogether?";
		CallWebServicePost my = new CallWebServicePost(this, url, params,
				GETTOGETHER_TYPE);
		my.start();
	}

	/**
	 * Routes each reply by stateno, and treats "code" "2000" as success. A parse failure in the
	 * first three branches returns early, so the delayed task at the end is not posted for that
	 * reply.
	 */
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		JSONObject jObject = null;
		JSONArray jArray = null;
		HashMap<String, String> map = null;
		switch (stateno) {
		// 1.1获取名的广告
		case GETADV_TYPE:
			try {

				// data is a JSON array string. Each element supplies advspic, the image URL, and
				// link, which is stored in title.
				if (jsonObject.getString("code").equals("2000")) {
					// 将广告取出来添加到顶部
					jArray = new JSONArray(jsonObject
							.getString("data"));

					mViews = new ArrayList<View>();
					// Sized to the reply, so title indexes match the carousel positions.
					title = new String[jArray.length()];

					// 获取JSONArray里的json对象
					for (int i = 0; i < jArray.length(); i++) {
						jObject = (JSONObject) jArray.get(i);
						imageUrl = jObject.getString("advspic");
						madvTitle = jObject.getString("link");
						mimageList.add(imageUrl);
						title[i] = madvTitle;

						// Builds one 10 by 10 pixel indicator dot with 3-pixel margins per advert.
						// With three adverts the first dot is focused and the other two are
						// normal.
						ImageView imageView = new ImageView(
								getActivity());
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lParams.height = 10;
						lParams.width = 10;
						lParams.setMargins(3, 3, 3, 3);
						imageView.setLayoutParams(lParams);

						if (i == 0)
							imageView
									.setBackgroundResource(R.drawable.dot_focus);

						else
							imageView
									.setBackgroundResource(R.drawable.dot_normal);

						mViews.add(imageView);
						// The same dot views go into mlin_view and into mViews, which initData
						// hands to the carousel.
						mlin_view.addView(imageView);

					}
					initData();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			break;

		// 1.2获取通知列表
		case GETNOTICE_TYPE:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					// The notice data is a single object. It is wrapped in brackets and reparsed
					// so the loop below can treat it as a one-element array.
					jObject = jsonObject.getJSONObject("data");
					jArray = new JSONArray("[" + jObject + "]");
					for (int i = 0; i < jArray.length(); i++) {
						jObject = (JSONObject) jArray.get(i);
						String id = jObject.getString("id");
						String content = jObject.getString("content");
						String create_time = jObject
								.getString("create_time");
						String reply_count = jObject
								.getString("reply_count");
						String imgnum = jObject.getString("imgnum");
						String imgs = jObject.getString("imgs");
						String love_count = jObject.getString("love_count");
						String islove = jObject.getString("islove");
						// imginfo defaults to "" because isNull is true both for a missing key and
						// for a JSON null.
						String imginfo="";
						if(!jObject.isNull("imginfo")){
							imginfo=jObject.getString("imginfo");
						}
						map = new HashMap<String, String>();
						map.put("id", id);
						map.put("content", content);
						map.put("create_time", create_time);
						map.put("reply_count", reply_count);
						map.put("imgnum", imgnum);
						map.put("imgs", imgs);
						map.put("love_count", love_count);
						map.put("islove", islove);
						map.put("imginfo", imginfo);
						// Rows are appended, so callers that want a fresh list, such as onResume,
						// clear noticeList before calling getNotice.
						noticeList.add(map);
					}
					mlistview_notice.setAdapter(mNoticeAdapter);
					mNoticeAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			break;

		// 1.3 获取广场列表
		case GETTOGETHER_TYPE:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					try {
						jArray = new JSONArray(
								jsonObject.getString("data"));
						for (int i = 0; i < jArray.length(); i++) {
							jObject = (JSONObject) jArray.get(i);
							String id = jObject.getString("id");
							// The cursor ends as the last element's id: if the reply ids are 31,
							// 30 and 29, lastid becomes "29" for the next footer refresh.
							lastid = id;
							String uid = jObject.getString("uid");
							String headimg = jObject.getString("headimg");
							String nickname = jObject.getString("nickname");
							String sex = jObject.getString("sex");
							String content = jObject.getString("content");
							String create_time = jObject
									.getString("create_time");
							String reply_count = jObject
									.getString("reply_count");
							String imgnum = jObject.getString("imgnum");
							String imgs = jObject.getString("imgs");
							String love_count = jObject
									.getString("love_count");
							String islove = jObject.getString("islove");
							String imginfo="";
							if(!jObject.isNull("imginfo")){
								imginfo=jObject.getString("imginfo");
							}
							map = new HashMap<String, String>();
							map.put("id", id);
							map.put("uid", uid);
							map.put("headimg", headimg);
							map.put("sex", sex);
							map.put("content", content);
							map.put("nickname", nickname);
							map.put("create_time", create_time);
							map.put("reply_count", reply_count);
							map.put("imgnum", imgnum);
							map.put("imgs", imgs);
							map.put("love_count", love_count);
							map.put("islove", islove);
							map.put("imginfo", imginfo);
							postList.add(map);

						}
						// setAdapter resets the scroll position, so it is used only the first
						// time; later pages just notify the adapter.
						if (!isPostAdapterShown()) {
							mlistview_plaza.setAdapter(postAdapter);
						} else {
							postAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (jsonObject.getString("code").equals("2001")) {
					Toast.makeText(getActivity(), "哇哦~貌似什么也没有哦~",
							Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			break;
		// App-info reply: stores the version and API key, then repeats the three requests signed
		// with the new key and asks GetTogetherFragment's static instance to refresh its lists.
		// Errors here are silently ignored.
		case APPINFO_STATENO:
			try {

				jObject = new JSONObject(jsonObject.getString("data"));
				Global.APP_VERSION = jObject.getString("APP_VERSION");
				Global.YYAPI_KEY = jObject.getString("YYAPI_KEY");
				getAdvertisement();
				getNotice();
				lastid = "0";
				getTogetherList();

				GetTogetherFragment.instance.getHotTogether();
				GetTogetherFragment.instance.getMyTogether();

			} catch (Exception e) {
			}
			break;

		}

		try {
			// new Handler() binds to the calling thread's looper and throws when that thread has
			// none; the catch below covers this. The task runs after 1000 milliseconds.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mLoading.dismiss();
					try {
						SharedPreferences preferences = getActivity()
								.getSharedPreferences("newApkUrl", 0);
						// A stored update URL is shown once: it is copied to newApkUrl, the prompt
						// opens, and the preference is cleared.
						if (!preferences.getString("appUrl", "").equals("")) {
							newApkUrl = preferences.getString("appUrl", "");
							updateDialog();
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("appUrl", "");
							editor.commit();
						}
					} catch (Exception e) {
					}

				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the carousel from the dot views and image URLs, starts it rolling, and adds it to
	 * mViewPagerLay.
	 */
	public void initData() {
		mUriList = new ArrayList<String>();
		mUriList = mimageList;
		RollViewPager mViewPager;
		mViewPager = new RollViewPager(getActivity(), mViews,
				R.drawable.dot_focus, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {

					@Override
					public void onPagerClick(int position) {

					}
				});

		mViewPager.setUriList(mUriList);
		mViewPager.startRoll();
		mViewPagerLay.addView(mViewPager);
		// With no advert images the whole advert panel is hidden.
		if (mUriList.size() == 0) {
			mrel_plaza.setVisibility(View.GONE);
		} else {
			mrel_plaza.setVisibility(View.VISIBLE);
		}

		// A tap opens AdvActivity with the link stored at the same index in title.
		mViewPager.setOnSingleTouchListener(new RollViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch(int position) {
				Intent intent = new Intent(getActivity(), AdvActivity.class);
				intent.putExtra("url", title[position]);
				getActivity().startActivity(intent);
			}
		});

		// Removing before adding keeps exactly one copy of the header when initData runs again;
		// removing a header that is not present does nothing.
		mlistview_plaza.removeHeaderView(view);
		mlistview_plaza.addHeaderView(view);

	}

	/**
	 * With headers present, getAdapter returns a HeaderViewListAdapter wrapper, so the wrapped
	 * adapter is unwrapped before the identity check against postAdapter.
	 */
	private boolean isPostAdapterShown() {
		ListAdapter adapter = mlistview_plaza.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == postAdapter;
	}

	/**
	 * Receives string signals from the adapters, which are given this fragment. "refresh" redraws
	 * the posts; "noticerefresh" redraws the notices and refetches them.
	 */
	@Override
	public void Send(Object object) {
		if (object.equals("refresh")) {
			postAdapter.notifyDataSetChanged();
		} else if (object.equals("noticerefresh")) {
			mNoticeAdapter.notifyDataSetChanged();
			getNotice();
		}

	}

	/**
	 * After one second: ends the refresh animation, resets the cursor, drops cached images from
	 * memory, clears the posts and notifies the adapter before the fetch, so the list shows no
	 * stale rows while the first page loads.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				lastid = "0";
				ImageLoader.getInstance().clearMemoryCache();
				System.gc();
				postList.clear();
				postAdapter.notifyDataSetChanged();
				getTogetherList();
			}
		}, 1000);

	}

	/**
	 * After one second: ends the footer animation and fetches the page after the current lastid,
	 * which is appended to postList.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				getTogetherList();
			}
		}, 1000);

	}

	/**
	 * OK re-checks the network, reopening this dialog while offline or calling getData once
	 * connected. Cancel finishes the host activity.
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("网络异常，请检查网络");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!CommonUtils.isNetWorkConnected(getActivity())) {
					dialog();
				} else {
					getData();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				getActivity().finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 获取数据
	 */
	public void getData() {
		// 封装参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Sends no parameters and no signature; the reply supplies the YYAPI_KEY that the other
		// requests sign with.
		String url = "http://203.0.113.10/yyapi/index/appinfo";
		CallWebServicePost my = new CallWebServicePost(this, url, params,
				APPINFO_STATENO);
		my.start();
	}

	/**
	 * 更新提示信息框
	 */
	protected void updateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.updateversion);
		builder.setTitle(R.string.updateversiontips);
		// Confirm opens the download dialog and starts the download; the later button only closes
		// the prompt.
		builder.setPositiveButton(R.string.updateversionconfirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton(R.string.updateversionconlate,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();

	}

	// 进度条动态
	private ProgressBar mProgress;
	/**
	 * Percentage written by the download thread and read by mHandler when it handles DOWN_UPDATE.
	 */
	private int progress;

	/**
	 * Runs on downLoadThread and streams the APK in 1024-byte chunks to saveFileName. It stops at
	 * end of stream or when interceptFlag is set; I/O errors are only logged.
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(newApkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// getContentLength returns -1 when the server sends no length.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = null;
				try {
					File file = new File(savePath);
					if (!file.exists()) {
						// mkdir creates only the last directory, so the parent path must already
						// exist.
						file.mkdir();
					}
					String apkFile = saveFileName;
					File ApkFile = new File(apkFile);
					fos = new FileOutputStream(ApkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// Float division avoids integer truncation: 512000 of 1024000 bytes gives
						// 0.5, so progress is 50.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// read returns -1 at end of stream. DOWN_OVER is sent only here, so a
						// cancelled download never reaches installApk.
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);
				} finally {
					// The nested finally closes the input stream even when closing the output
					// throws.
					try {
						if (fos != null) {
							fos.close();
						}
					} finally {
						is.close();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows a progress dialog whose cancel button sets interceptFlag, then starts the download at
	 * once.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("软件版本更新");
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.updateversionconlate,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						interceptFlag = true;
					}
				});
		downloadDialog = builder.create();
		downloadDialog.show();
		downloadApk();
	}

	/**
	 * Each call starts a new thread running the shared mdownApkRunnable.
	 */
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Created with the fragment, so its messages are handled on that thread's looper, where the
	 * progress bar can be updated.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				installApk();
				break;
			default:
				break;
			}
		}
	};

	// 安装APK内容
	private void installApk() {
		// Returns without action if the file is missing, and deletes a file that fails the package
		// and signature check.
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsThisApp(apkfile)) {
			apkfile.delete();
			return;
		}
		// ACTION_VIEW with the package-archive MIME type hands the file URI to the system
		// installer.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(
				Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		getActivity().startActivity(i);
	}

	// 校验APK包名与签名是否与当前应用一致
	private boolean isSignedAsThisApp(File apkfile) {
		// Returns false when the archive cannot be read, has no signatures, or declares a
		// different package name. Otherwise it compares the archive's signatures with those of the
		// installed app.
		PackageManager pm = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo self = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so both the count and the order of
			// signatures must match.
			return Arrays.equals(self.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
