/*
 * Tests the system message screen. Account 1 sends user 3 two messages, one without a club id and
 * one with one, and these are expected as two local rows and no longer in the chat conversation.
 * The club row opens that club's comment board, and a confirmed long press deletes a row from both
 * the screen and the local table. A second test checks that deleting a notice leaves user 3 as the
 * chat user. The helpers send, sideTab and text come from other test classes.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.activity.ChatActivityTest.text;
import static com.allanix.yyst.activity.MyPrivateChatActivityTest.send;
import static com.allanix.yyst.activity.MyPrivateChatActivityTest.sideTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.db.LocalMessageDao;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// 系统消息：系统账号“1”发来的社团消息和系统消息存进本地表列出；社团消息去留言板，长按删除
@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

	@Test
	public void noticesFromTheSystemAccountAreListedOpenedAndDeleted() {
		TestBackend.start();
		send("1", "3", "欢迎加入有样", null);
		send("1", "3", "你已加入数学社", "301");
		MainFragmentActivity main = sideTab("3");
		main.findViewById(R.id.lin_systemmessage).performClick();
		// The system message screen is built from the intent the main screen started when its
		// entry was tapped.
		SystemMessageActivity notices = Robolectric.buildActivity(SystemMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.listview_system);
		assertEquals(2, list.getCount());
		// Both notices are in the local list, while the conversation with account 1 holds no
		// messages.
		assertEquals(0, EMChatManager.getInstance().getConversation("1").getAllMessages().size());
		View club = null;
		// Row order is not asserted, so each row is told apart by its label, and the club notice
		// and the system notice are each checked against their own text.
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.txt_system_isculb).equals("[社团消息]")) {
				club = row;
				assertEquals("你已加入数学社", text(row, R.id.txt_system_content));
			} else {
				assertEquals("[系统消息]", text(row, R.id.txt_system_isculb));
				assertEquals("欢迎加入有样", text(row, R.id.txt_system_content));
			}
		}
		// Tapping the club row opens the comment board for club 301, the id sent with that
		// message.
		club.performClick();
		Intent board = shadowOf(notices).getNextStartedActivity();
		assertEquals(LeaveCommentsActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("301", board.getStringExtra("associations_id"));

		// A long press asks for confirmation; after the positive button, one row must remain both
		// on screen and in the local table.
		club.performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.idleUntil(() -> list.getCount() == 1);
		assertEquals(1, new LocalMessageDao().queryAll().size());
	}

	@Test
	public void deletingANoticeKeepsTheUserLoggedIn() {
		TestBackend.start();
		send("1", "3", "欢迎加入有样", null);
		MainFragmentActivity main = sideTab("3");
		main.findViewById(R.id.lin_systemmessage).performClick();
		SystemMessageActivity notices = Robolectric.buildActivity(SystemMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.listview_system);
		// Deleting the only notice leaves an empty list, and the chat manager must still report
		// user 3 as the current user.
		list.getAdapter().getView(0, null, list).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.idleUntil(() -> list.getCount() == 0);
		assertEquals("3", EMChatManager.getInstance().getCurrentUser());
	}
}
