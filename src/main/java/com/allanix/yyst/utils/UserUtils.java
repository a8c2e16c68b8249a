/*
 * Fetches a user's profile from the userinfo service and shows either the avatar in an ImageView
 * or the nickname in a TextView. Each public setter stores the target view, context and username
 * in instance fields, makes a new friendVo and posts a signed request through CallWebServicePost
 * with a request code. ServiceResult switches on that code, copies the reply data into friendVo
 * and calls showData or showNickName. The fields therefore belong to the latest request made on an
 * instance, and a reply updates whatever view the instance holds when it arrives. getUserInfo
 * works apart from all this and reads the cached contact list.
 */
package com.allanix.yyst.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.allanix.yyst.R;
import com.allanix.yyst.applib.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserUtils extends Activity implements ServiceCallBack {
	private ImageView imageView;
	private User user;
	private TextView textView;
	private Context context;
	private String username;
	/**
	 * Request codes that come back as stateno, so ServiceResult knows which view to update.
	 */
	private static final int POST_FRIENDNAME_COOD = 10010;
	private static final int FRIENDNAME_COOD = 10011;
	private FriendVo friendVo;

	/**
	 * Returns the cached contact or, when the username is absent, a new User that carries only
	 * that name and is not added to the list.
	 */
	public static User getUserInfo(String username) {
		User user = (User) MyApplication.getInstance().getContactList()
				.get(username);
		if (user == null) {
			user = new User(username);
		}

		return user;
	}
	
	/**
	 * 头像
	 * @param context
	 * @param username
	 * @param imageView
	 */
	 public void setUserAvatar(Context context,String username,ImageView imageView) {
		 this.imageView=imageView;
		 this.context=context;
		 this.username=username;
		 friendVo=new FriendVo();
		 getfriendname(username);
		 
	}
	 /**
	  * 更新昵称
	  * @param context
	  * @param username
	  * @param textView
	  */
	 public void setuserNickName(Context context,String username,TextView textView) {
		 this.textView=textView;
		 this.context=context;
		 this.username=username;
		 friendVo=new FriendVo();
		 getfriendNickName(username);
		 
	}
	 /**
	  * 获取头像
	  * @param uid
	  */
		private void getfriendname(String uid) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The sign is the MD5 of the API key followed by the method name and the uid; for uid
			// 42 the hashed text is the key followed by "userinfo42".
			params.add(new BasicNameValuePair("_sign", MD5
					.getMd5Value(Global.YYAPI_KEY + "userinfo" + uid)));
			params.add(new BasicNameValuePair("uid", uid));

			String url = "http://203.0.113.10/yyapi/user/userinfo?";
			new CallWebServicePost(this, url, params, POST_FRIENDNAME_COOD).start();
		}
	 /**
	  * 获取昵称
	  * @param uid
	  */
		private void getfriendNickName(String uid) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("_sign", MD5
					.getMd5Value(Global.YYAPI_KEY + "userinfo" + uid)));
			params.add(new BasicNameValuePair("uid", uid));

			String url = "http://203.0.113.10/yyapi/user/userinfo?";
			new CallWebServicePost(this, url, params, FRIENDNAME_COOD).start();
		}

		@Override
		public void ServiceResult(JSONObject re, int stateno) {
			try {
				switch (stateno) {
				case POST_FRIENDNAME_COOD:
					// Only code "2000" updates the view. Any other code, a missing key or a null
					// reply leaves it untouched, because the exceptions are caught below.
					if (re.getString("code").equals("2000")) {
						JSONObject jObject = new JSONObject(re.getString("data"));
						friendVo.setUid(jObject.getString("uid"));
						friendVo.setNickname(jObject.getString("nickname"));
						friendVo.setSex(jObject.getString("sex"));
						friendVo.setHeadimg(jObject.getString("headimg"));
						showData();
					}
					break;
				case FRIENDNAME_COOD:
					if (re.getString("code").equals("2000")) {
						JSONObject jObject = new JSONObject(re.getString("data"));
						friendVo.setUid(jObject.getString("uid"));
						friendVo.setNickname(jObject.getString("nickname"));
						friendVo.setSex(jObject.getString("sex"));
						friendVo.setHeadimg(jObject.getString("headimg"));
						showNickName();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void showNickName() {
			
			textView.setText(friendVo.getNickname());
			
		}
		/**
		 * 按性别和头像地址显示头像，当前用户用本地保存的头像地址
		 */
		private void showData() {
			
			// The logged-in user is recognised by comparing the stored uid with the requested
			// username.
			if(TextUtils.equals(UserInfoUtil.uid, username))
			{
				// Sex "0" or "1" with an empty headimg picks a built-in drawable; any other sex
				// value, or a non-empty headimg, loads a remote image.
				if (friendVo.getSex().equals("0") && friendVo.getHeadimg().equals("")) {
					imageView.setBackgroundResource(R.drawable.avautar_man);
				} else if (friendVo.getSex().equals("1") && friendVo.getHeadimg().equals("")) {
					imageView.setBackgroundResource(R.drawable.avautar_woman);
				} else {
					// For the current user the locally stored UserInfoUtil.headimg is loaded
					// instead of the address just fetched, and the placeholder shows until it
					// arrives.
					Picasso.with(context).load(UserInfoUtil.headimg).placeholder(R.drawable.default_avautar).into(imageView);
			
				}
			}else{
				
				if (friendVo.getSex().equals("0") && friendVo.getHeadimg().equals("")) {
					imageView.setBackgroundResource(R.drawable.avautar_man);
				} else if (friendVo.getSex().equals("1") && friendVo.getHeadimg().equals("")) {
					imageView.setBackgroundResource(R.drawable.avautar_woman);
				} else {
					
					// For other users the headimg from the reply is loaded.
					AsynchronizationImage.LoadImage(friendVo.getHeadimg(), imageView);
				}
			}
			
		}

}
