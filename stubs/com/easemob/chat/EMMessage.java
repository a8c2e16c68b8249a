/* Stand-in for the Easemob chat SDK: a text message between two users, with string attributes. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Only text messages with string attributes can be built here, whereas the SDK also builds image,
 * voice, location, file and other message types.
 */
public class EMMessage {
	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private final String from;
	private final String to;
	private final MessageBody body;
	private final long msgTime;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private ChatType chatType = ChatType.Chat;

	private EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.body = new MessageBody(text);
		this.msgTime = System.currentTimeMillis();
	}

	/** 当前登录用户发给to的文本消息，用EMChatManager.sendMessage发送 */
	public static EMMessage createTxtSendMessage(String content, String to) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, content);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public MessageBody getBody() {
		return body;
	}

	/** 毫秒 */
	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		String value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException(-1, "attribute " + key + " not found");
		}
		return value;
	}
}
