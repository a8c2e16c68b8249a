/*
 * Lists blacklisted users from a FriendVo list in item_blacklist rows with an avatar, a sex icon,
 * the nickname and the time they were blacklisted, with avatar loading delegated to UserUtils
 * keyed by the user's uid.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.UserUtils;

import java.util.List;

/**
 * 黑名单Adapter
 */
public class BlacklistAdapter extends BaseAdapter {

	private List<FriendVo> list;
	private LayoutInflater mInflater;

	public BlacklistAdapter(List<FriendVo> datalist, Context context) {
		this.list = datalist;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
		return list != null ? list.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_blacklist, null);
		}
		// No view holder is used; the four views are looked up again on every bind.
		ImageView avatar = (ImageView) convertView.findViewById(R.id.img_blacklist_avatar);
		ImageView sex = (ImageView) convertView.findViewById(R.id.img_sex);
		TextView blacklistName = (TextView) convertView.findViewById(R.id.txt_blacklist_name);
		TextView blacklistTime = (TextView) convertView.findViewById(R.id.txt_blacklist_time);
		
		FriendVo vo = list.get(position);
		setUserAvatar(vo,avatar);
		// Any sex other than "0" gets the woman icon; a null sex throws.
		if(vo.getSex().equals("0")){
			sex.setBackgroundResource(R.drawable.ic_person_man);
		}else {
			sex.setBackgroundResource(R.drawable.ic_person_woman);
		}
		blacklistName.setText(vo.getNickname());
		blacklistTime.setText(vo.getBlacktime());
		return convertView;
	}
	/**
	 * 加载头像
	 * @param vo
	 * @param imageView
	 */
	private void setUserAvatar(FriendVo vo,ImageView imageView) {
		// A new UserUtils is created for each row, using the inflater's context.
		UserUtils userUtils = new UserUtils();
		userUtils.setUserAvatar(mInflater.getContext(), vo.getFuid(), imageView);
	}
}
