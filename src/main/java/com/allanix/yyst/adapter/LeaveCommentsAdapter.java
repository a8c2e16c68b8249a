/*
 * Renders a list of LeaveCommentsVo messages as a chat thread, using one row layout that holds
 * both a left block and a right block. Rows whose sender is "club" show the left block with the
 * club avatar given to the constructor and the message text. Rows from "user" show the right block
 * with name, time, either text or an attached image, and the user's avatar. Each branch hides the
 * other block, which matters because rows are recycled, while a row with any other sender keeps
 * whatever visibility its recycled view had.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.utils.LeaveCommentsVo;
import com.allanix.yyst.utils.SmileUtils;

import java.util.ArrayList;
import java.util.List;

public class LeaveCommentsAdapter extends BaseAdapter {

	private Context context;
	private List<LeaveCommentsVo> list;
	private LayoutInflater mInflater;
	private ArrayList<Long> timelist;
	private ArrayList<Long> Times = new ArrayList<Long>();
	/**
	 * Static, so one loader reference is shared by every instance of this adapter.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	private String nickname;
	private String clubimg;

	public LeaveCommentsAdapter(Context context, List<LeaveCommentsVo> list,String clubimg) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.clubimg = clubimg;
	}

	public int getCount() {

		// A null list counts as empty, so the view shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is no view holder, so every bind looks its child views up again with
			// findViewById.
			convertView = mInflater.inflate(R.layout.item_leavecomments, null);
		}
		LeaveCommentsVo leaveCommentsVo = list.get(position);
		String from = leaveCommentsVo.getFrom();
		RelativeLayout layout_chat_right = (RelativeLayout) convertView
				.findViewById(R.id.layout_chat_right);
		LinearLayout layout_chat_left = (LinearLayout) convertView.findViewById(R.id.layout_chat_left);
		// from must be non-null, since equals is called on it directly.
		if (from.equals("club")) {
			layout_chat_right.setVisibility(View.GONE);
			layout_chat_left.setVisibility(View.VISIBLE);
			 ImageView img_user_avatars_left = (ImageView)
			 convertView.findViewById(R.id.img_user_avatars_left);
			 leaveCommentsVo.getLongtime();
			 // An empty club image string sets the default avatar as background; any other value
			 // is loaded as a URL, and a null clubimg would throw here.
			 if (clubimg.equals("")){
				 img_user_avatars_left.setBackgroundResource(R.drawable.default_avautar);
			 }else {
			 imageLoader.displayImage(clubimg, img_user_avatars_left);
			 }
			 TextView txt_user_chat_content_left = (TextView)
			 convertView.findViewById(R.id.txt_user_chat_content_left);
			 // Content goes through SmileUtils.getSmiledText before display, as do the user text
			 // and time below.
			 txt_user_chat_content_left.setText(SmileUtils.getSmiledText(
			 context, leaveCommentsVo.getContent()));
			
		} else if (from.equals("user")) {
			layout_chat_left.setVisibility(View.GONE);
			layout_chat_right.setVisibility(View.VISIBLE);
			ImageView img_user_chat_content_right = (ImageView) convertView
					.findViewById(R.id.img_user_chat_content_right);
			ImageView img_user_avatars_right = (ImageView) convertView
					.findViewById(R.id.img_user_avatars_right);
			TextView txt_user_chat_content_right = (TextView) convertView
					.findViewById(R.id.txt_user_chat_content_right);
			TextView txt_user_name_right = (TextView) convertView
					.findViewById(R.id.txt_user_name_right);
			TextView txt_user_time_right = (TextView) convertView
					.findViewById(R.id.txt_user_time_right);
			txt_user_chat_content_right.setText(SmileUtils.getSmiledText(
					context, leaveCommentsVo.getContent()));
			txt_user_name_right.setText(leaveCommentsVo.getNickName());
			txt_user_time_right.setText(SmileUtils.getSmiledText(
					context, leaveCommentsVo.getCreatetime()));
			// Text and attached image exclude each other: an empty image string shows the text,
			// anything else hides the text and loads the image URL.
			if (leaveCommentsVo.getImage().equals("")){
				img_user_chat_content_right.setVisibility(View.GONE);
				txt_user_chat_content_right.setVisibility(View.VISIBLE);
			}else {
				txt_user_chat_content_right.setVisibility(View.GONE);
				img_user_chat_content_right.setVisibility(View.VISIBLE);
				imageLoader.displayImage(leaveCommentsVo.getImage(), img_user_chat_content_right);
			}
			
			// With no head image, sex "0" picks the male avatar and "1" the female one; a
			// non-empty head image, or an empty one with any other sex value, is handed to the
			// image loader.
			if (leaveCommentsVo.getHandImage().equals("")
					&& leaveCommentsVo.getSex().equals("0")) {
				img_user_avatars_right.setBackgroundResource(R.drawable.avautar_man);
			} else if (leaveCommentsVo.getHandImage()
					.equals("") && leaveCommentsVo.getSex().equals("1")) {
				img_user_avatars_right.setBackgroundResource(R.drawable.avautar_woman);
			} else {
				imageLoader.displayImage(
						leaveCommentsVo.getHandImage(), img_user_avatars_right);
			}

		}
		return convertView;
	}
}
