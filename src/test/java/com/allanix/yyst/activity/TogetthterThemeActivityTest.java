/*
 * Tests the together theme screen for a forum id: its title, follower count and follow button,
 * pinned posts, the all and essence tabs, posting, likes and hiding a post. Each test starts the
 * backend as user 5, and open then builds the screen and keeps it and its post list in fields that
 * the helpers read. The row helpers skip the list's header views, so index 0 is the first post.
 * Some tests relay a child screen's result back to this screen to check that its list updates.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.Screens;
import com.allanix.yyst.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TogetthterThemeActivityTest {
	/**
	 * These fields are shared within each test: the backend comes from logIn, and the screen and
	 * its post list come from open or from the test itself.
	 */
	private BackendServer backend;
	private Activity theme;
	private ListView posts;

	/**
	 * Runs before each test, so every test starts on a new backend as user 5.
	 */
	@Before
	public void logIn() {
		backend = TestBackend.start();
		TestBackend.login("5");
	}

	/**
	 * Builds the screen for forumId and waits until the title has text and the list has an
	 * adapter; the wait does not cover the posts themselves.
	 */
	private void open(String forumId) {
		theme = Robolectric.buildActivity(TogetthterThemeActivity.class,
				new Intent().putExtra("forum_id", forumId)).setup().get();
		posts = (ListView) theme.findViewById(R.id.listview_post_all);
		TestBackend.idleUntil(() -> text(theme, R.id.text_title).length() > 0 && posts.getAdapter() != null);
	}

	/**
	 * Reads a text view's text from either an activity or a view; any other argument is treated as
	 * a View and fails the cast.
	 */
	private static String text(Object from, int id) {
		View view = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * Builds a fresh row view for the i-th post, past the headers, and reads its content text.
	 */
	private String content(int i) {
		return text(posts.getAdapter().getView(i + posts.getHeaderViewsCount(), null, posts), R.id.text_official_content);
	}

	/**
	 * The adapter's rows minus the headers, which is the number of posts shown.
	 */
	private int count() {
		return posts.getAdapter().getCount() - posts.getHeaderViewsCount();
	}

	@Test
	public void themeShowsInfoPinnedPostsAndTheEssenceTab() throws Exception {
		// An extra non-essence post in forum 1 is added before opening, making three posts, and it
		// comes first in the all tab.
		backend.db.insert("posts", new JSONObject().put("forum_id", "1").put("uid", "3").put("content", "有人一起自习吗")
				.put("imgs", new JSONArray()).put("essence", "0"));
		open("1");
		assertEquals("考研交流", text(theme, R.id.text_title));
		assertEquals("2", text(theme, R.id.txt_attention_bumber));
		assertEquals("已关注", text(theme, R.id.attention));
		ListView top = (ListView) theme.findViewById(R.id.listview_top);
		assertEquals("【置顶】考研经验分享帖汇总", text(top.getAdapter().getView(0, null, top), R.id.txt_content));
		// The count is read only after the recommend text has loaded, since that text is filled by
		// its own request.
		TestBackend.idleUntil(() -> text(theme, R.id.txt_recommend_content).startsWith("当前已成立"));
		assertEquals(3, count());
		assertEquals("有人一起自习吗", content(0));
		// The essence tab shows two posts, and its first row opens the detail screen for post 106.
		theme.findViewById(R.id.essence_card).performClick();
		TestBackend.idleUntil(() -> count() == 2);
		assertEquals("数学一复习计划，每天打卡", content(0));
		posts.performItemClick(null, posts.getHeaderViewsCount(), 0);
		assertEquals("106", Screens.next(theme, PostOffcialDetailedActivity.class).getStringExtra("id"));
	}

	@Test
	public void followTogglesTheTogether() {
		open("4");
		View follow = theme.findViewById(R.id.attention);
		// The label flips at once on each click, before any reply, while the follow row for user 5
		// and together 4 is added and removed on the backend afterwards.
		assertEquals("+关注", text(theme, R.id.attention));
		follow.performClick();
		assertEquals("已关注", text(theme, R.id.attention));
		TestBackend.idleUntil(() -> backend.db.first("together_follows", "uid", "5", "tid", "4") != null);
		follow.performClick();
		assertEquals("+关注", text(theme, R.id.attention));
		TestBackend.idleUntil(() -> backend.db.first("together_follows", "uid", "5", "tid", "4") == null);
	}

	@Test
	public void postInTheTogetherComesFirstInItsList() throws Exception {
		open("4");
		theme.findViewById(R.id.image_addplazainfo).performClick();
		Intent intent = shadowOf(theme).getNextStartedActivity();
		assertEquals("4", intent.getStringExtra("forum_id"));
		Activity topic = Robolectric.buildActivity(PostTopicTogetherActivity.class, intent).setup().get();
		((EditText) topic.findViewById(R.id.edit_invitation_content)).setText("周日爬山");
		// The anonymous box is ticked before sending, so the new post must show the anonymous name
		// instead of its author.
		topic.findViewById(R.id.che_ano).performClick();
		topic.findViewById(R.id.lin_send).performClick();
		TestBackend.idleUntil(topic::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Relaying the post screen's result code makes the screen reload, with the new post first.
		shadowOf(theme).receiveResult(intent, shadowOf(topic).getResultCode(), null);
		TestBackend.idleUntil(() -> count() == 2 && content(0).equals("周日爬山"));
		// 只重新加载全部帖：精华页的空回答不会在新帖上面显示“还没有帖子”
		Thread.sleep(500);
		// The half-second sleep lets any late background reply land before the main looper runs
		// what it posted, so the checks below see the settled list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("周日爬山", content(0));
		assertEquals(View.GONE, theme.findViewById(R.id.lin_nodategettogether).getVisibility());
		// 匿名帖不署名
		assertEquals("某同学", text(posts.getAdapter().getView(posts.getHeaderViewsCount(), null, posts), R.id.text_official_tyname));
	}

	@Test
	public void aLikeOnTheEssenceTabShowsInItsRow() {
		open("1");
		theme.findViewById(R.id.essence_card).performClick();
		TestBackend.idleUntil(() -> count() == 2);
		posts.performItemClick(null, posts.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(theme).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(PostOffcialDetailedActivity.class, opened).setup().get();
		TestBackend.idleUntil(() -> text(detail, R.id.text_content).length() > 0);
		// The like toggles on the detail screen, so the count moves by one in either direction.
		// Going back sets the result intent, which the theme screen receives with code 10000 and
		// must show in the row.
		String before = text(detail, R.id.text_like);
		detail.findViewById(R.id.lin_like).performClick();
		String after = text(detail, R.id.text_like);
		detail.findViewById(R.id.lin_back_commontitle).performClick();
		shadowOf(theme).receiveResult(opened, 10000, shadowOf(detail).getResultIntent());
		assertEquals(1, Math.abs(Integer.parseInt(after) - Integer.parseInt(before)));
		assertEquals(after, text(posts.getAdapter().getView(posts.getHeaderViewsCount(), null, posts), R.id.text_official));
	}

	@Test
	public void aRefreshAfterLoginOnTheAllTabKeepsAllPosts() throws Exception {
		backend.db.insert("posts", new JSONObject().put("forum_id", "1").put("uid", "3").put("content", "有人一起自习吗")
				.put("imgs", new JSONArray()).put("essence", "0"));
		// The screen is built through a controller so that it can be paused and resumed after
		// LOGO_TOGETHER is set in YY_refresh.
		ActivityController<TogetthterThemeActivity> controller = Robolectric.buildActivity(TogetthterThemeActivity.class,
				new Intent().putExtra("forum_id", "1")).setup();
		theme = controller.get();
		posts = (ListView) theme.findViewById(R.id.listview_post_all);
		TestBackend.idleUntil(() -> posts.getAdapter() != null && count() == 3);
		theme.getSharedPreferences("YY_refresh", 0).edit().putInt("LOGO_TOGETHER", 1).commit();
		controller.pause().resume();
		// After 1.5 seconds of idling, the all tab must still show the same three posts with the
		// newest first.
		long end = System.currentTimeMillis() + 1500;
		TestBackend.idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(3, count());
		assertEquals("有人一起自习吗", content(0));
	}

	/**
	 * Builds the i-th post's row the same way content does, so its views can be read or clicked.
	 */
	private View essenceRow(int i) {
		return posts.getAdapter().getView(i + posts.getHeaderViewsCount(), null, posts);
	}

	@Test
	public void hidingAnEssencePostDropsItsRow() {
		open("1");
		theme.findViewById(R.id.essence_card).performClick();
		TestBackend.idleUntil(() -> count() == 2);
		String second = content(1);
		// The menu button is taken from the first post row among the populated children, and its
		// first dialog item hides that post.
		shadowOf(posts).populateItems();
		posts.getChildAt(posts.getHeaderViewsCount()).findViewById(R.id.image_infoset).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// After repopulating, one row remains, and it must be the post that was second.
		shadowOf(posts).populateItems();
		assertEquals(1, count());
		assertEquals(second, text(posts.getChildAt(posts.getHeaderViewsCount()), R.id.text_official_content));
	}

	@Test
	public void aLikeThatFailsIsTakenBack() {
		open("1");
		theme.findViewById(R.id.essence_card).performClick();
		TestBackend.idleUntil(() -> count() == 2);
		String likes = text(essenceRow(0), R.id.text_official);
		// The backend is stopped before the like, so the request fails. The count rises by one at
		// once and then returns to its earlier value.
		backend.stop();
		essenceRow(0).findViewById(R.id.lin_official).performClick();
		assertEquals(String.valueOf(Integer.parseInt(likes) + 1), text(essenceRow(0), R.id.text_official));
		TestBackend.idleUntil(() -> text(essenceRow(0), R.id.text_official).equals(likes));
	}
}
