/*
 * Checks the get-together tab for user 2 once both lists have adapters. The user's own list shows
 * two forums in order and the hot list starts with 考研交流. A hot row must open
 * TogetthterThemeActivity with that row's TogetherVO id as forum_id, and line_more must open
 * AllTogetherActivity.
 */
package com.allanix.yyst.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.AllTogetherActivity;
import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.activity.TogetthterThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetTogetherFragmentTest {

	private static String title(ListView list, int i) {
		// Draws row i through the adapter's getView instead of a laid-out child, so no layout pass
		// is needed.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_title)).getText().toString();
	}

	@Test
	public void myAndHotTogethersLeadToTheirThemesAndToAll() {
		TestBackend.start();
		TestBackend.login("2");
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tv_gettogether).performClick();
		ListView mine = (ListView) main.findViewById(R.id.listview_my_together);
		ListView hot = (ListView) main.findViewById(R.id.listview_hot);
		// The own list's count of 2 is awaited along with the hot adapter, so no title is read
		// from a partial load.
		TestBackend.idleUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2 && hot.getAdapter() != null);
		assertEquals("考研交流", title(mine, 0));
		assertEquals("运动约伴", title(mine, 1));
		assertEquals("考研交流", title(hot, 0));
		hot.performItemClick(null, 1, 0);
		Intent theme = shadowOf(main).getNextStartedActivity();
		assertEquals(TogetthterThemeActivity.class.getName(), theme.getComponent().getClassName());
		// The expected forum_id comes from the same adapter item the click used, so the check does
		// not depend on fixed ids.
		assertEquals(((com.allanix.yyst.utils.TogetherVO) hot.getAdapter().getItem(1)).getId(), theme.getStringExtra("forum_id"));
		main.findViewById(R.id.line_more).performClick();
		assertEquals(AllTogetherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
