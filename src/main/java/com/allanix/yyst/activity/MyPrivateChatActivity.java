/*
 * Shows the private-message screen: a title bar whose back control finishes the activity, a
 * PrivateChatFragment added to the content container, and a badge showing the unread message count
 * from the chat manager. The badge is refreshed on every resume, and updateUnreadLabel is public
 * so other code can refresh it as well.
 */
package com.allanix.yyst.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.allanix.yyst.R;
import com.allanix.yyst.fragment.PrivateChatFragment;

/**
 * 私信：会话列表（PrivateChatFragment）和未读消息数
 *
 */
public class MyPrivateChatActivity extends FragmentActivity {
	/**
	 * Looked up in onCreate before onResume first calls updateUnreadLabel, so it is set whenever
	 * the badge is refreshed.
	 */
	private TextView unreadLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_private_chat);
		TextView title = (TextView) findViewById(R.id.text_title_info);
		title.setText("私信");
		LinearLayout back = (LinearLayout) findViewById(R.id.lin_back_common);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_content, new PrivateChatFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// Zero or less hides the badge; for example, 3 shows the text "3".
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.GONE);
		}
	}
}
