/*
 * Logs a user in against a web API, then into the Easemob chat service. The login button calls
 * userLogin, which posts signed credentials, and ServiceResult receives the reply tagged
 * USERLOGIN_TYPE. On success it copies the profile into static UserInfoUtil fields. With an empty
 * nickname it opens PerfectInformationActivity; otherwise it saves the profile to
 * SharedPreferences, starts chatLogin, sets refresh flags and finishes. When that activity returns
 * RESULT_OK, onActivityResult calls userLogin again. chatLogin falls back to chatRegister on any
 * error, and a successful registration calls chatLogin again.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.allanix.yyst.R;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.db.UserDao;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.User;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity implements ServiceCallBack {
	private InputMethodManager manager;
	private LinearLayout mlin_register_back;
	private Button mbtn_register, mbtn_findpassword, mbtn_login;
	private EditText medt_username, medt_password;
	/**
	 * Request code attached to the login call and matched in ServiceResult.
	 */
	public final static int USERLOGIN_TYPE = 1;
	private SharedPreferences userInfo;
	/**
	 * Set in onCreate to the most recently created instance and not cleared in this class.
	 */
	public static LoginActivity instance = null;
	private LinearLayout mlin_showandhide;
	/**
	 * True while the password is masked; the show/hide control reads it and flips it.
	 */
	private Boolean isHidden = true;// 密码显示控制

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		instance = this;
		mlin_showandhide = (LinearLayout) findViewById(R.id.lin_showandhide);
		mbtn_register = (Button) findViewById(R.id.btn_register);
		mbtn_findpassword = (Button) findViewById(R.id.btn_findpassword);
		medt_username = (EditText) findViewById(R.id.edt_username);
		medt_password = (EditText) findViewById(R.id.edt_password);
		mbtn_login = (Button) findViewById(R.id.btn_login);
		mlin_register_back = (LinearLayout) findViewById(R.id.lin_register_back);
		mlin_register_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mbtn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userLogin();
			}
		});
		mbtn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						RegisterOneActivity.class);
				startActivity(intent);
			}
		});
		// 密码显示与隐藏
		mlin_showandhide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While masked, switch to plain-text display; otherwise switch back to password
				// masking.
				if (isHidden) {
					// 设置EditText的显示为普通模式
					medt_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					// 设置EditText隐藏
					medt_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}

				// Flipped after switching the display so that the next tap reverses it.
				isHidden = !isHidden;
				medt_password.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = medt_password.getText();
				// Only Spannable text can carry a selection, so the check guards the cast.
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}

			}
		});
		mbtn_findpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ChangePassWordOneActivity.class);
				startActivity(intent);
			}
		});
		// Kept for hideKeyboard.
		manager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);

	}

	/***
	 * 登录环信
	 */
	private void chatLogin() {
		// The app uid is the chat username, so chatRegister creates the account under that same
		// uid.
		EMChatManager.getInstance().login(UserInfoUtil.uid,
				"CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						// Group, conversation and contact loading run on the UI thread; any
						// exception there is only printed.
						runOnUiThread(new Runnable() {
							public void run() {
								MyApplication.getInstance().setUserName(
										UserInfoUtil.uid);
								MyApplication.getInstance().setPassword(
										"CHAT_PASSWORD_PLACEHOLDER");
								try {

									EMGroupManager.getInstance()
											.loadAllGroups();
									EMChatManager.getInstance()
											.loadAllConversations();
									// 处理好友和群组
									initializeContacts();
									Log.d("main", "登陆聊天服务器成功！");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						// Runs directly in the callback, without waiting for the runnable posted
						// above.
						EMChatManager.getInstance().updateCurrentUserNick(
								MyApplication.currentUserNick.trim());
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						// Any login error, whatever its code, leads to an attempt to register the
						// account.
						chatRegister();
						Log.d("main", "登陆服务器失败！");
					}
				});
	}

	/***
	 * 注册环信
	 */
	private void chatRegister() {
		// Registration is skipped when the uid is empty.
		if (!TextUtils.isEmpty(UserInfoUtil.uid)
				&& !TextUtils.isEmpty("CHAT_PASSWORD_PLACEHOLDER")) {
			// Account creation runs on a new thread, and both outcomes switch back through
			// runOnUiThread before showing toasts or calling chatLogin.
			new Thread(new Runnable() {
				public void run() {
					try {
						// 调用sdk注册方法
						EMChatManager.getInstance().createAccountOnServer(
								UserInfoUtil.uid, "CHAT_PASSWORD_PLACEHOLDER");
						runOnUiThread(new Runnable() {
							public void run() {
								// 保存用户名
								MyApplication.getInstance().setUserName(
										UserInfoUtil.uid);
								// Once the account exists, login is tried again with the same uid.
								chatLogin();
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Each listed error code shows its own string resource, and any
								// other code shows the generic failure text plus the exception
								// message. No login is retried after a registration failure.
								int errorCode = e.getErrorCode();
								if (errorCode == -1001) {
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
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
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.Registration_failed) + e.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 初始化好友/群组/机器人
	 */
	private void initializeContacts() {
		// Builds three fixed entries keyed by username (notifications, group chat, robot); the
		// same map is stored in memory and in the database.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"聊天机器人"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		MyApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LoginActivity.this);
		// saveContactList takes a List, so the map values are copied into one.
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/***
	 * 用户登录
	 */
	private void userLogin() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The signature here is the MD5 of the API key plus "login" only; no uid is known before
		// login.
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY+"login")));
		// The username and password are sent exactly as typed, with no trimming.
		params.add(new BasicNameValuePair("username", medt_username.getText()
				.toString()));
		params.add(new BasicNameValuePair("password", medt_password.getText()
				.toString()));
		String url = "http://203.0.113.10/yyapi/user/login?";
		new CallWebServicePost(this, url, params, USERLOGIN_TYPE).start();
	}

	@Override
	public void ServiceResult(JSONObject object, int StateNo) {
		switch (StateNo) {
		case USERLOGIN_TYPE:
			try {
				// Only "2000" counts as success, and any other code shows the server's "message"
				// as a toast. Malformed JSON or a missing field falls to the catch, which shows a
				// generic failure toast.
				if (object.getString("code").equals("2000")) {
					userInfo = getSharedPreferences("YYSTShPre",
							Context.MODE_PRIVATE);
					JSONObject jObject = new JSONObject(
							object.getString("data"));
					String username = medt_username.getText().toString();
					String password = medt_password.getText().toString();
					String uid = jObject.getString("uid");
					String nickname = jObject.getString("nickname");
					String headimg = jObject.getString("headimg");
					String sex = jObject.getString("sex");
					String birthday = jObject.getString("birthday");
					String hometown = jObject.getString("hometown");
					String love = jObject.getString("love");
					String schoolid = jObject.getString("schoolid");
					String education = jObject.getString("education");
					String enrollment = jObject.getString("enrollment");
					String interest = jObject.getString("interest");
					String signature = jObject.getString("signature");
					// The static fields are filled before the nickname check, so they are set on
					// both branches.
					UserInfoUtil.username = username;
					UserInfoUtil.uid = uid;
					UserInfoUtil.password = password;
					UserInfoUtil.nickname = nickname;
					UserInfoUtil.headimg = headimg;
					UserInfoUtil.sex = sex;
					UserInfoUtil.birthday = birthday;
					UserInfoUtil.hometown = hometown;
					UserInfoUtil.love = love;
					UserInfoUtil.schoolid = schoolid;
					UserInfoUtil.education = education;
					UserInfoUtil.enrollment = enrollment;
					UserInfoUtil.interest = interest;
					UserInfoUtil.signature = signature;
					UserInfoUtil.sign = "1";
					SharedPreferences preferences;

					preferences = getSharedPreferences("heavy", 0);
					try {
						// A value of 2 or 3 under "one" in "heavy" is reset to 1, and other values
						// are left alone. Exceptions such as a non-int value under that key are
						// swallowed.
						if (preferences.getInt("one", 0) == 3
								|| preferences.getInt("one", 0) == 2) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt("one", 1);
							editor.commit();
						}

					} catch (Exception e) {

					}

					// With an empty nickname the profile is not saved and chat login does not
					// start; the user fills in details first, and onActivityResult logs in again.
					if (nickname.equals("")) {
						Intent intent = new Intent(getApplicationContext(),
								PerfectInformationActivity.class);
						intent.putExtra("perfectInformation", "0");
						startActivityForResult(intent, 0);
					} else {
						// Each field is written and committed separately, so each one is a
						// separate write.
						userInfo.edit().putString("username", username)
								.commit();
						userInfo.edit().putString("password", password)
								.commit();
						userInfo.edit().putString("uid", uid).commit();
						userInfo.edit().putString("nickname", nickname)
								.commit();
						userInfo.edit().putString("headimg", headimg).commit();
						userInfo.edit().putString("sex", sex).commit();
						userInfo.edit().putString("birthday", birthday)
								.commit();
						userInfo.edit().putString("hometown", hometown)
								.commit();
						userInfo.edit().putString("love", love).commit();
						userInfo.edit().putString("schoolid", schoolid)
								.commit();
						userInfo.edit().putString("education", education)
								.commit();
						userInfo.edit().putString("enrollment", enrollment)
								.commit();
						userInfo.edit().putString("interest", interest)
								.commit();
						userInfo.edit().putString("signature", signature)
								.commit();

						/***
						 * 登录聊天服务器
						 */
						chatLogin();

						// In "YY_refresh", PHOTO_REFRESH becomes 0 and every LOGO_ key becomes 1.
						// Each key must match the string its reader uses character for character.
						SharedPreferences refeshparam = getSharedPreferences(
								"YY_refresh", 0);
						SharedPreferences.Editor param = refeshparam.edit();
						param.putInt("PHOTO_REFRESH", 0);
						param.putInt("LOGO_PLAZA", 1);
						param.putInt("LOGO_MINE", 1);
						param.putInt("LOGO_TOGETHER", 1);
						param.putInt("LOGO_ACTIVITY", 1);
						param.putInt("LOGO_Associations", 1);
						param.putInt("LOGO_ AssociationsActivity", 1);
						param.putInt("LOGO_ AssociationsSaid", 1);
						param.putInt("LOGO_Circle", 1);
						param.putInt("LOGO_AssociationsSaidDetails", 1);
						param.putInt("LOGO_AssociationsSaid", 1);
						param.putInt("LOGO_CIRCLE", 1);
						param.putInt("LOGO_FIND", 1);
						param.putInt("LOGO_THREM", 1);
						param.commit();
						// finish does not destroy the activity at once, so hideKeyboard can still
						// use the focused view's window token.
						finish();
						hideKeyboard();
					}

				} else {
					Toast.makeText(getApplicationContext(),
							object.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "登录失败",
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	// 完善资料后再登录一次，按昵称不为空的登录保存
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out, leaves the login screen as it is
		// without retrying.
		if (resultCode == RESULT_OK) {
			userLogin();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back closes the screen and hides the keyboard, and returning true stops the default back
		// handling from also running.
		case KeyEvent.KEYCODE_BACK:
			finish();
			hideKeyboard();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * 隐藏虚拟键盘
	 */
	private void hideKeyboard() {
		// Hiding is skipped when the soft input mode is already SOFT_INPUT_STATE_HIDDEN, and it
		// needs a focused view to supply the window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
