/*
 * Shows one post or official notice with its images, like count and a paged list of replies, and
 * lets a logged-in user like, reply, collect, report, share or delete it. Each network action
 * builds signed parameters and starts a CallWebServicePost with one of the request codes. The
 * replies come back through ServiceResult, which switches on that code to update views and shared
 * fields. onResume loads the detail and the first reply page. The detail response fills uid, which
 * decides the popup menu built at that point, and lastid carries the paging cursor between reply
 * requests. Send receives messages that target a reply or reload the list after a deletion.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ExpressionAdapter;
import com.allanix.yyst.adapter.ExpressionPagerAdapter;
import com.allanix.yyst.adapter.PostOffcialImageAdapter;
import com.allanix.yyst.adapter.PostReviewAdapter;
import com.allanix.yyst.common.LoadingProgressDialogFull;
import com.allanix.yyst.common.PullToRefreshView;
import com.allanix.yyst.utils.AsynchronizationImage;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.ExpandGridView;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.PasteEditText;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.SmileUtils;
import com.allanix.yyst.utils.UserInfoUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the callback target for CallWebServicePost results, for Send messages and for both
 * pull-to-refresh directions. The reply adapter is handed this instance.
 */
public class NoticeDetailedActivity extends Activity implements SendMessage,ServiceCallBack, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Full-screen loading dialog. It is shown in onCreate and dismissed at the end of
	 * ServiceResult after a response has been handled.
	 */
	private LoadingProgressDialogFull mloadingFull;

	private ImageView mima_photo, mimage_sex, mimage_like,mimage_only;
	private TextView mtext_personname, mtext_personcreate_time, mtext_content,
	mtext_like, mtext_review;
	private LinearLayout mlin_back_commontitle, mlin_menu, mlin_like,
	mlin_report, mlin_review,mlin_bq,mlinexp,lin_only;
	private PasteEditText medit_reviewper;
	private Button mbtn_reviewlandlord;
	private ListView mlistview_review;
	private GridView	mgri_detailed_image;

	// 网络请求类型
	public static final int GET_TOGETHER = 0, GETADV_LIKE = 1, GET_COLLET = 2,
			GETADV_REPORT = 4,GETR_REPLYADD =5,GETREPLAYTOGETHER=6,GET_DELETETOG=7;
	/**
	 * Drop-down menu under the title's menu button. It stays null until iniPopupWindow runs after
	 * a detail response, so the menu click depends on that response having arrived.
	 */
	private PopupWindow pwMyPopWindow;
	private ListView lvPopupList;
	/**
	 * Row multiplier for the popup height when the viewer owns the post; see iniPopupWindow.
	 */
	public static int NUM_OF_VISIBLE_LIST_ROWS = 3;

	/**
	 * Menu labels and icons for the post's owner. Indexes 0, 1 and 2 match the collect, report and
	 * delete branches of the popup's click switch.
	 */
	private String[] content = { "收藏", "举报", "删除" };
	private int[] image = { R.drawable.ic_pop_sc, R.drawable.ic_pop_jb,
			R.drawable.ic_pop_del };
	/**
	 * Rows for the popup's SimpleAdapter, each a map with the keys content and image. iniData
	 * rebuilds it on every detail response.
	 */
	private List<HashMap<String, Object>> dataList;
	// 收藏，举报
	private String[] contents = { "收藏", "举报" };
	/**
	 * Two-entry labels and icons for posts owned by someone else, so no delete row is shown to
	 * them.
	 */
	private int[] images = { R.drawable.ic_pop_sc, R.drawable.ic_pop_jb };

	private ViewPager expressionViewpager;
	private PostReviewAdapter postReviewAdapter;
	/**
	 * True when CheckLogoUtil reports a logged-in user. It stays false if that check throws, and
	 * then every guarded action goes to the login screen.
	 */
	private boolean flag;

	/**
	 * Values copied from the detail response. replyfloor through replycontent are instead
	 * overwritten per reply entry and only stored when that entry's replystate is 1.
	 */
	String reply_count, imgnum, imgs, anonymity, create_time, love_count,
			islove, replyfloor,replyuid,replynickname,replycontent;

	/**
	 * id and type come from the launching intent. likestate holds "0" or "1" for the viewer's
	 * like. reply_id is empty for a reply to the post itself and holds a reply's id after Send
	 * targets that reply.
	 */
	private String id, likestate, type,reply_id="";
	/**
	 * Paging cursor sent as lastid. "0" asks for the first page, and each reply page moves it to
	 * the id of its last entry.
	 */
	private String lastid="0";

	private InputMethodManager manager;
	/**
	 * Expression names ee_1 to ee_35 from getExpressionRes, split across the two grid pages.
	 */
	private List<String> reslist;
	private PostOffcialImageAdapter postOffcialImageAdapter;
	/**
	 * Image URL maps for the multi-image grid, rebuilt on each detail response.
	 */
	List<HashMap<String, String>> imageList;
	/**
	 * Reply rows shared with postReviewAdapter. The list is cleared before each reload from the
	 * first page, and each page appends to it.
	 */
	List<HashMap<String, String>> reviewList;
	PullToRefreshView mPullToRefreshView;
	String  nickname, headimg, sex,tocontent;
	/**
	 * uid is the post author's id from the detail response. It is compared with UserInfoUtil.uid
	 * to decide ownership.
	 */
	String toid,uid;

	// 表情面板状态：1 为未显示
	int state = 1;

	/**
	 * Binds views and listeners, builds the expression pages and reads id and type from the
	 * intent. No data is requested here, because onResume, which follows, starts both loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_postoffcialdetailed);
		try {
			flag = CheckLogoUtil.check(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The keyboard stays hidden until the user opens it through the review button, the
		// expression toggle or a reply target.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 默认隐藏键盘
		mloadingFull = LoadingProgressDialogFull.createDialog(this);
		mloadingFull.show();

		mima_photo = (ImageView) findViewById(R.id.ima_photo);
		mimage_sex = (ImageView) findViewById(R.id.image_sex);

		mtext_personname = (TextView) findViewById(R.id.text_personname);
		mtext_personcreate_time = (TextView) findViewById(R.id.text_personcreate_time);

		mtext_content = (TextView) findViewById(R.id.text_content);

		mtext_like = (TextView) findViewById(R.id.text_like);
		mtext_review = (TextView) findViewById(R.id.text_review);
		medit_reviewper = (PasteEditText) findViewById(R.id.edit_reviewper);
		mimage_like = (ImageView) findViewById(R.id.image_like);

		mlin_like = (LinearLayout) findViewById(R.id.lin_like);
		mlin_review = (LinearLayout) findViewById(R.id.lin_review);
		mlin_report = (LinearLayout) findViewById(R.id.lin_report);
		mbtn_reviewlandlord = (Button) findViewById(R.id.btn_reviewlandlord);
		mlin_bq=(LinearLayout) findViewById(R.id.lin_bq);	//表情
		mlinexp=(LinearLayout) findViewById(R.id.linexp);	//显示表情点击

		mimage_only=(ImageView) findViewById(R.id.image_only);		//单图
		lin_only=(LinearLayout) findViewById(R.id.lin_only);	//显示单图
		mgri_detailed_image=(GridView) findViewById(R.id.gri_detailed_image);			//图片

		reviewList = new ArrayList<HashMap<String, String>>();
		mlistview_review=(ListView) findViewById(R.id.listview_review);
		// The adapter is created on the empty list. It is attached to the ListView only after the
		// first reply page arrives in ServiceResult.
		postReviewAdapter=new PostReviewAdapter(NoticeDetailedActivity.this,reviewList);

		/*** 返回按钮 **/
		mlin_back_commontitle = (LinearLayout) findViewById(R.id.lin_back_commontitle);
		// Returns result 10002 with the current like state, like count text and reply count text
		// so the caller can refresh its row. onKeyDown sets the same result for the hardware back
		// key.
		mlin_back_commontitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.putExtra("islovestate",likestate);
				intent.putExtra("lovecount",mtext_like.getText().toString());
				intent.putExtra("reviewno",mtext_review.getText().toString());
				setResult(10002, intent);
				finish();
			}
		});

		/*** 弹出菜单按钮点击 **/
		mlin_menu = (LinearLayout) findViewById(R.id.lin_menu);
		mlin_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logged-in users toggle the drop-down. Others get a toast and are sent to
				// LoginActivity, and this screen finishes. The same guard repeats for like,
				// review, reply and the popup items.
				if (flag) {
					if (pwMyPopWindow.isShowing()) {
						pwMyPopWindow.dismiss();
					} else {
						pwMyPopWindow.showAsDropDown(mlin_menu);
					}
				} else {
					Toast.makeText(NoticeDetailedActivity.this,
							getResources().getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NoticeDetailedActivity.this,
							LoginActivity.class);
					startActivity(intent);
					NoticeDetailedActivity.this.overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);// 这里指定popupExit动画效果。
					finish();
				}
			}
		});

		/*** 点赞点击 **/
		mlin_like.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (flag) {
					// Updates the icon and count before the server replies. With likestate "0" and
					// a count of 12, the view shows 13 and likestate becomes "1"; a second tap
					// returns to 12 and "0". like() sends no state, and its reply only triggers a
					// toast.
					if (likestate.equals("0")) {
						mimage_like.setBackgroundResource(R.drawable.ic_dislike);
						likestate = "1";
						mtext_like
						.setText(Integer.parseInt(mtext_like.getText()
								.toString())
								+ 1 + "");
					} else {
						mimage_like.setBackgroundResource(R.drawable.ic_like);
						likestate = "0";
						mtext_like
						.setText(Integer.parseInt(mtext_like.getText()
								.toString())
								- 1 + "");
					}
					like();
				} else {
					Toast.makeText(NoticeDetailedActivity.this,
							getResources().getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NoticeDetailedActivity.this,
							LoginActivity.class);
					startActivity(intent);
					NoticeDetailedActivity.this.overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);// 这里指定popupExit动画效果。
					finish();
				}
			}
		});

		/*** 评论点击 **/
		mlin_review = (LinearLayout) findViewById(R.id.lin_review);
		mlin_review.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (flag) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard rather than focusing the edit box, so a second tap
					// hides it again.
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Toast.makeText(NoticeDetailedActivity.this,
							getResources().getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NoticeDetailedActivity.this,
							LoginActivity.class);
					startActivity(intent);
					NoticeDetailedActivity.this.overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);// 这里指定popupExit动画效果。
					finish();
				}
			}
		});

		/*** 举报点击 **/
		mlin_report = (LinearLayout) findViewById(R.id.lin_report);
		mlin_report.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This row opens the ShareSDK share sheet via showShare. Reports are sent from the
				// popup menu instead.
				showShare();
			}
		});

		/*** 回复楼主点击 **/
		mbtn_reviewlandlord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (flag) {
					// Posts the edit box text with reply_id. An empty reply_id replies to the post
					// itself.
					replytogetheradd();
				} else {
					Toast.makeText(NoticeDetailedActivity.this,
							getResources().getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NoticeDetailedActivity.this,
							LoginActivity.class);
					startActivity(intent);
					NoticeDetailedActivity.this.overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);// 这里指定popupExit动画效果。
					finish();
				}
			}
		});

		/*** 表情代码  **/
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Asks for 35 names. getGridChildView splits them into 20 on page 1 and 15 on page 2, and
		// each page adds a delete key.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		// 添加表情页
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);

		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		mlinexp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// state 1 means the expression panel is hidden. A tap shows the panel and hides
				// the keyboard; the next tap hides the panel and forces the keyboard up on this
				// toggle view.
				if (state == 1) {
					mlin_bq.setVisibility(View.VISIBLE);
					hideKeyboard();
					state = 0;
				} else {
					mlin_bq.setVisibility(View.GONE);
					ShowKeyboard(v);
					state = 1;
				}
			}
		});
		//点击输入框时隐藏表情
		medit_reviewper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the expression panel without changing state.
				mlin_bq.setVisibility(View.GONE);
			}
		});



		//大图
		mimage_only.setOnClickListener(new View.OnClickListener() {

			// Opens ImagePagerActivity once per URL in the imgs JSON array, each time with a
			// one-element list at index 0 and image_type "1". This view is only shown when imgnum
			// is 1. Each URL gets the same resize suffix used when loading the thumbnail.
			public void onClick(View arg0) {
				try {
					imageList = new ArrayList<HashMap<String, String>>();
					try {
						JSONArray jarrArray =new JSONArray(imgs);
						for(int i=0; i < jarrArray.length(); i++){
							String imurlonly=jarrArray.getString(i)+"?imageView2/2/w/250";
							ArrayList<String> urls=new ArrayList<String>();
							urls.add(imurlonly);
							Intent intent = new Intent(getApplicationContext(),
									ImagePagerActivity.class);
							intent.putStringArrayListExtra("image_urls", urls);
							intent.putExtra("image_index", 0);
							intent.putExtra("image_type", "1");
							startActivity(intent);


						}  } catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		});

		// A header pull reloads replies from the first page. A footer pull fetches the next page
		// after lastid.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_post);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// id is sent with every request, and type picks the notice or post header in
		// ServiceResult. Both are read here, before onResume starts any request.
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
	}



	// 拦截返回主键
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		//判断是否按返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets the same 10002 result as the title's back button before finishing. Every
			// key returns false, so none is reported as handled.
			Intent intent =new Intent();
			intent.putExtra("islovestate",likestate);
			intent.putExtra("lovecount",mtext_like.getText().toString());
			intent.putExtra("reviewno",mtext_review.getText().toString());
			setResult(10002, intent);
			finish();
		}
		return false;
	}
	@Override
	protected void onResume() {
		// Runs on first show and on every return. It starts the detail request, then resets lastid
		// and empties reviewList before asking for the first reply page, so the reply list is
		// rebuilt from its first page.
		showTogether();
		lastid="0";
		try {
			reviewList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getReplytogether();
		super.onResume();
	}
	/**
	 * Fills dataList with three rows when the viewer is the author, meaning UserInfoUtil.uid
	 * equals the uid from the detail response. Otherwise it fills two rows.
	 */
	@SuppressWarnings("deprecation")
	private void iniData() {
		dataList = new ArrayList<HashMap<String, Object>>();

		if (UserInfoUtil.uid.equals(uid)) {
			for (int i = 0; i < image.length; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("content", content[i]);
				item.put("image", image[i]);

				dataList.add(item);
			}

		} else {
			for (int i = 0; i < images.length; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("content", contents[i]);
				item.put("image", images[i]);
				dataList.add(item);
			}
		}
	}

	/**
	 * Builds the menu from dataList, so iniData must run first. Item positions map to collect, the
	 * report dialog and, for the author, the delete confirmation.
	 */
	@SuppressWarnings("deprecation")
	private void iniPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.common_popwindows, null);
		lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);
		pwMyPopWindow = new PopupWindow(layout);
		pwMyPopWindow.setFocusable(true);
		lvPopupList.setAdapter(new SimpleAdapter(getApplicationContext(),
				dataList, R.layout.item_popwindows_image, new String[] {
				"content", "image" }, new int[] { R.id.tv_popcontent,
				R.id.image_pop_image }));
		lvPopupList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (flag) {
					switch (position) {
					case 0:
						collect();
						break;
					case 1:
						reportDialog();
						break;
					case 2:
						// Ownership is checked again when delete is tapped.
						if (UserInfoUtil.uid.equals(uid)) {
							dialog();
						} else {
							Toast.makeText(getApplicationContext(), "无法删除他人的帖子",
									Toast.LENGTH_SHORT).show();
						}
						break;

					}
				} else {
					Toast.makeText(NoticeDetailedActivity.this,
							getResources().getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NoticeDetailedActivity.this,
							LoginActivity.class);
					startActivity(intent);
					NoticeDetailedActivity.this.overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);// 这里指定popupExit动画效果。
					finish();
				}
			}
		});
		// 调整popupWindow的宽高
		lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		// The list is measured with unspecified specs to size the window width. The height comes
		// from its measured height: for a measured 40 px, the author's window is (40 + 20) × 3 =
		// 180 px and others' is (40 + 35) × 2 = 150 px.
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());

		if (UserInfoUtil.uid.equals(uid)) {
			pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() + 20)
					* NUM_OF_VISIBLE_LIST_ROWS); // 宽度和高度
		} else {
			pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight()+35)*2);
		}

		// 控制popupwindow的背景
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_popupwindow));
		// 控制popupWindow点击屏幕其他地方消失
		pwMyPopWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击

	}



	//获取活动的详细信息
	public void showTogether() {

		// _sign is the MD5 of Global.YYAPI_KEY, the action name and the viewer's uid. The other
		// requests use the same pattern, except the reply list, which omits uid.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"showtogether"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));

		String url = "http://203.0.113.10/yyapi/together/showtogether?";
		// The result arrives in ServiceResult under GET_TOGETHER.
		new CallWebServicePost(this, url, params, GET_TOGETHER).start();

	}
	//获取评论列表
		public void getReplytogether() {

			// Requests the reply page after lastid for post id. Its signature has no uid, so it
			// does not vary with the viewer.
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"replytogether")));
			params.add(new BasicNameValuePair("post_id", id));
			params.add(new BasicNameValuePair("lastid", lastid));

			String url = "http://203.0.113.10/yyapi/together/replytogether?";
			new CallWebServicePost(this, url, params, GETREPLAYTOGETHER).start();

		}

	/**
	 * Sends typeid 1 with lid as the post id. The request carries no like or unlike value.
	 */
	public void like() {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"like"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", "1"));
		params.add(new BasicNameValuePair("lid", id));

		String url = "http://203.0.113.10/yyapi/common/like?";
		new CallWebServicePost(this, url, params, GETADV_LIKE)
		.start();

	}

	/**
	 * The reply's message tells whether the collection was added or removed, and ServiceResult
	 * turns that into one of two toasts.
	 */
	public void collect() {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"collection"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", "1"));
		params.add(new BasicNameValuePair("cid", id));
		String url = "http://203.0.113.10/yyapi/common/collection?";
		new CallWebServicePost(this, url, params, GET_COLLET).start();

	}

	/**
	 * Asks for confirmation before deleteTogether. The negative button only closes the dialog.
	 */
	public void dialog() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否删除当前说说");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteTogether();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();

	}

	// 举报dialog
	public void reportDialog() {
		// The chosen label text itself is sent as the report content by repost.
		final String[] itemDislike = { "人身攻击", "暴力色情", "谣言及虚假信息", "广告", "违法法律",
				"法规", "其他" };
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(itemDislike, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				repost(itemDislike[which]);
			}
		}).create().show();
	}

	public void repost(String count) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"report"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", "1"));
		params.add(new BasicNameValuePair("rid", id));
		params.add(new BasicNameValuePair("content", count));
		String url = "http://203.0.113.10/yyapi/common/report?";
		new CallWebServicePost(this, url, params, GETADV_REPORT).start();
	}

	/**
	 * On success, ServiceResult returns result 10000 with delpost "yes" and finishes.
	 */
	public void deleteTogether() {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"deltogether"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/together/deltogether?";
		new CallWebServicePost(this, url, params, GET_DELETETOG).start();

	}

	//评论
	public void replytogetheradd() {

		// Sends the raw edit box text and reply_id. On success, ServiceResult clears reply_id, the
		// text and the hint target, then reloads the detail and the replies.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"replytogetheradd"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("post_id", id));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("content", medit_reviewper.getText().toString()));
		params.add(new BasicNameValuePair("reply_id", reply_id));
		String url = "http://203.0.113.10/yyapi/together/replytogetheradd?";
		new CallWebServicePost(this, url, params, GETR_REPLYADD).start();

	}

	//数组表示回复某条评论，"delre" 表示删除评论后刷新
	public void Send(Object object) {

		// An array's default toString begins with "[", so a String[] takes this branch. arr[0]
		// becomes the hint, and arr[1] becomes the reply_id targeted by the next replytogetheradd.
		if(object.toString().contains("[")){
			String[] arr=(String[]) object;
			medit_reviewper.setHint(arr[0]);
			reply_id=arr[1];
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		} else if(object.equals("delre")){
			// After a reply is deleted, reloads the counts and rebuilds the reply list from its
			// first page.
			showTogether();
			reviewList.clear();
			lastid="0";
			getReplytogether();
		}

	}

	/**
	 * Dispatches on the request code given to CallWebServicePost, and each case acts only when
	 * code is "2000". Any exception, including a missing JSON key, ends handling in the catch.
	 */
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		try {
			switch (stateno) {
			case GET_TOGETHER:
				if (jsonObject.getString("code").equals("2000")) {
					JSONObject json = jsonObject.getJSONObject("data");
					// Stores every field first, because later code reads them: the share text, the
					// ownership check and the like state.
					toid = json.getString("id");
					uid = json.getString("uid");
					headimg = json.getString("headimg");
					nickname = json.getString("nickname");
					sex = json.getString("sex");
					tocontent = json.getString("content");
					create_time = json.getString("create_time");
					reply_count = json.getString("reply_count");// 评论
					imgnum = json.getString("imgnum");
					imgs = json.getString("imgs");
					anonymity = json.getString("anonymity");
					love_count = json.getString("love_count");
					islove = json.getString("islove");

					// 头像
					if (type.equals("notice")) {
						// Notices show a fixed icon and name and hide the sex marker. Posts use
						// the author's head image, or a default by sex when it is empty, and a
						// fallback name when nickname is empty.
						mima_photo.setBackgroundResource(R.drawable.ic_post_image);
						mtext_personname.setText("官方公告");
						mimage_sex.setVisibility(View.GONE);
					} else if (type.equals("post")) {
						// 头像
						if (headimg.equals("") && sex.equals("0")) {
							mima_photo.setBackgroundResource(R.drawable.avautar_man);
						} else if (headimg.equals("") && sex.equals("1")) {
							mima_photo.setBackgroundResource(R.drawable.avautar_woman);
						} else {
							AsynchronizationImage.LoadImage(headimg, mima_photo);
						}

						if (nickname.equals("")) {
							mtext_personname.setText("某同学");
						} else {
							mtext_personname.setText(nickname);
						}

					}
					// The sex icon is set for both types, though it is hidden for notices.
					if (sex.equals("0")) {
						mimage_sex.setBackgroundResource(R.drawable.ic_person_man);
					} else {
						mimage_sex.setBackgroundResource(R.drawable.ic_person_woman);
					}

					// Computes the age of the post. The current time's decimal string loses its
					// last three digits, so 1234567890123 becomes 1234567890, and create_time is
					// subtracted from that. DateUtils.formatTime gets both the difference and the
					// original time.
					long gettime = Long.valueOf(create_time);
					long systime = Long.valueOf(DateUtils
							.getStringToDate(DateUtils.getCurrentDate()));
					String sysString = systime + "";
					long sy = Long.valueOf(sysString.substring(0,
							sysString.length() - 3));
					long time = sy - gettime;
					mtext_personcreate_time.setText(DateUtils.formatTime(time,
							gettime));
					// content

					if (!tocontent.equals("")&&!tocontent.equals("null")) {
						// An empty content, or the literal text null, shows blank. Otherwise
						// expression codes are rendered via SmileUtils.
						mtext_content.setText(SmileUtils.getSmiledText(NoticeDetailedActivity.this, tocontent));
					}else{
						mtext_content.setText("");
					}


					// imgnum above 1 fills the grid with every URL from imgs. Exactly 1 shows the
					// single view, sized from imginfo. 0 shows neither.
					if (Integer.parseInt(imgnum) > 1) {

						imageList = new ArrayList<HashMap<String, String>>();

						try {
							JSONArray jarrArray =new JSONArray(imgs);
							for(int i=0; i < jarrArray.length(); i++){
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("image", jarrArray.getString(i));
								imageList.add(map);
							}  } catch (Exception e) {
								e.printStackTrace();
							}
							postOffcialImageAdapter = new PostOffcialImageAdapter(
									imageList,
									NoticeDetailedActivity.this);
							mgri_detailed_image.setAdapter(postOffcialImageAdapter);
					} else if (Integer.parseInt(imgnum) == 1) {
						lin_only.setVisibility(View.VISIBLE);
						JSONObject imageInfObject = new JSONObject(
								json.getString("imginfo"));
						int imageWith = Integer.parseInt(imageInfObject
								.getString("width"));
						int imageHeigh = Integer.parseInt(imageInfObject
								.getString("height"));
						
						  try {
							imageList = new ArrayList<HashMap<String, String>>();
							  try {
								  JSONArray jarrArray =new JSONArray(imgs);
								  for(int i=0; i < jarrArray.length(); i++){
								  String imurlonly=jarrArray.getString(i)+"?imageView2/2/w/250";
									  AsynchronizationImage.LoadImage(imurlonly,mimage_only);
									  ViewGroup.LayoutParams para = mimage_only.getLayoutParams();
								      // Wide images are halved, so 600×400 becomes 300×200, while
								      // 180×120 keeps its size. Only the width is checked.
								      if(imageWith>200){
								    	  para.height=imageHeigh/2;
								    	  para.width=imageWith/2;
								      }else{
								    	  para.height=imageHeigh;
								    	  para.width=imageWith;
								      }
								      mimage_only.setLayoutParams(para);
								  }  } catch (Exception e) {
								  e.printStackTrace();
								  }

								}
								catch (Exception e) {
									e.printStackTrace();
								}

							}

					// Like count, reply count and likestate come from the server here, replacing
					// any earlier change from the like button.
					mtext_like.setText(love_count);
					mtext_review.setText(reply_count);
					if (islove.equals("0")) {
						mimage_like
						.setBackgroundResource(R.drawable.ic_like);
						likestate = "0";
					} else {
						mimage_like
						.setBackgroundResource(R.drawable.ic_dislike);
						likestate = "1";
					}

				}

				// Runs for every detail response, successful or not. On an unsuccessful first
				// response uid is still null, so the two-row menu is built.
				iniData();
				iniPopupWindow();
				break;
			case GETADV_LIKE:
				// Only shows a toast; the count was already changed by the click handler.
				if (jsonObject.getString("code").equals("2000")) {
					Toast.makeText(getApplicationContext(), "点赞成功",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case GET_COLLET:
				if (jsonObject.getString("code").equals("2000")) {
					// The server's message text decides which toast is shown.
					if (jsonObject.getString("message").equals("删除成功")) {
						Toast.makeText(getApplicationContext(), "取消收藏",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "添加收藏",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case GETADV_REPORT:
				if (jsonObject.getString("code").equals("2000")) {
					Toast.makeText(getApplicationContext(), "举报成功",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case GET_DELETETOG:
				// Tells the caller through result 10000 and delpost "yes" that the post is gone,
				// then closes.
				if (jsonObject.getString("code").equals("2000")) {
					Toast.makeText(getApplicationContext(), "删除成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("delpost", "yes");
					setResult(10000, intent);
					finish();
				}
				break;
			case GETR_REPLYADD:
				// Resets the reply target and reloads the detail and replies from the first page.
				// It then clears the box and closes the keyboard and the expression panel.
				if (jsonObject.getString("code").equals("2000")) {
					Toast.makeText(getApplicationContext(), "回复成功",
							Toast.LENGTH_SHORT).show();
					reply_id="";
					showTogether();
					reviewList.clear();
					lastid="0";
					getReplytogether();
					medit_reviewper.setHint("回复楼主");
					medit_reviewper.setText("");
					hideKeyboard();
				    mlin_bq.setVisibility(View.GONE);
					}
				break;

			case GETREPLAYTOGETHER:

				if (jsonObject.getString("code").equals("2000")) {
					// data is read as a string and parsed, and each entry becomes one row map.
					// lastid ends as the last entry's id, which the next footer pull sends.
					JSONArray jsonArray=new JSONArray(jsonObject.getString("data"));
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						String revieid = jObject.getString("id");
						lastid = revieid;
						String uid = jObject.getString("uid");
						String create_time = jObject.getString("create_time");
						String content = jObject.getString("content");
						String floor = jObject.getString("floor");
						String headimg = jObject.getString("headimg");
						String nickname = jObject.getString("nickname");
						String sex = jObject.getString("sex");
						String replystate=jObject.getString("replystate");
						// Quoted-reply fields exist only when replystate is 1, so they are read
						// and stored only then.
						if (replystate.equals("1")) {
							replyfloor=jObject.getString("replyfloor");
							replyuid = jObject.getString("replyuid");
							replynickname =jObject.getString("replynickname");
							replycontent =jObject.getString("replycontent");
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("revieid", revieid);
						map.put("uid", uid);
						map.put("create_time", create_time);
						map.put("content", content);
						map.put("floor", floor);
						map.put("headimg", headimg);
						map.put("nickname", nickname);
						map.put("sex", sex);
						map.put("replystate", replystate);
						if (replystate.equals("1")) {
							map.put("replyfloor", replyfloor);
							map.put("replyuid", replyuid);
							map.put("replynickname", replynickname);
							map.put("replycontent", replycontent);
						}
						reviewList.add(map);
					}
					// Rows are appended in place, so the adapter is notified. It is attached only
					// when the ListView has none yet, which happens on the first page.
					mlistview_review.deferNotifyDataSetChanged();
					postReviewAdapter.notifyDataSetChanged();
					if (mlistview_review.getAdapter() == null) {
						mlistview_review.setAdapter(postReviewAdapter);
					}
				}
				break;
			}
			// Closes the loading dialog after each handled response.
			mloadingFull.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	//下拉刷新和上拉更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1000 ms and ends the footer spinner. It then requests the page after the current
		// lastid, which is appended to reviewList.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				getReplytogether();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 1000 ms, then resets the cursor, empties and redraws the list, and requests the
		// first page. Only replies are reloaded, not the detail.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				lastid="0";
				reviewList.clear();
				postReviewAdapter.notifyDataSetChanged();
				getReplytogether();
			}
		}, 1000);
	}





	/**
	 * 初始化表情页的gridview
	 * @param i 页码，1 为前 20 个表情，2 为其余表情
	 * @return
	 */
	private View getGridChildView(int i) {
		// Page 1 takes names 0 to 19 and page 2 the rest (15 of 35), and each page ends with
		// delete_expression, so the grids hold 21 and 16 cells. subList(0, 20) requires reslist to
		// hold at least 20 names.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// A tapped expression name is looked up as a public static field of SmileUtils.
				// That field's value is rendered as a smiley and appended to the box.
				String filename = expressionAdapter.getItem(position);
				try{
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.allanix.yyst.utils.SmileUtils");
						Field field = clz.getField(filename);
						medit_reviewper.append(SmileUtils.getSmiledText(NoticeDetailedActivity.this,(String) field.get(null)));
					} else { // 删除文字或者表情
						// Deletes before the cursor. With the text ab[x] and the cursor at its
						// end, the slice from the last [ is [x]. If SmileUtils knows that key, the
						// whole code is removed; otherwise only one character is.
						if (!TextUtils.isEmpty(medit_reviewper.getText())) {
							int selectionStart = medit_reviewper.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = medit_reviewper.getText().toString().substring(0,selectionStart);
								int lastIndexOf = body.lastIndexOf("[");// 获取最后一个[位置
								if (lastIndexOf != -1) {
									CharSequence cs= body.substring(lastIndexOf, selectionStart);
									if (SmileUtils.containsKey(cs.toString())) {
										medit_reviewper.getEditableText().delete(lastIndexOf, selectionStart);
									} else {
										medit_reviewper.getEditableText().delete(selectionStart - 1,selectionStart);
									}
								} else {
									medit_reviewper.getEditableText().delete(selectionStart - 1,selectionStart);
								}
							}
						}

					}
				}catch(Exception e){

				}
			}
		});
		return view;
	}

	/**
	 * Returns ee_1 through ee_count in order; a count of 35 gives 35 names.
	 */
	public List<String> getExpressionRes(int count) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= count; x++) {
			String filename = "ee_" + x;
			reslist.add(filename );
		}
		return reslist;
	}

	/**
	 * Only hides when the window's soft input mode differs from SOFT_INPUT_STATE_HIDDEN and a view
	 * has focus, because the hide call needs that view's window token.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode!= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	//显示软键盘
	public static void ShowKeyboard(View v) {
		// SHOW_FORCED asks for the keyboard on the given view.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	//判断软键盘是否被打开
		public static boolean KeyBoard(PasteEditText edittext) {
		 // Returns isActive() with no view argument, which reflects whether any view is active in
		 // the input method, not only this edit box.
		 InputMethodManager imm = (InputMethodManager)edittext.getContext().getSystemService(edittext.getContext().INPUT_METHOD_SERVICE);
		if (imm.isActive())
			return true;
		else
			return false;
		}
	/**
	 * Shares the post's text and a link built from id, with the app name as title and site.
	 * ShareSDK is initialised on each call.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(getString(R.string.app_name));
		// 标题链接
		oks.setTitleUrl("http://m.sample.example/together/show.html?tid=" + id);
		// 分享文本
		oks.setText(tocontent + "(查看原文)");
		// 评论
		oks.setComment("官方公告");
		// 网站名称
		oks.setSite(getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl("http://m.sample.example/together/show.html?tid=" + id);

		// 启动分享GUI
		oks.show(this);
	}


}
