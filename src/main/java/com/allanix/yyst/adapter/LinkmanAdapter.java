/*
 * Lists friends as a contact list grouped by the first character of each friend's sort letters,
 * with a header letter shown only on the first row of each group. Each row shows the avatar,
 * nickname and a sex icon, and tapping a row opens ChatActivity for that friend. Grouping works
 * through SectionIndexer: getView asks getSectionForPosition for the row's section and shows the
 * header only when getPositionForSection returns that same row, so the list is expected to be
 * sorted by sort letters. updateListView swaps in a new list and redraws.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.ChatActivity;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.UserUtils;

import java.util.List;

public class LinkmanAdapter extends BaseAdapter implements SectionIndexer{
private List<FriendVo> list = null;
private Context mContext;
private ListView mListView;
protected ImageLoader imageLoader = ImageLoader.getInstance(); 
DisplayImageOptions options; 
	
	public LinkmanAdapter(Context mContext, List<FriendVo> list,ListView listView) {
	this.mContext = mContext;
	this.list = list;
	// The default avatar covers loading, an empty URI and failure, and JPEG EXIF rotation is
	// applied before display.
	this.options=new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_avautar) //设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.default_avautar)  //设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.default_avautar)  //设置图片加载/解码过程中错误时候显示的图片
	.cacheInMemory(true)  //设置下载的图片是否缓存在内存中
	.cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
	.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
	.displayer(new RoundedBitmapDisplayer(0))
	.imageScaleType(ImageScaleType.EXACTLY) 
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
}
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<FriendVo> list){
		// The caller's list reference is kept as is, so later changes to it appear on the next
		// redraw.
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The list must be non-null; the constructor stores whatever is passed.
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final FriendVo friend = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.comment_item_private_chat, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.txt_group_name); 
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.imageView = (ImageView ) view.findViewById(R.id.img_private_avatar);
			viewHolder.sexImageView = (ImageView ) view.findViewById(R.id.img_linkman_sex);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The section is the char code of the first sort letter, for example 'B' gives 66, and the
		// header shows when this row is the first whose upper-cased first letter equals 66.
		int section = getSectionForPosition(position);
		
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(friend.getSortLetters());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setVisibility(View.VISIBLE);
		viewHolder.imageView.setTag(friend.getHeadimg());
		// When the head image equals this fixed value, no URL is loaded and a built-in avatar is
		// chosen by sex instead: "0" gives male, anything else female.
		if(friend.getHeadimg().equals("123")){
			if(friend.getSex().equals("0")){
				viewHolder.imageView.setImageResource(R.drawable.avautar_man);
			}else{
				viewHolder.imageView.setImageResource(R.drawable.avautar_woman);
			}
		}else{
			imageLoader.displayImage(friend.getHeadimg(), viewHolder.imageView,options);
		}
		
		// A nickname equal to this fixed value is shown as an empty title.
		if(friend.getNickname().equals("123456789012345678901234567890123")){
		viewHolder.tvTitle.setText("");
		}else{
			viewHolder.tvTitle.setText(this.list.get(position).getNickname());
		}
		
		if(friend.getSex().equals("0")){
		viewHolder.sexImageView.setBackgroundResource(R.drawable.ic_person_man);
		}else{
			viewHolder.sexImageView.setBackgroundResource(R.drawable.ic_person_woman);
		}
			
		// The listener is set on every bind so the captured friend always matches the row's
		// current position.
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			Context mContext = LayoutInflater.from(LinkmanAdapter.this.mContext).getContext();
            Intent intent = new Intent(mContext, ChatActivity.class);
			// ChatActivity receives chatType 1, the friend's fuid as userId, and the nickname,
			// head image and sex.
			intent.putExtra("chatType", 1);
            intent.putExtra("userId", friend.getFuid());
            intent.putExtra("nickname", friend.getNickname());
            intent.putExtra("headimg", friend.getHeadimg());
            intent.putExtra("sex", friend.getSex());
            mContext.startActivity(intent);
            }
		});
		return view;

	}

	private void setUserAvatar(FriendVo friend,ImageView imageView) {
		UserUtils userUtils = new UserUtils();
		userUtils.setUserAvatar(mContext, friend.getFuid(), imageView);
	}
	/**
	 * Holds the four child views found once per inflated row and is stored in the row's tag.
	 */
	final static class ViewHolder {
		ImageView imageView;
		ImageView sexImageView;
		TextView tvTitle;
		TextView tvLetter;
	}


	@Override
	public int getSectionForPosition(int position) {
		
		// Returns the first char of the sort letters as its int code; an empty string throws
		// StringIndexOutOfBoundsException.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose upper-cased first letter equals section; if none
		// matches it returns -1, which never equals a position, so getView hides the header.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}


	private String getAlpha(String str) {
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override  
	public Object[] getSections() {  
			 // No section array is offered; only the position and section mapping above is
			 // provided.
			 return null;  
		 } 

	

	}
