/*
 * Shows an event's details page in a WebView and offers sign-up, favorite and share buttons. The
 * event id, state and title come from intent extras. Sign-up and favorite first check login and
 * otherwise open LoginActivity. Each resume asks the server for the user's sign-up and favorite
 * status. Both requests run through CallWebServicePost and report back to ServiceResult with a
 * request code. The button labels serve as state: sign-up opens NowSignUpActivity only while its
 * label reads "立即报名", and a successful favorite call flips the favorite label.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.allanix.yyst.R;
import com.allanix.yyst.common.LoadingProgressDialogFull;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 活动详情页
 * 
 */
public class ThemeActivity extends Activity implements ServiceCallBack {
	/**
	 * Request codes passed to CallWebServicePost and matched in the ServiceResult switch.
	 */
	private static final int SIGNUPTYPE = 0;
	private static final int GETCOLLECT= 1;
	private LinearLayout mlin_nowsignup;//立即报名
	private LinearLayout mlin_collect;//收藏
	private LinearLayout mlin_activity_share;//分享
	private TextView mtxt_signup;//报名
	private TextView mtxt_collect;//收藏
	private String activityid;
	private String activiyttitle;
	private String state;
	/**
	 * Reassigned on each click; if the login check throws, the previous value (initially false) is
	 * kept.
	 */
	private boolean flag;//判断是否登录，true为登陆，false为没登录
	private WebView webview_acde;
	private LoadingProgressDialogFull mloadingFull;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_theme_main);
		// Shown before the page loads and dismissed in onPageFinished.
		mloadingFull=LoadingProgressDialogFull.createDialog(this);
		mloadingFull.show();
		Intent intent = getIntent();
		// state is compared in ServiceResult; the title is compared with the text "null" in the
		// share handler.
		activityid = intent.getStringExtra("activityid");
		state = intent.getStringExtra("state");
		activiyttitle = intent.getStringExtra("title");
		TextView text_title_info = (TextView) findViewById(R.id.text_title_info);
		text_title_info.setText("示例社区");
		mlin_nowsignup = (LinearLayout) findViewById(R.id.lin_nowsignup);
		mlin_nowsignup.setOnClickListener(new View.OnClickListener()  {
			//立即报名的点击事件
			@Override
			public void onClick(View arg0) {
				try {
					flag = CheckLogoUtil.check(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (flag) {
					// Labels set by ServiceResult such as "已报名", "已结束" or "未开始" make a logged-in
					// click do nothing.
					if (mtxt_signup.getText().toString().equals("立即报名")) {
						Intent intent = new Intent(getApplicationContext(),NowSignUpActivity.class);
						// The event id is passed under the key "aid".
						intent.putExtra("aid", activityid);
						startActivity(intent);
					} 
				} else {
					// When not logged in, a toast is shown and the login screen opens with the
					// popup animation.
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
									R.string.islogo), Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.popup_enter,R.anim.popup_exit);
				}
			}
		});
		mtxt_signup = (TextView) findViewById(R.id.txt_nowsignup);
		mtxt_collect = (TextView) findViewById(R.id.txt_collect);
		mlin_collect = (LinearLayout) findViewById(R.id.lin_collect);
		mlin_collect.setOnClickListener(new View.OnClickListener() {
			//收藏的点击事件
			@Override
			public void onClick(View v) {
				try {
					flag = CheckLogoUtil.check(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (flag) {
					// Sends the favorite toggle request; the label flips only when the server
					// answers in ServiceResult.
					getCollect();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
									R.string.islogo), Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.popup_enter,
							R.anim.popup_exit);
				}
			}
		});
		mlin_activity_share = (LinearLayout) findViewById(R.id.lin_activity_share);
		mlin_activity_share.setOnClickListener(new View.OnClickListener() {
			//分享的点击事件
			@Override
			public void onClick(View v) {
				// A title equal to the text "null" is treated as missing and shared as empty
				// content.
				if(activiyttitle.equals("null")){
					showShare(activityid,"");
				}else{
					showShare(activityid,activiyttitle);
				}
			}
		});
		
		LinearLayout lin_back_common=(LinearLayout)findViewById(R.id.lin_back_common);
		lin_back_common.setOnClickListener(new View.OnClickListener(){
			//返回键的点击事件
			@Override
			public void onClick(View arg0) {
				 ThemeActivity.this.finish();
			}
		});
		webview_acde=(WebView)findViewById(R.id.webview_acde);
		// The details page is keyed by the event id taken from the intent.
		webview_acde.loadUrl("http://m.events.example/mclub/hddetail.html?hid="+activityid);
		webview_acde.setWebViewClient(new WebViewClient(){
		    //在当前WebView中打开链接
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Every link opens inside this same WebView; returning true tells the WebView the
		        // load is already handled.
		        view.loadUrl(url);
		        return true;
		    }
		    @Override
		    public void onPageFinished(WebView view, String url) {
		     mloadingFull.dismiss();
		     super.onPageFinished(view, url);
		    }
		 });
		 WebSettings webSettings = webview_acde.getSettings();
		 webSettings.setJavaScriptEnabled(true);//支持js    
	}
	@Override
	protected void onResume() {
		// Status is reloaded on every resume, so labels update after returning from sign-up or
		// login.
		getSignuptype();
		super.onResume();
	}

	// 社会化分享
	private void showShare(final String activityId,String content) {
		// The shared text is the content followed by "(查看原文)", e.g. content "跑步" gives "跑步(查看原文)",
		// and empty content gives just "(查看原文)".
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("活动－示例社区");
		oks.setTitleUrl("http://m.events.example/mclub/hddetail.html?hid="+activityId+"&f=h5");
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
					@Override
					public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
						// For the platform named "SinaWeibo", the text is replaced with a fixed
						// label followed by the event link.
						if ("SinaWeibo".equals(platform.getName())) {
							paramsToShare.setText("活动 http://m.events.example/mclub/hddetail.html?hid="+activityId+"&f=h5");
						}
					}
				});
		oks.setText(new StringBuilder(String.valueOf(content)).append("(查看原文)").toString());
		oks.setImageUrl("http://7xk0u8.com2.z0.glb.qiniucdn.com/shareandroid.png");
		oks.setUrl("http://m.events.example/mclub/hddetail.html?hid="+activityId+"&f=h5");
		oks.setComment("活动");
		oks.setSite("活动");
		oks.setSiteUrl("http://m.events.example/mclub/hddetail.html?hid="+activityId+"&f=h5");
		oks.show(this);
	}

	/**
	 * 收藏/取消收藏接口
	 */
	public void getCollect() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The _sign value is the MD5 of the API key, the endpoint name "collection" and the uid;
		// getSignuptype uses the same pattern with "useractivitystatus".
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"collection"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("typeid", "3"));
		params.add(new BasicNameValuePair("cid", activityid));
		String url = "http://203.0.113.10/yyapi/common/collection?";
		// start() runs the request, and its result comes to ServiceResult with GETCOLLECT.
		CallWebServicePost cws = new CallWebServicePost(ThemeActivity.this,url, params, GETCOLLECT);
		cws.start();
	}

	/**
	 * 获取用户报名和收藏状态接口
	 */
	public void getSignuptype() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"useractivitystatus"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("id", activityid));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/activity/useractivitystatus?";
		CallWebServicePost cws = new CallWebServicePost(ThemeActivity.this, url,
				params, SIGNUPTYPE);
		cws.start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case SIGNUPTYPE:
			try {
				// Only a "2000" code is processed; other codes leave the labels unchanged.
				String code = jsonObject.getString("code");
				if (code.equals("2000")) {
					// The "data" field holds JSON as a string and is parsed a second time.
					JSONObject datastring = new JSONObject(jsonObject.getString("data"));
					// An rstatus other than "true" or "false" leaves the sign-up label as it was.
					if (datastring.getString("rstatus").equals("true")) {
						mtxt_signup.setText("已报名");
					} else if (datastring.getString("rstatus").equals("false")) {
						mtxt_signup.setText("立即报名");
					}
					if (datastring.getString("cstatus").equals("true")) {
						mtxt_collect.setText("已收藏");
					} else{
						mtxt_collect.setText("收藏");
					}
					//根据活动状态显示已结束或未开始
					if(state.equals("2")){
						// The event state is applied after rstatus, so state "2" or "3" overrides
						// "已报名" or "立即报名".
						mtxt_signup.setText("已结束");
					}else if(state.equals("3")){
						mtxt_signup.setText("未开始");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GETCOLLECT:
			try {
				String code = jsonObject.getString("code");
				if (code.equals("2000")) {
					// The favorite label flips on the current label text alone; the response body
					// is not read.
					if(mtxt_collect.getText().equals("收藏")){
						mtxt_collect.setText("已收藏");
					}else{
						mtxt_collect.setText("收藏");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// The WebView's child views are removed and it is destroyed before the activity finishes
		// destruction.
		webview_acde.removeAllViews();
		webview_acde.destroy();
		super.onDestroy();
	}
}
