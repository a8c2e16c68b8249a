/*
 * Feedback screen: the user types text, submitFeed refuses empty input, and subFd posts the text
 * with a signed request. ServiceResult then shows either a success message or the server's message
 * and closes the screen in both cases.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//意见反馈
public class FeedBackActivity extends Activity implements ServiceCallBack{
	private TextView mtext_title_info;
	private LinearLayout mlin_back_common;
	private EditText mfeed_content;
	public static final int SUMFEEDBACK=0x00;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		mtext_title_info=(TextView) this.findViewById(R.id.text_title_info);
		mtext_title_info.setText("意见反馈");
		mlin_back_common=(LinearLayout) this.findViewById(R.id.lin_back_common);
		mlin_back_common.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				FeedBackActivity.this.finish();
			}
		});
		
		mfeed_content=(EditText) this.findViewById(R.id.feed_content);
	}
	
	public void submitFeed(View view){
		// No trim here, so text of only spaces passes and is sent.
		if(mfeed_content.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请填写意见或建议", Toast.LENGTH_SHORT).show();
		}else{
			subFd();
		}
	}
	public void subFd(){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		// Unlike the other requests, this signature is the MD5 of the API key and the action name
		// only, with no user id.
		params.add(new BasicNameValuePair("_sign",MD5.getMd5Value(Global.YYAPI_KEY+"suggestion")));
		params.add(new BasicNameValuePair("content",mfeed_content.getText().toString()));
		String url="http://203.0.113.10/yyapi/common/suggestion?";
		CallWebServicePost webSP=new CallWebServicePost(this,url,params,SUMFEEDBACK);
		webSP.start();
	}
	@Override
	public void ServiceResult(JSONObject jsonObject, int stateno) {
		try {
			switch (stateno) {
			case SUMFEEDBACK:
				if(jsonObject.getString("code").equals("2000")){  
					// A duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(getApplicationContext(), "提交意见反馈成功", 0).show();
					finish();
				}else{
					Toast.makeText(getApplicationContext(), jsonObject.getString("message"), 0).show();
					finish();
				}
			break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
