/*
 * Holds the app's chat SDK helper as a singleton. A concrete subclass registers itself in its
 * constructor as the instance getInstance returns. onInit runs its work once: it stores the
 * context, creates the settings model and registers a connection listener. That listener sends two
 * disconnect codes to the abstract hooks a subclass must implement. The login and sync queries all
 * depend on whether EMChatManager reports a current user.
 */
package com.allanix.yyst.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;

/**
 * 环信聊天SDK帮助类（单例）：初始化、登录状态、连接监听、新消息提醒设置
 * 账号冲突和账号被删除由子类处理（见DemoHXSDKHelper）
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me = null;
	protected Context appContext = null;
	protected HXSDKModel hxModel = null;
	protected EMConnectionListener connectionListener = null;
	private boolean sdkInited = false;

	public HXSDKHelper() {
		// The last instance constructed wins; getInstance returns null until a subclass has been
		// created.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化，在Application的onCreate中调用
	 */
	public synchronized boolean onInit(Context context) {
		// Later calls return true without registering a second listener, so the first context is
		// the one kept.
		if (sdkInited) {
			return true;
		}
		appContext = context;
		hxModel = new HXSDKModel(context);
		initListener();
		sdkInited = true;
		return true;
	}

	public HXSDKModel getModel() {
		return hxModel;
	}

	/**
	 * 是否已登录聊天服务器
	 */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/**
	 * 群组在登录时加载（loadAllGroups），登录后即已同步
	 */
	public boolean isGroupsSyncedWithServer() {
		return isLogined();
	}

	/**
	 * 联系人在登录时存入（initializeContacts），登录后即已同步
	 */
	public boolean isContactsSyncedWithServer() {
		return isLogined();
	}

	/**
	 * 通知SDK界面已可以接收事件；聊天消息在进程内直接投递，没有积压的事件
	 */
	public void notifyForRecevingEvents() {
	}

	/**
	 * 监听连接：账号被删除(-1023)、账号在其他设备登录(-1014)
	 */
	protected void initListener() {
		connectionListener = new EMConnectionListener() {

			@Override
			public void onConnected() {
			}

			@Override
			public void onDisconnected(int error) {
				// Any other error code triggers neither hook.
				if (error == -1023) {
					onCurrentAccountRemoved();
				} else if (error == -1014) {
					onConnectionConflict();
				}
			}
		};
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/**
	 * 账号在其他设备登录
	 */
	protected abstract void onConnectionConflict();

	/**
	 * 账号被删除
	 */
	protected abstract void onCurrentAccountRemoved();

	/**
	 * 新消息提醒设置，保存在SharedPreferences
	 */
	public static class HXSDKModel {
		private SharedPreferences preferences;

		public HXSDKModel(Context context) {
			// Each setter writes to the private hxsdk_setting file with commit(), which writes
			// synchronously on the calling thread.
			preferences = context.getSharedPreferences("hxsdk_setting", Context.MODE_PRIVATE);
		}

		public void setSettingMsgNotification(boolean paramBoolean) {
			preferences.edit().putBoolean("msg_notification", paramBoolean).commit();
		}

		public void setSettingMsgSound(boolean paramBoolean) {
			preferences.edit().putBoolean("msg_sound", paramBoolean).commit();
		}

		public void setSettingMsgVibrate(boolean paramBoolean) {
			preferences.edit().putBoolean("msg_vibrate", paramBoolean).commit();
		}
	}
}
