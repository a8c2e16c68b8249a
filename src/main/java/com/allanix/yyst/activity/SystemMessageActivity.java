/*
 * Shows the system-message list. On create and on every resume, it copies each message of the chat
 * conversation with id "1" into the local message database, then marks that conversation read,
 * resets its unread count and deletes it. The on-screen list always comes from the local database,
 * not from the chat conversation. A connection listener is registered in onCreate and removed in
 * onDestroy. refreshUI rebuilds the list from the database on the UI thread.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.allanix.yyst.DemoHXSDKHelper;
import com.allanix.yyst.R;
import com.allanix.yyst.adapter.SystemAdapter;
import com.allanix.yyst.controller.HXSDKHelper;
import com.allanix.yyst.db.LocalMessageDao;
import com.allanix.yyst.fragment.MainFragment;
import com.allanix.yyst.model.LocalMessageModel;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemMessageActivity extends Activity {
	private HashMap<String, String> map;
	private ListView mListView;
	private SystemAdapter systemAdapter;
	private ImageView mImageView;
	private ImageView imageBack;
	private ArrayList<LocalMessageModel> list;
	private EMConversation conversation;
	/**
	 * Assigned to the current screen in onCreate, before the list is built.
	 */
	public static SystemMessageActivity instance = null;
	private LinearLayout line_no;
	private ImageView image_no;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system_mesage);
		instance = this;
		initdata();
		initView();
		try {
			// Imports each message of conversation "1" into the local database; a failure anywhere
			// in the loop is swallowed by the outer catch and ends the import for the remaining
			// messages.
			EMConversation conversation = EMChatManager
					.getInstance()
					.getConversation("1");
			List<EMMessage> messages = conversation.getAllMessages();
			for (int i = 0; i < messages.size(); i++) {
				LocalMessageModel localmessagemodel = new LocalMessageModel();
				// The raw millisecond time is kept as text in msgnsdata, while msgTime gets the
				// formatted date.
				long time = messages.get(i).getMsgTime();
				localmessagemodel.setMsgnsdata(String.valueOf(time));
				String times = DateUtils.getDateToString(time);
				String content = messages.get(i).getBody().toString();
				// Drops the first five characters and the last one of the body's text, e.g. a
				// 12-character string keeps indexes 5 to 10; text shorter than six characters
				// throws and ends the loop.
				String text = content.substring(5, content.length() - 1);
				localmessagemodel.setUid(UserInfoUtil.uid);
				localmessagemodel.setMsgContent(text);
				localmessagemodel.setMsgTime(times);
				// The clubid attribute is stored only when non-empty; if reading it throws, the
				// field is set to "" instead.
				try {
					if (!messages.get(i).getStringAttribute("clubid").equals("")) {
						localmessagemodel.setIsculb(messages.get(i).getStringAttribute("clubid"));
					}
				} catch (Exception e) {
					localmessagemodel.setIsculb("");
				}
				LocalMessageDao dao = new LocalMessageDao();
				dao.add(localmessagemodel);
			}
		} catch (Exception ee) {
		}
		// Runs after the import so the copied messages leave the chat conversation and its unread
		// count.
		try {
			conversation = EMChatManager.getInstance().getConversation("1");
			conversation.markAllMessagesAsRead();
			conversation.resetUnreadMsgCount();
			EMChatManager.getInstance().deleteConversation("1");
		} catch (Exception e) {
		}
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		list=new ArrayList<LocalMessageModel>();
 		// The list created on the line above is replaced at once by the database query result.
 		list = loadConversationsWithRecentChat();
  		// With no stored messages the list is hidden and the placeholder image is shown.
  		if (list.size() == 0) {
			mListView.setVisibility(View.GONE);
			line_no.setVisibility(View.VISIBLE);
			image_no.setBackgroundResource(R.drawable.nodata);
		} 
		else {
			mListView.setVisibility(View.VISIBLE);
			line_no.setVisibility(View.GONE);
			systemAdapter = new SystemAdapter(list, this);
			mListView.setAdapter(systemAdapter);
		}
	}
	private void initdata() {
	}
	private void initView() {
		line_no = (LinearLayout) findViewById(R.id.line_no);
		image_no = (ImageView) findViewById(R.id.image_no);
		mListView = (ListView) findViewById(R.id.listview_system);
		imageBack = (ImageView) findViewById(R.id.img_system_back);
		imageBack.setOnClickListener(new View.OnClickListener() {
			//返回键的点击事件
			@Override
			public void onClick(View arg0) {
				// The back image clears the unread count and deletes conversation "1" before
				// finishing, here outside any try block.
				conversation = EMChatManager.getInstance().getConversation("1");
				conversation.resetUnreadMsgCount();
				EMChatManager.getInstance().deleteConversation("1");
				SystemMessageActivity.this.finish();
			}
		});
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back does the same clean-up as the back image and returns true so the key is
		// consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			conversation = EMChatManager.getInstance().getConversation("1");
			conversation.resetUnreadMsgCount();
			EMChatManager.getInstance().deleteConversation("1");
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	private MyConnectionListener connectionListener = null;
	 
	 
	public class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			// Only when both groups and contacts are synced are receive events turned on, and that
			// runs on a new thread.
			boolean groupSynced = HXSDKHelper.getInstance().isGroupsSyncedWithServer();
			boolean contactSynced = HXSDKHelper.getInstance().isContactsSyncedWithServer();
			if (groupSynced && contactSynced) {
				new Thread() {
					@Override
					public void run() {
						HXSDKHelper.getInstance().notifyForRecevingEvents();
					}
				}.start();
			} 
		}
		@Override
		public void onDisconnected(final int error) {
			final String st1 = getResources().getString(R.string.can_not_connect_chat_server_connection);
			final String st2 = getResources().getString(R.string.the_current_network);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				 }
			});
		}
	}

 

	@Override
	public void onResume() {
		// Each resume registers this screen with the SDK helper and calls
		// MainFragment.instance.onResume, which needs that instance to be set.
		updateUnreadLabel();
		EMChatManager.getInstance().activityResumed();
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.pushActivity(this);
		MainFragment.instance.onResume();

		new Thread(new Runnable() {
			@Override
			public void run() {				
			}
		}).start();
		// Same import and clean-up as in onCreate; it does not refresh the displayed list, which
		// needs refreshUI.
		try {
			EMConversation conversation = EMChatManager
					.getInstance()
					.getConversation("1");
			List<EMMessage> messages = conversation.getAllMessages();
			for (int i = 0; i < messages.size(); i++) {
				LocalMessageModel localmessagemodel = new LocalMessageModel();
				long time = messages.get(i).getMsgTime();
				localmessagemodel.setMsgnsdata(String.valueOf(time));
				String times = DateUtils.getDateToString(time);
				String content = messages.get(i).getBody().toString();
				String text = content.substring(5, content.length() - 1);
				localmessagemodel.setUid(UserInfoUtil.uid);
				localmessagemodel.setMsgContent(text);
				localmessagemodel.setMsgTime(times);
				try {
					if (!messages.get(i).getStringAttribute("clubid").equals("")) {
						localmessagemodel.setIsculb(messages.get(i).getStringAttribute("clubid"));
					}
				} catch (Exception e) {
					localmessagemodel.setIsculb("");
				}
				LocalMessageDao dao = new LocalMessageDao();
				dao.add(localmessagemodel);
			}
		} catch (Exception ee) {
		}
		try {
			conversation = EMChatManager.getInstance().getConversation("1");
			conversation.markAllMessagesAsRead();
			conversation.resetUnreadMsgCount();
			EMChatManager.getInstance().deleteConversation("1");
		} catch (Exception e) {
		}
		super.onResume();
	}
	
	
	
	

	@Override
	protected void onDestroy() {
		// The listener is null only if onCreate did not reach its registration.
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(connectionListener);
		}
		super.onDestroy();
	}

	public void updateUnreadLabel() {
	}

	/**
	 * 刷新ui
	 */
	public void refreshUI() {
		// Posted to the UI thread, so it may be called from any thread; it needs list to have been
		// set in onCreate.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (list.size()!=0) {
					list.clear();
				}
				list = loadConversationsWithRecentChat();
				// A new adapter is built from the freshly loaded list rather than updating the old
				// one.
				systemAdapter = new SystemAdapter(list, SystemMessageActivity.this );
				mListView.setAdapter(systemAdapter);
				systemAdapter.notifyDataSetChanged();
			}
		});
	}

  
	/**
	 * 从本地数据库获取所有系统消息
	 */
	private ArrayList<LocalMessageModel> loadConversationsWithRecentChat() {
		// Returns every stored message as one list, through a new DAO on each call.
		ArrayList<LocalMessageModel> conversationList1 = new LocalMessageDao().queryAll();
		return conversationList1;
	}

}
