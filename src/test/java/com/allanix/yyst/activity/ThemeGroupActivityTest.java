/*
 * Tests the circle page against the test backend: its title, join state and member count, a pinned
 * list, and a post list that switches between newest and hottest. It also covers joining and
 * posting through the post screen. Each test opens a page through open or its own controller and
 * waits on asynchronous loads. Posting waits for the post screen to start, drives it, and hands
 * its result back to the page so the list reloads. Further tests check that an older page posts to
 * its own circle and that a refresh flag does not duplicate posts.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.Screens.next;
import static com.allanix.yyst.Screens.shown;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 圈子页：圈子信息、置顶、最新/最热帖子、加入、发帖
@RunWith(RobolectricTestRunner.class)
public class ThemeGroupActivityTest {
	/**
	 * Set by open or by the test itself, so the test can read and seed the backend's tables.
	 */
	private BackendServer backend;

	/** A circle's page as a circle row opens it, for a user, once its posts have come. */
	private ThemeGroupActivity open(String uid, String circleId) {
		// Starts a fresh backend and logs in the given user; the wait that follows covers only the
		// member label and the title text.
		backend = TestBackend.start();
		TestBackend.login(uid);
		ThemeGroupActivity page = Robolectric.buildActivity(ThemeGroupActivity.class,
				new Intent().putExtra("circleId", circleId)).setup().get();
		TestBackend.idleUntil(() -> text(page, R.id.text_member).length() > 0 && text(page, R.id.text_title_info).length() > 0);
		return page;
	}

	/**
	 * Returns the content field of the row-th post, skipping the list's header views; the
	 * unchecked cast assumes the items are maps of strings.
	 */
	@SuppressWarnings("unchecked")
	static String post(ListView list, int row) {
		return ((Map<String, String>) list.getItemAtPosition(row + list.getHeaderViewsCount())).get("content");
	}

	@Test
	public void showsTheCirclePinnedAndItsNewOrHotPosts() throws Exception {
		ThemeGroupActivity page = open("5", "201");
		// Two likes on post 251 are stored after the page loaded and before the hot tab is chosen,
		// and the hot list then starts with that pinned post.
		for (String uid : new String[] { "5", "2" }) {
			backend.db.insert("likes", new JSONObject().put("typeid", "2").put("lid", "251").put("uid", uid));
		}
		assertEquals("摄影爱好者", text(page, R.id.text_title_info));
		assertEquals("已加入", text(page, R.id.btn_add));
		ListView top = shown(page, R.id.listview_listtop);
		// The first pinned row, and later the first hot post, both open the detail screen for post
		// 251.
		top.performItemClick(null, 0, 0);
		assertEquals("251", next(page, PostOffcialDetailedCircleActivity.class).getStringExtra("id"));
		ListView posts = shown(page, R.id.listview_ever_new);
		assertEquals("雨后的教学楼", post(posts, 0));
		// The hot tab is reached through the window's decor view, and the test calls shown on the
		// post list again before reading its first post.
		page.getWindow().getDecorView().findViewById(R.id.tev_hot).performClick();
		shown(page, R.id.listview_ever_new);
		assertEquals("【置顶】圈子规则：只发原创照片", post(posts, 0));
		posts.performItemClick(null, posts.getHeaderViewsCount(), 0);
		assertEquals("251", next(page, PostOffcialDetailedCircleActivity.class).getStringExtra("id"));
	}

	@Test
	public void aMemberPostsAndTheListReloads() {
		ThemeGroupActivity page = open("5", "201");
		page.findViewById(R.id.fra_addcirclepost).performClick();
		// The start is awaited by peeking, which leaves the intent queued for next to take.
		TestBackend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent intent = next(page, PostTopicCircleActivity.class);
		PostTopicCircleActivity write = Robolectric.buildActivity(PostTopicCircleActivity.class, intent).setup().get();
		((TextView) write.findViewById(R.id.edit_invitation_content)).setText("周末去拍银杏");
		write.findViewById(R.id.lin_send).performClick();
		TestBackend.idleUntil(write::isFinishing);
		// The post screen finishes with result code 10001. Passing that code back to the page with
		// the same intent makes the page reload, with the new post first.
		assertEquals(10001, shadowOf(write).getResultCode());
		assertEquals("201", backend.db.first("group_posts", "content", "周末去拍银杏").optString("gid"));
		shadowOf(page).receiveResult(intent, 10001, null);
		assertEquals("周末去拍银杏", post(shown(page, R.id.listview_ever_new), 0));
	}

	@Test
	public void onlyMembersGetThePostScreenAndTheCircleJoins() {
		ThemeGroupActivity page = open("5", "202");
		page.findViewById(R.id.fra_addcirclepost).performClick();
		// Circle 202 starts unjoined for user 5, and after 1.5 seconds of idling still no screen
		// has been started.
		long end = System.currentTimeMillis() + 1500;
		TestBackend.idleUntil(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(page).getNextStartedActivity());
		// Joining updates the button, sets the member label to 关注2 and shows the success toast;
		// after that the post screen starts with circleId 202.
		page.getWindow().getDecorView().findViewById(R.id.btn_add).performClick();
		TestBackend.idleUntil(() -> text(page, R.id.btn_add).equals("已加入"));
		assertEquals("关注2", text(page, R.id.text_member));
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.fra_addcirclepost).performClick();
		TestBackend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals("202", next(page, PostTopicCircleActivity.class).getStringExtra("circleId"));
	}

	@Test
	public void anOlderCirclePagePostsToItsOwnCircle() {
		// User 2 opens circle 201, then a second page for circle 202 is opened and loaded; posting
		// from the first page must still store the post under 201.
		ThemeGroupActivity page = open("2", "201");
		ThemeGroupActivity other = Robolectric.buildActivity(ThemeGroupActivity.class,
				new Intent().putExtra("circleId", "202")).setup().get();
		TestBackend.idleUntil(() -> text(other, R.id.text_title_info).equals("吉他弹唱"));
		page.findViewById(R.id.fra_addcirclepost).performClick();
		TestBackend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		PostTopicCircleActivity write = Robolectric.buildActivity(PostTopicCircleActivity.class,
				next(page, PostTopicCircleActivity.class)).setup().get();
		((TextView) write.findViewById(R.id.edit_invitation_content)).setText("周末去拍银杏");
		write.findViewById(R.id.lin_send).performClick();
		TestBackend.idleUntil(write::isFinishing);
		assertEquals("201", backend.db.first("group_posts", "content", "周末去拍银杏").optString("gid"));
	}

	@Test
	public void comingBackAfterLoggingInShowsEachPostOnce() {
		backend = TestBackend.start();
		TestBackend.login("5");
		ActivityController<ThemeGroupActivity> controller = Robolectric.buildActivity(ThemeGroupActivity.class,
				new Intent().putExtra("circleId", "201")).setup();
		ThemeGroupActivity page = controller.get();
		ListView posts = shown(page, R.id.listview_ever_new);
		int rows = posts.getAdapter().getCount();
		// The flag LOGO_THREM is set in YY_refresh while the page is stopped, and the page then
		// comes back through restart, start and resume.
		controller.pause().stop();
		page.getSharedPreferences("YY_refresh", 0).edit().putInt("LOGO_THREM", 1).commit();
		controller.restart().start().resume();
		// After 1.5 seconds the list must have the same number of rows and the same first post, so
		// the refresh added no copies.
		long end = System.currentTimeMillis() + 1500;
		TestBackend.idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(rows, posts.getAdapter().getCount());
		assertEquals("雨后的教学楼", post(posts, 0));
	}
}
