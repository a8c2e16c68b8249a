/*
 * Drives the private-message list end to end. send logs each sender into the chat manager and
 * sends a text message to user 5. sideTab logs user 5 into the test backend and opens the side
 * tab, and the test then builds the list screen from the intent the main screen started. Row
 * nicknames are read from freshly built row views, and the test waits for them because they fill
 * in after the rows appear. Conversations live in the shared EMChatManager instance, so the
 * deletion is checked directly against it.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.activity.ChatActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// 私信列表：会话按最后消息时间排列、显示对方昵称；长按一条删除会话和消息
@RunWith(RobolectricTestRunner.class)
public class MyPrivateChatActivityTest {

	/** A text message that user from sends to user to through the chat stand-in (clubid: a club notice's club, or null). */
	static void send(String from, String to, String text, String clubid) {
		// Logging in as from first makes the message go out from that user; the callbacks are
		// empty because nothing here waits on the result.
		EMChatManager.getInstance().login(from, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		EMMessage message = EMMessage.createTxtSendMessage(text, to);
		// Only club notices carry the clubid attribute; a null clubid sends a plain message.
		if (clubid != null) {
			message.setAttribute("clubid", clubid);
		}
		EMChatManager.getInstance().sendMessage(message);
	}

	/** The side tab of user uid's main screen. */
	static MainFragmentActivity sideTab(String uid) {
		TestBackend.login(uid);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.lin_side).performClick();
		// Runs the work the tab click posted to the main looper, so the caller sees the opened
		// tab.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void aLongPressDeletesTheConversationAndItsMessagesAndTheRestKeepTheirNames() throws Exception {
		TestBackend.start();
		send("2", "5", "借一下笔记", null);
		// The short pause gives user 4's message a later time than user 2's. User 4's conversation
		// therefore sorts first: row 0 is user 4 and row 1 is user 2.
		Thread.sleep(5);
		send("4", "5", "周末打球吗", null);
		MainFragmentActivity main = sideTab("5");
		main.findViewById(R.id.fram_messageside).performClick();
		MyPrivateChatActivity chats = Robolectric.buildActivity(MyPrivateChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) chats.findViewById(R.id.list_private_chat);
		// Waits for both rows and also for the second row's nickname, which arrives after the rows
		// do.
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getCount() == 2 && name(list, 1).equals("阿华"));
		assertEquals("磊子", name(list, 0));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 1 of the long-press dialog deletes. The two asserts check separately that the
		// conversation is gone and that its messages are gone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("4"));
		assertEquals(0, EMChatManager.getInstance().getConversation("4").getAllMessages().size());
		TestBackend.idleUntil(() -> list.getCount() == 1);
		assertEquals("阿华", name(list, 0));
		// With one row left, position 0 is user 2's conversation, and the chat it opens carries
		// that nickname.
		list.performItemClick(null, 0, 0);
		assertEquals("阿华", shadowOf(chats).getNextStartedActivity().getStringExtra("nickname"));
	}

	/**
	 * Builds a new row view for the position instead of reading a shown child, so it does not
	 * depend on the list having laid out.
	 */
	private static String name(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.name);
	}
}
