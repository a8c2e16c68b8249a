/*
 * Covers the club message screen. One case opens it from the club details, checks the seeded
 * exchange with the user's messages on the right and the club's reply on the left, and sends a
 * message after an empty send is refused. Another sends while the history is still loading and
 * checks that no message is listed twice. The last shows that a recycled picture row correctly
 * shows a text message.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.utils.LeaveCommentsVo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 给社团留言：从社团详情进入，看与社团的留言记录（社团的回复在左），发一条留言
@RunWith(RobolectricTestRunner.class)
public class LeaveCommentsActivityTest {

	/**
	 * getChildAt only returns rows that are laid out, so callers must run populateItems first. The
	 * row index counts visible children, not adapter positions.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMessagesWithTheClubAndSendsOne() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsDetailsActivity.class).putExtra("associations_id", "301");
		AssociationsDetailsActivity detail = Robolectric.buildActivity(AssociationsDetailsActivity.class, intent).setup().get();
		TestBackend.idleUntil(() -> ((TextView) detail.findViewById(R.id.txt_associations_name)).getText().length() > 0);
		detail.findViewById(R.id.btn_leavemessage).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The club's image URL is passed on as the headimg extra for the message screen.
		assertEquals("http://images.example/club_301.png", next.getStringExtra("headimg"));

		LeaveCommentsActivity messages = Robolectric.buildActivity(LeaveCommentsActivity.class, next).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		// The seeded history for club 301 holds two messages.
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		// Row 0 is the user's own message, shown in the right-hand views with user 3's name.
		assertEquals("请问校赛可以跨专业组队吗？ 芳芳", text(list, 0, R.id.txt_user_chat_content_right) + " " + text(list, 0, R.id.txt_user_name_right));
		// Row 1 is the club's answer, shown in the left-hand view.
		assertEquals("可以的，每队三人", text(list, 1, R.id.txt_user_chat_content_left));

		messages.findViewById(R.id.lin_send).performClick();
		// An empty send only shows the fill-in toast.
		TestBackend.idleUntil(() -> "请填写内容".equals(ShadowToast.getTextOfLatestToast()));
		EditText edit = (EditText) messages.findViewById(R.id.edt_message);
		edit.setText("周末有训练吗？");
		messages.findViewById(R.id.lin_send).performClick();
		TestBackend.idleUntil(() -> "留言成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 3);
		// After a successful send the input box is cleared and the new message is appended as a
		// third row.
		assertEquals("", edit.getText().toString());
		assertEquals("周末有训练吗？", backend.db.first("club_messages", "uid", "3", "cid", "301", "content", "周末有训练吗？").optString("content"));
		shadowOf(list).populateItems();
		assertEquals("周末有训练吗？", text(list, 2, R.id.txt_user_chat_content_right));
	}

	@Test
	public void aMessageSentWhileTheHistoryLoadsIsShownOnce() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		// Inserts 21 messages from user 3 with distinct contents 留言0 to 留言20. With the 2 seeded
		// ones, the history is 23 long.
		for (int i = 0; i < 21; i++) {
			backend.db.insert("club_messages", new JSONObject().put("cid", "301").put("uid", "3").put("content", "留言" + i).put("img", ""));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveCommentsActivity.class).putExtra("associations_id", "301");
		// Only create runs here, so the send below is made before the screen starts and loads its
		// history, which makes the send overlap the history load.
		ActivityController<LeaveCommentsActivity> controller = Robolectric.buildActivity(LeaveCommentsActivity.class, intent).create();
		LeaveCommentsActivity messages = controller.get();
		((EditText) messages.findViewById(R.id.edt_message)).setText("周末有训练吗？");
		messages.findViewById(R.id.lin_send).performClick();
		controller.start().resume().visible();
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		TestBackend.idleUntil(() -> "留言成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() > 0);
		// A one-element array lets the lambda count its calls. It returns true on the 26th check,
		// which gives late responses time to land.
		int[] rounds = {0};
		TestBackend.idleUntil(() -> ++rounds[0] > 25);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(((LeaveCommentsVo) list.getAdapter().getItem(i)).getContent());
		}
		// 2 seeded messages, 21 inserted and 1 sent give 24. All contents differ, so a set of 24
		// shows no message was added twice.
		assertEquals(24, list.getAdapter().getCount());
		assertEquals(24, shown.size());
	}

	@Test
	public void aTextMessageShowsInARowThatHeldAPicture() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		// A picture message with empty content, which becomes the third row after the 2 seeded
		// ones.
		backend.db.insert("club_messages", new JSONObject().put("cid", "301").put("uid", "3").put("from", "user")
				.put("content", "").put("img", "http://images.example/club_301.png"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveCommentsActivity.class).putExtra("associations_id", "301");
		LeaveCommentsActivity messages = Robolectric.buildActivity(LeaveCommentsActivity.class, intent).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 3);
		// 滚动时图片留言的行拿来显示第一条文字留言
		View picture = list.getAdapter().getView(2, null, list);
		// Passing the picture row as the convertView makes the adapter reuse it for row 0, a text
		// message.
		View row = list.getAdapter().getView(0, picture, list);
		// The reused row must show its text view again, with row 0's content.
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_user_chat_content_right).getVisibility());
		assertEquals("请问校赛可以跨专业组队吗？", ((TextView) row.findViewById(R.id.txt_user_chat_content_right)).getText().toString());
	}
}
