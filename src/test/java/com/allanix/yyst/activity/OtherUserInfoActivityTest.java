/*
 * Before each test, opens user 2's profile as user 3 and checks what it shows and what its buttons
 * change. Changes are checked in the test backend's tables and in the local friend table.
 * openProfile waits until the name, friend label, post count and circle count have all loaded, so
 * each test starts from a fully shown profile. The more menu is a popup window found through the
 * application shadow: menu taps an entry, and popupEntry reopens the menu to read an entry's
 * label. Confirmations go through the latest alert dialog; results are read from toasts, stored
 * rows and the next started activity.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.activity.ChatActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.utils.FriendVo;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 他人主页（芳芳看阿华）：名片、数量、最新话题、加/删好友、举报、拉黑后不能私信
@RunWith(RobolectricTestRunner.class)
public class OtherUserInfoActivityTest {
	/**
	 * Set by openProfile and read by the tests and helpers.
	 */
	private BackendServer backend;
	private OtherUserInfoActivity profile;
	private View page;

	@Before
	public void openProfile() {
		backend = TestBackend.start();
		TestBackend.login("3");
		// The main screen is set up before the profile; blacklistingKeepsTheChatLogin later
		// expects the chat manager's current user to be 3.
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		profile = Robolectric.buildActivity(OtherUserInfoActivity.class, new Intent().putExtra("otheruid", "2")).setup().get();
		page = profile.getWindow().getDecorView();
		// A post count other than (0) and a circle count of (2) show that both counts have arrived
		// from the backend.
		TestBackend.idleUntil(() -> text(page, R.id.text_username).equals("阿华") && text(page, R.id.text_friend).equals("加好友")
				&& !text(page, R.id.text_postno).equals("(0)") && text(page, R.id.text_othercel_no).equals("(2)"));
	}

	/** Picks an entry of the more menu (0 举报此人, 1 加入/取消黑名单). */
	private void menu(int position) {
		profile.findViewById(R.id.lin_menu_title).performClick();
		// popup reads the latest popup window, so the menu is opened just before the entry is
		// tapped.
		popup().performItemClick(null, position, position);
	}

	@Test
	public void showsTheCardCountsAndLatestTopicWhichLeadsToTheTopics() {
		assertEquals("志愿者一枚", text(page, R.id.text_sign));
		assertEquals("(3)", text(page, R.id.text_dubnum_no));
		assertEquals("(2)", text(page, R.id.text_together_no));
		assertEquals("(1)", text(page, R.id.text_postno));
		assertEquals("今天的晚霞好美", text(page, R.id.text_posttitle));
		// The latest-topic row opens the viewed user's topic list. Its third row, position 2, is
		// circle post 252 and opens in the circle detail screen.
		profile.findViewById(R.id.lin_dynamic).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		OtherTopicActivity topics = Robolectric.buildActivity(OtherTopicActivity.class, intent).setup().get();
		ListView list = (ListView) topics.findViewById(R.id.listview_mytopic);
		TestBackend.idleUntil(() -> list.getCount() == 3);
		assertEquals("Ta的话题", text(topics.getWindow().getDecorView(), R.id.text_title_info));
		list.performItemClick(null, 2, 2);
		Intent circlePost = shadowOf(topics).getNextStartedActivity();
		assertEquals(PostOffcialDetailedCircleActivity.class.getName(), circlePost.getComponent().getClassName());
		assertEquals("252", circlePost.getStringExtra("id"));
	}

	@Test
	public void addsAndRemovesTheFriend() {
		profile.findViewById(R.id.line_add_friend).performClick();
		TestBackend.idleUntil(() -> text(page, R.id.text_friend).equals("取消好友"));
		// Adding writes the friend row both on the server and in the local table, and removing
		// clears both; each is checked after the label flips.
		assertNotNull(backend.db.first("friends", "uid", "3", "fuid", "2"));
		assertTrue(localFriend());
		profile.findViewById(R.id.line_add_friend).performClick();
		TestBackend.idleUntil(() -> text(page, R.id.text_friend).equals("加好友"));
		assertNull(backend.db.first("friends", "uid", "3", "fuid", "2"));
		assertFalse(localFriend());
	}

	@Test
	public void reportsTheUserWithTheChosenReason() {
		menu(0);
		// Reason item 3 is stored as content 广告, with typeid 3 and rid set to the reported uid, 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		TestBackend.idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("广告", backend.db.first("reports", "typeid", "3", "rid", "2").optString("content"));
	}

	@Test
	public void aVisitorTappingTheCirclesIsSentToLogIn() {
		TestBackend.login("");
		OtherUserInfoActivity visited = Robolectric.buildActivity(OtherUserInfoActivity.class, new Intent().putExtra("otheruid", "2")).setup().get();
		// A visitor tapping the profile's circles is sent to the login screen instead.
		visited.findViewById(R.id.lin_othercirle).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(visited).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBlacklistedUserCannotBeMessagedUntilTakenOff() {
		// Entry 1 toggles the blacklist, and its dialog is confirmed with the positive button.
		menu(1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.idleUntil(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(backend.db.first("blacks", "uid", "3", "fuid", "2"));
		// Waits for the menu label to show the blacklisted state before trying the private-message
		// button.
		TestBackend.idleUntil(() -> "取消黑名单".equals(popupEntry(1)));
		profile.findViewById(R.id.line_private).performClick();
		assertEquals("请取消黑名单之后，在进行聊天", ShadowToast.getTextOfLatestToast());
		// The refused tap starts no activity.
		assertNull(shadowOf(profile).getNextStartedActivity());

		menu(1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removal needs both the toast and the label back to 加入黑名单 before a chat can be opened.
		TestBackend.idleUntil(() -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast()) && "加入黑名单".equals(popupEntry(1)));
		profile.findViewById(R.id.line_private).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMoreMenuDoesNothingWhenTheRelationFailedToLoad() {
		// Points the app at a local port with nothing listening, so loading the relation fails.
		System.setProperty("yyst.backend", "http://127.0.0.1:1");
		OtherUserInfoActivity offline = Robolectric.buildActivity(OtherUserInfoActivity.class, new Intent().putExtra("otheruid", "2")).setup().get();
		// A one-element array serves as a counter the lambda can change. The condition is first
		// true on the 26th check, which gives the failed request 25 idle rounds.
		int[] rounds = {0};
		TestBackend.idleUntil(() -> ++rounds[0] > 25);
		offline.findViewById(R.id.lin_menu_title).performClick();
		// With no relation loaded, the menu tap shows no popup at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void blacklistingKeepsTheChatLogin() {
		// Read before blacklisting and again after it; both values must be 3.
		String user = EMChatManager.getInstance().getCurrentUser();
		menu(1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.idleUntil(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", user);
		assertEquals("3", EMChatManager.getInstance().getCurrentUser());
	}

	/** Whether 阿华 is in the local friend table. */
	private boolean localFriend() {
		// Scans every stored friend for fuid 2; an empty table gives false.
		for (FriendVo vo : new LocalFriendDao().queryAll()) {
			if (vo.getFuid().equals("2")) {
				return true;
			}
		}
		return false;
	}

	private ListView popup() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_list);
	}

	@SuppressWarnings("unchecked")
	private String popupEntry(int position) {
		profile.findViewById(R.id.lin_menu_title).performClick();
		// Reopens the menu on each call so the label comes from a fresh popup; share_key is the
		// map key holding an entry's label.
		return ((Map<String, String>) popup().getAdapter().getItem(position)).get("share_key");
	}

	@Test
	public void anOlderProfileAddsItsOwnUser() {
		// A second profile, of user 5, is opened after the first and left loaded.
		View other = Robolectric.buildActivity(OtherUserInfoActivity.class, new Intent().putExtra("otheruid", "5")).setup().get()
				.getWindow().getDecorView();
		TestBackend.idleUntil(() -> text(other, R.id.text_username).equals("小明"));
		// Tapping add on the first profile must still add user 2, not the user of the later
		// screen.
		profile.findViewById(R.id.line_add_friend).performClick();
		TestBackend.idleUntil(() -> text(page, R.id.text_friend).equals("取消好友"));
		assertNotNull(backend.db.first("friends", "uid", "3", "fuid", "2"));
	}
}
