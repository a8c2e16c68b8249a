/*
 * Stand-in for the Easemob chat SDK: the chat manager. Everything is kept in this process: each user's conversations,
 * keyed by the peer's uid; a message sent to a user lands in that user's conversation with the sender, seen when that
 * user is logged in. Sign-in is not rebuilt: login accepts the uid that the app's own login already checked.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.exceptions.EaseMobException;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	/** 非法用户名 */
	private static final int ILLEGAL_USER_NAME = -1025;
	/** 退出登录后连接关闭（不是-1014被挤下线，也不是-1023账号被删除） */
	private static final int CONNECTION_CLOSED = -1013;

	private static final EMChatManager instance = new EMChatManager();

	// 每个用户的会话：用户uid -> (对方uid -> 会话)
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private EMChatOptions chatOptions = new EMChatOptions();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 登录（已登录时再次调用也成功）；回调在调用的线程上 */
	public void login(String user, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(user)) {
			callback.onError(ILLEGAL_USER_NAME, "illegal user name");
			return;
		}
		synchronized (this) {
			currentUser = user;
		}
		callback.onSuccess();
	}

	/** 退出登录，告知连接监听者 */
	public void logout() {
		List<EMConnectionListener> listeners;
		synchronized (this) {
			if (currentUser == null) {
				return;
			}
			currentUser = null;
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		for (EMConnectionListener listener : listeners) {
			listener.onDisconnected(CONNECTION_CLOSED);
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Only an empty name is refused here. No account is created or stored, and a name that already
	 * exists is not an error. Easemob's SDK, by contrast, registers the account on its server and
	 * throws when that fails, for example when the name is taken.
	 */
	public void createAccountOnServer(String user, String password) throws EaseMobException {
		if (TextUtils.isEmpty(user)) {
			throw new EaseMobException(ILLEGAL_USER_NAME, "illegal user name");
		}
	}

	/** 会话都在内存中，无需从本地加载 */
	public void loadAllConversations() {
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		nicks.put(currentUser, nick);
		return true;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** 当前用户的全部会话（未登录时为空） */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	/** 当前用户与username的会话，没有时新建 */
	public synchronized EMConversation getConversation(String username) {
		return conversationOf(currentUser, username);
	}

	public boolean deleteConversation(String username) {
		return deleteConversation(username, false, true);
	}

	public synchronized boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
		EMConversation conversation = conversationsOf(currentUser).remove(username);
		if (conversation == null) {
			return false;
		}
		if (deleteMessages) {
			conversation.clear();
		}
		return true;
	}

	/** 发送：消息放进发送者与接收者的会话，以及接收者与发送者的会话（未读） */
	public synchronized void sendMessage(EMMessage message) {
		conversationOf(message.getFrom(), message.getTo()).addMessage(message, false);
		if (!message.getTo().equals(message.getFrom())) {
			conversationOf(message.getTo(), message.getFrom()).addMessage(message, true);
		}
	}

	/** 当前用户所有会话的未读消息数 */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public void activityResumed() {
	}

	public synchronized EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public synchronized void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		if (user == null) {
			return new Hashtable<String, EMConversation>();
		}
		Hashtable<String, EMConversation> table = conversations.get(user);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(user, table);
		}
		return table;
	}

	private EMConversation conversationOf(String user, String username) {
		Hashtable<String, EMConversation> table = conversationsOf(user);
		EMConversation conversation = table.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, EMConversationType.Chat);
			table.put(username, conversation);
		}
		return conversation;
	}
}
