/*
 * Tests adding a friend from the recommended people list against a fresh backend replacement,
 * logged in as user 3. The first test goes from the main screen's side tab to the add screen and
 * adds the second row. It then checks the backend's friends table, the side tab's friend list and
 * the chat intent that the friend opens. The second test checks that a double tap, and an add the
 * server refuses, leave one local friend. The third checks that a reused row drops an earlier
 * person's avatar. Rows are built through the adapter's getView, so their buttons are tapped
 * without laying out the list.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.activity.ChatActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.db.LocalFriendDao;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 推荐好友：“身边”的添加好友里加一位，回到“身边”好友列表里有他，点他进聊天
@RunWith(RobolectricTestRunner.class)
public class AddLinkmanActivityTest {

	@Test
	public void aRecommendedFriendAddedJoinsTheFriendsListAndOpensAChat() {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.lin_side).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.addfrd).performClick();
		AddLinkmanActivity add = Robolectric.buildActivity(AddLinkmanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView people = (ListView) add.findViewById(R.id.listview_all_together);
		// The backend data gives user 3 three recommended people. Waiting on this count lets the
		// list answer reach the main looper before any row is built.
		TestBackend.idleUntil(() -> people.getCount() == 3);
		View row = people.getAdapter().getView(1, null, people);
		assertEquals("阿华", text(row, R.id.text_linkman_username));
		row.findViewById(R.id.button_add).performClick();
		// The label changes on the tap itself, before any answer arrives, so it is checked before
		// idling.
		assertEquals("已添加", text(row, R.id.button_add));
		// The toast shows that the add request's answer was handled on the main looper.
		TestBackend.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server-side proof of the add is a friends row linking user 3 to user 2.
		assertNotNull(backend.db.first("friends", "uid", "3", "fuid", "2"));
		add.finish();

		// Leaving the side tab and coming back makes the friend list read below show the friend
		// just added.
		main.findViewById(R.id.lin_main).performClick();
		main.findViewById(R.id.lin_side).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView friends = (ListView) main.findViewById(R.id.country_lvcountry);
		assertEquals(1, friends.getCount());
		View friend = friends.getAdapter().getView(0, null, friends);
		assertEquals("阿华", text(friend, R.id.txt_group_name));
		// The asserted catalog letter for this friend is #.
		assertEquals("#", text(friend, R.id.catalog));
		friend.performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("userId"));
	}

	@Test
	public void aFriendIsStoredOnceAndOnlyWhenTheServerAddsHim() {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		AddLinkmanActivity add = Robolectric.buildActivity(AddLinkmanActivity.class).setup().get();
		ListView people = (ListView) add.findViewById(R.id.listview_all_together);
		TestBackend.idleUntil(() -> people.getAdapter() != null && people.getCount() == 3);
		View row = people.getAdapter().getView(1, null, people);
		row.findViewById(R.id.button_add).performClick();
		// The second tap on the same row comes before any answer. The local friend table must
		// still end up with a single entry.
		row.findViewById(R.id.button_add).performClick();
		TestBackend.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, new LocalFriendDao().queryAll().size());

		// Removing user 4 from the backend is meant to make the next add be refused. The third
		// row's button is then expected to fall back to 添加, and the local count to stay at one.
		backend.db.remove("users", backend.db.user("4"));
		people.getAdapter().getView(2, null, people).findViewById(R.id.button_add).performClick();
		TestBackend.idleUntil(() -> "添加".equals(text(people.getAdapter().getView(2, null, people), R.id.button_add)));
		assertEquals(1, new LocalFriendDao().queryAll().size());
	}

	@Test
	public void aRowReusedForAPersonWithoutAvatarDropsTheOldAvatar() throws Exception {
		// User 5 gets an avatar URL, so that one recommended row loads a rounded image. Row 0 is
		// expected to be that person.
		TestBackend.start().db.user("5").put("headimg", "http://images.example/adv_plaza.png");
		TestBackend.login("3");
		AddLinkmanActivity add = Robolectric.buildActivity(AddLinkmanActivity.class).setup().get();
		ListView people = (ListView) add.findViewById(R.id.listview_all_together);
		TestBackend.idleUntil(() -> people.getAdapter() != null && people.getCount() == 3);
		View row = people.getAdapter().getView(0, null, people);
		ImageView avatar = (ImageView) row.findViewById(R.id.img_avatar);
		TestBackend.idleUntil(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// Passing row 0's view as convertView rebinds it to row 1, whose person has no avatar. The
		// same ImageView must then no longer hold the rounded drawable.
		people.getAdapter().getView(1, row, people);
		assertFalse(avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}
}
