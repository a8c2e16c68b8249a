/*
 * Handles the second registration step: the user enters the SMS code sent to UserInfoUtil.phone
 * and submits it with the password and school id that earlier steps stored in UserInfoUtil. A
 * two-minute MyCount timer starts on creation and locks the resend button until it runs out;
 * resending posts a new code request and restarts the timer. A successful REGISTER reply stores
 * the new uid, starts a background chat-account registration and opens PerfectInformationActivity.
 * Other replies show the server's message.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.allanix.yyst.R;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterThreeActivity extends Activity implements ServiceCallBack {
	private LinearLayout mlin_register_back;
	private TextView mbtn_time;
	private TextView mtxt_registerback_title;
	private TextView mtxt_phone;
	private Button mbtn_commit;
	private EditText medt_verifycode;
	/**
	 * One timer per screen, reused on each resend and cancelled in onDestroy so its callbacks stop
	 * touching views after the screen is gone.
	 */
	private MyCount mCount;

	/**
	 * Request tags passed to CallWebServicePost; ServiceResult switches on them.
	 */
	public final static int REGISTER = 1;
	public final static int CODE = 2;
	public static RegisterThreeActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_three);
		instance = this;

		mlin_register_back = (LinearLayout) findViewById(R.id.lin_register_back);
		mtxt_registerback_title = (TextView) findViewById(R.id.txt_registerback_title);
		mtxt_phone = (TextView) findViewById(R.id.txt_phone);
		mbtn_time = (TextView) findViewById(R.id.btn_time);
		medt_verifycode = (EditText) findViewById(R.id.edt_verifycode);
		mbtn_commit = (Button) findViewById(R.id.btn_commit);

		mtxt_registerback_title.setText("输入短信验证码(2/3)");
		mtxt_phone.setText(UserInfoUtil.phone);

		// 验证码倒计时2分钟
		mCount = new MyCount(2 * 60 * 1000, 1000);
		// 短信倒计时
		mCount.start();

		mlin_register_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mbtn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two checks both reject only an empty field; input made only of spaces still
				// goes to register.
				if ((!medt_verifycode.getText().toString().equals(""))
						&& (medt_verifycode.getText().toString().length() != 0)) {
					register();
				} else {
					Toast.makeText(getApplicationContext(), "请输入验证码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mbtn_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code request is sent before the timer restarts; onTick keeps the button
				// unclickable during a countdown, so this normally runs only after onFinish
				// re-enables it.
				verifyCode();
				mCount.start();
			}
		});
	}

	/**
	 * 用户注册
	 */
	public void register() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Unlike the other requests, this signature has no uid, because the uid only arrives in
		// the reply; it is the MD5 of the API key and "register".
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "register")));
		params.add(new BasicNameValuePair("mobile", UserInfoUtil.phone));
		params.add(new BasicNameValuePair("password", UserInfoUtil.password));
		params.add(new BasicNameValuePair("schoolid", UserInfoUtil.schoolid));
		params.add(new BasicNameValuePair("verify", medt_verifycode.getText().toString()));
		String url = "http://203.0.113.10/yyapi/user/register?";
		new CallWebServicePost(this, url, params, REGISTER).start();
	}

	/**
	 * 验证码发送
	 */
	private void verifyCode() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "sendvalidatemassage")));
		params.add(new BasicNameValuePair("mobile", UserInfoUtil.phone));
		String url = "http://203.0.113.10/yyapi/common/sendvalidatemassage?";
		new CallWebServicePost(this, url, params, CODE).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case REGISTER:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					JSONObject jobj = new JSONObject(jsonObject.getString("data"));
					// The returned uid replaces UserInfoUtil.uid, which later signed requests such
					// as regstep3 read.
					UserInfoUtil.uid = jobj.getString("uid");
					// 注册环信
					chatRegister();
					Intent intent = new Intent(getApplicationContext(), PerfectInformationActivity.class);
					intent.putExtra("perfectInformation", "1");
					startActivity(intent);
				} else {
					// Replies other than "2000" show the server's "message" text; an exception
					// while parsing is only logged.
					Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void chatRegister() {
		// Skips chat registration when no uid was stored.
		if (TextUtils.isEmpty(UserInfoUtil.uid)
				|| TextUtils.isEmpty("CHAT_PASSWORD_PLACEHOLDER")) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(UserInfoUtil.uid, "CHAT_PASSWORD_PLACEHOLDER");
					runOnUiThread(new Runnable() {
						public void run() {
							// 保存用户名
							MyApplication.getInstance().setUserName(UserInfoUtil.uid);
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Each recognised SDK error code maps to its own string resource; any
							// other code falls back to a general failure text with the exception
							// message appended.
							int errorCode = e.getErrorCode();
							// 按SDK错误码提示
							if (errorCode == -1001) {
								Toast.makeText(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.network_anomalies),
										Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1015) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.User_already_exists),
										Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1021) {
								Toast.makeText(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.registration_failed_without_permission),
										Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1025) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.illegal_user_name),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.Registration_failed)
												+ e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending onTick and onFinish callbacks from reaching a destroyed screen.
		if (mCount != null) {
			mCount.cancel();
		}
		super.onDestroy();
	}

	public void back() {
		this.finish();
	}

	/**
	 * Drives the resend button: each tick shows the remaining whole seconds and disables the
	 * button, and finishing restores the resend text and re-enables it.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mbtn_time.setText("重新发送");
			mbtn_time.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so for example 65400 ms left shows "65秒".
			mbtn_time.setText(millisUntilFinished / 1000 + "秒");
			mbtn_time.setClickable(false);
		}

	}
}
