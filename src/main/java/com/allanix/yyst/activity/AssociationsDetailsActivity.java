/*
 * Shows one club's detail screen: a header with the club's logo, name, grade, scale, follower
 * count and background, follow/join/message/share controls, and four tabs that host fragments
 * below the header. onCreate binds the views and listeners and opens the second tab, and onResume
 * re-reads the login state and requests the club details. ServiceResult receives each server reply
 * by its request code and fills in the header and button states. A successful follow reloads the
 * details. Pull-to-refresh gestures go to the current OnMainListener, and the spinner is dismissed
 * after a fixed one-second delay.
 */
package com.allanix.yyst.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.allanix.yyst.R;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.fragment.AssociationsActivityFragment;
import com.allanix.yyst.fragment.AssociationsMainFragment;
import com.allanix.yyst.fragment.AssociationsPhotoFragment;
import com.allanix.yyst.fragment.AssociationsSaidFragment;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.IsRefresh;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;
import com.allanix.yyst.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the web-service callback and as both pull-to-refresh listeners, so every server reply
 * and refresh gesture comes back through this class.
 */
public class AssociationsDetailsActivity extends FragmentActivity implements
		ServiceCallBack, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Request code for the club details call; ServiceResult switches on it to pick the parsing
	 * branch.
	 */
	private final static int ASSOCIATIONSDETAILS = 0;
	/**
	 * Request code for the follow call; a success reply triggers a fresh details request.
	 */
	private final static int FOLLOWASSOCIATIONS = 1;
	/**
	 * Request code for the join screen started with startActivityForResult. It shares the value 0
	 * with ASSOCIATIONSDETAILS, but the two live in separate channels (activity results versus
	 * web-service replies).
	 */
	private final static int JOIN = 0;
	private LinearLayout mlin_associationsmain, mlin_associationssaid,
			mlin_associationsactivity, mlin_associationsphoto;
	private TextView mtxt_associationsmain, mtxt_associationssaid,
			mtxt_associationsactivity, mtxt_associationsphoto;
	private TextView mtxt_main_bg, mtxt_said_bg, mtxt_activity_bg,
			mtxt_photo_bg;
	/**
	 * Loads the background image using options. Its memory cache is cleared in onPause.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 初始化
	/**
	 * Receives refresh gestures. Only tab 2 assigns it, and switching to another tab leaves the
	 * previous value in place.
	 */
	private OnMainListener mainListener;
	PullToRefreshView mPullToRefreshView;
	DisplayImageOptions options;
	private String associations_id;
	private TextView mtxt_associations_title, mtxt_associations_name,
			mtxt_associations_grade, mtxt_associtions_scale, mtxt_fans_num;
	private Button mbtn_concern, mbtn_applyjoin, mbtn_leavemessage;
	private AssociationsMainFragment mAssociationsMainFragment;
	private AssociationsSaidFragment mAssociationsSaidFragment;
	private AssociationsActivityFragment mAssociationsActivityFragment;
	private AssociationsPhotoFragment mAssociationsPhotoFragment;
	public static String choosefragment = "0";
	private SendMessage sendMessage;
	private LinearLayout[] myLinearLayout;
	private ImageView mimg_associations_logo, image_bg;
	private ScrollView myScrollView;
	private static int page = 0;
	LinearLayout rlayout, search01, search02, search_edit;
	private int searchLayoutTop;
	/**
	 * Login state from CheckLogoUtil, re-read in onCreate and onResume. It gates the follow, join
	 * and message buttons.
	 */
	private boolean flag;
	/**
	 * Filled from the details reply. imageUrl goes to the comments screen and clubname becomes the
	 * share text.
	 */
	private String imageUrl, description, clubname;
	private LinearLayout mlin_associations_back;
	private LinearLayout mlin_associations_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_associationsdetails);
		// Background images are cached in memory and on disk and honour EXIF orientation.
		// RoundedBitmapDisplayer(0) gives a corner radius of zero, so corners stay square. RGB_565
		// uses 2 bytes per pixel instead of 4, at the cost of alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// If the check throws, flag keeps its default false, so the user is treated as not logged
		// in.
		try {
			flag = CheckLogoUtil.check(AssociationsDetailsActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The club id is sent as clubid in both requests and is passed on to the join, comment and
		// share actions.
		associations_id = getIntent().getStringExtra("associations_id");
		mlin_associations_back = (LinearLayout) findViewById(R.id.lin_associations_back);
		mlin_associations_menu = (LinearLayout) findViewById(R.id.lin_associations_menu);
		mlin_associationsmain = (LinearLayout) findViewById(R.id.lin_associationsmain);
		mlin_associationssaid = (LinearLayout) findViewById(R.id.lin_associationssaid);
		mlin_associationsactivity = (LinearLayout) findViewById(R.id.lin_associationsactivity);
		mlin_associationsphoto = (LinearLayout) findViewById(R.id.lin_associationsphoto);
		image_bg = (ImageView) findViewById(R.id.image_bg);
		mtxt_associationsmain = (TextView) findViewById(R.id.txt_associationsmain);
		mtxt_associationssaid = (TextView) findViewById(R.id.txt_associationssaid);
		mtxt_associationsactivity = (TextView) findViewById(R.id.txt_associationsactivity);
		mtxt_associationsphoto = (TextView) findViewById(R.id.txt_associationsphoto);
		mtxt_main_bg = (TextView) findViewById(R.id.txt_main_bg);
		mtxt_said_bg = (TextView) findViewById(R.id.txt_said_bg);
		mtxt_activity_bg = (TextView) findViewById(R.id.txt_activity_bg);
		mtxt_photo_bg = (TextView) findViewById(R.id.txt_photo_bg);
		mtxt_associations_title = (TextView) findViewById(R.id.txt_associations_title);
		mbtn_concern = (Button) findViewById(R.id.btn_concern);
		mbtn_applyjoin = (Button) findViewById(R.id.btn_applyjoin);
		mbtn_leavemessage = (Button) findViewById(R.id.btn_leavemessage);
		mimg_associations_logo = (ImageView) findViewById(R.id.img_associations_logo);
		mtxt_associations_name = (TextView) findViewById(R.id.txt_associations_name);
		mtxt_associations_grade = (TextView) findViewById(R.id.txt_associations_grade);
		mtxt_associtions_scale = (TextView) findViewById(R.id.txt_associations_scale);
		mtxt_fans_num = (TextView) findViewById(R.id.txt_fans_num);
		// The four tabs map to indices 1–4 in setChioceItem, in on-screen order.
		mlin_associationsmain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChioceItem(1);
			}
		});

		mlin_associationssaid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChioceItem(2);
			}
		});

		mlin_associationsactivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChioceItem(3);
			}
		});

		mlin_associationsphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChioceItem(4);
			}
		});
		// performClick runs the listener right away, so tab 2's fragment exists and mainListener
		// is set before any refresh gesture can arrive.
		mlin_associationssaid.performClick();
		mtxt_associations_title.setText("社团详情");

		mlin_associations_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AssociationsDetailsActivity.this.finish();
			}
		});
		// Following requires login. Otherwise a toast is shown and the login screen opens, and
		// onResume re-reads flag when the user comes back.
		mbtn_concern.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					followAssociations();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent mintent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(mintent);
					overridePendingTransition(R.anim.popup_enter,
							R.anim.popup_exit);
				}
			}
		});

		// Opens the application screen with this club's id, using request code JOIN.
		mbtn_applyjoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					Intent in = new Intent(getApplicationContext(),
							AssociationsApplyJoinActivity.class);
					in.putExtra("associations_id", associations_id);
					startActivityForResult(in, JOIN);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent mintent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(mintent);
					overridePendingTransition(R.anim.popup_enter,
							R.anim.popup_exit);
				}
			}
		});

		// Passes the club logo URL as headimg along with the club id to the comment screen.
		mbtn_leavemessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					Intent intent = new Intent(getApplicationContext(),
							LeaveCommentsActivity.class);
					intent.putExtra("headimg", imageUrl);
					intent.putExtra("associations_id", associations_id);
					startActivity(intent);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent mintent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(mintent);
					overridePendingTransition(R.anim.popup_enter,
							R.anim.popup_exit);
				}
			}
		});

		mlin_associations_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastClick suppresses rapid repeat taps, so only one share panel opens. A
				// missing clubname or the literal text "null" (what JSONObject.getString yields
				// for a JSON null) becomes an empty share text.
				if (!Utils.isFastClick()) {
					if (clubname == null || clubname.equals("null")) {
						showShare(associations_id, "");
					} else {
						showShare(associations_id, clubname);
					}
				}
			}
		});

		// The activity registers itself for both header and footer gestures, handled in
		// onHeaderRefresh and onFooterRefresh.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_clubdetails);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void init() {
		myScrollView = (ScrollView) findViewById(R.id.myScrollView_clubdetails);
		rlayout = (LinearLayout) findViewById(R.id.rlayout);
		search01 = (LinearLayout) findViewById(R.id.search01);
		search02 = (LinearLayout) findViewById(R.id.search02);
		search_edit = (LinearLayout) findViewById(R.id.search_edit);
	}

	/**
	 * Reloads the details every time the screen returns to the foreground. This way the follow and
	 * join labels reflect changes made on the login or application screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			flag = CheckLogoUtil.check(AssociationsDetailsActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getAssociationsInfo();
	}

	/**
	 * Resets all tab highlights and hides every existing fragment in one transaction. It then
	 * highlights the chosen tab and either adds its fragment on first use or shows the kept
	 * instance, so each tab's state survives switching. An index outside 1–4 leaves every tab
	 * unhighlighted and every fragment hidden.
	 */
	private void setChioceItem(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		clearChioce();
		hideFragment(transaction);
		switch (index) {
		case 1:
			mtxt_associationsmain.setTextColor(Color.BLACK);
			mtxt_main_bg.setBackgroundResource(R.color.common_color);
			if (mAssociationsMainFragment == null) {
				mAssociationsMainFragment = new AssociationsMainFragment();
				transaction.add(R.id.fragment_associationsdetails,
						mAssociationsMainFragment);
			} else {
				transaction.show(mAssociationsMainFragment);
			}
			break;
		case 2:
			mtxt_associationssaid.setTextColor(Color.BLACK);
			mtxt_said_bg.setBackgroundResource(R.color.common_color);
			if (mAssociationsSaidFragment == null) {
				mAssociationsSaidFragment = new AssociationsSaidFragment();
				transaction.add(R.id.fragment_associationsdetails,
						mAssociationsSaidFragment);
			} else {
				transaction.show(mAssociationsSaidFragment);
			}
			// The cast requires AssociationsSaidFragment to implement OnMainListener; otherwise
			// this throws ClassCastException.
			mainListener = (OnMainListener) mAssociationsSaidFragment;
			break;
		case 3:
			mtxt_associationsactivity.setTextColor(Color.BLACK);
			mtxt_activity_bg.setBackgroundResource(R.color.common_color);
			if (mAssociationsActivityFragment == null) {
				mAssociationsActivityFragment = new AssociationsActivityFragment();
				transaction.add(R.id.fragment_associationsdetails,
						mAssociationsActivityFragment);
			} else {
				transaction.show(mAssociationsActivityFragment);
			}
			break;
		case 4:
			mtxt_associationsphoto.setTextColor(Color.BLACK);
			mtxt_photo_bg.setBackgroundResource(R.color.common_color);
			if (mAssociationsPhotoFragment == null) {
				mAssociationsPhotoFragment = new AssociationsPhotoFragment();
				transaction.add(R.id.fragment_associationsdetails,
						mAssociationsPhotoFragment);
			} else {
				transaction.show(mAssociationsPhotoFragment);
			}
			break;
		}
		// Hide, add and show are applied together when the transaction commits, so the tabs switch
		// without an intermediate frame.
		transaction.commit();
	}

	/**
	 * Fragments not yet created are null and skipped. Only tabs opened at least once are hidden.
	 */
	public void hideFragment(FragmentTransaction transaction) {
		if (mAssociationsMainFragment != null) {
			transaction.hide(mAssociationsMainFragment);
		}
		if (mAssociationsSaidFragment != null) {
			transaction.hide(mAssociationsSaidFragment);
		}
		if (mAssociationsActivityFragment != null) {
			transaction.hide(mAssociationsActivityFragment);
		}
		if (mAssociationsPhotoFragment != null) {
			transaction.hide(mAssociationsPhotoFragment);
		}
	}

	/**
	 * Puts every tab into the unselected look (gray text, local background bar) before
	 * setChioceItem highlights one.
	 */
	public void clearChioce() {
		mtxt_associationsmain.setTextColor(Color.GRAY);
		mtxt_main_bg.setBackgroundResource(R.color.background_local);
		mtxt_associationssaid.setTextColor(Color.GRAY);
		mtxt_said_bg.setBackgroundResource(R.color.background_local);
		mtxt_associationsactivity.setTextColor(Color.GRAY);
		mtxt_activity_bg.setBackgroundResource(R.color.background_local);
		mtxt_associationsphoto.setTextColor(Color.GRAY);
		mtxt_photo_bg.setBackgroundResource(R.color.background_local);
	}

	/**
	 * The _sign parameter is the MD5 of YYAPI_KEY + "followclub" + uid. For uid "42" that is the
	 * hash of YYAPI_KEY followed by "followclub42". The reply comes back to ServiceResult with
	 * FOLLOWASSOCIATIONS.
	 */
	public void followAssociations() {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "followclub"
						+ UserInfoUtil.uid)));
		nameValuePairs.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		nameValuePairs.add(new BasicNameValuePair("clubid", associations_id));
		String Url = "http://203.0.113.10/yyapi/corporation/followclub";
		CallWebServicePost callWebServicePost = new CallWebServicePost(this,
				Url, nameValuePairs, FOLLOWASSOCIATIONS);
		callWebServicePost.start();
	}

	/**
	 * 社团详情
	 */
	public void getAssociationsInfo() {
		// Signed the same way as followAssociations, but with the action name "clubdetail". The
		// reply comes back to ServiceResult with ASSOCIATIONSDETAILS.
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("_sign", MD5
				.getMd5Value(Global.YYAPI_KEY + "clubdetail"
						+ UserInfoUtil.uid)));
		nameValuePairs.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		nameValuePairs.add(new BasicNameValuePair("clubid", associations_id));
		String Url = "http://203.0.113.10/yyapi/corporation/clubdetail?";
		CallWebServicePost callWebServicePost = new CallWebServicePost(this,
				Url, nameValuePairs, ASSOCIATIONSDETAILS);
		callWebServicePost.start();
	}

	/**
	 * Dispatches on the request code. Any JSON error, such as a missing key or malformed data, is
	 * caught and printed, and the screen keeps whatever it showed before.
	 */
	@Override
	public void ServiceResult(JSONObject object, int stateno) {
		switch (stateno) {
		case FOLLOWASSOCIATIONS:
			try {
				// Code "2000" counts as success. Reloading the details refreshes the follow label
				// and the follower count.
				if (object.getString("code").equals("2000")) {
					getAssociationsInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ASSOCIATIONSDETAILS:
			try {
				if (object.getString("code").equals("2000")) {

					// The data field is read as a string and parsed again into its own object.
					JSONObject jdata = new JSONObject(object
							.getString("data"));

					HashMap<String, String> port = new HashMap<String, String>();
					port.put("id", jdata.getString("id"));
					port.put("logo", jdata.getString("logo"));
					port.put("clublevel", jdata.getString("clublevel"));
					port.put("status", jdata.getString("status"));
					imageUrl = jdata.getString("logo");
					if (imageUrl.equals("") || imageUrl == null) {
						mimg_associations_logo
								.setBackgroundResource(R.drawable.default_avautar);
					} else {
						// Picasso shows the default avatar while the logo downloads.
						Picasso.with(getApplicationContext()).load(imageUrl)
								.placeholder(R.drawable.default_avautar)
								.into(mimg_associations_logo);
					}
					description = jdata.getString("description");
					clubname = jdata.getString("clubname");
					mtxt_associations_name.setText(jdata.getString("clubname"));
					mtxt_associations_grade.setText("LV."
							+ jdata.getString("clubgrade"));
					mtxt_associtions_scale.setText(jdata.getString("scale"));
					mtxt_fans_num.setText(jdata.getString("followusernum"));

					// An empty string or the literal "null" means no background, so the bundled
					// image is used.
					if (jdata.getString("background").equals("")
							|| jdata.getString("background").equals("null")) {
						image_bg.setBackgroundResource(R.drawable.ic_bg);
					} else {
						imageLoader.displayImage(jdata.getString("background"),
								image_bg, options);
					}
					// Sets the follow label from isfollowclub: "0" means not followed, "1" means
					// followed. Any other value leaves the label unchanged. Both known values set
					// the shared IsRefresh.isrefre flag.
					if (jdata.getString("isfollowclub").equals("0")) {
						mbtn_concern.setText("关注");
						IsRefresh.isrefre = true;
					} else if (jdata.getString("isfollowclub").equals("1")) {
						mbtn_concern.setText("已关注");
						IsRefresh.isrefre = true;
					}
					// Sets the join button from isjoinclub: "0" means apply to join (enabled), "1"
					// joined, "2" creator, "3" under review. The last three disable the button,
					// and any other value leaves it as it was.
					if (jdata.getString("isjoinclub").equals("0")) {
						mbtn_applyjoin.setText("申请加入");
						mbtn_applyjoin.setEnabled(true);
					} else if (jdata.getString("isjoinclub").equals("1")) {
						mbtn_applyjoin.setText("已加入");
						mbtn_applyjoin.setEnabled(false);
					} else if (jdata.getString("isjoinclub").equals("2")) {
						mbtn_applyjoin.setText("创建者");
						mbtn_applyjoin.setEnabled(false);
					} else if (jdata.getString("isjoinclub").equals("3")) {
						mbtn_applyjoin.setText("审核中");
						mbtn_applyjoin.setEnabled(false);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Builds a one-key share panel. The title link, the target URL and the site URL all carry cid
	 * as a query parameter.
	 */
	private void showShare(final String cid, String feed) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle("社团-有样社团");
		oks.setTitleUrl("http://m.club.example/mclub/index.html?cid=" + cid);
		// Only the SinaWeibo platform gets its own text, a fixed word plus the club link. All
		// other platforms use the text set below.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("SinaWeibo".equals(platform.getName())) {
					String text = "社团 http://m.club.example/mclub/index.html?cid="
							+ cid;
					paramsToShare.setText(text);
				}

			}
		});

		// A feed equal to "null" yields only the "view original" suffix. The menu handler already
		// maps a null or "null" clubname to "".
		if (feed.equals("null")) {
			oks.setText("(查看原文)");
		} else {
			oks.setText(feed + "(查看原文)");
		}
		oks.setImageUrl("http://cdn.club.example/shareandroid.png");
		oks.setUrl("http://m.club.example/mclub/index.html?cid=" + cid);
		oks.setComment("社团");
		oks.setSite("社团");
		oks.setSiteUrl("http://m.club.example/mclub/index.html?cid=" + cid);

		oks.show(this);
	}

	@Override
	protected void onPause() {
		// Frees decoded bitmaps before the screen leaves the foreground. The disk cache stays, so
		// images reload from disk on return.
		ImageLoader.getInstance().clearMemoryCache();
		super.onPause();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	/**
	 * Tab fragments implement this to receive refresh gestures: 1 for a header pull, 0 for a
	 * footer pull.
	 */
	public interface OnMainListener {
		public void onMainAction(int index);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Forwards a header pull as action 1 to whichever fragment mainListener holds.
		mainListener.onMainAction(1);
		// The spinner closes 1000 ms after the pull, whether or not the fragment's load has
		// finished. The Handler posts to the thread that created it, here the UI thread of the
		// listener.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 刷新完成
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Forwards a footer pull as action 0, and the footer spinner closes after the same 1000 ms
		// delay.
		mainListener.onMainAction(0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 刷新完成
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

}
