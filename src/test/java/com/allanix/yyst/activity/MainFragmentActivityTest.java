/*
 * Exercises the main screen's tabs, its friend sync, back-to-exit, forced logouts and logging out,
 * each test starting from a new test backend. A login is made by writing the YYSTShPre and heavy
 * preferences directly before the activity is created. Screen texts are gathered from the decor
 * view after idling the main looper, and started screens are taken from the activity's shadow
 * through last. Forced logouts are reached by calling the activity's private connection listener
 * through reflection or by sending it a new Intent.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.StartApp;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.capture.CaptureActivity;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.utils.UserInfoUtil;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

// 主界面：四个底部标签、首页五个页面、登录后同步好友、按两次返回退出、被迫下线、从“我的”退出登录
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
	/**
	 * Renewed by every test; friend rows are seeded into its db before the activity starts.
	 */
	private BackendServer backend;

	@Before
	public void start() {
		backend = TestBackend.start();
		// These UserInfoUtil fields are static and outlive one test, so they are cleared to keep a
		// login from leaking into the next test.
		UserInfoUtil.uid = "";
		UserInfoUtil.password = "";
	}

	/** 小明 (uid 1) logged in as LoginActivity leaves it: first login since the app was installed (heavy.one = 1). */
	private void logIn() {
		// commit writes synchronously, so an activity created right after this call already sees
		// the login.
		prefs("YYSTShPre").edit().putString("uid", "5").putString("password", "123456").putString("nickname", "小明")
				.commit();
		// The friend sync test waits for this flag to reach 4, and logging out leaves it at 3.
		prefs("heavy").edit().putInt("one", 1).commit();
	}

	private SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static List<String> shown(Activity activity) {
		// Runs pending main-looper work first, so texts set by posted callbacks are included.
		shadowOf(Looper.getMainLooper()).idle();
		return StartApp.texts(activity.getWindow().getDecorView());
	}

	private static void showsSoon(Activity activity, String text) {
		TestBackend.idleUntil(() -> shown(activity).contains(text));
	}

	@Test
	public void bottomTabsAndHomePagesShowTheirScreens() {
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		// The notice comes from a backend reply, so it is waited for rather than read at once.
		showsSoon(main, "欢迎来到校园社团广场！发帖请文明友善，违规内容会被删除。");
		main.findViewById(R.id.tv_circle).performClick();
		showsSoon(main, "摄影爱好者");
		assertFalse(shown(main).contains("欢迎来到校园社团广场！发帖请文明友善，违规内容会被删除。"));

		main.findViewById(R.id.lin_side).performClick();
		assertTrue(shown(main).containsAll(List.of("私信", "系统消息", "还没有好友")));
		assertFalse(shown(main).contains("摄影爱好者"));
		// After the side tab is chosen its label takes one colour and the main tab's label the
		// grey one.
		assertEquals(Color.rgb(51, 204, 204), ((TextView) main.findViewById(R.id.text_side)).getCurrentTextColor());
		assertEquals(Color.rgb(134, 134, 134), ((TextView) main.findViewById(R.id.text_main)).getCurrentTextColor());
		main.findViewById(R.id.lin_found).performClick();
		showsSoon(main, "曝光台");
		main.findViewById(R.id.lin_mine).performClick();
		assertTrue(shown(main).containsAll(List.of("点击登录", "我的话题")));
		main.findViewById(R.id.lin_main).performClick();
		assertTrue(shown(main).contains("摄影爱好者"));
		// 没登录时私信要先登录
		main.findViewById(R.id.lin_side).performClick();
		// Logged out, the private message entry shows a toast and starts the login screen instead.
		main.findViewById(R.id.fram_messageside).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), last(main).getComponent().getClassName());
	}

	/** The screen that the activity started last. */
	private static Intent last(Activity activity) {
		// getNextStartedActivity removes the Intent it returns, so a second call does not give the
		// same Intent again.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstStartAfterLoginSyncsFriendsIntoTheSideTab() throws Exception {
		backend.db.insert("friends", new JSONObject().put("uid", "5").put("fuid", "3"));
		backend.db.insert("friends", new JSONObject().put("uid", "5").put("fuid", "2"));
		logIn();
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		// The test treats the flag reaching 4 as the end of the sync.
		TestBackend.idleUntil(() -> prefs("heavy").getInt("one", 0) == 4);
		// 同步只在登录后第一次：onResume再次取好友时不再写入
		settle();
		// settle gives any later friend fetch time to answer, so a count of 2 shows nothing was
		// stored twice.
		assertEquals(2, new LocalFriendDao().queryAll().size());

		main.findViewById(R.id.lin_side).performClick();
		List<String> side = shown(main);
		assertTrue(side.containsAll(List.of("#", "阿华", "芳芳")));
		ListView friends = (ListView) main.findViewById(R.id.country_lvcountry);
		friends.getChildAt(0).performClick();
		Intent chat = last(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat Intent carries the nickname shown on the tapped row.
		assertEquals(((TextView) friends.getChildAt(0).findViewById(R.id.txt_group_name)).getText(),
				chat.getStringExtra("nickname"));
		main.findViewById(R.id.fram_messageside).performClick();
		// With a login the same entry opens the private chat list instead of the login screen.
		assertEquals(MyPrivateChatActivity.class.getName(), last(main).getComponent().getClassName());
	}

	/** Lets the answers still under way arrive (about half a second). */
	private static void settle() {
		// A one-element array lets the lambda keep a count; the predicate turns true only on its
		// 26th check, so idleUntil waits a fixed number of rounds instead of for a condition.
		int[] rounds = {0};
		TestBackend.idleUntil(() -> ++rounds[0] > 25);
	}

	@Test
	public void mineMenuOpensTheOwnScreensAfterLogin() {
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		main.findViewById(R.id.lin_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) main.findViewById(R.id.listview_mine_menu);
		// Logged out, row 0 opens login, while row 8 opens the scanner even without a login.
		menu.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), last(main).getComponent().getClassName());
		menu.performItemClick(null, 8, 8);
		assertEquals(CaptureActivity.class.getName(), last(main).getComponent().getClassName());

		// The login is written while the activity runs; the test then switches tabs so the mine
		// tab is shown again.
		logIn();
		main.findViewById(R.id.lin_main).performClick();
		main.findViewById(R.id.lin_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.lin_userinfo).performClick();
		assertEquals(UserInfoActivity.class.getName(), last(main).getComponent().getClassName());
		List<String> opened = new ArrayList<String>();
		// The ListView found before the login is reused, and rows 0 to 7 are clicked in turn, each
		// started screen recorded by short class name.
		for (int i = 0; i < 8; i++) {
			menu.performItemClick(null, i, i);
			opened.add(last(main).getComponent().getShortClassName());
		}
		assertEquals(List.of(".activity.MyTopicActivity", ".activity.MyCollectActivity", ".activity.MyAttentionActivity",
				".activity.MyParticipateActivity", ".activity.AddLinkmanActivity", ".activity.BlacklistActivity",
				".activity.AssManaActivity", ".activity.RecommendToFriendsActivity"), opened);
	}

	@Test
	public void secondBackWithinTwoSecondsExitsAndKeepsTheLogin() {
		logIn();
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Both presses come with no clock advance between them, so the second falls inside the
		// two-second window and exits; the first only shows a toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		// Exiting this way keeps the saved uid.
		assertEquals("5", prefs("YYSTShPre").getString("uid", ""));
	}

	@Test
	public void loginElsewhereForcesLogoutAndRestartsTheApp() {
		logIn();
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		assertEquals("5", EMChatManager.getInstance().getCurrentUser());
		// 聊天服务器告知：同一帐号已在其他设备登录
		ReflectionHelpers.<EMConnectionListener>getField(main, "connectionListener").onDisconnected(-1014);
		// A predicate that is already true lets idleUntil return at its first check.
		TestBackend.idleUntil(() -> true);
		assertEquals("你已被迫下线!同一帐号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs("YYSTShPre").getString("uid", ""));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// 三秒后重新启动
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(InitActivity.class.getName(), last(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aConflictNoticeToTheRunningScreenForcesLogout() {
		logIn();
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// The conflict extra reaches the running activity through onNewIntent; the toast, the
		// cleared uid and the finish all happen without idling.
		controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("conflict", true));
		assertEquals("你已被迫下线!同一帐号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs("YYSTShPre").getString("uid", ""));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void removedAccountIsLoggedOutAndTheMainScreenStartsAgain() {
		logIn();
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		ReflectionHelpers.<EMConnectionListener>getField(main, "connectionListener").onDisconnected(-1023);
		// This disconnect code shows a dialog rather than a toast.
		assertEquals("此用户已被移除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 聊天退出后重新打开主界面，由它再看一次登录状态
		TestBackend.idleUntil(main::isFinishing);
		assertEquals("", prefs("YYSTShPre").getString("uid", ""));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// Unlike the other forced logout, the restart opens the main screen again, not
		// InitActivity.
		assertEquals(MainFragmentActivity.class.getName(), last(main).getComponent().getClassName());
	}

	@Test
	public void logOutFromTheMineTab() throws Exception {
		// One friend is seeded so the sync stores a row, which makes the empty table after logout
		// a real check.
		backend.db.insert("friends", new JSONObject().put("uid", "5").put("fuid", "2"));
		logIn();
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		TestBackend.idleUntil(() -> prefs("heavy").getInt("one", 0) == 4);
		main.findViewById(R.id.lin_mine).performClick();
		assertTrue(shown(main).contains("小明"));
		ListView menu = (ListView) main.findViewById(R.id.listview_mine_menu);
		menu.performItemClick(null, 9, 9);
		// Row 9 opens settings for a result, so the Intent is taken from the for-result list.
		Intent setting = shadowOf(main).getNextStartedActivityForResult().intent;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
		settings.findViewById(R.id.lin_dropout_set).performClick();
		// The exit button sits in the confirmation dialog the settings screen opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
		assertTrue(settings.isFinishing());
		// Handing the settings result back to the main screen is what runs the logout.
		shadowOf(main).receiveResult(setting, shadowOf(settings).getResultCode(), null);

		assertEquals("", prefs("YYSTShPre").getString("uid", ""));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// 下次登录重新同步好友
		assertEquals(0, DatabaseUtils.queryNumEntries(MainFragmentActivity.getFDB(), "friend"));
		assertEquals(3, prefs("heavy").getInt("one", 0));
		// The main screen starts a new instance of itself and finishes the old one.
		assertEquals(MainFragmentActivity.class.getName(), last(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
