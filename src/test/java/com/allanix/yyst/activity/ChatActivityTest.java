/*
 * Exercises ChatActivity as reached from another user's profile. In the first case user 3 changes
 * a relation with user 4 through the profile menu and can then send a message. In the second, user
 * 3 sends text plus an emoticon to user 2. After switching the login to user 2 in the same
 * process, that message shows as unread on the side tab, the conversation list and its row, and
 * reading it clears the count.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// 聊天：A 从 B 的主页进聊天页发一条带表情的消息；B 在“身边”看到未读数，私信列表里有这条会话，点开即已读
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Shared helper, also imported statically by BlacklistActivityTest. It throws if the id is
	 * missing or is not a TextView.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aMessageIsSentAfterTheBlacklistIsTakenOff() throws Exception {
		// Seeds a block of user 4 by user 3 before the profile opens.
		TestBackend.start().db.insert("blacks", new JSONObject().put("uid", "3").put("fuid", "4"));
		TestBackend.login("3");
		Activity profile = Robolectric.buildActivity(OtherUserInfoActivity.class, new Intent().putExtra("otheruid", "4")).setup().get();
		// Waits for the profile to load. Its friend label shows the remove-friend text, so the two
		// users start as friends.
		TestBackend.idleUntil(() -> text(profile.getWindow().getDecorView(), R.id.text_friend).equals("取消好友"));
		profile.findViewById(R.id.lin_menu_title).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) menu.findViewById(R.id.lv_popup_list)).performItemClick(null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The menu item at position 1, confirmed with the dialog's positive button, is the change
		// this case relies on. The friend label turning to the add-friend text signals that the
		// backend accepted it.
		TestBackend.idleUntil(() -> text(profile.getWindow().getDecorView(), R.id.text_friend).equals("加好友"));
		profile.findViewById(R.id.line_private).performClick();
		Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		// One row shows the message was sent and added to the chat list.
		assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getCount());
	}

	@Test
	public void aMessageSentFromAsChatIsUnreadInBsConversations() {
		TestBackend.start();
		TestBackend.login("3");
		Activity profile = Robolectric.buildActivity(OtherUserInfoActivity.class, new Intent().putExtra("otheruid", "2")).setup().get();
		TestBackend.idleUntil(() -> text(profile.getWindow().getDecorView(), R.id.text_username).equals("阿华"));
		profile.findViewById(R.id.line_private).performClick();
		Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		assertEquals("阿华", text(chat.getWindow().getDecorView(), R.id.text_title_info));
		EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
		edit.setText("你好");
		// The emoticon button opens the face grid, and the looper is idled so the grid exists.
		// Item 0 appends the token "[ee_1]" to the typed text, which the row check below expects.
		chat.findViewById(R.id.iv_emoticons_normal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView faces = (GridView) chat.findViewById(R.id.gridview);
		faces.performItemClick(null, 0, 0);
		chat.findViewById(R.id.btn_send).performClick();
		// Sending clears the input box.
		assertEquals("", edit.getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.list);
		assertEquals("你好[ee_1]", text(messages.getAdapter().getView(0, null, messages), R.id.tv_chatcontent));

		// Switching the login to user 2 in the same process lets user 2 receive the message user 3
		// just sent, still unread.
		TestBackend.login("2");
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.lin_side).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the side tab shows the unread badge with one message.
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.unread_msg_side_number));
		main.findViewById(R.id.fram_messageside).performClick();
		Activity list = Robolectric.buildActivity(MyPrivateChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("1", text(list.getWindow().getDecorView(), R.id.unread_msg_number));
		ListView conversations = (ListView) list.findViewById(R.id.list_private_chat);
		TestBackend.idleUntil(() -> conversations.getAdapter() != null);
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals("芳芳", text(row, R.id.name));
		assertEquals("你好[ee_1]", text(row, R.id.message));
		// The row shows the sender's name, the last message and its own unread count of 1.
		assertEquals("1", text(row, R.id.unread_msg_number));

		conversations.performItemClick(row, 0, 0);
		Activity bChat = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("芳芳", text(bChat.getWindow().getDecorView(), R.id.text_title_info));
		assertEquals(1, ((ListView) bChat.findViewById(R.id.list)).getCount());
		// Opening the conversation from the list marks its message read, so the chat manager's
		// total unread count drops to 0.
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
	}
}
