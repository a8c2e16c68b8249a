/*
 * Seeds a block of user 2 by user 3, then opens the blacklist from the sixth entry of the "mine"
 * menu on MainFragmentActivity. It checks the name and block date shown in the row and that
 * tapping the row opens that user's profile.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.activity.ChatActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

// 小黑屋：“我的”里列出拉黑的人和拉黑时间，点一行去他的主页（在那里取消拉黑）
@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {

	@Test
	public void listsTheBlacklistedUsersWhoseRowsOpenTheirProfiles() throws Exception {
		BackendServer backend = TestBackend.start();
		// A blacks row means uid blocked fuid. Here user 3 blocks user 2, whose name is the one
		// expected in the row.
		backend.db.insert("blacks", new JSONObject().put("uid", "3").put("fuid", "2"));
		TestBackend.login("3");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.lin_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) main.findViewById(R.id.listview_mine_menu);
		// Position 5 of the mine menu is the entry that starts the blacklist. The intent it starts
		// is what the next line builds BlacklistActivity from.
		menu.performItemClick(null, 5, 5);
		BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("小黑屋", text(blacklist.getWindow().getDecorView(), R.id.text_title_info));
		ListView list = (ListView) blacklist.findViewById(R.id.listview);
		TestBackend.idleUntil(() -> list.getCount() == 1);
		// The block row is inserted during this case, so its time should start with today's date
		// in yyyy-MM-dd form. Only the first 10 characters are compared, which ignores any time of
		// day.
		String time = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertEquals("阿华", text(list.getAdapter().getView(0, null, list), R.id.txt_blacklist_name));
		assertEquals(time, text(list.getAdapter().getView(0, null, list), R.id.txt_blacklist_time).substring(0, 10));
		list.performItemClick(null, 0, 0);
		Intent profile = shadowOf(blacklist).getNextStartedActivity();
		assertEquals(OtherUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The row passes the blocked user's id as the otheruid extra, and the profile screen reads
		// it under that key.
		assertEquals("2", profile.getStringExtra("otheruid"));
	}
}
