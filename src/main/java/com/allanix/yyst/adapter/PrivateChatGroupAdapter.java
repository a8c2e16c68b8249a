package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.allanix.yyst.R;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.SmileUtils;

import java.util.List;

/**
 * 会话列表adapter（群聊），行：名称、最后一条消息、时间、未读数
 *
 */
public class PrivateChatGroupAdapter extends ArrayAdapter<EMConversation> {
	private LayoutInflater inflater;

	public PrivateChatGroupAdapter(Context context, int textViewResourceId,
			List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView message = (TextView) convertView.findViewById(R.id.message);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);

		EMConversation conversation = getItem(position);
		name.setText(getName(conversation));
		setAvatar(conversation, avatar);
		if (conversation.getUnreadMsgCount() > 0) {
			unreadLabel.setText(String.valueOf(conversation.getUnreadMsgCount()));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
		EMMessage lastMessage = conversation.getLastMessage();
		if (lastMessage != null) {
			String content = lastMessage.getBody().toString();
			message.setText(SmileUtils.getSmiledText(getContext(),
					content.substring(5, content.length() - 1)));
			time.setText(DateUtils.getDateToString(lastMessage.getMsgTime()));
		} else {
			message.setText("");
			time.setText("");
		}
		return convertView;
	}

	/**
	 * 会话显示的名称：群组id
	 */
	public String getName(EMConversation conversation) {
		return conversation.getUserName();
	}

	/**
	 * 头像：群聊用默认头像
	 */
	protected void setAvatar(EMConversation conversation, ImageView avatar) {
	}
}
