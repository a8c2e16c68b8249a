/*
 * Drives the main screen's associations tab against a test backend started in-process. It seeds
 * five extra clubs, logs in user 3, and waits for the my, followed and hot club lists and the ad
 * carousel. It then follows a club from the hot list, pulls the hot list up to load another page,
 * and checks the intents for club details and for the full club list. The static pull helper is
 * also used by other tests that drag a pull-to-refresh container.
 */
package com.allanix.yyst.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.AssociationsDetailsActivity;
import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.activity.SeeAllAssociationsActivity;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 首页的社团页：我的社团、关注的社团、热门社团（上拉翻页），在列表里关注，进社团详情与全部社团
@RunWith(RobolectricTestRunner.class)
public class AssociationsFragmentTest {

	/** 在 PullToRefreshView 上拖动：上拉加载(up)或下拉刷新，再等它的1秒延时 */
	public static void pull(View view, boolean up) {
		ViewGroup pull = (ViewGroup) view;
		// The first child is taken to be the scrollable content. Scrolling it far past any height,
		// or back to the top, puts it at the end the drag starts from.
		pull.getChildAt(0).scrollTo(0, up ? 100000 : 0);
		long t = SystemClock.uptimeMillis();
		// An upward pull moves the finger from y=2000 through 1000 to 0. A downward pull reverses
		// that. The last entry repeats the final y so ACTION_UP lands where the last move ended.
		int[] ys = up ? new int[] { 2000, 1000, 0, 0 } : new int[] { 0, 1000, 2000, 2000 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			// All four events share one timestamp and x=10, so only y and the action differ
			// between them.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
		// Advances the main looper by one second so the container's delayed reload runs before the
		// caller inspects the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String name(ListView list, int i) {
		// The cast assumes the hot, my and followed adapters all hold maps keyed by column name.
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get("associations_name").toString();
	}

	@Test
	public void listsTheClubsFollowsOneAndPagesTheHotOnes() throws Exception {
		BackendServer backend = TestBackend.start();
		// With these clubs the hot list fills a first page of 10 rows, and the pull-up later
		// brings it to 11.
		for (int i = 0; i < 5; i++) {
			backend.db.insert("clubs", new JSONObject().put("clubname", "新社团" + i).put("clubtype", "6").put("logo", "").put("description", ""));
		}
		TestBackend.login("3");
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		main.findViewById(R.id.tv_associations).performClick();
		ListView mine = (ListView) main.findViewById(R.id.listview_myassociations);
		ListView followed = (ListView) main.findViewById(R.id.listview_concernassociations);
		ListView hot = (ListView) main.findViewById(R.id.listview_hotassociations);
		// Each list gets its adapter on its own schedule, so all three are awaited before any row
		// is read.
		TestBackend.idleUntil(() -> mine.getAdapter() != null && followed.getAdapter() != null && hot.getAdapter() != null);
		assertEquals("数学建模协会 篮球社", name(mine, 0) + " " + name(mine, 1));
		ViewGroup ads = (ViewGroup) main.findViewById(R.id.viewpager_associations);
		TestBackend.idleUntil(() -> ads.getChildCount() == 1);
		assertEquals(1, followed.getAdapter().getCount());
		assertEquals(10, hot.getAdapter().getCount());
		assertEquals("青年志愿者协会", name(hot, 1));

		// populateItems lays the rows out so that getChildAt(1) returns the view for hot row 1,
		// the club whose id 302 is checked below.
		shadowOf(hot).populateItems();
		hot.getChildAt(1).findViewById(R.id.lin_concern).performClick();
		TestBackend.idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.db.find("club_follows", "uid", "3", "cid", "302").size());
		// 关注后三个列表都重新取
		TestBackend.idleUntil(() -> followed.getAdapter().getCount() == 2 && mine.getAdapter().getCount() == 2 && hot.getAdapter().getCount() == 10);

		// After following, the hot list still holds 10 rows, so pulling up must append exactly one
		// more.
		pull(main.findViewById(R.id.main_pull_refresh_associations), true);
		TestBackend.idleUntil(() -> hot.getAdapter().getCount() == 11);

		// Position 1 is still club 302, so details must open with associations_id 302.
		hot.performItemClick(null, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(AssociationsDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("302", detail.getStringExtra("associations_id"));
		main.findViewById(R.id.lin_seeall).performClick();
		assertEquals(SeeAllAssociationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
