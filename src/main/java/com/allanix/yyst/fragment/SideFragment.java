/*
 * Shows the chat unread count and the local friend list, and gates three pages behind the login
 * state. Each time the fragment resumes or becomes visible again, refresh() re-reads the login
 * flag, the unread count and the friend table, and rebuilds the list. loadFriends() gives each
 * friend a first-letter group and sorts by it. Each OpenListener reads the flag from the last
 * refresh to choose between the target page and the login page.
 */
package com.allanix.yyst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.AddLinkmanActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.MyPrivateChatActivity;
import com.allanix.yyst.activity.SystemMessageActivity;
import com.allanix.yyst.adapter.LinkmanAdapter;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.FriendVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 身边：私信、系统消息（未读数）和好友列表
 */
public class SideFragment extends Fragment {
	private TextView munread_msg_side_number;
	private ListView mListView;
	private LinearLayout mlin_nod;
	/**
	 * Login state from the most recent refresh(). It starts false, so taps before the first
	 * refresh go to login. It is shared with every OpenListener.
	 */
	private boolean flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_side, container, false);
		munread_msg_side_number = (TextView) view.findViewById(R.id.unread_msg_side_number);
		mListView = (ListView) view.findViewById(R.id.country_lvcountry);
		mlin_nod = (LinearLayout) view.findViewById(R.id.lin_nod);
		view.findViewById(R.id.fram_messageside).setOnClickListener(new OpenListener(MyPrivateChatActivity.class));
		view.findViewById(R.id.lin_systemmessage).setOnClickListener(new OpenListener(SystemMessageActivity.class));
		view.findViewById(R.id.addfrd).setOnClickListener(new OpenListener(AddLinkmanActivity.class));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login or friends may have changed while another activity was in front.
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A fragment switched with show/hide does not get onResume, so becoming visible needs its
		// own refresh.
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 刷新未读消息数和好友列表
	 */
	private void refresh() {
		try {
			// If the check throws, flag keeps its previous value rather than resetting.
			flag = CheckLogoUtil.check(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		munread_msg_side_number.setText(String.valueOf(count));
		// A count of 0 hides the badge entirely instead of showing "0".
		munread_msg_side_number.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

		// When logged out, the list is not read at all, and the empty list shows the mlin_nod
		// placeholder.
		List<FriendVo> list = flag ? loadFriends() : new ArrayList<FriendVo>();
		if (list.size() == 0) {
			mListView.setVisibility(View.GONE);
			mlin_nod.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mlin_nod.setVisibility(View.GONE);
			// A new adapter is built on every refresh, so the list scroll position is not kept.
			mListView.setAdapter(new LinkmanAdapter(getActivity(), list, mListView));
		}
	}

	/**
	 * 本地好友表里的好友（登录后由MainFragmentActivity同步），按昵称首字母分组排序，非字母归入"#"排在最后
	 */
	private List<FriendVo> loadFriends() {
		List<FriendVo> list = new LocalFriendDao().queryAll();
		for (FriendVo vo : list) {
			// Appending "#" keeps substring(0, 1) valid for an empty or all-space nickname. For
			// example, "  bob" gives "B", "" gives "#", and a nickname starting with a non-Latin
			// character fails the [A-Z] match and also becomes "#".
			String letter = (vo.getNickname().trim() + "#").substring(0, 1).toUpperCase();
			vo.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
		}
		Collections.sort(list, new Comparator<FriendVo>() {

			@Override
			public int compare(FriendVo lhs, FriendVo rhs) {
				// '[' is the character right after 'Z', so mapping '#' to '[' sorts the "#" group
				// after "Z". Collections.sort is stable, so friends with the same letter keep the
				// DAO's order.
				return lhs.getSortLetters().replace('#', '[').compareTo(rhs.getSortLetters().replace('#', '['));
			}
		});
		return list;
	}

	/**
	 * 登录后打开对应页面，未登录去登录
	 */
	private class OpenListener implements View.OnClickListener {
		private Class<?> cls;

		OpenListener(Class<?> cls) {
			this.cls = cls;
		}

		@Override
		public void onClick(View v) {
			// Uses the login state captured at the last refresh, not a fresh check.
			if (flag) {
				startActivity(new Intent(getActivity(), cls));
			} else {
				// Logged out: show a short notice, then open the login page instead of cls.
				Toast.makeText(getActivity(), R.string.islogo, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}
	}
}
