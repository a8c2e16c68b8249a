/*
 * Views another user's profile as user 3, follows the clubs entry to that user's club list, and
 * checks a row and the club id the next screen gets.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// 某人的社团：从他的资料页进入，点社团进社团详情
@RunWith(RobolectricTestRunner.class)
public class MyAssociationsActivityTest {

	@Test
	public void listsAUsersClubsFromTheirProfile() throws Exception {
		TestBackend.start();
		TestBackend.login("3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserInfoActivity.class).putExtra("otheruid", "5");
		OtherUserInfoActivity profile = Robolectric.buildActivity(OtherUserInfoActivity.class, intent).setup().get();
		// The count shows (2) only once the profile reply is shown, so the entry is tapped after
		// that.
		TestBackend.idleUntil(() -> "(2)".equals(((TextView) profile.findViewById(R.id.text_dubnum_no)).getText().toString()));
		profile.findViewById(R.id.lin_other_dubnum).performClick();
		Intent next = shadowOf(profile).getNextStartedActivity();
		MyAssociationsActivity clubs = Robolectric.buildActivity(MyAssociationsActivity.class, next).setup().get();
		ListView list = (ListView) clubs.findViewById(R.id.listview_mysass);
		TestBackend.idleUntil(() -> list.getAdapter() != null);
		// Adapter rows are maps keyed by field name; row 1 is the club whose id 305 is passed on
		// by the click below.
		assertEquals("学生会", ((Map<?, ?>) list.getAdapter().getItem(1)).get("associations_name"));
		list.performItemClick(null, 1, 1);
		assertEquals("305", shadowOf(clubs).getNextStartedActivity().getStringExtra("associations_id"));
	}
}
