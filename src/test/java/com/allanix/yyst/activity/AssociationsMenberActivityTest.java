/*
 * Tests the club member screen for club 301 against a fresh backend replacement, logged in as user
 * 4; the intent extra key is assoiations_id. Leaders are listed without a friend control. Members
 * show a friendstate of 加好友 or 取消好友, and a tap adds or removes that friend on the server and in
 * the local friend table. Other tests check that a friend added after an empty pull-up page stays
 * listed. They also check that quick taps on two rows each act on their own member, and that a
 * reused leader row drops an old avatar.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.utils.CallWebServicePost;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.time.Duration;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 社团成员：管理层与成员两个列表，成员可加好友/取消好友，点头像看资料
@RunWith(RobolectricTestRunner.class)
public class AssociationsMenberActivityTest {

	/**
	 * Reads the friendstate string of the list's first item, which the tests compare with 加好友 and
	 * 取消好友.
	 */
	static String state(ListView list) {
		return ((Map<?, ?>) list.getAdapter().getItem(0)).get("friendstate").toString();
	}

	@Test
	public void listsLeadersAndMembersAndBefriendsAMember() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("4");
		Robolectric.setupActivity(MainFragmentActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsMenberActivity.class).putExtra("assoiations_id", "301");
		AssociationsMenberActivity members = Robolectric.buildActivity(AssociationsMenberActivity.class, intent).setup().get();
		ListView leaders = (ListView) members.findViewById(R.id.listview_associationsmainmember);
		ListView others = (ListView) members.findViewById(R.id.listview_associationsmember);
		// Waits until both lists have adapters, because the member answers reach the views only on
		// the main looper.
		TestBackend.idleUntil(() -> leaders.getAdapter() != null && others.getAdapter() != null);
		assertEquals(2, leaders.getAdapter().getCount());
		shadowOf(leaders).populateItems();
		// Leader rows hide the friend control, so only members can be befriended from this screen.
		assertEquals(View.GONE, leaders.getChildAt(0).findViewById(R.id.lin_addfriend).getVisibility());
		assertEquals(1, others.getAdapter().getCount());
		assertEquals("加好友", state(others));

		shadowOf(others).populateItems();
		// Tapping the only member's friend control sends an add for user 3. On success, both the
		// backend and the local friend table hold that friend.
		others.getChildAt(0).findViewById(R.id.lin_addfriend).performClick();
		TestBackend.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.db.find("friends", "uid", "4", "fuid", "3").size());
		assertEquals("3", new LocalFriendDao().queryAll().get(0).getFuid());
		// The list is expected to refill with still one member, whose state is now 取消好友.
		TestBackend.idleUntil(() -> others.getAdapter().getCount() == 1 && state(others).equals("取消好友"));

		// The list was refilled, so its children are laid out again before the next tap reaches
		// the row.
		shadowOf(others).populateItems();
		others.getChildAt(0).findViewById(R.id.lin_addfriend).performClick();
		TestBackend.idleUntil(() -> "取消好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// Removing the only friend leaves no friends row at all for user 4.
		assertTrue(backend.db.find("friends", "uid", "4").isEmpty());

		// The avatar tap opens the other user's profile with otheruid 3.
		others.getChildAt(0).findViewById(R.id.img_heading).performClick();
		Intent profile = shadowOf(members).getNextStartedActivity();
		assertEquals(OtherUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("otheruid"));
	}

	@Test
	public void aMemberBefriendedAfterPullingUpStaysListed() throws Exception {
		TestBackend.start();
		TestBackend.login("4");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsMenberActivity.class).putExtra("assoiations_id", "301");
		AssociationsMenberActivity members = Robolectric.buildActivity(AssociationsMenberActivity.class, intent).setup().get();
		ListView others = (ListView) members.findViewById(R.id.listview_associationsmember);
		TestBackend.idleUntil(() -> others.getAdapter() != null && others.getAdapter().getCount() == 1);
		// pulling up finds no further member
		members.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Waits until no CallWebServicePost thread is alive, then idles so their answers are
		// applied before the rows are laid out.
		TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CallWebServicePost));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(others).populateItems();
		others.getChildAt(0).findViewById(R.id.lin_addfriend).performClick();
		TestBackend.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The same wait after the add ensures any follow-up request has ended, so the count and
		// state read below are final.
		TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CallWebServicePost));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, others.getAdapter().getCount());
		assertEquals("取消好友", state(others));
	}

	@Test
	public void twoQuickFriendTapsEachActOnTheirOwnRow() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("4");
		// A second member, 小林, is inserted who is already user 4's friend, so the two member rows
		// start in opposite friend states.
		String uid = backend.db.insert("users", new JSONObject().put("nickname", "小林").put("sex", "1").put("headimg", "")).getString("id");
		backend.db.insert("club_members", new JSONObject().put("cid", "301").put("uid", uid).put("duty", "").put("state", "1").put("realname", "林琳"));
		backend.db.insert("friends", new JSONObject().put("uid", "4").put("fuid", uid));
		Robolectric.setupActivity(MainFragmentActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsMenberActivity.class).putExtra("assoiations_id", "301");
		AssociationsMenberActivity members = Robolectric.buildActivity(AssociationsMenberActivity.class, intent).setup().get();
		ListView others = (ListView) members.findViewById(R.id.listview_associationsmember);
		TestBackend.idleUntil(() -> others.getAdapter() != null && others.getAdapter().getCount() == 2);
		shadowOf(others).populateItems();
		// Row order is not assumed: mine is the position of user 3, the member who is not yet a
		// friend.
		int mine = ((Map<?, ?>) others.getAdapter().getItem(0)).get("uid").equals("3") ? 0 : 1;
		// 两行先后点下，回复都还没到
		others.getChildAt(mine).findViewById(R.id.lin_addfriend).performClick();
		// The other row is tapped right after, so each request must keep its own row's member. The
		// expected outcome is user 3 added and 小林 removed.
		others.getChildAt(1 - mine).findViewById(R.id.lin_addfriend).performClick();
		// Both backend checks are awaited together, because the two answers may arrive in either
		// order.
		TestBackend.idleUntil(() -> backend.db.first("friends", "uid", "4", "fuid", uid) == null
				&& backend.db.first("friends", "uid", "4", "fuid", "3") != null);
	}

	@Test
	public void aLeaderRowReusedForOneWithoutAvatarDropsTheOldAvatar() throws Exception {
		// User 2 gets an avatar, so that leader's row loads a rounded image.
		TestBackend.start().db.user("2").put("headimg", "http://images.example/adv_plaza.png");
		TestBackend.login("4");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsMenberActivity.class).putExtra("assoiations_id", "301");
		AssociationsMenberActivity members = Robolectric.buildActivity(AssociationsMenberActivity.class, intent).setup().get();
		ListView leaders = (ListView) members.findViewById(R.id.listview_associationsmainmember);
		TestBackend.idleUntil(() -> leaders.getAdapter() != null && leaders.getAdapter().getCount() == 2);
		// hua is the position of user 2 among the two leaders, so the test does not depend on
		// their order.
		int hua = ((Map<?, ?>) leaders.getAdapter().getItem(0)).get("uid").equals("2") ? 0 : 1;
		View row = leaders.getAdapter().getView(hua, null, leaders);
		ImageView avatar = (ImageView) row.findViewById(R.id.img_heading);
		TestBackend.idleUntil(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// The other leader, who has no avatar, is bound into the same row view. The ImageView must
		// no longer hold user 2's rounded image.
		leaders.getAdapter().getView(1 - hua, row, leaders);
		assertFalse(avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}
}
