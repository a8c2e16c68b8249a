/*
 * Opens the follows screen from the mine menu while logged in and checks its three fixed rows, the
 * counts on the personal row, and that a row menu choice starts no screen.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.Screens.fromMine;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// 我的 ▸ 我的关注：固定的示例行；登录后行菜单不再转去登录
@RunWith(RobolectricTestRunner.class)
public class MyAttentionActivityTest {

	@Test
	public void showsItsRowsAndTheRowMenu() {
		TestBackend.start();
		TestBackend.login("5");
		MyAttentionActivity follows = fromMine(2, MyAttentionActivity.class);
		assertEquals("我的关注", text(follows, R.id.text_title_info));
		ListView list = (ListView) follows.findViewById(R.id.listview_myattention);
		assertEquals(3, list.getAdapter().getCount());
		// Rows are built through the adapter's getView, so no layout pass is needed to read them.
		android.view.View official = list.getAdapter().getView(0, null, list);
		assertEquals("官方公告", ((TextView) official.findViewById(R.id.text_official_tyname)).getText().toString());
		official.findViewById(R.id.image_infoset).performClick();
		// Item 1 of the row's menu dialog is chosen; with a login in place nothing is started, so
		// the next Intent is null.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNull(shadowOf(follows).getNextStartedActivity());
	}

	@Test
	public void personalRowShowsItsReviewAndShareCounts() {
		TestBackend.start();
		TestBackend.login("5");
		MyAttentionActivity follows = fromMine(2, MyAttentionActivity.class);
		ListView list = (ListView) follows.findViewById(R.id.listview_myattention);
		android.view.View personal = list.getAdapter().getView(1, null, list);
		// The counts are read right after the screen opens, with no wait for the backend.
		assertEquals("12", ((TextView) personal.findViewById(R.id.text_review_person)).getText().toString());
		assertEquals("23", ((TextView) personal.findViewById(R.id.text_share_person)).getText().toString());
	}
}
