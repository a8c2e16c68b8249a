/*
 * Makes user 3 a friend of users 5, 2 and 4, renames user 4 to Bob, then opens the picker and
 * reads its rows as freshly built adapter views. Bob heads group B, while the other two friends
 * share the # group, whose second row hides its header. A touch on the sidebar's last pixel row
 * stands for its bottom letter. Tapping a row finishes the picker with RESULT_OK and the nickname
 * in the username extra.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.activity.ChatActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

// 选择好友：好友按昵称排列、按首字母分组，字母条跳到该字母，点一位返回他的昵称
@RunWith(RobolectricTestRunner.class)
public class PickContactNoCheckboxActivityTest {

	@Test
	public void friendsByLetterTheSidebarJumpsAndATapReturnsTheNickname() throws Exception {
		BackendServer backend = TestBackend.start();
		// A Latin nickname puts user 4 under a letter; the other friends fall under #.
		backend.db.get("users", "4").put("nickname", "Bob");
		// The insertion order differs from the display order, so the test checks the sorted
		// result.
		for (String fuid : new String[] { "5", "2", "4" }) {
			backend.db.insert("friends", new JSONObject().put("uid", "3").put("fuid", fuid));
		}
		TestBackend.login("3");
		PickContactNoCheckboxActivity pick = Robolectric.setupActivity(PickContactNoCheckboxActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.list);
		TestBackend.idleUntil(() -> list.getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("B", text(first, R.id.header));
		assertEquals("Bob", text(first, R.id.name));
		assertEquals("#", text(list.getAdapter().getView(1, null, list), R.id.header));
		// Row 2 is in the same # group as row 1, so its header is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.header).getVisibility());

		// 按字母条最下面的“#”
		View sidebar = pick.findViewById(R.id.sidebar);
		// Layout runs first so the sidebar has a height to place the touch.
		shadowOf(Looper.getMainLooper()).idle();
		// The touch at x 5 and y height minus 1 lands on #, which selects row 1, the first row of
		// that group.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() - 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getSelectedItemPosition());

		// Row 2 is user 2, whose nickname comes back as the result.
		list.performItemClick(null, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("阿华", shadowOf(pick).getResultIntent().getStringExtra("username"));
	}
}
