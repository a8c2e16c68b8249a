/*
 * As user 5, opens user 3's profile, waits for the circle count, then follows it to the circle
 * list and checks that its single row opens the circle page with its id.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.Screens.next;
import static com.allanix.yyst.Screens.shown;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 别人的主页 ▸ 圈子：他加入的圈子，点开进圈子页
@RunWith(RobolectricTestRunner.class)
public class MyCircleActivityTest {

	@Test
	public void anotherUsersCirclesOpenTheirPages() {
		TestBackend.start();
		TestBackend.login("5");
		OtherUserInfoActivity other = Robolectric.buildActivity(OtherUserInfoActivity.class,
				new Intent().putExtra("otheruid", "3")).setup().get();
		// The count is filled in when the profile reply arrives, so the entry is tapped only once
		// it reads (1).
		TestBackend.idleUntil(() -> text(other, R.id.text_othercel_no).equals("(1)"));
		other.findViewById(R.id.lin_othercirle).performClick();
		MyCircleActivity circles = Robolectric.buildActivity(MyCircleActivity.class,
				next(other, MyCircleActivity.class)).setup().get();
		ListView list = shown(circles, R.id.listview_mycirls);
		assertEquals(1, list.getAdapter().getCount());
		// The row view is made through getView to read the circle name without a layout pass.
		assertEquals("考研互助", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.circle_name)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals("203", next(circles, ThemeGroupActivity.class).getStringExtra("circleId"));
	}
}
