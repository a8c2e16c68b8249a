/*
 * Creates a new circle from the name and description fields when the commit button is tapped.
 * addGroup posts a signed request, and ServiceResult shows the server's message. On code 2000,
 * ServiceResult sets a refresh flag in shared preferences and closes the page.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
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
 * 创建圈子：名称和简介，创建者即加入；成功后圈子列表刷新
 */
public class CreateCircleActivity extends Activity implements ServiceCallBack {

	/**
	 * Tag passed with the request and matched in ServiceResult's switch.
	 */
	public static final int ADDGROUP = 0;
	// 圈子名称
	private EditText medit_cirtitle;
	// 圈子简介
	private EditText medit_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_circle);
		((TextView) findViewById(R.id.text_title_info)).setText("创建圈子");
		medit_cirtitle = (EditText) findViewById(R.id.edit_cirtitle);
		medit_content = (EditText) findViewById(R.id.edit_content);

		findViewById(R.id.lin_back_common).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addGroup();
			}
		});
	}

	/**
	 * 创建圈子
	 */
	public void addGroup() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature is the MD5 of the key, the "addgroup" action and the uid, which is also
		// sent as the creator.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY
				+ "addgroup" + UserInfoUtil.uid)));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		// Both fields are sent exactly as typed.
		params.add(new BasicNameValuePair("title", medit_cirtitle.getText().toString()));
		params.add(new BasicNameValuePair("detail", medit_content.getText().toString()));
		String url = "http://203.0.113.10/yyapi/group/addgroup?";
		new CallWebServicePost(this, url, params, ADDGROUP).start();
	}

	@Override
	public void ServiceResult(JSONObject rs, int stateno) {
		switch (stateno) {
		case ADDGROUP:
			try {
				// The server's message is toasted for every response code, so failures are shown
				// to the user too.
				Toast.makeText(getApplicationContext(), rs.getString("message"),
						Toast.LENGTH_SHORT).show();
				if (rs.getString("code").equals("2000")) {
					// 圈子列表回到前台时刷新
					SharedPreferences.Editor editor = getSharedPreferences("YY_refresh",
							MODE_PRIVATE).edit();
					editor.putInt("LOGO_Circle", 1);
					// commit writes synchronously, so the flag is stored before the page finishes.
					editor.commit();
					// The page closes only on success. On failure it stays open with the entered
					// text, so the user can retry.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
