/*
 * Shows another user's profile page, identified by the "otheruid" extra, and lets the signed-in
 * user add or remove them as a friend, blacklist or report them, open a private chat, and browse
 * their circles, clubs, gatherings, posts and photos. onCreate binds views and fires four web
 * requests (relation, profile card, latest post, counts), each through CallWebServicePost with a
 * request code. All replies come back to ServiceResult, which switches on that code to fill views
 * and update the shared isfriend/isblack flags and the FriendVo. Relation replies call iniData,
 * which rebuilds the button label and the "more" popup, so the popup exists only after the first
 * relation reply.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.allanix.yyst.R;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.utils.AsynchronizationImage;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.SmileUtils;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ServiceCallBack so every CallWebServicePost started here reports its JSON reply to
 * ServiceResult, tagged with the request code passed at start.
 */
public class OtherUserInfoActivity extends Activity implements ServiceCallBack {

	/* 其他人的各种信息 */
	private LinearLayout lin_back_otherinto, mlin_othercirle;
	private LinearLayout mline_private;

	private TextView text_friend;
	private LinearLayout mline_add_friend, mlin_menu_title, lin_imagesnodate;
	/**
	 * Stays null until iniData first runs, so the menu click handler must check for null before
	 * using it.
	 */
	private PopupWindow pwMyPopWindow;// popupwindow
	private ListView lvPopupList;// popupwindow中的listview
	List<Map<String, String>> moreList;// 点击更多中的数据集合
	/**
	 * Multiplier applied to the measured height of the popup list to size the popup window.
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 3;// 指定popupwindow中Item的数量
	public static final int POSTLIST = 1;
	private LinearLayout mlin_dynamic, mlin_userinfo_detailed;// 他人动态，资料的linearlayout
	/* 他人名片请求 */
	public static final int USERDETAILS = 0;
	/* 他人名片 */
	private ImageView mimage_user_photo, mimage_sex, mimg_sex;
	private TextView mtext_uname, mtext_username, mtext_sign, mtext_birthday,
			mtext_school, mtext_userschool, mtext_lovestate, mtext_posttitle,
			mtext_posttime;
	private GridView mgridview_userphoto, mgrid_hobby;
	private ImagesAdapter mAdapter;
	private List<HashMap<String, String>> imageList;
	private List<Map<String, Object>> listems;
	private SimpleAdapter simpleAdapter;
	private ImageView mimage_post, mimage_background_ot;// 他人帖子图片
	private TextView text_postno;
	private String[] hobbyname = { "电影", "读书", "读书", "读书" };
	private int[] images = { R.drawable.default_avautar,
			R.drawable.default_avautar, R.drawable.default_avautar,
			R.drawable.default_avautar, R.drawable.default_avautar,
			R.drawable.default_avautar, R.drawable.default_avautar };
	private float density;
	private TextView textmyhobby;
	private LinearLayout lin_nd;

	/* 获取圈子、社团、活动数量 */
	public static final int NUMBER = 2;
	// 我的圈子,我的社团,我的活动
	private LinearLayout mlin_other_dubnum, mlin_other_together;
	private TextView mtext_dubnum_no, mtext_together_no;

	private String otheruid;
	private TextView mtext_othercel_no;
	/**
	 * Result of CheckLogoUtil.check; if that call throws, the field keeps its default of false and
	 * the page acts as signed out.
	 */
	private boolean flag;// 是否已登录

	private LinearLayout mlin_sign;
	/**
	 * Filled from the profile card reply, then passed to the chat screen and stored locally when a
	 * friend add succeeds.
	 */
	private FriendVo vo;
	private List<FriendVo> list;
	private List<FriendVo> Alllist;
	/**
	 * isfriend and isblack are set only from the relation status reply; iniData and the click
	 * handlers read them to pick labels and actions.
	 */
	private boolean isfriend;
	private boolean isblack;
	private int position;
	/**
	 * Request codes routed through ServiceResult; blacklist removal is tagged BLACK_COOD and
	 * blacklist addition CANCLE_BLACK_COOD, and the switch cases follow that pairing.
	 */
	private static final int FRIEND_ADD = 10012;
	private static final int FRIEND_CANCLE = 10013;
	public static final int BLACK_COOD = 10010;
	public static final int CANCLE_BLACK_COOD = 10014;
	private static final int FRIEND_COOD = 10011;
	public static final int REPORTPERSON = 3;// 他人举报

