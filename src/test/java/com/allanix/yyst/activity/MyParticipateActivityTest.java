/*
 * Checks the mine menu's activities screen two ways: as user 3 an activity in the list under
 * tv_release opens its detail screen, whose share button fills share parameters for two platforms;
 * as user 2 the list under tv_participate edits an own activity, and the backend stores the new
 * title and end time. The tab helper switches tabs and waits for an exact row count; next and pick
 * come from ReleaseActivityTest.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;

// 我的活动：参加的活动打开详情并分享，发布的活动可编辑
@RunWith(RobolectricTestRunner.class)
public class MyParticipateActivityTest {

	private static ListView tab(MyParticipateActivity mine, int tabId, int listId, int rows) {
		// Moving the main looper 100 ms forward runs work posted with a short delay during setup
		// before the tab is switched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		mine.findViewById(tabId).performClick();
		final ListView listView = (ListView) mine.findViewById(listId);
		// Waiting for an exact row count, not just an adapter, keeps callers from reading rows
		// before the reply fills them.
		TestBackend.idleUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == rows);
		return listView;
	}

	@Test
	public void attendedActivityOpensTheDetailThatShares() {
		TestBackend.start();
		TestBackend.login("3");
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		main.findViewById(R.id.lin_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 3 of the mine menu opens this screen, as in the menu order checked by
		// MainFragmentActivityTest.
		shadowOf((ListView) main.findViewById(R.id.listview_mine_menu)).performItemClick(3);
		MyParticipateActivity mine = ReleaseActivityTest.next(main, MyParticipateActivity.class);
		ListView attended = tab(mine, R.id.tv_release, R.id.listview_myrelease, 2);
		assertEquals("数学建模校赛", ((TextView) attended.getAdapter().getView(0, null, attended).findViewById(R.id.event_text_title)).getText().toString());

		shadowOf(attended).performItemClick(0);
		ThemeActivity theme = ReleaseActivityTest.next(mine, ThemeActivity.class);
		theme.findViewById(R.id.lin_activity_share).performClick();
		// One platform gets a short prefix and a link carrying activity id 605, the other gets the
		// title with a suffix.
		String text = ShareSDK.getPlatform("SinaWeibo").getLastShareParams().get("text");
		assertEquals("活动 http://m.events.example/mclub/hddetail.html?hid=605&f=h5", text);
		assertEquals("数学建模校赛(查看原文)", ShareSDK.getPlatform("Wechat").getLastShareParams().get("text"));
	}

	@Test
	public void editsOwnActivityFromThePublishedTab() {
		BackendServer backend = TestBackend.start();
		TestBackend.login("2");
		MyParticipateActivity mine = Robolectric.setupActivity(MyParticipateActivity.class);
		ListView own = tab(mine, R.id.tv_participate, R.id.listview_participate, 2);
		own.getAdapter().getView(0, null, own).findViewById(R.id.issue_text_edit).performClick();
		EditorIssueActivity editor = ReleaseActivityTest.next(mine, EditorIssueActivity.class);
		final EditText title = (EditText) editor.findViewById(R.id.edit_title);
		// The editor loads the activity from the backend, so the title is awaited before the start
		// time is read.
		TestBackend.idleUntil(() -> title.getText().toString().equals("数学建模校赛"));
		assertEquals("2037-05-01 08:00", ((TextView) editor.findViewById(R.id.edit_bgtime)).getText().toString());
		title.setText("数学建模校赛（延期）");
		// Month 4 ends up as 05 in the stored end time, so months are zero-based as in Calendar;
		// day 4 at hour 20 gives 2037-05-04 20:00.
		ReleaseActivityTest.pick((TextView) editor.findViewById(R.id.edit_edtime), 2037, 4, 4, 20);
		editor.findViewById(R.id.text_send).performClick();
		TestBackend.idleUntil(editor::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("数学建模校赛（延期）", backend.db.get("activities", "605").optString("title"));
		// Both checks read stored activity 605, the one the list row showed.
		assertEquals("2037-05-04 20:00", backend.db.get("activities", "605").optString("eTime"));
	}
}
