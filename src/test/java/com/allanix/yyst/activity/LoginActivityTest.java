/*
 * Drives sign-up and login end to end against the local test backend, building each next screen
 * from the Intent the current screen started. Background replies are awaited with
 * TestBackend.idleUntil, and backend.db is read to check what the screens sent. Sign-up and a
 * login with an empty nickname both reach the profile screen, but with different flags, and the
 * tests check that the two paths end differently. A finished login is judged by the static
 * UserInfoUtil fields, the uid in YYSTShPre and the chat client's current user.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.Screens;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.UserInfoUtil;
import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 登录界面 ▸ 注册：选学校(附近的在前) → 手机号和密码 → 短信验证码 → 完善资料 → 选兴趣爱好，再登录
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void signsUpInThreeStepsAndCompletesTheProfile() throws Exception {
		BackendServer backend = TestBackend.start();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		// getNextStartedActivity removes the Intent it returns, so each screen is built once, from
		// exactly the Intent the previous screen sent.
		RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.0031);
		here.setLongitude(116.3264);
		// A fixed network location reaches the location service before the school list opens, so
		// the list can put nearby schools first; idling the main looper lets step one handle the
		// update.
		shadowOf((LocationManager) one.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		one.findViewById(R.id.lin_chooseschool).performClick();
		Intent choose = shadowOf(one).getNextStartedActivity();
		ChooseSchoolActivity schools = Robolectric.buildActivity(ChooseSchoolActivity.class, choose).setup().get();
		ListView list = (ListView) schools.findViewById(R.id.listview_school);
		// The adapter is set only when the school reply arrives, so row 0 is clicked after that.
		TestBackend.idleUntil(() -> list.getAdapter() != null);
		shadowOf(list).performItemClick(0);
		// The picker runs as its own activity, so its result code and Intent are handed back by
		// hand to run step one's onActivityResult.
		shadowOf(one).receiveResult(choose, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
		// The first row after the simulated location is expected to be this school; its id appears
		// below as schoolid 2 on the saved user.
		assertEquals("清华大学", ((TextView) one.findViewById(R.id.txt_school)).getText().toString());

		one.findViewById(R.id.btn_next_one).performClick();
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, shadowOf(one).getNextStartedActivity()).setup().get();
		((EditText) two.findViewById(R.id.edt_phone)).setText("13900000004");
		((EditText) two.findViewById(R.id.edt_passw)).setText("secret1");
		two.findViewById(R.id.btn_next_two).performClick();
		// peek leaves the Intent in place for the next line to take; the Intent only appears once
		// the backend answers the step-two request, which is also what stores the code read below.
		TestBackend.idleUntil(() -> shadowOf(two).peekNextStartedActivity() != null);
		RegisterThreeActivity three = Robolectric.buildActivity(RegisterThreeActivity.class, shadowOf(two).getNextStartedActivity()).setup().get();
		((EditText) three.findViewById(R.id.edt_verifycode)).setText(backend.db.first("codes", "mobile", "13900000004").optString("code"));
		three.findViewById(R.id.btn_commit).performClick();
		TestBackend.idleUntil(() -> shadowOf(three).peekNextStartedActivity() != null);

		Intent perfectIntent = shadowOf(three).getNextStartedActivity();
		// Sign-up passes a flag of 1 to the profile screen; the login path in the next test passes
		// 0, and only this path goes on to the interest screen.
		assertEquals("1", perfectIntent.getStringExtra("perfectInformation"));
		PerfectInformationActivity perfect = Robolectric.buildActivity(PerfectInformationActivity.class, perfectIntent).setup().get();
		((EditText) perfect.findViewById(R.id.edt_nickname)).setText("小明");
		perfect.findViewById(R.id.img_woman).performClick();
		perfect.findViewById(R.id.btn_goyyst).performClick();
		TestBackend.idleUntil(perfect::isFinishing);
		assertEquals(ChooseInterestResActivity.class.getName(), shadowOf(perfect).getNextStartedActivity().getComponent().getClassName());
		// Finishing the profile also closes all three sign-up steps, leaving only the login screen
		// open for the login below.
		assertTrue(one.isFinishing() && two.isFinishing() && three.isFinishing());
		JSONObject user = backend.db.first("users", "mobile", "13900000004");
		assertEquals("小明", user.optString("nickname"));
		// Tapping the woman icon is stored as sex 1.
		assertEquals("1", user.optString("sex"));
		assertEquals("2", user.optString("schoolid"));

		// 注册后回到登录界面，用新账号登录：资料进UserInfoUtil，登录聊天
		((EditText) login.findViewById(R.id.edt_username)).setText("13900000004");
		((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		TestBackend.idleUntil(login::isFinishing);
		assertEquals("小明", UserInfoUtil.nickname);
		assertEquals("2", UserInfoUtil.schoolid);
		// The login saves the backend's user id as uid in YYSTShPre and logs the chat client in
		// under that same id.
		assertEquals(user.optString("id"), login.getSharedPreferences("YYSTShPre", Context.MODE_PRIVATE).getString("uid", ""));
		assertEquals(user.optString("id"), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void aLoginWithoutNicknameAsksForTheProfileFirst() throws Exception {
		BackendServer backend = TestBackend.start();
		// The nickname check further down reads this returned object, so it relies on it being the
		// row the backend keeps and updates.
		JSONObject user = backend.db.insert("users", new JSONObject().put("mobile", "13900000007").put("password", MD5.getMd5Value("secret1")).put("nickname", ""));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.edt_username)).setText("13900000007");
		((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		TestBackend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent perfectIntent = shadowOf(login).getNextStartedActivity();
		assertEquals("0", perfectIntent.getStringExtra("perfectInformation"));
		// An incomplete profile keeps the login screen open so it can finish the login once the
		// profile result comes back.
		assertFalse(login.isFinishing());
		PerfectInformationActivity perfect = Robolectric.buildActivity(PerfectInformationActivity.class, perfectIntent).setup().get();
		perfect.findViewById(R.id.btn_goyyst).performClick();
		// With no nickname the button only shows a toast and sends nothing.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		((EditText) perfect.findViewById(R.id.edt_nickname)).setText("小红");
		perfect.findViewById(R.id.btn_goyyst).performClick();
		TestBackend.idleUntil(perfect::isFinishing);
		// On this path the profile screen just finishes and starts no interest screen, unlike
		// sign-up.
		assertNull(shadowOf(perfect).getNextStartedActivity());
		assertEquals("小红", user.optString("nickname"));
		assertEquals("小红", UserInfoUtil.nickname);

		// 资料存好后登录界面再登录一次：登录保存下来，我的页显示新昵称
		shadowOf(login).receiveResult(perfectIntent, shadowOf(perfect).getResultCode(), null);
		// The profile result handed to the login screen above makes it complete the login and
		// close.
		TestBackend.idleUntil(login::isFinishing);
		assertEquals(user.optString("id"), login.getSharedPreferences("YYSTShPre", Context.MODE_PRIVATE).getString("uid", ""));
		assertEquals(user.optString("id"), EMChatManager.getInstance().getCurrentUser());
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		main.findViewById(R.id.lin_mine).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A new main screen reads the saved login, so the mine tab shows the nickname just stored.
		assertEquals("小红", Screens.text(main, R.id.text_mine_name));
	}

	@Test
	public void aWrongPasswordShowsTheBackendsMessage() {
		TestBackend.start();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.edt_username)).setText("13900000006");
		((EditText) login.findViewById(R.id.edt_password)).setText("wrong1");
		login.findViewById(R.id.btn_login).performClick();
		// The toast text comes from the backend's error reply, so the wait lasts until that reply
		// has been shown.
		TestBackend.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void anEmptyFieldShowsTheScreensToast() {
		// No backend is started: the missing-password check runs on the screen before any request.
		RegisterTwoActivity two = Robolectric.setupActivity(RegisterTwoActivity.class);
		((EditText) two.findViewById(R.id.edt_phone)).setText("13900000005");
		two.findViewById(R.id.btn_next_two).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}
}
