/*
 * Tests the plaza, the main screen's first page, as user 5 unless a test logs out. It covers the
 * notice header and newest posts, paging up and refreshing down, and the update prompt's download.
 * It also covers publishing with an emoticon, liking, hiding and reporting, notice emoticons,
 * sharing, opening an author's profile, the login gate, and reloading on return to the tab.
 * @Before starts the backend and logs in. openPlaza builds the main activity and waits for the
 * single header and some posts. row, post and posts all offset positions by the header count, so
 * index 0 means the first post.
 */
package com.allanix.yyst.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.activity.OtherUserInfoActivity;
import com.allanix.yyst.activity.PostTopicActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class PlazaFragmentTest {
	/**
	 * Set fresh for each test by logIn and openPlaza.
	 */
	private BackendServer backend;
	private Activity main;
	private ListView list;

	@Before
	public void logIn() {
		backend = TestBackend.start();
		TestBackend.login("5");
	}

	/** The main screen on its first page, the plaza, with its list and header loaded. */
	private void openPlaza() {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.listview_plaza);
		// Waits for the header to be attached and for the adapter to hold more than just that
		// header.
		TestBackend.idleUntil(() -> list.getHeaderViewsCount() == 1 && list.getAdapter() != null && list.getAdapter().getCount() > 1);
	}

	/** Post row i, as the plaza's adapter draws it. */
	private View row(int i) {
		// With one header, row(0) asks the adapter for position 1, the first post.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, String> post(int i) {
		// Plaza items are string maps, read by key such as id, uid and nickname.
		return (HashMap<String, String>) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int posts() {
		// For example, an adapter count of 11 with 1 header gives 10 posts.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Drags the plaza's pull-to-refresh by dy and lets its delayed reload run. */
	private void pull(int dy) {
		// A negative dy drags up, so the list is first moved to its last post. A positive dy drags
		// down from the top.
		list.setSelection(dy < 0 ? posts() : 0);
		// Gives the selection 100 ms to settle before the drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View pull = main.findViewById(R.id.main_pull_refresh_viewpla);
		long t = SystemClock.uptimeMillis();
		// For dy=-400 the finger moves 300, 200, -100. For dy=400 it moves 300, 400, 700.
		int[] ys = { 300, 300 + dy / 4, 300 + dy };
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[2], 0));
		// The container reloads after a delay, so one second is advanced before the caller polls
		// the count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void browseShowsNoticeAndNewestPostsAndLoadsMoreWhenPulledUp() throws Exception {
		// Twelve plaza posts numbered 1 to 12. The newest, 帖子12, must lead the list.
		for (int i = 1; i <= 12; i++) {
			backend.db.insert("posts", new JSONObject().put("forum_id", "5").put("uid", "2").put("content", "帖子" + i).put("imgs", new JSONArray()));
		}
		openPlaza();
		ListView notices = (ListView) main.findViewById(R.id.listview_notice);
		assertTrue(text(notices.getAdapter().getView(0, null, notices), R.id.text_official_content).startsWith("欢迎来到校园社团广场"));
		assertEquals("帖子12", text(row(0), R.id.text_official_content));
		assertEquals(10, posts());
		// Pulling up appends a page, taking the list from 10 to 16.
		pull(-400);
		TestBackend.idleUntil(() -> posts() == 16);
		// Pulling down reloads from the first page, bringing the list back to 10.
		pull(400);
		TestBackend.idleUntil(() -> posts() == 10);
	}

	@Test
	public void updatePromptDownloadsFromTheUrlTheSplashSaved() throws Exception {
		// Port 0 lets the system choose a free port. The socket accepts the download request so
		// its request line can be checked.
		try (ServerSocket apkHost = new ServerSocket(0)) {
			// accept gives up after 10 seconds instead of hanging the test.
			apkHost.setSoTimeout(10000);
			// Stores the APK address under the preference file and key the update prompt reads it
			// from.
			RuntimeEnvironment.getApplication().getSharedPreferences("newApkUrl", Context.MODE_PRIVATE).edit()
					.putString("appUrl", "http://127.0.0.1:" + apkHost.getLocalPort() + "/yyst.apk").commit();
			openPlaza();
			// The update dialog appears after a delay, so one second is advanced before reading
			// it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.updateversion), shadowOf(update).getMessage());
			update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			try (Socket download = apkHost.accept()) {
				// The first line of the incoming request must be a plain GET for /yyst.apk.
				assertEquals("GET /yyst.apk HTTP/1.1", new BufferedReader(new InputStreamReader(download.getInputStream())).readLine());
			}
		}
	}

	@Test
	public void publishedPostWithEmoticonComesFirst() throws Exception {
		openPlaza();
		main.findViewById(R.id.fra_addplazainfo).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity topic = Robolectric.buildActivity(PostTopicActivity.class, intent).setup().get();
		// Sending with no content must show 请填写内容 and keep the screen open.
		topic.findViewById(R.id.lin_send).performClick();
		TestBackend.idleUntil(() -> "请填写内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(topic.isFinishing());
		((EditText) topic.findViewById(R.id.edit_invitation_content)).setText("新帖");
		topic.findViewById(R.id.lin_addface).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView emoticons = (GridView) topic.findViewById(R.id.gridview);
		// Emoticon 0 appends [ee_1] to the text, as the later check of 新帖[ee_1] shows.
		emoticons.performItemClick(null, 0, 0);
		topic.findViewById(R.id.lin_send).performClick();
		TestBackend.idleUntil(topic::isFinishing);
		// A successful post finishes the screen with result code 10001.
		assertEquals(10001, shadowOf(topic).getResultCode());
		// Robolectric does not deliver activity results by itself. Feeding this one to the main
		// screen makes the plaza reload, and the new post by uid 5 must then come first.
		shadowOf(main).receiveResult(intent, 10001, null);
		TestBackend.idleUntil(() -> posts() > 0 && text(row(0), R.id.text_official_content).equals("新帖[ee_1]"));
		assertEquals("5", post(0).get("uid"));
	}

	@Test
	public void likingTwiceBringsTheCountBack() throws Exception {
		openPlaza();
		String id = post(0).get("id");
		// The count is checked right after the click and the likes table is polled afterwards. The
		// row therefore shows 1 before the backend has necessarily stored the like.
		row(0).findViewById(R.id.lin_official).performClick();
		assertEquals("1", text(row(0), R.id.text_official));
		TestBackend.idleUntil(() -> backend.db.find("likes", "lid", id).size() == 1);
		// A second click takes the count back to 0 and removes the stored like.
		row(0).findViewById(R.id.lin_official).performClick();
		assertEquals("0", text(row(0), R.id.text_official));
		TestBackend.idleUntil(() -> backend.db.find("likes", "lid", id).isEmpty());
	}

	@Test
	public void hiddenPostLeavesTheListAndReportIsKept() throws Exception {
		openPlaza();
		String hidden = post(0).get("id");
		int shown = posts();
		row(0).findViewById(R.id.line_infoset).performClick();
		// Item 0 of the options dialog hides the post. It must leave the list, and a dislikes row
		// for uid 5 must be stored.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestBackend.idleUntil(() -> "已设置隐藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown - 1, posts());
		assertTrue(backend.db.first("dislikes", "did", hidden, "uid", "5") != null);
		String reported = post(0).get("id");
		row(0).findViewById(R.id.line_infoset).performClick();
		// Item 1 opens the report reasons, and reason 3 is 广告, which must be stored as the
		// report's content.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		TestBackend.idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("广告", backend.db.first("reports", "rid", reported).optString("content"));
	}

	@Test
	public void hiddenPostLeavesTheListViewAtOnce() {
		openPlaza();
		row(0).findViewById(R.id.line_infoset).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// list.getCount() reflects what the ListView was last told. Equal counts mean the adapter
		// notified the view as soon as the post was hidden.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void noticeShowsItsEmoticons() throws Exception {
		// Edits the seeded notice in place to hold the [ee_1] code, which must render as exactly
		// one ImageSpan.
		backend.db.first("posts", "notice", "1").put("content", "欢迎[ee_1]");
		openPlaza();
		ListView notices = (ListView) main.findViewById(R.id.listview_notice);
		TestBackend.idleUntil(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1);
		CharSequence content = ((TextView) notices.getAdapter().getView(0, null, notices).findViewById(R.id.text_official_content)).getText();
		assertTrue(content instanceof Spanned && ((Spanned) content).getSpans(0, content.length(), ImageSpan.class).length == 1);
	}

	@Test
	public void shareCarriesThePostLink() {
		openPlaza();
		row(1).findViewById(R.id.lin_share).performClick();
		// The first ShareSDK platform records the last share's parameters. Its url must end with
		// the share path and the id of post 1.
		assertTrue(ShareSDK.getPlatformList()[0].getLastShareParams().get("url").endsWith("/together/show.html?tid=" + post(1).get("id")));
	}

	@Test
	public void avatarOpensTheAuthorsProfile() {
		openPlaza();
		// 匿名帖没有昵称，不开名片
		int other = 0;
		// Skips the user's own posts and anonymous ones with an empty nickname. The loop assumes
		// at least one other post exists.
		while (post(other).get("uid").equals("5") || post(other).get("nickname").isEmpty()) {
			other++;
		}
		row(other).findViewById(R.id.image_ph).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(post(other).get("uid"), profile.getStringExtra("otheruid"));
	}

	@Test
	public void loggedOutPostButtonLeadsToLogin() {
		// Logging in as "" after @Before leaves the user logged out for this test.
		TestBackend.login("");
		openPlaza();
		main.findViewById(R.id.fra_addplazainfo).performClick();
		assertEquals(main.getString(R.string.islogo), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingTheNoticeHeaderOpensNoPost() {
		openPlaza();
		// Position 0 of the list is the notice header, so tapping it must start nothing.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backOnThePlazaTabTheListShowsTheReloadedPosts() throws Exception {
		openPlaza();
		// Leaving for another tab before inserting means the plaza must fetch again on return to
		// show the new post.
		main.findViewById(R.id.tv_activity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		backend.db.insert("posts", new JSONObject().put("forum_id", "5").put("uid", "2").put("content", "回来后的新帖").put("imgs", new JSONArray()));
		main.findViewById(R.id.tv_plaza).performClick();
		TestBackend.idleUntil(() -> posts() > 0 && text(row(0), R.id.text_official_content).equals("回来后的新帖"));
	}
}
