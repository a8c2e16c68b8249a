/*
 * Checks the found tab. It covers the ad carousel, the topic grid and its post lists, a refresh
 * that races the first load, the exposure board paged by last id, and the H5 rows, where pages
 * that need login get the uid appended. found starts the backend, logs in the given uid, and keeps
 * the backend and controller in fields for later inserts and pause/resume. It then switches to the
 * found tab and returns the H5 list. loaded reads the last URL a screen's WebView loaded, through
 * Robolectric's shadow.
 */
package com.allanix.yyst.fragment;

import static com.allanix.yyst.Screens.next;
import static com.allanix.yyst.Screens.shown;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.AdvActivity;
import com.allanix.yyst.activity.CommonFoundFragmentActivity;
import com.allanix.yyst.activity.FindTogetherListActivity;
import com.allanix.yyst.activity.LightThouseActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.activity.PostOffcialDetailedActivity;
import com.allanix.yyst.utils.CallWebServicePost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 发现：轮播广告、一起来找事儿的话题、曝光台（lastid 翻页）、H5 页面（要登录的带 uid）
@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {
	private BackendServer backend;
	private ActivityController<MainFragmentActivity> controller;
	private MainFragmentActivity main;

	/** The found tab of a user ("" = logged out), once its H5 list has come. */
	private ListView found(String uid) {
		backend = TestBackend.start();
		TestBackend.login(uid);
		controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.lin_found).performClick();
		return shown(main, R.id.listview_findh5);
	}

	private static String loaded(android.app.Activity activity, int webView) {
		// Robolectric's WebView shadow records URLs instead of fetching them, so the test checks
		// the requested address only.
		return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void theCarouselOpensTheAdsPage() {
		found("");
		ViewGroup carousel = (ViewGroup) main.findViewById(R.id.viewpager_found);
		// The carousel pages arrive asynchronously, so the test waits for at least one child
		// before clicking it.
		TestBackend.idleUntil(() -> carousel.getChildCount() > 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rel_found).getVisibility());
		carousel.getChildAt(0).performClick();
		AdvActivity adv = Robolectric.buildActivity(AdvActivity.class, next(main, AdvActivity.class)).setup().get();
		assertEquals("有样社团", text(adv, R.id.text_title_info));
		// The ads page has a fixed title and loads its address into web_adv.
		assertEquals("http://m.events.example/adv/found.html", loaded(adv, R.id.web_adv));
	}

	@Test
	public void aTopicOfTheGridListsItsPosts() {
		found("5");
		GridView grid = (GridView) main.findViewById(R.id.gv_topic);
		// The grid holds four topics. Topic 1, 招新, has one post with id 104, and topic 2 has none.
		TestBackend.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 1, 1);
		FindTogetherListActivity topic = Robolectric.buildActivity(FindTogetherListActivity.class,
				next(main, FindTogetherListActivity.class)).setup().get();
		assertEquals("招新", text(topic, R.id.text_title_info));
		ListView posts = shown(topic, R.id.lv_findto);
		assertEquals(1, posts.getAdapter().getCount());
		posts.performItemClick(null, 0, 0);
		assertEquals("104", next(topic, PostOffcialDetailedActivity.class).getStringExtra("id"));
		// 没有帖子的话题显示空白提示
		grid.performItemClick(null, 2, 2);
		FindTogetherListActivity empty = Robolectric.buildActivity(FindTogetherListActivity.class,
				next(main, FindTogetherListActivity.class)).setup().get();
		// An empty topic must show the linnodas notice and hide the post list entirely.
		TestBackend.idleUntil(() -> empty.findViewById(R.id.linnodas).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.lv_findto).getVisibility());
	}

	@Test
	public void aRefreshWhileTheTopicLoadsListsEachPostOnce() {
		found("5");
		GridView grid = (GridView) main.findViewById(R.id.gv_topic);
		TestBackend.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 1, 1);
		Intent intent = next(main, FindTogetherListActivity.class);
		FindTogetherListActivity topic;
		// the backend answers neither request until both are sent
		synchronized (backend.db) {
			topic = Robolectric.buildActivity(FindTogetherListActivity.class, intent).setup().get();
			topic.Send("refresh");
		}
		// Waits for every CallWebServicePost thread to end, then drains the main looper so both
		// replies have been applied.
		TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CallWebServicePost));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) topic.findViewById(R.id.lv_findto)).getAdapter().getCount());
	}

	@Test
	public void theExposureBoardPagesByLastId() throws Exception {
		found("5");
		// Eleven more exposure posts in forum 6 make the board longer than its first page of 10
		// rows.
		for (int i = 0; i < 11; i++) {
			backend.db.insert("posts", new JSONObject().put("uid", "2").put("forum_id", "6").put("content", "曝光" + i)
					.put("imgs", new org.json.JSONArray()).put("anonymity", "0"));
		}
		main.findViewById(R.id.lighthouse).performClick();
		LightThouseActivity board = Robolectric.buildActivity(LightThouseActivity.class,
				next(main, LightThouseActivity.class)).setup().get();
		ListView posts = shown(board, R.id.lv_lighthouse);
		assertEquals(10, posts.getAdapter().getCount());
		// Selecting the last row puts the list at its bottom, so the following upward drag counts
		// as a pull-up.
		posts.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		AssociationsFragmentTest.pull(board.findViewById(R.id.main_pull_refresh_lightho), true);
		// The next page, requested by last id, brings the board to 12 rows.
		TestBackend.idleUntil(() -> posts.getAdapter().getCount() == 12);
		// Row 11, the last one, must be post 109.
		posts.performItemClick(null, 11, 0);
		assertEquals("109", next(board, PostOffcialDetailedActivity.class).getStringExtra("id"));
	}

	@Test
	public void h5RowsOpenTheirPagesAndLoginRowsGetTheUid() {
		ListView h5 = found("");
		// Row 1's page needs login, so a logged-out tap leads to the login screen with the 请先登录
		// toast.
		h5.performItemClick(null, 1, 1);
		next(main, LoginActivity.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Row 0, the campus map, needs no login and loads its URL unchanged.
		h5.performItemClick(null, 0, 0);
		CommonFoundFragmentActivity page = Robolectric.buildActivity(CommonFoundFragmentActivity.class,
				next(main, CommonFoundFragmentActivity.class)).setup().get();
		assertEquals("校园地图", text(page, R.id.text_title_info));
		assertEquals("http://m.events.example/h5/map.html", loaded(page, R.id.webview_h5));
		page.findViewById(R.id.lin_back_common).performClick();
		// The back link finishes the H5 page.
		assertTrue(page.isFinishing());

		TestBackend.login("5");
		// After logging in, pausing and resuming the main screen lets it pick up the new user
		// before row 1 is tapped again.
		controller.pause().resume();
		h5.performItemClick(null, 1, 1);
		Intent score = next(main, CommonFoundFragmentActivity.class);
		page = Robolectric.buildActivity(CommonFoundFragmentActivity.class, score).setup().get();
		// Row 1 now opens its page with ?uid=5 appended.
		assertEquals("http://m.events.example/h5/score.html?uid=5", loaded(page, R.id.webview_h5));
	}
}
