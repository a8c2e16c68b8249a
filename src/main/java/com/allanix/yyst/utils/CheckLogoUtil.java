/*
 * Decides whether login credentials are available. It first reads uid and password from the
 * private SharedPreferences file "YYSTShPre" and, if both are non-empty, copies them into the
 * UserInfoUtil statics. Otherwise it falls back to whatever those statics already hold. The
 * Activity overload also starts an asynchronous Easemob chat login. On success, that login loads
 * groups and conversations on the UI thread and seeds the contact list with three fixed entries,
 * in memory and in the database.
 */
package com.allanix.yyst.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.allanix.yyst.R;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.db.UserDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckLogoUtil {
	private static boolean flag = false;

	/**
	 * Example: with empty preferences but UserInfoUtil.uid "42" and a non-empty password, the
	 * result is true from the statics alone.
	 */
	public static boolean check(Context context) throws Exception {
		SharedPreferences preferences = context.getSharedPreferences("YYSTShPre", 0);
		if(!preferences.getString("uid", "").equals("")&&!preferences.getString("password", "").equals("")) {
			String sName = preferences.getString("uid", "");
			String sPassword = preferences.getString("password", "");
			// Both values were already checked non-empty above, so this branch is taken whenever
			// the outer condition holds.
			if (sName != "" && sPassword != "") {
				UserInfoUtil.uid = sName;
				UserInfoUtil.password = sPassword;
			}
			else {
				return false;
			}
		}else
		{
			if(UserInfoUtil.uid.equals("")||UserInfoUtil.password.equals(""))  {
				return false;
			}
		}
		return true;
	}

	/**
	 * Java picks this overload when the argument's static type is Activity. The chat login starts
	 * only when the credentials come from preferences, and true is returned without waiting for
	 * it.
	 */
	public static boolean check(final Activity context) throws Exception {
		SharedPreferences preferences = context.getSharedPreferences("YYSTShPre", 0);
		if(!preferences.getString("uid", "").equals("")&&!preferences.getString("password", "").equals("")) {
			String sName = preferences.getString("uid", "");
			String sPassword = preferences.getString("password", "");
			if (sName != "" && sPassword != "") {
				UserInfoUtil.uid = sName;
				UserInfoUtil.password = sPassword;
				chatLogin(context);
			}
			else {
				return false;
			}
		}else
		{
			if(UserInfoUtil.uid.equals("")||UserInfoUtil.password.equals(""))  {
				return false;
			}
		}
		return true;
	}

	private static void chatLogin(final Activity activity) throws Exception {
		// Logs in with the stored uid and a fixed chat password constant, not the stored password,
		// and reports the outcome only through the callback.
		EMChatManager.getInstance().login(UserInfoUtil.uid,"CHAT_PASSWORD_PLACEHOLDER",new EMCallBack() {

			@Override
			public void onSuccess() {
				// The state updates and local loads are posted to the activity's UI thread, and
				// any exception there is logged rather than thrown.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						MyApplication.getInstance().setUserName(UserInfoUtil.uid);
						MyApplication.getInstance().setPassword("CHAT_PASSWORD_PLACEHOLDER");

						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群组
							initializeContacts(activity);
							Log.d("main", "登陆聊天服务器成功！");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				// Runs on the callback's thread right after posting, so it may run before the
				// posted loads.
				EMChatManager.getInstance()
								.updateCurrentUserNick(MyApplication.currentUserNick.trim());
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// A failure is only logged, and check has already returned true to its caller.
				Log.d("main", "登陆服务器失败！");
			}
		});
	}

	/**
	 * Builds exactly three placeholder contacts keyed by the fixed usernames "item_new_friends",
	 * "item_groups" and "item_robots", with nicknames taken from string resources. The map holding
	 * only these three goes to MyApplication, and its values are then saved through UserDao.
	 */
	static void initializeContacts(Activity activity) {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = activity.getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = activity.getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		// The groups and robots entries get an empty header; the new-friends entry leaves its
		// header as User sets it by default.
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = activity.getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);
		// 存入内存
		MyApplication.getInstance().setContactList(userlist);
		// 存入db

		UserDao dao = new UserDao(activity);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}
}
