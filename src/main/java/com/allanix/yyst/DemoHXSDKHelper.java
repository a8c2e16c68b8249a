/*
 * Relays two chat-connection events, a login conflict and removal of the current account, to the
 * main screen by starting MainFragmentActivity with a boolean extra that names the event. It also
 * keeps a most-recent-first list of activities through pushActivity. Both event handlers use the
 * inherited appContext and build their intents the same way.
 */
package com.allanix.yyst;

import android.app.Activity;
import android.content.Intent;

import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.controller.HXSDKHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本应用的聊天帮助类：账号冲突、账号被删除时通知主界面（MainFragmentActivity读取conflict / account_removed）
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	/**
	 * 在前台的Activity，最近的在前
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Removing before inserting at index 0 means that pushing an activity already in the list
	 * moves it to the front, so each activity appears at most once.
	 */
	public void pushActivity(Activity activity) {
		activityList.remove(activity);
		activityList.add(0, activity);
	}

	@Override
	protected void onConnectionConflict() {
		Intent intent = new Intent(appContext, MainFragmentActivity.class);
		// Android requires the new-task flag when startActivity is called from a context that is
		// not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conflict", true);
		appContext.startActivity(intent);
	}

	@Override
	protected void onCurrentAccountRemoved() {
		Intent intent = new Intent(appContext, MainFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("account_removed", true);
		appContext.startActivity(intent);
	}
}
