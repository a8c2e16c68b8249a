/*
 * Shows one chat conversation and sends text messages with emoji. The chat type and target id come
 * from the intent, and the same id is used to fetch the conversation. Each refresh call, on resume
 * and after every send, re-reads the conversation's messages into the shared messages field that
 * MessageAdapter renders. An emoji panel of two ViewPager pages inserts emoji text into the input
 * box or deletes text from it.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.squareup.picasso.Picasso;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ExpressionAdapter;
import com.allanix.yyst.adapter.ExpressionPagerAdapter;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.ExpandGridView;
import com.allanix.yyst.utils.PasteEditText;
import com.allanix.yyst.utils.SmileUtils;
import com.allanix.yyst.utils.UserInfoUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：与一个用户（chatType 1）或群组（chatType 2 群聊、3 聊天室）的会话
 *
 */
public class ChatActivity extends Activity {
	/**
	 * These values are the expected "chatType" intent extras. Any value other than 1 reads the
	 * target from "groupId".
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;

	private int chatType;
	// 单聊为对方uid，群聊为群组id
	private String toChatUsername;
	private String headimg;
	private EMConversation conversation;
	/**
	 * Starts empty and is replaced by the conversation's message list on each refresh. The adapter
	 * reads this field on every call.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private PasteEditText mEditTextContent;
	private LinearLayout faceContainer;
	private InputMethodManager manager;
	// 表情列表
	private List<String> reslist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_chat);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		try {
			// A failure in this check is only logged, so the chat screen still opens.
			CheckLogoUtil.check(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the extra is missing, the page is treated as a one-to-one chat.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
		}
		headimg = getIntent().getStringExtra("headimg");
		String nickname = getIntent().getStringExtra("nickname");

		TextView title = (TextView) findViewById(R.id.text_title_info);
		// Without a nickname, the title shows the raw target id.
		title.setText(TextUtils.isEmpty(nickname) ? toChatUsername : nickname);
		findViewById(R.id.lin_back_common).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);

		// 表情
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		views.add(getGridChildView(1));
		views.add(getGridChildView(2));
		((ViewPager) findViewById(R.id.vPager)).setAdapter(new ExpressionPagerAdapter(views));
		findViewById(R.id.iv_emoticons_normal).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button toggles the panel, and the keyboard is hidden only when the panel
				// opens so that the two do not overlap.
				if (faceContainer.getVisibility() == View.VISIBLE) {
					faceContainer.setVisibility(View.GONE);
				} else {
					hideKeyboard();
					faceContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		mEditTextContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input box closes the emoji panel so that the keyboard takes its
				// place.
				faceContainer.setVisibility(View.GONE);
			}
		});

		// 发送
		findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = mEditTextContent.getText().toString();
				// Whitespace-only input is not sent. Otherwise the text is sent as typed,
				// untrimmed.
				if (content.trim().length() > 0) {
					sendText(content);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 重新读取会话，标为已读
	 */
	private void refresh() {
		// Looks up the conversation by the user or group id chosen in onCreate, so a refresh
		// always shows the same target.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.markAllMessagesAsRead();
		conversation.resetUnreadMsgCount();
		messages = conversation.getAllMessages();
		// The adapter is notified after the messages field is replaced, so getCount and getView
		// see the new list.
		adapter.notifyDataSetChanged();
		// Jumps to the newest message at the bottom.
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 发送文本消息（表情以[xxx]形式在文本中）
	 */
	private void sendText(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		// A one-to-one chat leaves the chat type as created, and only group and chat-room messages
		// are retagged.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == CHATTYPE_CHATROOM) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		EMChatManager.getInstance().sendMessage(message);
		mEditTextContent.setText("");
		// Re-reads the conversation so the message just sent appears at once.
		refresh();
	}

	/**
	 * 消息的文本，body为 txt:"内容"
	 */
	private String getText(EMMessage message) {
		String content = message.getBody().toString();
		// Strips the 5-character prefix txt:" and the closing quote. For example, txt:"hi" has
		// length 7, and substring(5, 6) gives "hi".
		return content.substring(5, content.length() - 1);
	}

	private void showAvatar(String url, ImageView imageView) {
		if (TextUtils.isEmpty(url) || url.equals("123")) {
			imageView.setImageResource(R.drawable.default_avautar);
		} else {
			Picasso.with(this).load(url).placeholder(R.drawable.default_avautar).into(imageView);
		}
	}

	/**
	 * Renders messages with two row layouts, choosing between them by comparing the sender with
	 * the logged-in uid.
	 */
	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make ListView recycle sent rows only into sent rows and received rows
			// only into received rows, so the layout reused in getView always matches.
			return 2;
		}

		// 0 收到的消息，1 发出的消息
		@Override
		public int getItemViewType(int position) {
			// A message counts as sent (type 1) only when its sender equals UserInfoUtil.uid.
			// Everything else uses the received layout.
			return messages.get(position).getFrom().equals(UserInfoUtil.uid) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			boolean sent = getItemViewType(position) == 1;
			if (convertView == null) {
				// A new row is inflated only when there is no recycled view. Otherwise the
				// recycled row of the same type is refilled.
				convertView = inflater.inflate(sent ? R.layout.row_sent_message
						: R.layout.row_received_message, parent, false);
			}
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			ImageView userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			timestamp.setText(DateUtils.getDateToString(message.getMsgTime()));
			content.setText(SmileUtils.getSmiledText(ChatActivity.this, getText(message)));
			// Sent rows show the user's own avatar, and received rows show the headimg passed in
			// the intent.
			showAvatar(sent ? UserInfoUtil.headimg : headimg, userhead);
			return convertView;
		}
	}

	/**
	 * 表情页界面
	 *
	 * @param i 页码
	 * @return
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		final List<String> list = new ArrayList<String>();
		if (i == 1) {
			// Page 1 shows emoji 0 to 19 from reslist, and page 2 shows index 20 to the end.
			list.addAll(reslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// Every page ends with a delete key, which the click handler tells apart by its name.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (!filename.equals("delete_expression")) { // 不是删除键，显示表情
						// Looks up the emoji name, such as ee_1, as a public static field of
						// SmileUtils and inserts that field's string value as emoji text.
						Class<?> clz = Class.forName("com.allanix.yyst.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								ChatActivity.this, (String) field.get(null)));
					} else if (!TextUtils.isEmpty(mEditTextContent.getText())) { // 删除文字或者表情
						int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
						if (selectionStart > 0) {
							String tempStr = mEditTextContent.getText().toString()
									.substring(0, selectionStart);
							// Deletes a whole emoji when the text before the cursor ends with a
							// known "[...]" key. For example, with "hi[xxx]" and the cursor at 7,
							// index is 2, and if "[xxx]" is a key, characters 2 to 7 are removed.
							// Otherwise one character is removed.
							int index = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
							if (index != -1 && SmileUtils.containsKey(
									tempStr.substring(index, selectionStart))) {
								mEditTextContent.getEditableText().delete(index, selectionStart);
							} else {
								mEditTextContent.getEditableText().delete(
										selectionStart - 1, selectionStart);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	/**
	 * 获取表情
	 *
	 * @param count
	 * @return
	 */
	public List<String> getExpressionRes(int count) {
		List<String> reslist = new ArrayList<String>();
		// Numbering starts at 1 and includes count, so count 35 gives 35 names.
		for (int x = 1; x <= count; x++) {
			reslist.add("ee_" + x);
		}
		return reslist;
	}

	private void hideKeyboard() {
		// Hides the keyboard only if the window's input mode is not already set to hidden and some
		// view has focus to supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
