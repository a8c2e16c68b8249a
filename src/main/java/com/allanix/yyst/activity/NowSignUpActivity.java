/*
 * Collects a name and a phone number to register the user for the activity whose id arrives as the
 * "aid" intent extra. The confirm button checks that both fields are non-empty, then
 * getregactivity posts aid, uid, the two field values and an MD5 signature, tagged
 * REGACTIVITY_TYPE. ServiceResult closes the screen on code "2000" and otherwise shows the
 * server's message.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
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
import org.json.JSONObject;

/**
 * @description:(填写报名信息)
 */
public class NowSignUpActivity extends Activity implements ServiceCallBack{
	private EditText et_phone;
	private EditText et_name;
	public static final int REGACTIVITY_TYPE = 0;  // 活动报名
	private String aid,name,phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.activity_nowsignup);
		TextView title = (TextView) findViewById(R.id.text_title_info);
		title.setText("填写报名表");
		// 返回
		LinearLayout lin_back =(LinearLayout) findViewById(R.id.lin_back_common);
		lin_back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				NowSignUpActivity.this.finish();
			}
		});
		
		// Null when the starting intent has no aid extra; it is sent as it is.
		aid= getIntent().getStringExtra("aid");
		
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_name=(EditText) findViewById(R.id.et_name);

		name= et_name.getText().toString();
		phone= et_phone.getText().toString();
		
		// 确定报名
		Button mbtn_confirmsignup=(Button) findViewById(R.id.btn_confirmsignup);
		mbtn_confirmsignup.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
				// The name is checked before the phone, so with both fields empty only the name
				// prompt appears; input of spaces only passes the check.
				if(et_name.getText().toString()!=null&&!et_name.getText().toString().equals("")){				
					if(et_phone.getText().toString()!=null&&!et_phone.getText().toString().equals("")){				
							getregactivity();
						} else {
							Toast.makeText(NowSignUpActivity.this.getApplication(), "请输入电话号", Toast.LENGTH_SHORT).show();
						}
					
				}else
				{
					Toast.makeText(NowSignUpActivity.this.getApplication(), "请输入用户名", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
	}
	
	/*
	 * 活动报名
	 */
	private void getregactivity() {
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the API key, "regactivity" and the uid; aid and the form
		// values are not part of it.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"regactivity"+UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("aid", aid));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// The fields are read again at submit time, so the values typed last are the ones sent.
		params.add(new BasicNameValuePair("name", et_name.getText().toString()));
		params.add(new BasicNameValuePair("phone", et_phone.getText().toString()));
		String url = "http://203.0.113.10/yyapi/activity/regactivity?";
		
		new CallWebServicePost(this, url, params, REGACTIVITY_TYPE).start();
	}
	
	/*
	 * 接收报名信息
	 */
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case REGACTIVITY_TYPE:
			try {
				// Code "2000" means success and the screen closes; any other code shows the
				// response's message field.
				if(jsonObject.getString("code").equals("2000")){					
					Toast.makeText(getApplication(),"报名成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(getApplication(),jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				// Reached when the response has no code, or a failure response has no message.
				Toast.makeText(getApplication(),"报名失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}	
			break;
		}
	}
}
