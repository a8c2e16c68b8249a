/*
 * As user 5, opens user 2's profile, waits for the togethers count, follows it to that user's
 * list, and checks the second row's title and the forum id its click passes on.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGetTogetherActivityTest {

	@Test
	public void anotherUsersTogethersOpenFromTheirProfile() {
		TestBackend.start();
		TestBackend.login("5");
		Activity profile = Robolectric.buildActivity(OtherUserInfoActivity.class, new Intent().putExtra("otheruid", "2")).setup().get();
		TextView count = (TextView) profile.findViewById(R.id.text_together_no);
		// The count is filled in from the backend reply, so the entry is tapped only once it shows
		// (2).
		TestBackend.idleUntil(() -> count.getText().toString().equals("(2)"));
		profile.findViewById(R.id.lin_other_together).performClick();
		Activity togethers = Robolectric.buildActivity(MyGetTogetherActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		ListView list = (ListView) togethers.findViewById(R.id.lstview_mytogether);
		// The wait checks the row count as well as the adapter, so rows are read only after both
		// are there.
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("运动约伴", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_title)).getText().toString());
		list.performItemClick(null, 1, 0);
		assertEquals("4", shadowOf(togethers).getNextStartedActivity().getStringExtra("forum_id"));
	}
}
