/*
 * Lets the user type a new password and submit it for the account in UserInfoUtil.uid. onCreate
 * wires three click handlers: back finishes the screen, the eye area toggles the field between
 * masked and plain text, and submit checks the length before changePassWord posts the request.
 * CallWebServicePost is built with this activity as callback and the CHANGEPASSWORD tag, which
 * ServiceResult switches on. On a "2000" code it closes both this screen and
 * ChangePassWordOneActivity through its static instance field.
 */
package com.allanix.yyst.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChangePassWordTwoActivity extends Activity implements ServiceCallBack{
	
	/**
	 * Request tag handed to CallWebServicePost so ServiceResult can route this response; it is the
	 * only tag this screen uses.
	 */
	public static final int CHANGEPASSWORD=0;
	private TextView mtxt_registerback_title;                //头部TextView
	private LinearLayout mlin_register_back;	             //返回本界面
	
	private EditText medt_changepass_password;                //更改后的密码
	private LinearLayout mlin_show_password;                 //查看密码是否可见
	/**
	 * True while the field is masked; each tap on mlin_show_password swaps the transformation
	 * method and then flips this flag.
	 */
	private Boolean isHidden = true;                         //设置密码可见不可见
	private Button mbtn_changepass_combit;                   //点击提交修改后的密码
	public static ChangePassWordTwoActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepassword_two);
		
		// Published statically so other screens can reach this activity, as this one reaches
		// ChangePassWordOneActivity.instance.
		instance=this;
		
		//头部标题导航
		mlin_register_back=(LinearLayout) findViewById(R.id.lin_register_back);
		mtxt_registerback_title=(TextView) findViewById(R.id.txt_registerback_title);
		
		//修改密码部分
		medt_changepass_password=(EditText) findViewById(R.id.edt_changepass_password);
		mlin_show_password=(LinearLayout) findViewById(R.id.lin_show_password);
		mbtn_changepass_combit=(Button) findViewById(R.id.btn_changepass_combit);
		
		mtxt_registerback_title.setText("重置密码");
		//返回上一级
		mlin_register_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置是否可见密码
		mlin_show_password.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// When masked, HideReturnsTransformationMethod shows the characters as plain text;
				// otherwise PasswordTransformationMethod masks them again.
				if (isHidden) {
					medt_changepass_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					medt_changepass_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				isHidden = !isHidden;
				medt_changepass_password.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = medt_changepass_password.getText();
				// Changing the transformation can move the caret, so it is put back after the last
				// character; this is done only when the text is Spannable.
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		//点击提交修改后的密码
		mbtn_changepass_combit.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Empty input gets one toast and fewer than 6 characters another; for example
				// "abc12" (5 characters) is rejected and "abc123" (6) is sent.
				if (medt_changepass_password.getText().toString().equals("") || medt_changepass_password.getText().toString().length()==0) {
					Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
				}else if(medt_changepass_password.getText().toString().length() < 6){
					Toast.makeText(getApplicationContext(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
				}else{
				  changePassWord();               //修改密码
				}
			}
		});
	}
	
	 //修改密码
	public void changePassWord(){
		List<BasicNameValuePair> paramsMine = new ArrayList<BasicNameValuePair>();
		// The _sign value is the MD5 of YYAPI_KEY, then the endpoint name, then the uid; for uid
		// "42" the hashed text is the key followed by "findpasswordupdate42".
		paramsMine.add((new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"findpasswordupdate"+UserInfoUtil.uid))));
		paramsMine.add((new BasicNameValuePair("uid", UserInfoUtil.uid)));
		// The new password is sent as entered, with no hashing in this method.
		paramsMine.add((new BasicNameValuePair("password", medt_changepass_password.getText().toString())));
		String defultPath = "http://203.0.113.10/yyapi/user/findpasswordupdate?";
		CallWebServicePost ntwork = new CallWebServicePost(this,
				defultPath, paramsMine, CHANGEPASSWORD);
		// start() launches the request; the outcome arrives later in ServiceResult rather than as
		// a return value.
		ntwork.start();
	}
	@Override
	public void ServiceResult(JSONObject result, int stateno) {
		   switch (stateno) {
		case CHANGEPASSWORD:
			try {
				// Any code other than "2000" only shows the failure toast and leaves both screens
				// open; a missing code key throws JSONException, which is just logged.
				if (result.getString("code").equals("2000")) {
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
					// Closes the earlier step of this flow as well, so going back does not return
					// to it.
					ChangePassWordOneActivity.instance.finish();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_LONG).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

			break;
	
		default:
			break;
		}
	}
}
