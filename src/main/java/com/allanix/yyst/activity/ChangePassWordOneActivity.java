/*
 * Runs the first step of a password reset: sending an SMS code to a phone number and checking it.
 * The code button asks the server to send a code, and on success a 120-second countdown shows on
 * the button and blocks it. Next sends the phone and code for checking, and on success the
 * returned data is stored as the user id before moving to the second step. Both replies arrive in
 * ServiceResult and are told apart by request code. A static instance reference is set when the
 * screen is created.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *重置密码第一步
 * 
 */
public class ChangePassWordOneActivity extends Activity implements ServiceCallBack {
	private LinearLayout mlin_register_back;
	private TextView mtxt_registerback_title;
	private EditText medt_changepass_phone;
	private EditText medt_changepass_code;
	private Button mbtn_changepass_code;
	private Button mbtn_changepass_next;
	/**
	 * Set in onCreate and never cleared here, giving other classes a handle to this screen.
	 */
	public static ChangePassWordOneActivity instance;
	public static final int GETCODE = 0;
	public static final int VERIFYCODE=1;
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepassword_one);
		instance=this;
		mlin_register_back = (LinearLayout) findViewById(R.id.lin_register_back);
		mtxt_registerback_title = (TextView) findViewById(R.id.txt_registerback_title);
		medt_changepass_phone = (EditText) findViewById(R.id.edt_changepass_phone);
		medt_changepass_code = (EditText) findViewById(R.id.edt_changepass_code);
		mbtn_changepass_code = (Button) findViewById(R.id.btn_changepass_code);
		mbtn_changepass_next = (Button) findViewById(R.id.btn_changepass_next);
		mtxt_registerback_title.setText("重置密码");
		mlin_register_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mbtn_changepass_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// No input check is done before verifying, so empty fields are sent as they are
				// and rejected only by the server's reply.
				verifyCode();
			}
		});
		mbtn_changepass_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A code is requested only when the phone field is non-empty. The number's format
				// is left to the server.
				if(medt_changepass_phone.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					getCode();
				}
			}
		});
	}

	public void getCode() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "findpasswordsm")));
		param.add(new BasicNameValuePair("mobile", medt_changepass_phone.getText().toString()));
		String url = "http://203.0.113.10/yyapi/user/findpasswordsm?";
		new CallWebServicePost(ChangePassWordOneActivity.this, url, param, GETCODE).start();
	}

	public void verifyCode() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "findpasswordverify")));
		param.add(new BasicNameValuePair("mobile", medt_changepass_phone.getText().toString()));
		param.add(new BasicNameValuePair("verify", medt_changepass_code.getText().toString()));
		String url = "http://203.0.113.10/yyapi/user/findpasswordverify?";
		new CallWebServicePost(ChangePassWordOneActivity.this, url, param, VERIFYCODE).start();
	}
	@Override
	public void ServiceResult(JSONObject json, int stateno) {
		switch (stateno) {
		case GETCODE:
			try {
				if (json.getString("code").equals("2000")) {
					// Any running countdown is cancelled first, so two timers never write to the
					// button text at once.
					if (mc != null) {
						mc.cancel();
					}
					// 120000 ms in 1000 ms ticks gives a two-minute lockout updated once a second.
					mc = new MyCount(120000, 1000);
					mc.start();
				} else {
					// On failure the server's own message is shown, and no countdown starts.
					Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case VERIFYCODE:
			try {
				if (json.getString("code").equals("2000")) {
					// The returned data becomes UserInfoUtil.uid, which is set before the second
					// step starts and this screen finishes.
					UserInfoUtil.uid=json.getString("data");
					Intent it = new Intent(getApplicationContext(), ChangePassWordTwoActivity.class);
					startActivity(it);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from updating the button after the screen is gone.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Drives the code button's countdown text and clickability. It is started only after a
	 * successful code request.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When time runs out the button can be clicked again and reads "重新发送".
			mbtn_changepass_code.setText("重新发送");
			mbtn_changepass_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 45500 ms remaining shows "45秒".
			mbtn_changepass_code.setText(millisUntilFinished / 1000 + "秒");
			mbtn_changepass_code.setClickable(false);
		}

	}

}
