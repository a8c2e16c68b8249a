package com.allanix.yyst.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.FeedBackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 请求按设置 yyst.backend 发往后端替身（不是 URL 所写的主机），回答在主线程交给调用者的 ServiceResult
@RunWith(RobolectricTestRunner.class)
public class CallWebServicePostTest {

	@After
	public void forgetKey() {
		Global.YYAPI_KEY = "";
	}

	/** Taps the feedback layout's 提交 button (android:onClick="submitFeed"), under the text. */
	private static void submit(FeedBackActivity activity) {
		View text = activity.findViewById(R.id.feed_content);
		ViewGroup form = (ViewGroup) text.getParent();
		form.getChildAt(form.indexOfChild(text) + 1).performClick();
	}

	private void sendFeedback(String key) {
		Global.YYAPI_KEY = key;
		FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
		((EditText) activity.findViewById(R.id.feed_content)).setText("希望多办些活动");
		submit(activity);
		TestBackend.idleUntil(activity::isFinishing);
	}

	@Test
	public void reachesTheBackendOfTheSettingAndAnswersTheCaller() {
		BackendServer backend = TestBackend.start();
		sendFeedback(backend.db.key());
		assertEquals("提交意见反馈成功", ShadowToast.getTextOfLatestToast());
		assertEquals("希望多办些活动", backend.db.table("suggestions").get(0).optString("content"));
	}

	@Test
	public void anEmptyFeedbackIsNotSent() {
		BackendServer backend = TestBackend.start();
		FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
		submit(activity);
		assertEquals("请填写意见或建议", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(backend.db.table("suggestions").isEmpty());
	}
}
