/*
 * Adapter for a list of posts that picks one of four row layouts purely from the row position: row
 * 0 is an official post, row 1 a personal post, row 2 a special post and every later row a
 * single-image post. getView first gets a holder, either from the tag of a recycled row or by
 * inflating the layout for that type and caching its child views, and then binds the row by the
 * same type. Only the official row reads the data list, and it hands its image grid to a new
 * PostOffcialImageAdapter. The other types show fixed text. The report icons open dialog(), which
 * sends the user to LoginActivity when the login check made in the constructor came back false.
 */
package com.allanix.yyst.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.OtherUserInfoActivity;
import com.allanix.yyst.utils.CheckLogoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostOffcialAdapter extends BaseAdapter {

	// 官方发的4种item类型
	private final int ITEM_TYPE_1 = 0; // 官方帖子
	/**
	 * Type values must stay within 0..VIEW_TYPE-1, because the list keeps one pool of recycled
	 * rows per type and indexes it by this value.
	 */
	private final int ITEM_TYPE_2 = 1; // 个人帖子
	private final int ITEM_TYPE_3 = 2; // 专题帖子
	private final int ITEM_TYPE_4 = 3; // 单图帖子
	/**
	 * Must be at least the largest type value plus one (3 + 1 = 4), or the list's recycler is
	 * indexed out of range.
	 */
	private final int VIEW_TYPE = 4;
	private List<HashMap<String, String>> postoffcialList;
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Login state, read once in the constructor and never refreshed, so a login made while this
	 * adapter lives is not seen by dialog().
	 */
	private boolean flag;
	/**
	 * Replaced each time an official row is bound, so it only holds the grid adapter from the
	 * latest bind.
	 */
	private PostOffcialImageAdapter postOffcialImageAdapter;

	public PostOffcialAdapter(List<HashMap<String, String>> postoffcialList, Context context) {
		this.postoffcialList = postoffcialList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		try {
			// If the check throws, flag keeps its default false and dialog() treats the user as
			// logged out.
			flag = CheckLogoUtil.check(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The type depends only on the position, not on the row's data: position 5 gives ITEM_TYPE_4,
	 * and a two-row list only ever shows the official and personal layouts.
	 */
	public int getItemViewType(int position) {
		int type;
		if (position == 0) {
			type = ITEM_TYPE_1;
		} else if (position == 1) {
			type = ITEM_TYPE_2;
		} else if (position == 2) {
			type = ITEM_TYPE_3;
		} else {
			type = ITEM_TYPE_4;
		}
		return type;
	}

	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		// The row count is the list size, although only row 0 reads its map while binding.
		return postoffcialList.size();
	}

	@Override
	public Object getItem(int position) {
		return postoffcialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		int type = getItemViewType(position);
		if (convertView != null) {
			switch (type) {
	        case ITEM_TYPE_1:
	        	holder = (ViewHolder) convertView.getTag();
	            break;
	        case ITEM_TYPE_2:
	        	holder1 = (ViewHolder1) convertView.getTag();
	            break;
	        case ITEM_TYPE_3:
	        	holder2 = (ViewHolder2) convertView.getTag();
	        	break;
	        case ITEM_TYPE_4:
	        	holder3 = (ViewHolder3) convertView.getTag();
	        	break;
	        }
		} else {
			switch (type) {
			case ITEM_TYPE_1:
				holder = new ViewHolder();
				// The layout is inflated with no parent, and the holder is filled once here so
				// that later binds skip findViewById.
				convertView = inflater.inflate(R.layout.item_posts_official, null);
				holder.text_official_tyname = (TextView) convertView.findViewById(R.id.text_official_tyname); // 名称
				holder.text_time = (TextView) convertView.findViewById(R.id.text_time); // 时间
				holder.text_official_content = (TextView) convertView.findViewById(R.id.text_official_content); // 内容
				holder.grv_image = (GridView) convertView.findViewById(R.id.grv_image); // 图片
				holder.lin_official = (LinearLayout) convertView.findViewById(R.id.lin_official); // 官方点击区域
				holder.text_official = (TextView) convertView.findViewById(R.id.text_official); // 官方数目
				holder.lin_review = (LinearLayout) convertView.findViewById(R.id.lin_review); // 评论点击区域
				holder.text_review = (TextView) convertView.findViewById(R.id.text_review); // 评论
				holder.lin_share = (LinearLayout) convertView.findViewById(R.id.lin_share);
				holder.text_share = (TextView) convertView.findViewById(R.id.text_share); // 分享
				holder.image_infoset = (ImageView)convertView.findViewById(R.id.image_infoset);
				// The tag is what the recycled-view branch above reads back and casts to
				// ViewHolder.
				convertView.setTag(holder);// 给view设置一个tag，即ViewHolder
				break;
			case ITEM_TYPE_2:
				 holder1 = new ViewHolder1();
		             convertView = inflater.inflate(R.layout.item_post_personal, null);
		             holder1.ima_person_photo = (ImageView)convertView.findViewById(R.id.ima_person_photo); // 学生头像
		             holder1.text_personname = (TextView)convertView.findViewById(R.id.text_personname); // 学生名字
		             holder1.image_sex = (ImageView)convertView.findViewById(R.id.image_sex); // 学生性别
		             holder1.text_personcreate_time =(TextView)convertView.findViewById(R.id.text_personcreate_time); // 时间
		             holder1.image_opins_person = (ImageView)convertView.findViewById(R.id.image_opins_person); // 学生发帖子的动态
		             holder1.text_person_content = (TextView)convertView.findViewById(R.id.text_person_content); // 内容
		             holder1.lin_official_personan = (LinearLayout)convertView.findViewById(R.id.lin_official_personan); // 官方点击区域
		             holder1.text_official_person = (TextView)convertView.findViewById(R.id.text_official_person); //　官方数目
		             holder1.lin_review_person = (LinearLayout)convertView.findViewById(R.id.lin_review_person); // 评论点击区域
		             holder1.text_review_person = (TextView)convertView.findViewById(R.id.text_review_person); // 评论数目
		             holder1.lin_share_person = (LinearLayout)convertView.findViewById(R.id.lin_share_person); // 分享点击区域
		             holder1.text_share_person = (TextView)convertView.findViewById(R.id.text_share_person); // 分享数目
		             convertView.setTag(holder1);
					break;
			case ITEM_TYPE_3:
				 holder2 = new ViewHolder2();
		             convertView = inflater.inflate(R.layout.item_post_special, null);
		             holder2.image_content_special = (ImageView)convertView.findViewById(R.id.image_content_special); // 图片内容
		             holder2.image_opins_person = (ImageView)convertView.findViewById(R.id.image_opins_person); // 学生发帖子的动态
		             holder2.text_special_content = (TextView)convertView.findViewById(R.id.text_special_content); //内容
		             holder2.lin_official_special = (LinearLayout)convertView.findViewById(R.id.lin_official_special); // 官方的点击区域
		             holder2.lin_review_special = (LinearLayout)convertView.findViewById(R.id.lin_review_special); // 评论点击区域
		             holder2.lin_share_special = (LinearLayout)convertView.findViewById(R.id.lin_share_special); // 分享点击区域
		             holder2.text_official_special = (TextView)convertView.findViewById(R.id.text_official_special); // 官方的数量
		             holder2.text_review_special = (TextView)convertView.findViewById(R.id.text_review_special); // 评论的数量
		             holder2.text_share_special = (TextView)convertView.findViewById(R.id.text_share_special); // 分享的数量
		             convertView.setTag(holder2);
		 		break;
        case ITEM_TYPE_4:
        	 holder3 = new ViewHolder3();
        	 convertView = inflater.inflate(R.layout.item_posts_aloneimage, null);
        	 holder3.image_us_ph = (ImageView)convertView.findViewById(R.id.image_us_ph); // 学生头像
        	 holder3.text_alone_tyname = (TextView)convertView.findViewById(R.id.text_alone_tyname); // 学生名字
        	 holder3.image_sex = (ImageView)convertView.findViewById(R.id.image_sex); // 学生性别
        	 holder3.text_time = (TextView)convertView.findViewById(R.id.text_time); //　时间
        	 holder3.text_content = (TextView)convertView.findViewById(R.id.text_content); // 内容
        	 holder3.image_alone_content = (ImageView)convertView.findViewById(R.id.image_alone_content); // 图片内容
        	convertView.setTag(holder3);	
            break;
			}
		}
		// 文字数据绑定
		switch (type) {
        case ITEM_TYPE_1:
        	// Builds three empty maps as the grid's data, so the grid has three cells, each backed
        	// by a map with no entries.
        	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    		for(int i = 0; i < 3; i++) {
        		HashMap<String, String> map = new HashMap<String, String>();
        	  	list.add(map);
    		}	
    		// Keys "No" to "No5" of this row's map fill, in order, the name, time, content,
    		// official count, review count and share count.
    		holder.text_official_tyname.setText(postoffcialList.get(position).get("No"));
    		holder.text_time.setText(postoffcialList.get(position).get("No1"));
    		holder.text_official_content.setText(postoffcialList.get(position).get("No2"));
    		holder.text_official.setText(postoffcialList.get(position).get("No3"));
    		holder.text_review.setText(postoffcialList.get(position).get("No4"));
    		holder.text_share.setText(postoffcialList.get(position).get("No5"));
    		// A new image adapter is made on every bind, so a recycled official row always shows
    		// the grid built for this call.
    		postOffcialImageAdapter = new PostOffcialImageAdapter(list, context);
    		holder.grv_image.setAdapter(postOffcialImageAdapter);
    		 // 官方举报
    		holder.image_infoset.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog();
    			}
    		});
            break;
        case ITEM_TYPE_2:
        	// Personal rows show fixed text rather than values from postoffcialList.
        	holder1.text_personname.setText("张三");
             holder1.text_personcreate_time.setText("2天前");
             holder1.text_person_content.setText("adfasdfsdfasdfadsf");
             holder1.text_official_person.setText("1212");
             holder1.text_review_person.setText("12");
             holder1.text_share_person.setText("23");
           // 学生详情
             holder1.ima_person_photo.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Opens the other-user screen with no extras, so every personal row opens it
    				// the same way.
    				Intent intent = new Intent(context, OtherUserInfoActivity.class);
    	              context.startActivity(intent);
    			}
    		});
          // 举报动态
			holder1.image_opins_person.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog();
				}
			});
			break;
        case ITEM_TYPE_3:
            // Special rows also bind fixed text. image_content_special is looked up, but nothing
            // is set on it here.
            holder2.text_special_content.setText("sdfadsfdsfdsfdsa");  //　内容
            holder2.text_official_special.setText("12"); // 官方
            holder2.text_review_special.setText("123"); // 评论
            holder2.text_share_special.setText("1223"); //　分享
			holder2.image_opins_person.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog();
				}
			});
        	break;
        case ITEM_TYPE_4:
        	// Single-image rows set only the avatar, name, time and content. image_sex and
        	// image_alone_content keep whatever their layout or an earlier bind left in them.
        	holder3.image_us_ph.setImageResource(R.drawable.ic_post_image);
        	holder3.text_alone_tyname.setText("官方公告");
        	holder3.text_time.setText("N天前");
        	holder3.text_content.setText("这是内容");
            break;
		}
		return convertView;
	}
	
	/**
	 * Shows a two-item list dialog. The click handler ignores which item was picked and only acts
	 * when flag is false, in which case it shows a short toast (duration 0 is Toast.LENGTH_SHORT)
	 * and opens LoginActivity. When flag is true, picking an item only closes the dialog. The cast
	 * to Activity for the transition requires that the constructor's context be an Activity.
	 */
	public void dialog() {
		String[] item = { "不显示此条", "举报" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!flag) {
					Toast.makeText(context, context.getResources().getString(R.string.islogo), 0)
					.show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.popup_enter,
							R.anim.popup_exit);
				}
			}
		}).create().show();
	}

	/**
	 * Caches the views of the official-post layout so that each inflated row looks them up only
	 * once.
	 */
	public final class ViewHolder {
		public TextView text_official_tyname;
		public TextView text_time;
		public TextView text_official_content;
		public GridView grv_image;
		public LinearLayout lin_official;
		public TextView text_official;
		public LinearLayout lin_review;
		public TextView text_review;
		public LinearLayout lin_share;
		public TextView text_share;
		public ImageView image_infoset;
	}

	/**
	 * Holds the views of the personal-post layout, stored as the tag of those rows.
	 */
	public class ViewHolder1 {
		public ImageView ima_person_photo;
		public TextView text_personname;
		public ImageView image_sex;
		public TextView text_personcreate_time;
		public ImageView image_opins_person;
		public TextView text_person_content;
		public LinearLayout lin_official_personan;
		public TextView text_official_person;
		public LinearLayout lin_review_person;
		public TextView text_review_person;
		public LinearLayout lin_share_person;
		public TextView text_share_person;

	}

	/**
	 * Holds the views of the special-post layout, stored as the tag of those rows.
	 */
	public class ViewHolder2 {
		public ImageView image_content_special;
		public ImageView image_opins_person;
		public TextView text_special_content;
		public LinearLayout lin_official_special;
		public LinearLayout lin_review_special;
		public LinearLayout lin_share_special;
		public TextView text_official_special;
		public TextView text_review_special;
		public TextView text_share_special;
	}

	/**
	 * Holds the views of the single-image layout, stored as the tag of those rows.
	 */
	public class ViewHolder3 {
		public ImageView image_us_ph;
		public TextView text_alone_tyname;
		public ImageView image_sex;
		public TextView text_time;
		public TextView text_content;
		public ImageView image_alone_content;
	}
}
