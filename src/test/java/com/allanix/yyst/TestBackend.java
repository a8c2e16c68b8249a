package com.allanix.yyst;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.utils.FriendUtil;
import com.allanix.yyst.utils.LocalUtil;
import com.allanix.yyst.utils.UserInfoUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend replacement for tests: a fresh one per start, on a free port, with the app pointed at it. */
public class TestBackend {
	private static BackendServer current;

	public static BackendServer start() {
		try {
			if (current != null) {
				current.stop();
			}
			current = BackendServer.start(0);
			System.setProperty("yyst.backend", "http://127.0.0.1:" + current.port());
			MyApplication.useBackend();
			// each test has its own app data: let the local databases open anew
			LocalUtil.mInstance = null;
			FriendUtil.mInstance = null;
			return current;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/** Runs the main looper until the condition holds; the network threads deliver there. Fails after about 10 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting on the main looper");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the app in as this user of the backend replacement ("" logs out), as LoginActivity leaves it. */
	public static void login(String uid) {
		String password = uid.isEmpty() ? "" : current.db.user(uid).optString("password");
		RuntimeEnvironment.getApplication().getSharedPreferences("YYSTShPre", Context.MODE_PRIVATE).edit()
				.putString("uid", uid).putString("password", password).commit();
		UserInfoUtil.uid = uid;
		UserInfoUtil.password = password;
	}
}
