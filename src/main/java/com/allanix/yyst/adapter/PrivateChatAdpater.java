/*
 * Specialises PrivateChatGroupAdapter for one-to-one conversations. It supplies each row's display
 * name and avatar, both looked up from the other party's user name.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.easemob.chat.EMConversation;
import com.allanix.yyst.utils.UserUtils;

import java.util.List;
import java.util.Map;

/**
 * 会话列表adapter（单聊），名称取自各会话对方的昵称（按uid对应，昵称的回答先后不定）
 *
 */
public class PrivateChatAdpater extends PrivateChatGroupAdapter {
	private List<Map<String, String>> nickNameList;

	public PrivateChatAdpater(Context context, int textViewResourceId,
			List<EMConversation> objects, List<Map<String, String>> nickNameList) {
		super(context, textViewResourceId, objects);
		this.nickNameList = nickNameList;
	}

	@Override
	public String getName(EMConversation conversation) {
		// Searches the nickname maps in order, and the first map whose "uid" equals the
		// conversation's user name wins. With no match, the raw user name is shown.
		for (Map<String, String> nickName : nickNameList) {
			if (conversation.getUserName().equals(nickName.get("uid"))) {
				return nickName.get("nickname");
			}
		}
		return conversation.getUserName();
	}

	@Override
	protected void setAvatar(EMConversation conversation, ImageView avatar) {
		// Avatar lookup is delegated to a new UserUtils on each call, keyed by the same user name.
		new UserUtils().setUserAvatar(getContext(), conversation.getUserName(), avatar);
	}
}
