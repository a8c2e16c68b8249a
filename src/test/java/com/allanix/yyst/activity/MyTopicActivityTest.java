/*
 * Checks the own-topics screen reached from the Mine tab. fromMine starts the screen, shown
 * returns its list once filled, and row reads the adapter's per-row maps by key. Tapping a row
 * starts a detail screen chosen by the row's type, and next returns that intent. The tests build
 * the detail themselves and hand its result back with receiveResult. Paging goes through the
 * pull-to-refresh view with AssociationsFragmentTest.pull, whose flag chooses between loading the
 * next page and refreshing.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.Screens.fromMine;
import static com.allanix.yyst.Screens.next;
import static com.allanix.yyst.Screens.shown;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.fragment.AssociationsFragmentTest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

// 我的 ▸ 我的话题：自己的扎推帖子和圈子帖子，按 lasttime 翻页，按类型打开详情
@RunWith(RobolectricTestRunner.class)
public class MyTopicActivityTest {

	/**
	 * Each adapter item is a map from field name to string; the cast is unchecked because the
	 * adapter's item type is not known here.
	 */
	@SuppressWarnings("unchecked")
	private static String row(ListView list, int i, String key) {
		return ((Map<String, String>) list.getAdapter().getItem(i)).get(key);
	}

	@Test
	public void aTopicRepliedToOpensAgainFromItsRow() {
		TestBackend.start();
		TestBackend.login("5");
		MyTopicActivity topics = fromMine(0, MyTopicActivity.class);
		ListView list = shown(topics, R.id.listview_mytopic);
		// Scans rows from the top for post 101; the loop ends only once a row with that id is
		// found.
		int i = 0;
		while (!row(list, i, "id").equals("101")) {
			i++;
		}
		list.performItemClick(null, i, i);
		Intent opened = next(topics, PostOffcialDetailedActivity.class);
		PostOffcialDetailedActivity detail = Robolectric.buildActivity(PostOffcialDetailedActivity.class, opened).setup().get();
		// Post 101 starts with 2 replies, so the count reaching 2 shows the detail has loaded.
		TestBackend.idleUntil(() -> text(detail, R.id.text_review).equals("2"));
		((EditText) detail.findViewById(R.id.edit_reviewper)).setText("顶");
		detail.findViewById(R.id.btn_reviewlandlord).performClick();
		// One more reply raises the shown count from 2 to 3.
		TestBackend.idleUntil(() -> text(detail, R.id.text_review).equals("3"));
		detail.findViewById(R.id.lin_back_commontitle).performClick();
		// Hands the detail's result back under request code 10000, so the list handles it before
		// the row is tapped again. The same row must still open post 101 afterwards.
		shadowOf(topics).receiveResult(opened, 10000, shadowOf(detail).getResultIntent());
		list.performItemClick(null, i, i);
		assertEquals("101", next(topics, PostOffcialDetailedActivity.class).getStringExtra("id"));
	}

	@Test
	public void listsOwnTopicsPageByPageAndOpensThemByType() throws Exception {
		BackendServer backend = TestBackend.start();
		// Eight more topics by user 5 fill the first page at 10 rows and push the older fixture
		// topics onto page two.
		for (int i = 0; i < 8; i++) {
			backend.db.insert("posts", new JSONObject().put("uid", "5").put("forum_id", "5").put("content", "话题" + i)
					.put("imgs", new JSONArray()).put("anonymity", "0"));
		}
		TestBackend.login("5");
		MyTopicActivity topics = fromMine(0, MyTopicActivity.class);
		assertEquals("我的话题", text(topics, R.id.text_title_info));
		ListView list = shown(topics, R.id.listview_mytopic);
		assertEquals(10, list.getAdapter().getCount());
		// Selecting the last of the 10 rows scrolls to the end of the list, where pulling loads
		// more.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// With true the pull loads the next page. The count goes from 10 to 12, and the two extra
		// rows are topics 101 and 251.
		AssociationsFragmentTest.pull(topics.findViewById(R.id.main_pull_refresh_mytoplist), true);
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("101", row(list, 10, "id"));
		assertEquals("251", row(list, 11, "id"));

		// The row's type picks the screen: 101 is a plaza post, opened with type post, and 251 is
		// a circle post, opened in the circle detail.
		list.performItemClick(null, 10, 10);
		Intent post = next(topics, PostOffcialDetailedActivity.class);
		assertEquals("101", post.getStringExtra("id"));
		assertEquals("post", post.getStringExtra("type"));
		list.performItemClick(null, 11, 11);
		assertEquals("251", next(topics, PostOffcialDetailedCircleActivity.class).getStringExtra("id"));
	}

	@Test
	public void theListScrolledWhileAPullDownRefreshLoadsShowsTheTopicsAgain() {
		TestBackend.start();
		TestBackend.login("5");
		MyTopicActivity topics = fromMine(0, MyTopicActivity.class);
		ListView list = shown(topics, R.id.listview_mytopic);
		int count = list.getAdapter().getCount();
		// Passing false starts a pull-down refresh of the first page instead of loading more.
		AssociationsFragmentTest.pull(topics.findViewById(R.id.main_pull_refresh_mytoplist), false);
		// 刷新的回答到来之前，用户滑动列表
		list.scrollListBy(300);
		// Passes only once the refreshed rows are back, with the same count as before the scroll.
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == count);
	}
}
