/*
 * Fetches one user's profile by uid with a signed POST. On a reply with code "2000", it opens the
 * activity class given by the caller, passing the user's id and nickname as extras.
 * setUserNickName stores the context, uid and target class and then starts the request. The reply
 * comes back through ServiceResult on the thread that called setUserNickName.
 */
package com.allanix.yyst.utils;

import android.content.Context;
import android.content.Intent;

import com.allanix.yyst.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ConversationIntent extends BaseActivity implements ServiceCallBack {

	private Context context;
	private static final int POST_FRIENDNAME_COOD = 10010;
	private Intent intent;
	private FriendVo friendVo;
	private String uid;
	private Class<?> c;

	public void setUserNickName(Context context, String uid,Class<?> c) {
		this.context = context;
		this.uid = uid;
		this.c = c;
		getfriendname(uid);
	}

	private void getfriendname(String uid) {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair bNValuePair = null;

		// The signature is the MD5 of the key, the literal "userinfo" and the uid joined with no
		// separators; for uid "42" it hashes the key followed by "userinfo42".
		String sign = Global.YYAPI_KEY + "userinfo" + uid;
		bNValuePair = new BasicNameValuePair("_sign", MD5.getMd5Value(sign));
		param.add(bNValuePair);
		bNValuePair = new BasicNameValuePair("uid", uid);
		param.add(bNValuePair);
		// backend() replaces this host with the yyst.backend property, or the local default,
		// before sending.
		String url = "http://203.0.113.10/yyapi/user/userinfo?";
		CallWebServicePost post = new CallWebServicePost(this, url, param,
				POST_FRIENDNAME_COOD);
		post.start();
	}

	public void ServiceResult(JSONObject jsonObject, int stateno) {
		switch (stateno) {
		case POST_FRIENDNAME_COOD:
			String jsonStr;
			try {
				// A null jsonObject, from a non-200 status or a failure, throws here and is
				// caught, so nothing is opened.
				jsonStr = jsonObject.getString("code");
				if (jsonStr.equals("2000")) {
					String jsonStr2 = jsonObject.getString("data");
					// The "data" field is read as a string and parsed as a second JSON object; any
					// missing key throws and no activity is started.
					JSONObject jObject = new JSONObject(jsonStr2);
					friendVo = new FriendVo();
					friendVo.setUid(jObject.getString("uid"));
					friendVo.setNickname(jObject.getString("nickname"));
					friendVo.setSex(jObject.getString("sex"));
					friendVo.setHeadimg(jObject.getString("headimg"));
					Intent intent = new Intent();
					// Uses the context and class stored by setUserNickName, so that call must come
					// first.
					intent.setClass(context, c);
					intent.putExtra("userId", friendVo.getFuid());
					intent.putExtra("nickname", friendVo.getNickname());
					context.startActivity(intent);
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