	// 圈子、社团、活动图标
	private int[] listImages = { R.drawable.ic_my_circle_other,
			R.drawable.ic_my_ass_other, R.drawable.ic_my_side_other, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_otheruserinfo);

		/* 判断是否登陆 */
		try {
			// Read before any click handler is installed, since the friend, circle and chat
			// handlers branch on it.
			flag = CheckLogoUtil.check(OtherUserInfoActivity.this);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every request and child screen below keys on this id, so it must be set before getfriend
		// and the other fetches run.
		otheruid = getIntent().getStringExtra("otheruid");
		lin_back_otherinto = (LinearLayout) findViewById(R.id.lin_back_otherinto);
		mline_private = (LinearLayout) findViewById(R.id.line_private);
		text_friend = (TextView) findViewById(R.id.text_friend);// 加好友或取消关注
		mline_add_friend = (LinearLayout) findViewById(R.id.line_add_friend);
		lin_imagesnodate = (LinearLayout) findViewById(R.id.lin_imagesnodate);
		lin_back_otherinto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Alllist = new ArrayList<FriendVo>();
		vo = new FriendVo();
		// Starts the relation request early; its reply builds the popup and sets the friend button
		// text.
		getfriend();
		mline_add_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Signed-out users always land in the first branch and are sent to login;
				// signed-in users cancel when already a friend and add otherwise.
				if (isfriend || !flag) {

					if (flag) {
						cancleFriend();
					} else {
						Toast.makeText(
								OtherUserInfoActivity.this.getApplicationContext(),
								OtherUserInfoActivity.this.getResources()
										.getString(R.string.islogo),
								Toast.LENGTH_SHORT).show();

						/* 登陆跳转 */
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.popup_enter,
								R.anim.popup_exit);
					}
				} else if (!isfriend) {

					addfriend();

				}

			}
		});
		// 更多下拉框
		mlin_menu_title = (LinearLayout) findViewById(R.id.lin_menu_title);
		mlin_menu_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 根据PopupWindow的当前可视状态来决定是显示还是隐藏
				if (pwMyPopWindow == null)
					return;
				if (pwMyPopWindow.isShowing())
					pwMyPopWindow.dismiss();
				else

					pwMyPopWindow.showAsDropDown(mlin_menu_title);
			}
		});
		mtext_othercel_no = (TextView) findViewById(R.id.text_othercel_no);
		mlin_othercirle = (LinearLayout) findViewById(R.id.lin_othercirle);
		mlin_othercirle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					// The count text is written as "(n)" by the NUMBER reply, so "(0)" means no
					// circles and the tap does nothing; signed-out users are sent to login and
					// this screen is closed.
					if (!mtext_othercel_no.getText().equals("(0)")) {
						Intent intent = new Intent(getApplicationContext(),
								MyCircleActivity.class);
						intent.putExtra("userId", otheruid);
						startActivity(intent);
					}
				} else {
					Toast.makeText(
							OtherUserInfoActivity.this.getApplicationContext(),
							OtherUserInfoActivity.this.getResources()
									.getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();

					/* 登陆跳转 */
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.popup_enter,
							R.anim.popup_exit);
					finish();
				}
			}
		});
		mtext_dubnum_no = (TextView) findViewById(R.id.text_dubnum_no);// 俱乐部
		mlin_other_dubnum = (LinearLayout) findViewById(R.id.lin_other_dubnum);// 俱乐部
		mlin_other_dubnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same "(0)" check as circles, but with no sign-in test before opening the club
				// list.
				if (!mtext_dubnum_no.getText().equals("(0)")) {
					Intent intent = new Intent(getApplicationContext(),
							MyAssociationsActivity.class);
					intent.putExtra("userId", otheruid);
					startActivity(intent);
				}
			}
		});
		mtext_together_no = (TextView) findViewById(R.id.text_together_no);// 活动
		mlin_other_together = (LinearLayout) findViewById(R.id.lin_other_together);// 活动
		mlin_other_together.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mtext_together_no.getText().equals("(0)")) {
					Intent intent = new Intent(getApplicationContext(),
							MyGetTogetherActivity.class);
					intent.putExtra("userId", otheruid);
					startActivity(intent);
				}
			}
		});

		/* 他人名片 */
		mimage_user_photo = (ImageView) findViewById(R.id.image_otheruser_photo);// 用户头像
		mimage_sex = (ImageView) findViewById(R.id.image_sex);
		mimg_sex = (ImageView) findViewById(R.id.img_sex);

		mtext_sign = (TextView) findViewById(R.id.text_sign);
		mtext_username = (TextView) findViewById(R.id.text_username);
		mtext_userschool = (TextView) findViewById(R.id.text_userschool);
		mtext_uname = (TextView) findViewById(R.id.text_uname);
		mtext_birthday = (TextView) findViewById(R.id.text_birthday);
		mtext_school = (TextView) findViewById(R.id.text_school);
		mtext_lovestate = (TextView) findViewById(R.id.text_lovestate);
		mtext_posttitle = (TextView) findViewById(R.id.text_posttitle);
		mtext_posttime = (TextView) findViewById(R.id.text_posttime);
		// 获取动态图片
		mimage_post = (ImageView) findViewById(R.id.image_post);// 用户发帖图片
		mimage_background_ot = (ImageView) findViewById(R.id.image_background_ot);

		text_postno = (TextView) findViewById(R.id.text_postno);
		lin_nd = (LinearLayout) findViewById(R.id.lin_nd);
		textmyhobby = (TextView) findViewById(R.id.textmyhobby);

		// 照片
		List<Map<String, Object>> photoimage = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("imagephoto", images[i]);
			photoimage.add(listem);
		}
		mgridview_userphoto = (GridView) findViewById(R.id.gridview_userphoto);
		imageList = new ArrayList<HashMap<String, String>>();
		// The photo adapter is created empty here and attached to the grid only when the profile
		// reply has filled imageList.
		mAdapter = new ImagesAdapter(getApplicationContext(), imageList);

		// 兴趣
		listems = new ArrayList<Map<String, Object>>();
		mgrid_hobby = (GridView) findViewById(R.id.grid_hobby);
		// Binds each map's "interest" value to the item text view; listems is filled later by the
		// profile reply and cleared on every refresh.
		simpleAdapter = new SimpleAdapter(getApplicationContext(), listems,
				R.layout.item_hobby, new String[] { "interest" },
				new int[] { R.id.text_hobby });
		mgrid_hobby.setAdapter(simpleAdapter);
		// 他人动态
		mlin_dynamic = (LinearLayout) findViewById(R.id.lin_dynamic);
		mlin_dynamic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						OtherTopicActivity.class);
				intent.putExtra("otheruid", otheruid);
				startActivity(intent);
			}
		});
		mlin_userinfo_detailed = (LinearLayout) findViewById(R.id.lin_userinfo_detailed);// 个人信息资料
		mlin_userinfo_detailed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						UserInfoDetailedActivity.class);
				intent.putExtra("userinfo", "otheruser");
				intent.putExtra("uid", otheruid);
				startActivity(intent);
			}
		});
		// Three independent fetches whose replies may arrive in any order; each writes only its
		// own views.
		getUserDetails();
		getPost();
		getNumber();
		initLister();

	}

	void initLister() {
		mline_private.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chat is refused while the user is on the blacklist; nickname and avatar come
				// from vo, which holds them only after the profile reply.
				if (!isblack) {

					Intent intent = new Intent(getApplicationContext(),
							ChatActivity.class);

					intent.putExtra("chatType", 1);
					intent.putExtra("userId", otheruid);
					intent.putExtra("nickname",vo.getNickname());
					intent.putExtra("headimg",vo.getHeadimg());
					startActivity(intent);
				}else
					Toast.makeText(OtherUserInfoActivity.this, "请取消黑名单之后，在进行聊天", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取与他人的好友关系
	 */
	private void getfriend() {
		// Each request signs itself with MD5 of the API key, the action name and a uid; relation
		// actions use the current user's uid, profile reads use the other user's.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "userrelation"
						+ UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", otheruid));

		String url = "http://203.0.113.5/yyapi/user/userrelation?";

		new CallWebServicePost(this, url, params, FRIEND_COOD).start();
	}

	/**
	 * 返回本页时刷新个人名片
	 */
	protected void onRestart() {
		// Only the profile card is refreshed on return; posts, counts and relation keep the values
		// from the first load.
		getUserDetails();
		super.onRestart();
	}

	/**
	 * 个人名片
	 */
	public void getUserDetails() {
		// Reply arrives as USERDETAILS and fills the card, photos and hobbies.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "userinfo" + otheruid)));
		params.add(new BasicNameValuePair("uid", otheruid));

		String url = "http://203.0.113.5/yyapi/user/userinfo?";

		new CallWebServicePost(this, url, params, USERDETAILS).start();
	}

	/**
	 * 帖子数量以及帖子列表
	 */
	public void getPost() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "mylisttogether" + otheruid)));
		params.add(new BasicNameValuePair("uid", otheruid));
		// Asks for type 5 starting from id 0, the first page; the POSTLIST reply uses its length
		// and its first entry.
		params.add(new BasicNameValuePair("typeid", "5"));
		params.add(new BasicNameValuePair("lastid", "0"));

		String url = "http://203.0.113.5/yyapi/together/mylisttogether";

		new CallWebServicePost(this, url, params, POSTLIST).start();
	}

	/**
	 * 获取他人圈子，社团，活动条数
	 */
	public void getNumber() {
		// Reply arrives as NUMBER with the circle, club and gathering counts.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "userinfoother" + otheruid)));
		params.add(new BasicNameValuePair("uid", otheruid));

		String url = "http://203.0.113.5/yyapi/user/userinfoother";

		new CallWebServicePost(this, url, params, NUMBER).start();
	}

	/**
	 * 取消关注（取消好友）
	 */
	private void cancleFriend() {
		// On success the FRIEND_CANCLE reply removes the friend from the local store and re-reads
		// the relation.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "delfriend" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", otheruid));

		String url = "http://203.0.113.5/yyapi/user/delfriend";

		new CallWebServicePost(this, url, params, FRIEND_CANCLE).start();
	}

	/**
	 * 加好友
	 */
	private void addfriend() {
		// On success the FRIEND_ADD reply stores vo locally, so vo should already hold the profile
		// fields.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "addfriend" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", otheruid));
		String url = "http://203.0.113.5/yyapi/user/addfriend";

		new CallWebServicePost(this, url, params, FRIEND_ADD).start();

	}

	/**
	 * 初始化页面
	 */
	private void iniData() {
		// Runs after every relation change; the label follows isfriend as it stands when called.
		if (isfriend) {
			text_friend.setText("取消好友");
		} else if (!isfriend) {
			text_friend.setText("加好友");
		}
		// Item order matters: position 0 is report and position 1 toggles the blacklist, matching
		// the switch in the item click handler.
		moreList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("share_key", "举报此人");
		moreList.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		if (!isblack) {
			map1.put("share_key", "加入黑名单");
		} else {
			map1.put("share_key", "取消黑名单");
		}
		moreList.add(map1);

		iniPopupWindow();
	}

	/**
	 * 初始化弹出框
	 */
	private void iniPopupWindow() {
		// A new PopupWindow and list are built on each call and replace the previous one in
		// pwMyPopWindow.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInflater.inflate(R.layout.common_popwindows,
				null);
		lvPopupList = (ListView) menuView.findViewById(R.id.lv_popup_list);

		pwMyPopWindow = new PopupWindow(menuView);
		// 设置PopupWindow的获得焦点
		pwMyPopWindow.setFocusable(true);

		lvPopupList.setAdapter(new SimpleAdapter(this, moreList,
				R.layout.item_popwindows, new String[] { "share_key" },
				new int[] { R.id.tv_list_item }));
		lvPopupList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions map to the two entries built in iniData: 0 opens the report reasons, 1
				// opens the blacklist confirmation.
				switch (position) {

				case 0:
					reportDialog(otheruid);
					break;
				case 1:
					dialog();
					break;
				default:
					break;
				}
			}
		});
		// 控制popupwindow的宽度和高度自适应
		lvPopupList.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// The list is measured with no constraints; the width is that measured width less 50
		// pixels, for example 300 measured gives 250.
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth() - 50);
		// Height is one measured list height times 3, for example 60 pixels measured gives a 180
		// pixel popup.
		pwMyPopWindow.setHeight(lvPopupList.getMeasuredHeight()
				* NUM_OF_VISIBLE_LIST_ROWS);

		/* 设置背景显示 */
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_popupwindow));
		// 设置点击窗口外边窗口消失
		pwMyPopWindow.setOutsideTouchable(true);

	}

	/* ------取消黑名单---- */
	private void cancleBlack() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "removeblackfriend"
						+ UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", otheruid));

		String url = "http://203.0.113.5/yyapi/user/removeblackfriend?";

		// Reply is handled under BLACK_COOD, which shows the server's message and re-reads the
		// relation.
		new CallWebServicePost(this, url, params, BLACK_COOD).start();
	}

	/* ------加入黑名单---- */
	private void addBlack() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "blackfriend" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("fuid", otheruid));

		String url = "http://203.0.113.5/yyapi/user/blackfriend?";

		// Reply is handled under CANCLE_BLACK_COOD, which shows a fixed success toast and re-reads
		// the relation.
		new CallWebServicePost(this, url, params, CANCLE_BLACK_COOD).start();
	}

	/* 选择举报原因 */
	public void reportDialog(final String otheruid) {
		// Seven reasons; the tapped text itself is sent as the report content.
		final String[] itemDislike = { "人身攻击", "暴力色情", "谣言及虚假信息", "广告", "违法法律",
				"法规", "其他" };
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setItems(itemDislike, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				ReportPerson(itemDislike[which], otheruid);

			}
		});

		builder.create().show();
	}

	/**
	 * 举报
	 */
	public void ReportPerson(String count, String rid) {
		// The report is sent with type 3, the current user's uid as reporter and the other user's
		// id as target; the reply arrives as REPORTPERSON.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "report" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", "3"));
		params.add(new BasicNameValuePair("rid", otheruid));
		params.add(new BasicNameValuePair("content", count));
		String url = "http://203.0.113.5/yyapi/common/report?";

		new CallWebServicePost(this, url, params, REPORTPERSON).start();
	}

	public void dialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		// Title and action both follow isblack at the moment the dialog is shown, so the prompt
		// and the request sent always match.
		if (!isblack) {
			builder.setTitle("你确定加入黑名单？");
		} else {
			builder.setTitle("你确定取消黑名单？");
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (!isblack) {
					addBlack();
				} else {
					cancleBlack();
				}
				// The popup is closed as soon as the request is started, before the reply arrives.
				pwMyPopWindow.dismiss();

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {


			}
		});
		builder.create().show();
	}

	/**
	 * Dispatches each reply by the request code given when it was started; every case catches its
	 * own exceptions, so a malformed reply only logs a stack trace.
	 */
	public void ServiceResult(JSONObject object, int index) {

		switch (index) {

		/* 名片 */
		case USERDETAILS:
			try {

				/* 防止数据重复添加 */
				listems.clear();
				simpleAdapter.notifyDataSetChanged();
				imageList.clear();
				mAdapter.notifyDataSetChanged();
				if (object.getString("code").equals("2000")) {
					JSONObject json = new JSONObject(object.getString("data"));

					String background = json.getString("background");
					// An empty background string shows the bundled default; anything else is
					// loaded from the network.
					if (background.equals(""))
						mimage_background_ot
								.setBackgroundResource(R.drawable.ic_bg);// 这里替换为默认的背景图
					else
						AsynchronizationImage.LoadImage(background,
								mimage_background_ot);
					String imageURL = json.getString("headimg");// 用户头像
					// A missing avatar falls back to a male or female drawable for sex "0" or "1";
					// in every other case Picasso loads the URL with a placeholder.
					if (json.getString("sex").equals("0") && imageURL.equals("")) {
						mimage_user_photo
								.setBackgroundResource(R.drawable.avautar_man);
					} else if (json.getString("sex").equals("1")
							&& imageURL.equals("")) {
						mimage_user_photo
								.setBackgroundResource(R.drawable.avautar_woman);
					} else {
						Picasso.with(getApplicationContext()).load(imageURL)
								.placeholder(R.drawable.default_avautar)
								.into(mimage_user_photo);

					}

					/* 用户照片 */

					try {
						// The photo list comes as a JSON array string; if parsing fails or the
						// array is empty, the photo row is hidden.
						JSONArray jarr = new JSONArray(json.getString("imgs"));
						for (int i = 0; i < jarr.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("image", jarr.get(i) + "");
							imageList.add(map);
						}
						mgridview_userphoto.setAdapter(mAdapter);
						if (jarr.length() == 0) {
							lin_imagesnodate.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						lin_imagesnodate.setVisibility(View.GONE);
						e.printStackTrace();
					}

					DisplayMetrics outMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(
							outMetrics);
					density = outMetrics.density;
					ViewGroup.LayoutParams params = mgridview_userphoto
							.getLayoutParams();
					// Photos lie in one row sized to fit them: n items of 80 dp plus n−1 gaps of 1
					// dp; at density 2 with 3 photos that is 3×160 + 2×2 = 484 pixels.
					int itemWidth = (int) (80 * density);
					int spacingWidth = (int) (1 * density);
					params.width = imageList.size() * itemWidth
							+ (imageList.size() - 1) * spacingWidth;
					mgridview_userphoto.setStretchMode(GridView.NO_STRETCH);
					// The column count equals the photo count so the grid forms a single
					// horizontal row, with no stretching so each column keeps the fixed width.
					mgridview_userphoto.setNumColumns(imageList.size());
					mgridview_userphoto.setHorizontalSpacing(spacingWidth);
					mgridview_userphoto.setColumnWidth(itemWidth);
					mgridview_userphoto.setLayoutParams(params);
					// The server may send the literal text "null", so both it and an empty string
					// show the grey "not filled in" label.
					if (!json.getString("name").equals("")
							&& !json.getString("name").equals("null")) {
						mtext_uname.setText(json.getString("name"));
					} else {
						mtext_uname.setText("(未填写)");
						mtext_uname.setTextColor(Color.rgb(146, 146, 146));
					}

					// vo gets a fixed placeholder nickname and avatar when the profile has none,
					// while the visible nickname view is simply left blank.
					if (json.getString("nickname").equals("")) {
						vo.setNickname("123456789012345678901234567890123");
					} else {
						vo.setNickname(json.getString("nickname"));
					}
					if (json.getString("headimg").equals("")) {
						vo.setHeadimg("123");
					} else {
						vo.setHeadimg(json.getString("headimg"));
					}
					if (json.getString("nickname").equals("")
							|| json.getString("nickname").equals("null")) {
						mtext_username.setText("");
					} else {
						mtext_username.setText(json.getString("nickname"));
					}
					vo.setFuid(otheruid);
					vo.setSex(json.getString("sex"));
					String sex = json.getString("sex");

					// Both sex icons are set together; values other than "0" and "1" leave them
					// unchanged.
					if (sex.equals("0")) {
						mimg_sex.setBackgroundResource(R.drawable.ic_person_man);
						mimage_sex
								.setBackgroundResource(R.drawable.ic_person_man);
					} else if (sex.equals("1")) {
						mimg_sex.setBackgroundResource(R.drawable.ic_person_woman);
						mimage_sex
								.setBackgroundResource(R.drawable.ic_person_woman);
					}
					// An all-zero date, an empty string and "null" all count as a missing
					// birthday.
					if (json.getString("birthday").equals("0000-00-00")
							|| json.getString("birthday").equals("")
							|| json.getString("birthday").equals("null"))
					{
						mtext_birthday.setText("(未填写)");
						mtext_birthday.setTextColor(Color.rgb(164, 164, 164));
					}else
					
						mtext_birthday.setText(json.getString("birthday"));
					if (json.getString("schoolname").equals("null")
							|| json.getString("schoolname").equals("")) {
						mtext_school.setText("(未填写)");
						mtext_school.setTextColor(Color.rgb(164, 164, 164));
						mtext_userschool.setText("(未填写)");
						mtext_userschool.setTextColor(Color.rgb(164, 164, 164));
					} else {
						mtext_school.setText(json.getString("schoolname"));
						mtext_userschool
								.setText(json.getString("schoolname"));
					}
					if (json.getString("love").equals("")
							|| json.getString("love").equals("null")) {
						mtext_lovestate.setText("(未填写)");
						mtext_lovestate.setTextColor(Color.rgb(164, 164, 164));
					}

					else {

						mtext_lovestate.setText(json.getString("love"));
					}

					// 兴趣爱好
					try {
						// Each interest becomes one "interest" map for simpleAdapter; an empty or
						// unparsable list hides the grid and shows the placeholder text instead.
						JSONArray jsonArray = new JSONArray(json
								.getString("interest"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, Object> listem = new HashMap<String, Object>();
							listem.put("interest", jsonArray.get(i));

							listems.add(listem);
						}

						if (jsonArray.length() == 0) {
							textmyhobby.setVisibility(View.VISIBLE);
							mgrid_hobby.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						textmyhobby.setVisibility(View.VISIBLE);
						mgrid_hobby.setVisibility(View.GONE);
					}

					if (json.getString("signature").equals("")) {
						mtext_sign.setText("(这个用户什么也没留下哦)");
						mtext_sign.setTextColor(Color.rgb(164, 164, 164));
					} else
						mtext_sign.setText(json.getString("signature"));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		/* 帖子 */
		case POSTLIST:
			try {
				// The post count is shown from the array length before the first entry is read, so
				// an empty list shows "(0)" and then throws at get(0), leaving title, time and
				// image unchanged.
				JSONArray jsonArray = new JSONArray(object.getString("data"));
				text_postno.setText("(" + jsonArray.length() + ")");
				JSONObject togetherObject = (JSONObject) jsonArray.get(0);
				String content = togetherObject.getString("content");
				if (content.equals("null"))
					mtext_posttitle.setText("");
				else {
					mtext_posttitle.setText(SmileUtils.getSmiledText(getApplicationContext(),content));
				}
				
				long gettime = Long.valueOf(togetherObject
						.getString("create_time"));
				long systime = Long.valueOf(DateUtils
						.getStringToDate(DateUtils.getCurrentDate()));
				String sys = systime + "";
				// 毫秒转换为秒
				long sy = Long.valueOf(sys.substring(0, sys.length() - 3));

				// Elapsed seconds since the post, passed with the post time to
				// DateUtils.formatTime for the display text.
				long time = sy - gettime;

				mtext_posttime.setText(DateUtils.formatTime(time, gettime));
				// With no images the image view is hidden and the text-only block shown; otherwise
				// the first URL of the "imgs" array is loaded.
				if (togetherObject.getString("imgnum").equals("0")) {
					mimage_post.setVisibility(View.GONE);
					lin_nd.setVisibility(View.VISIBLE);

				} else {
					mimage_post.setVisibility(View.VISIBLE);
					lin_nd.setVisibility(View.GONE);

					JSONArray jarr = new JSONArray(togetherObject.getString("imgs"));

					String image = (String) jarr.get(0);

					AsynchronizationImage.LoadImage(image, mimage_post);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		/* 获取圈子数量 */
		case NUMBER:
			try {

				// Counts are shown in the "(n)" form that the circle, club and gathering click
				// handlers compare against "(0)".
				if (object.getString("code").equals("2000")) {
					JSONObject numobject = new JSONObject(object
							.getString("data"));

					mtext_othercel_no.setText("("
							+ numobject.getString("groupnum") + ")");
					mtext_dubnum_no.setText("("
							+ numobject.getString("clubnum") + ")");
					mtext_together_no.setText("("
							+ numobject.getString("togethernum") + ")");
				} else {
					Toast.makeText(getApplicationContext(),
							object.getString("message"), Toast.LENGTH_LONG)
							.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// 取消关注
		case FRIEND_CANCLE:
			try {

				if (object.getString("code").equals("2000")) {
					Toast.makeText(getApplicationContext(), "取消好友成功",
							Toast.LENGTH_SHORT).show();
					// The local friend store is updated only after the server reports success.
					new LocalFriendDao().delete(otheruid);
					iniData();
					getfriend();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 添加关注
		case FRIEND_ADD:

			try {

				if (object.getString("code").equals("2000")) {

					Toast.makeText(getApplicationContext(), "添加好友成功",
							Toast.LENGTH_SHORT).show();

					new LocalFriendDao().add(vo);

					// iniData runs first with the flags still held, then getfriend's reply runs it
					// again with the server's status.
					iniData();
					getfriend();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// 关注
		case FRIEND_COOD:
			try {

				if (object.getString("code").equals("2000")) {
					JSONObject jsonObject = new JSONObject(object
							.getString("data"));
					// Status -1 means no relation, 0 friend, 1 blacklisted and also treated as
					// friend; any other value leaves both flags as they were.
					int status = jsonObject.getInt("status");
					if (status == -1) {
						isfriend = false;
						isblack = false;
					}
					if (status == 0) {

						isfriend = true;
						isblack = false;
					}
					if (status == 1) {
						isblack = true;
						isfriend = true;
					}

				}
				// Called even when the code is not "2000", so the popup and button are still built
				// with the current flags.
				iniData();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 取消黑名单
		case BLACK_COOD:
			try {
				if (object.getString("code").equals("2000")) {
					// getfriend only starts a request, so this iniData uses the old flags; the
					// relation reply rebuilds the popup once more.
					getfriend();
					iniData();
					Toast.makeText(this, object.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// 加入黑名单
		case CANCLE_BLACK_COOD:
			try {
				if (object.getString("code").equals("2000")) {
					getfriend();
					iniData();
					Toast.makeText(this, "加入黑名单成功", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		// 举报
		case REPORTPERSON:

			try {

				if (object.getString("code").equals("2000")) {
					Toast.makeText(getApplicationContext(), "举报成功",
							Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(getApplicationContext(),
							object.getString("message"), Toast.LENGTH_SHORT)
							.show();
				// The popup is dismissed whether or not the report succeeded.
				pwMyPopWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 点击放大图片
	 * 
	 * @param position
	 * @param urls
	 */
	private void imageBrower(int position, ArrayList<String> urls) {

		// Opens the pager at the tapped index over the full URL list; type "1" is passed as given.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putStringArrayListExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", "1");
		startActivity(intent);

	}

	/**
	 * Backs the single-row photo grid; holds a reference to imageList itself, so clearing or
	 * filling that list and notifying updates the grid.
	 */
	public class ImagesAdapter extends BaseAdapter {

		private List<HashMap<String, String>> list;
		private LayoutInflater inflater;
		private Context context;
		protected ImageLoader imageLoader;

		DisplayImageOptions options;

		public ImagesAdapter(Context context,
				List<HashMap<String, String>> list) {

			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();

			// Every failure, empty URI and loading state shows the same loading drawable; images
			// are cached in memory and on disk and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.loadingimage)
					.showImageForEmptyUri(R.drawable.loadingimage)
					.showImageOnFail(R.drawable.loadingimage)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(0))
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public ImageView image;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Standard view-holder reuse: a new row is inflated only when no recycled view is
			// given, otherwise its holder is taken from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String imageURL = list.get(position).get("image");

			// The full URL list is rebuilt on each call so the click handler can open the pager
			// with every photo, not just this one.
			final ArrayList<String> urList = new ArrayList<String>();

			for (int i = 0; i < list.size(); i++) {

				urList.add(list.get(i).get("image"));
			}

			imageLoader.displayImage(imageURL, holder.image, options);
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// position is the final parameter captured here, so each row opens the pager
					// at its own index.
					imageBrower(position, urList);

				}
			});

			return convertView;
		}

	}
}
