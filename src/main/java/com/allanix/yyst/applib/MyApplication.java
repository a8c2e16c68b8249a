/*
 * Application subclass holding process-wide state: a static self reference, the current nickname,
 * a weak set of open activities, the login name and password, and the chat contact map. onCreate
 * first sets the instance. It then routes image loading for both Universal Image Loader and
 * Picasso, and Qiniu uploads, through CallWebServicePost.backend. Finally it initialises the chat
 * helper. exit() finishes the activities still in the set, and logout() ends the chat session
 * before notifying the caller.
 */
package com.allanix.yyst.applib;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.allanix.yyst.DemoHXSDKHelper;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.User;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.qiniu.android.storage.Zone;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MyApplication instance;
	// 当前用户nickname
	public static String currentUserNick = "";
	// 弱引用：关掉的Activity回收后自动移出
	private Set<Activity> activityList = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	private String userName;
	private String password;
	// 聊天联系人，键为用户名
	private Map<String, User> contactList = new HashMap<String, User>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 图片也从后端设置（yyst.backend）取
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).imageDownloader(new BaseImageDownloader(this) {
			@Override
			protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
				// Every image URI is passed through backend before the default network download,
				// so callers keep supplying ordinary URIs.
				return super.getStreamFromNetwork(CallWebServicePost.backend(imageUri), extra);
			}
		}).build());
		// Picasso 的图片同样从后端设置取；它的单例一个进程只能设置一次
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
				@Override
				public Request transformRequest(Request request) {
					// Rewrites the request URI the same way before Picasso fetches it.
					return request.buildUpon().setUri(Uri.parse(CallWebServicePost.backend(request.uri.toString()))).build();
				}
			}).build());
		} catch (IllegalStateException e) {
			// 已经设置过
		}
		// Runs after both image loaders are set up and before the chat helper starts.
		useBackend();
		// 聊天帮助类（HXSDKHelper.getInstance()）
		new DemoHXSDKHelper().onInit(this);
	}

	// 七牛上传也发往后端设置（yyst.backend）：SDK 的上传地址是 "http://" + Zone.zone0.upHost + ":" + 端口 + "/"，
	// 主机后接 "/?" 让它的端口落进查询串
	public static void useBackend() {
		try {
			// Only the authority and the host of this rewritten URI are used below.
			URI backend = URI.create(CallWebServicePost.backend("http://up"));
			for (String name : new String[]{"upHost", "upHostBackup", "upIp", "upIp2"}) {
				Field field = Zone.class.getField(name);
				field.setAccessible(true);
				// getField finds only public fields, so all four names must be public on Zone.
				// upIp and upIp2 receive the bare host without a port, while the two upHost fields
				// receive the full authority.
				field.set(Zone.zone0, name.startsWith("upHost") ? backend.getAuthority() + "/?" : backend.getHost());
			}
		} catch (Exception e) {
			// Any reflection failure is rethrown as an unchecked exception, so it surfaces from
			// onCreate or from the caller.
			throw new RuntimeException(e);
		}
	}

	public static MyApplication getInstance() {
		return instance;
	}

	// 当前版本号，与服务器返回的APP_VERSION比较
	public static String getVersion() {
		try {
			// Returns the versionName of the installed package, or the empty string if the lookup
			// fails.
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public void addActivity(Activity activity) {
		// Held weakly, so a registered activity does not stay in memory after it has been
		// collected. Callers register each activity they want exit() to close.
		activityList.add(activity);
	}

	// 关闭所有打开的Activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing after the loop, not inside it, avoids modifying the set while iterating over
		// it.
		activityList.clear();
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	// 退出聊天登录，callback可为null；和SDK一样在另一个线程上回调（调用者用runOnUiThread回到界面）
	public void logout(final EMCallBack callback) {
		// logout() runs synchronously on the caller's thread. Afterwards the callback gets
		// onSuccess unconditionally and never onError.
		EMChatManager.getInstance().logout();
		if (callback != null) {
			new Thread() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			}.start();
		}
	}

	public Map<String, User> getContactList() {
		// Returns the live map, not a copy, so changes made by callers are shared.
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		// Replaces the reference, so code holding the previous map keeps the old one.
		this.contactList = contactList;
	}
}
