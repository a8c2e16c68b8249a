/*
 * Seeds one collection, collects a circle post from its detail screen's popup menu, then checks
 * that the mine menu's collection list shows both and opens each in the detail screen for its
 * type.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.Screens.fromMine;
import static com.allanix.yyst.Screens.next;
import static com.allanix.yyst.Screens.shown;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

// 收藏一个圈子帖子，在“我的 ▸ 我的收藏”里看到它，从那里按类型打开
@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

	@Test
	public void aCollectedPostShowsInMyCollectionsAndOpensFromThere() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("5");
		// The seeded row has typeid 1 and points at post 102.
		backend.db.insert("collections", new JSONObject().put("typeid", "1").put("cid", "102").put("uid", "5"));
		PostOffcialDetailedCircleActivity detail = Robolectric.buildActivity(PostOffcialDetailedCircleActivity.class,
				new Intent().putExtra("id", "252")).setup().get();
		TestBackend.idleUntil(() -> text(detail, R.id.text_content).length() > 0);
		detail.findViewById(R.id.lin_menu).performClick();
		// The menu is a popup window, so its view comes from the application shadow's latest
		// popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.lv_popup_list)).performItemClick(null, 0, 0);
		// The wait ends once the backend has stored a collection for post 252.
		TestBackend.idleUntil(() -> backend.db.first("collections", "cid", "252") != null);

		MyCollectActivity collections = fromMine(1, MyCollectActivity.class);
		assertEquals("我的收藏", text(collections, R.id.text_title_info));
		ListView list = shown(collections, R.id.listview_mycollect);
		// Row 0 is the post just collected and row 1 the seeded one; the two open different detail
		// screens, picked by the row's type.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("252", next(collections, PostOffcialDetailedCircleActivity.class).getStringExtra("id"));
		list.performItemClick(null, 1, 1);
		assertEquals("102", next(collections, PostOffcialDetailedActivity.class).getStringExtra("id"));
	}
}
