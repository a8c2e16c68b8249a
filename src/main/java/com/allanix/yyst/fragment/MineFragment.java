/*
 * Shows the user's avatar and nickname above a ten-row menu built from three arrays, TITLES, ICONS
 * and SCREENS, indexed by row position. A row opens its screen, but the first LOGIN_ITEMS rows go
 * to the login screen instead when no one is logged in; the header follows the same rule. Settings
 * opens for a result, and RESULT_OK from it triggers logout. The login flag is refreshed by
 * showUser on each resume and each time the fragment is shown again, and open reads it, so the
 * menu acts on the state found at the last refresh.
 */
package com.allanix.yyst.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.AddLinkmanActivity;
import com.allanix.yyst.activity.AssManaActivity;
import com.allanix.yyst.activity.BlacklistActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.activity.MyAttentionActivity;
import com.allanix.yyst.activity.MyCollectActivity;
import com.allanix.yyst.activity.MyParticipateActivity;
import com.allanix.yyst.activity.MyTopicActivity;
import com.allanix.yyst.activity.RecommendToFriendsActivity;
import com.allanix.yyst.activity.SettingActivity;
import com.allanix.yyst.activity.UserInfoActivity;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.capture.CaptureActivity;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.utils.CheckLogoUtil;

/**
 * 我的：个人主页入口和菜单（我的话题、收藏、关注、活动，好友，小黑屋，社团管理，推荐给好友，扫一扫，设置）
 */
public class MineFragment extends Fragment {
	private static final int SETTING_CODE = 1;
	private static final String[] TITLES = { "我的话题", "我的收藏", "我的关注", "我的活动", "添加好友", "小黑屋",
			"社团管理", "推荐给好友", "扫一扫", "设置" };
	private static final int[] ICONS = { R.drawable.ic_my_ht, R.drawable.ic_my_sc, R.drawable.ic_my_notice,
			R.drawable.ic_my_ac, R.drawable.ic_my_frind, R.drawable.ic_my_sl, R.drawable.ic_my_stgl,
			R.drawable.ic_my_side, R.drawable.ic_my_circle, R.drawable.ic_my_setting };
	/**
	 * For example, row 4 opens AddLinkmanActivity and, being below LOGIN_ITEMS, needs login, while
	 * row 7 opens RecommendToFriendsActivity without it.
	 */
	private static final Class<?>[] SCREENS = { MyTopicActivity.class, MyCollectActivity.class,
			MyAttentionActivity.class, MyParticipateActivity.class, AddLinkmanActivity.class,
			BlacklistActivity.class, AssManaActivity.class, RecommendToFriendsActivity.class,
			CaptureActivity.class, SettingActivity.class };
	// 前七项是自己的数据，要先登录
	private static final int LOGIN_ITEMS = 7;
	private ImageView mimage_userpe;
	private TextView mtext_mine_name;
	/**
	 * Login state from the last showUser; false until the first check, and left at its old value
	 * if a check throws.
	 */
	private boolean flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		mimage_userpe = (ImageView) view.findViewById(R.id.image_userpe);
		mtext_mine_name = (TextView) view.findViewById(R.id.text_mine_name);
		view.findViewById(R.id.lin_userinfo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(UserInfoActivity.class, true);
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.listview_mine_menu);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_mine_mueulist,
				R.id.text_mymenu_title, TITLES) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row and fills in the title; only the icon
				// background is set here for each position.
				View row = super.getView(position, convertView, parent);
				row.findViewById(R.id.lin_ic_mueu).setBackgroundResource(ICONS[position]);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Settings is matched by class rather than by index and started for a result; it
				// needs no login.
				if (SCREENS[position] == SettingActivity.class) {
					startActivityForResult(new Intent(getActivity(), SettingActivity.class), SETTING_CODE);
				} else {
					open(SCREENS[position], position < LOGIN_ITEMS);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showUser();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showUser();
		}
	}

	/**
	 * 头像和昵称（登录时存在YYSTShPre里）
	 */
	private void showUser() {
		try {
			flag = CheckLogoUtil.check(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences userInfo = getActivity().getSharedPreferences("YYSTShPre", Context.MODE_PRIVATE);
		String headimg = userInfo.getString("headimg", "");
		// The avatar loads only when logged in and a URL is stored; otherwise the default image is
		// shown.
		if (flag && !headimg.equals("")) {
			ImageLoader.getInstance().displayImage(headimg, mimage_userpe);
		} else {
			mimage_userpe.setImageResource(R.drawable.default_avautar);
		}
		// When logged out, the name line shows a prompt to log in, since tapping the header leads
		// to the login screen.
		mtext_mine_name.setText(flag ? userInfo.getString("nickname", "") : "点击登录");
	}

	private void open(Class<?> cls, boolean needLogin) {
		// When login is needed and missing, this shows a toast and opens LoginActivity instead of
		// the target.
		if (needLogin && !flag) {
			Toast.makeText(getActivity(), R.string.islogo, Toast.LENGTH_SHORT).show();
			cls = LoginActivity.class;
		}
		startActivity(new Intent(getActivity(), cls));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result from settings, such as RESULT_CANCELED after pressing back, leaves the
		// session as it is.
		if (requestCode == SETTING_CODE && resultCode == Activity.RESULT_OK) {
			logout();
		}
	}

	/**
	 * 退出登录：清除帐号，退出聊天，清空本地好友表（下次登录时重新同步），再打开主界面
	 */
	private void logout() {
		// The cast requires the host to be MainFragmentActivity.
		MainFragmentActivity activity = (MainFragmentActivity) getActivity();
		activity.signOut();
		MyApplication.getInstance().logout(null);
		new LocalFriendDao().deleteAll();
		activity.getSharedPreferences("heavy", Context.MODE_PRIVATE).edit().putInt("one", 3).commit();
		startActivity(new Intent(activity, MainFragmentActivity.class));
		MyApplication.getInstance().exit();
	}
}
