/*
 * Tests the activity detail screen, opened with an id, a state and a title. It loads the
 * activity's web page and shows a sign-up state fetched from the test backend. Sign-ups go through
 * a form that checks the name and then the phone, and collecting adds or removes a backend entry.
 * In these tests states 1, 2 and 3 load as open, ended and not started, and a guest who collects
 * is sent to log in.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 活动详情：网页、报名状态、报名（必填项）、收藏
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

	/**
	 * Builds and sets up the screen with the extras activityid, state and title, the way another
	 * screen would start it.
	 */
	private static ThemeActivity open(String id, String state, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)
				.putExtra("activityid", id).putExtra("state", state).putExtra("title", title);
		return Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
	}

	@Test
	public void showsThePageAndSignsUpWithNameAndPhone() {
		BackendServer backend = TestBackend.start();
		TestBackend.login("5");
		ThemeActivity theme = open("602", "1", "校园读书月");
		// The page URL is built from the activity id, here 602.
		assertEquals("http://m.events.example/mclub/hddetail.html?hid=602",
				shadowOf((WebView) theme.findViewById(R.id.webview_acde)).getLastLoadedUrl());
		final TextView signup = (TextView) theme.findViewById(R.id.txt_nowsignup);
		// The sign-up state arrives asynchronously, so the test waits until it reads as open.
		TestBackend.idleUntil(() -> signup.getText().toString().equals("立即报名"));

		theme.findViewById(R.id.lin_nowsignup).performClick();
		// The form is started with the activity id under aid.
		Intent next = shadowOf(theme).getNextStartedActivity();
		assertEquals("602", next.getStringExtra("aid"));
		NowSignUpActivity form = Robolectric.buildActivity(NowSignUpActivity.class, next).setup().get();
		// With both fields empty the name check fires, with a name only the phone check fires, and
		// with both filled the sign-up is sent.
		form.findViewById(R.id.btn_confirmsignup).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_name)).setText("张明");
		form.findViewById(R.id.btn_confirmsignup).performClick();
		assertEquals("请输入电话号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_phone)).setText("13800000001");
		form.findViewById(R.id.btn_confirmsignup).performClick();
		// The form finishes once the backend answers, and the stored sign-up for activity 602 and
		// user 5 keeps the name.
		TestBackend.idleUntil(form::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张明", backend.db.first("signups", "aid", "602", "uid", "5").optString("name"));

		// A new instance for the same user now loads as signed up, and tapping sign-up starts no
		// screen.
		theme = open("602", "1", "校园读书月");
		final TextView again = (TextView) theme.findViewById(R.id.txt_nowsignup);
		TestBackend.idleUntil(() -> again.getText().toString().equals("已报名"));
		theme.findViewById(R.id.lin_nowsignup).performClick();
		assertNull(shadowOf(theme).getNextStartedActivity());
	}

	@Test
	public void anEndedActivityTakesNoSignUpAndTheGuestMustLogIn() {
		TestBackend.start();
		TestBackend.login("5");
		// Activity 601 with state 2 loads as ended, and its sign-up button starts no screen.
		ThemeActivity ended = open("601", "2", "迎新晚会");
		final TextView signup = (TextView) ended.findViewById(R.id.txt_nowsignup);
		TestBackend.idleUntil(() -> signup.getText().toString().equals("已结束"));
		ended.findViewById(R.id.lin_nowsignup).performClick();
		assertNull(shadowOf(ended).getNextStartedActivity());

		// An empty login acts as a guest. Collecting shows the login prompt and starts the login
		// screen at once, without waiting on the backend.
		TestBackend.login("");
		ThemeActivity guest = open("602", "1", "校园读书月");
		guest.findViewById(R.id.lin_collect).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void collectsAndUncollects() {
		BackendServer backend = TestBackend.start();
		TestBackend.login("5");
		ThemeActivity theme = open("605", "3", "数学建模校赛");
		final TextView collect = (TextView) theme.findViewById(R.id.txt_collect);
		// Collecting begins once the status has loaded as not started. Each click flips the label
		// and adds or removes the collection row for typeid 3, activity 605 and user 5.
		TestBackend.idleUntil(() -> ((TextView) theme.findViewById(R.id.txt_nowsignup)).getText().toString().equals("未开始"));
		theme.findViewById(R.id.lin_collect).performClick();
		TestBackend.idleUntil(() -> collect.getText().toString().equals("已收藏"));
		assertNotNull(backend.db.first("collections", "typeid", "3", "cid", "605", "uid", "5"));
		theme.findViewById(R.id.lin_collect).performClick();
		TestBackend.idleUntil(() -> collect.getText().toString().equals("收藏"));
		assertNull(backend.db.first("collections", "typeid", "3", "cid", "605", "uid", "5"));
	}
}
