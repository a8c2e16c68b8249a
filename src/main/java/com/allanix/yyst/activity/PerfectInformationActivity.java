/*
 * Collects a nickname and a sex for the current user and posts them to the user-info update
 * service. onCreate reads the "perfectInformation" extra, wires the controls and preselects male.
 * The submit button rejects a blank nickname, then updateUserInfo sends the request, whose JSON
 * reply arrives in ServiceResult under UPDATEUSERINFO. On code "2000" the values are copied into
 * UserInfoUtil and MyApplication, the registration screens are closed when the extra is "1", and
 * the activity finishes with RESULT_OK.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 完善资料：昵称和性别
 * perfectInformation为"1"时来自注册，完成后选择兴趣爱好；为"0"时来自昵称为空的登录，完成后登录界面再登录
 *
 */
public class PerfectInformationActivity extends Activity implements ServiceCallBack {
	/**
	 * Request tag given to CallWebServicePost and matched in ServiceResult to recognise the reply
	 * to this update.
	 */
	public static final int UPDATEUSERINFO = 0;
	private LinearLayout mlin_register_back;
	private TextView mtxt_registerback_title;
	private EditText medt_nickname;
	private LinearLayout mlin_clearname;
	private ImageView mimg_man;
	private ImageView mimg_woman;
	private Button mbtn_goyyst;
	/**
	 * The "perfectInformation" extra; it is only compared with "1" after a successful update.
	 */
	private String perfectInformation;
	/**
	 * Holds "0" or "1"; it starts as "0" because onCreate calls chooseSex("0").
	 */
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_perfectinformation);
		perfectInformation = getIntent().getStringExtra("perfectInformation");

		mlin_register_back = (LinearLayout) findViewById(R.id.lin_register_back);
		mtxt_registerback_title = (TextView) findViewById(R.id.txt_registerback_title);
		medt_nickname = (EditText) findViewById(R.id.edt_nickname);
		mlin_clearname = (LinearLayout) findViewById(R.id.lin_clearname);
		mimg_man = (ImageView) findViewById(R.id.img_man);
		mimg_woman = (ImageView) findViewById(R.id.img_woman);
		mbtn_goyyst = (Button) findViewById(R.id.btn_goyyst);
		mtxt_registerback_title.setText("完善资料");
		// Preselecting male means sex already has a value when the request is built.
		chooseSex("0");

		mlin_register_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlin_clearname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				medt_nickname.setText("");
			}
		});
		mimg_man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseSex("0");
			}
		});
		mimg_woman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseSex("1");
			}
		});
		mbtn_goyyst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is rejected; the same trimmed text is what gets
				// sent and later stored.
				if (medt_nickname.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
				} else {
					updateUserInfo();
				}
			}
		});
	}

	/**
	 * 选择性别：0男 1女，选中的加底色
	 */
	private void chooseSex(String s) {
		sex = s;
		// Resource 0 clears the background, so only one image is highlighted at a time;
		// chooseSex("1"), for example, clears the man image and colours the woman image.
		mimg_man.setBackgroundResource(sex.equals("0") ? R.color.common_color : 0);
		mimg_woman.setBackgroundResource(sex.equals("1") ? R.color.common_color : 0);
	}

	/**
	 * 提交昵称和性别
	 */
	private void updateUserInfo() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, the method name "updateuserinfo" and the uid
		// joined together.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + "updateuserinfo" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		params.add(new BasicNameValuePair("nickname", medt_nickname.getText().toString().trim()));
		params.add(new BasicNameValuePair("sex", sex));
		String url = "http://203.0.113.10/yyapi/user/updateuserinfo?";
		// The request runs on its own thread and reports back through ServiceResult of this
		// activity.
		new CallWebServicePost(this, url, params, UPDATEUSERINFO).start();
	}

	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case UPDATEUSERINFO:
			try {
				if (jsonObject.getString("code").equals("2000")) {
					// Local copies change only after the server accepts the update, so a rejected
					// request leaves them as they were.
					UserInfoUtil.nickname = medt_nickname.getText().toString().trim();
					UserInfoUtil.sex = sex;
					MyApplication.currentUserNick = UserInfoUtil.nickname;
					if (perfectInformation.equals("1")) {
						// 注册完成，关闭注册界面，选择兴趣爱好
						RegisterOneActivity.instance.finish();
						RegisterTwoActivity.instance.finish();
						RegisterThreeActivity.instance.finish();
						Intent intent = new Intent(getApplicationContext(), ChooseInterestResActivity.class);
						intent.putExtra("type", "1");
						startActivity(intent);
					}
					// This runs for both the registration and the login case, so a caller started
					// for a result always sees RESULT_OK on success.
					setResult(RESULT_OK);
					finish();
				} else {
					// Any other code shows the server's own message and keeps the screen open for
					// another try.
					Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A missing key or a malformed reply is only logged; no toast is shown and the
				// screen stays open.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
