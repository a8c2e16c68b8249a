/*
 * Renders the comments of a post, given as a list of string maps, into item_postreview rows
 * showing avatar, name, sex, floor, relative time, smiley-rendered content and an optional quoted
 * reply. The reply button forwards a prompt and the comment id to the hosting context through
 * SendMessage. On the user's own comments a delete button replaces it; delete asks for
 * confirmation, posts a signed request, and ServiceResult toasts and sends "delre" back to the
 * host. Tapping an avatar opens the user's own or another user's profile, or the login screen when
 * the login flag read at construction is false.
 */
package com.allanix.yyst.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.OtherUserInfoActivity;
import com.allanix.yyst.activity.UserInfoActivity;
import com.allanix.yyst.utils.AsynchronizationImage;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.CheckLogoUtil;
import com.allanix.yyst.utils.DateUtils;
import com.allanix.yyst.utils.Global;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.SendMessage;
import com.allanix.yyst.utils.ServiceCallBack;
import com.allanix.yyst.utils.SmileUtils;
import com.allanix.yyst.utils.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AssociationsSaidDetailsAdapter extends BaseAdapter implements ServiceCallBack  {

	/**
	 * Request code handed to CallWebServicePost and received back as the flag argument of
	 * ServiceResult.
	 */
	public static final int DELETE_SAID=0;//删除评论
	/**
	 * Held by reference, not copied, so the caller's later edits show after the list is notified;
	 * rows must carry keys such as headimg, sex, nickname, create_time, floor, content,
	 * replystate, revieid and uid.
	 */
	private List<HashMap<String, String>> dataArrayList;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Shared field reassigned on every getView call, so it always points at the holder of the row
	 * being bound at that moment.
	 */
	ViewHolder viewHolder = null;
	private SendMessage sendMessage;
	/**
	 * Static, so every instance shares one value and each constructor overwrites it; if the check
	 * throws, the previous value stays.
	 */
	public static boolean flag;//判断是否登录
	/**
	 * Written only while binding rows whose replystate is "1".
	 */
	String replynickname;
	public AssociationsSaidDetailsAdapter(Context context,
									List<HashMap<String, String>> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.dataArrayList = list;
		// The context must implement SendMessage or this cast throws ClassCastException; the
		// avatar click also casts it to Activity.
		sendMessage=(SendMessage)context;
		try {
			// Read once here, so a later login or logout is not seen until a new adapter is built.
			flag=CheckLogoUtil.check(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return dataArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row already holds its ViewHolder in its tag, so the findViewById lookups run
		// only for newly inflated rows.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			// 根据自定义的Item布局加载布局
			convertView = layoutInflater.inflate(R.layout.item_postreview, null);

			viewHolder.image_photo = (ImageView) convertView
					.findViewById(R.id.image_photo);
			viewHolder.text_revname = (TextView) convertView
					.findViewById(R.id.text_revname);
			viewHolder.image_sex = (ImageView) convertView
					.findViewById(R.id.image_sex);
			viewHolder.text_revicw_no = (TextView) convertView
					.findViewById(R.id.text_revicw_no);
			viewHolder.text_personcreate_time = (TextView) convertView
					.findViewById(R.id.text_personcreate_time);
			viewHolder.text_lv = (TextView) convertView
					.findViewById(R.id.text_lv);
			viewHolder.text_landlord_review = (TextView) convertView
					.findViewById(R.id.text_landlord_review);
			viewHolder.lin_reviewinfo = (LinearLayout) convertView
					.findViewById(R.id.lin_reviewinfo);
			viewHolder.text_reviewpername = (TextView) convertView
					.findViewById(R.id.text_reviewpername);
			viewHolder.text_landlord_othercontent = (TextView) convertView
					.findViewById(R.id.text_landlord_othercontent);
			viewHolder.image_review = (ImageView) convertView
					.findViewById(R.id.image_review);
			viewHolder.image_delete=(ImageView)convertView.
					findViewById(R.id.image_delete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String imageURL = dataArrayList.get(position).get("headimg");
		// Cancels any pending load on a recycled ImageView so the previous row's picture cannot
		// arrive after this row is bound.
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.image_photo);
		viewHolder.image_photo.setImageDrawable(null);
		// An empty URL picks a local avatar by sex ("0" man, "1" woman); an empty URL with any
		// other sex value still goes to LoadImage. A missing headimg or sex key makes equals throw
		// NullPointerException.
		if (imageURL.equals("")
				&& dataArrayList.get(position).get("sex").equals("0")) {
			viewHolder.image_photo
					.setBackgroundResource(R.drawable.avautar_man);
		} else if (imageURL.equals("")
				&& dataArrayList.get(position).get("sex").equals("1")) {
			viewHolder.image_photo
					.setBackgroundResource(R.drawable.avautar_woman);
		} else {
			AsynchronizationImage.LoadImage(imageURL, viewHolder.image_photo);
		}

		// A null or empty nickname shows a fixed placeholder name instead.
		if (dataArrayList.get(position).get("nickname") == null
				|| dataArrayList.get(position).get("nickname").equals("")) {
			viewHolder.text_revname.setText("某同学");
		} else {
			viewHolder.text_revname.setText(dataArrayList.get(position)
					.get("nickname"));
		}
		// Any sex value other than "0" gets the woman icon.
		if (dataArrayList.get(position).get("sex").equals("0")) {
			viewHolder.image_sex
					.setBackgroundResource(R.drawable.ic_person_man);
		} else {
			viewHolder.image_sex
					.setBackgroundResource(R.drawable.ic_person_woman);
		}

		// create_time is treated as seconds, since it is subtracted from the current time reduced
		// to seconds below.
		long gettime = Long.valueOf(dataArrayList.get(position).get(
				"create_time"));
		long systime = Long.valueOf(DateUtils.getStringToDate(DateUtils
				.getCurrentDate()));
		// 当前时间去掉毫秒位，换算成秒
		String sysString=new StringBuilder(String.valueOf(systime)).toString();
		// Dropping the last three digits of the millisecond value divides it by 1000, for example
		// "12345" becomes "12"; this assumes at least three digits.
		long sy=Long.valueOf(sysString.substring(0, sysString.length()-3));
		// Elapsed seconds and the creation time together let formatTime choose between a relative
		// and an absolute label.
		long time = sy-gettime;
		viewHolder.text_personcreate_time
				.setText(DateUtils.formatTime(time, gettime));
		// A missing floor key yields the text "null" through String.valueOf.
		viewHolder.text_revicw_no.setText(new StringBuilder(String.valueOf(dataArrayList.get(position).get("floor"))).append("楼").toString());
		viewHolder.text_landlord_review.setText(SmileUtils.getSmiledText(context, dataArrayList.get(position).get("content")));
		// Only replystate "1" shows the quoted-reply block; every other value hides it explicitly,
		// because a recycled row may still have it visible.
		if (dataArrayList.get(position).get("replystate").equals("1")) {
			// An empty replynickname falls back to the same placeholder name used for the author.
			if (dataArrayList.get(position).get("replynickname").equals("")) {
				replynickname = "某同学";
			} else {
				replynickname = dataArrayList.get(position).get(
						"replynickname");
			}
			viewHolder.lin_reviewinfo.setVisibility(View.VISIBLE);
			viewHolder.text_reviewpername.setText(new StringBuilder("回复")
					.append(dataArrayList.get(position).get("replyfloor"))
					.append("楼").append(replynickname).toString());
			viewHolder.text_landlord_othercontent.setText(SmileUtils.getSmiledText(context, dataArrayList
					.get(position).get("replycontent")));
		} else {
			viewHolder.lin_reviewinfo.setVisibility(View.GONE);
		}
		// The listener is rebuilt on each bind so its captured position matches the row now shown,
		// not the row the view first held.
		viewHolder.image_review.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// arr[0] is the reply prompt built from the author's name and arr[1] the comment
				// id the host replies to.
				String[] arr = new String[2];
				String nname;
				if(dataArrayList.get(position).get("nickname")==null||dataArrayList.get(position).get("nickname").equals("")){
					nname="某同学";
				}else{
					nname=dataArrayList.get(position).get("nickname");
				}
				arr[0]="回复:"+nname;
				arr[1]=dataArrayList.get(position).get("revieid");
				sendMessage.Send(arr);
			}
		});
		// Own comments are detected by comparing the row uid with the logged-in uid; both branches
		// set both views because recycled rows keep their old visibility.
		if(dataArrayList.get(position).get("uid").equals(UserInfoUtil.uid)){
			viewHolder.image_review.setVisibility(View.GONE);
			viewHolder.image_delete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.image_review.setVisibility(View.VISIBLE);
			viewHolder.image_delete.setVisibility(View.GONE);
		}
		viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comment id is read from the list at click time, using the position captured
				// at bind time.
				String revid=dataArrayList.get(position).get("revieid");
				deleteDialog(revid);
				
			}
		});
		viewHolder.image_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the static login flag captured when the adapter was built.
				if (flag) {
					// An empty nickname makes the avatar click do nothing; a null nickname here
					// throws.
					if (!dataArrayList.get(position).get("nickname").equals("")) {
						if (UserInfoUtil.uid.equals(dataArrayList.get(position)
								.get("uid"))) {
							Intent intent = new Intent(context,
									UserInfoActivity.class);
							context.startActivity(intent);
						} else {
							String otheruid = dataArrayList.get(position).get(
									"uid");
							Intent intent = new Intent(context,
									OtherUserInfoActivity.class);
							intent.putExtra("otheruid", otheruid);
							context.startActivity(intent);
						}
					}
				} else {
					// Not logged in: a toast, then LoginActivity with a custom transition, which
					// needs the context to be an Activity.
					Toast.makeText(context,
							context.getResources().getString(R.string.islogo),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.popup_enter, R.anim.popup_exit);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's view lookups, stored in the row's tag by getView.
	 */
	public class ViewHolder {
		public ImageView image_photo;
		public TextView text_revname;
		public ImageView image_sex;
		public TextView text_revicw_no;
		public TextView text_personcreate_time;
		public TextView text_lv;
		public TextView text_landlord_review;
		public LinearLayout lin_reviewinfo;
		public TextView text_reviewpername;
		public TextView text_landlord_othercontent;
		public ImageView image_review;
		public ImageView image_delete;
	}
	/**
	 * 删除提示框
	 * @param revid 评论的id
	 */
	protected void deleteDialog(final String revid) {
		
		// Confirm calls deleteReview with the id captured from the clicked row; cancel does
		// nothing beyond closing the dialog.
		Dialog dialog = new AlertDialog.Builder(context)
		.setTitle("提示!")// 设置标题
		.setIcon(R.drawable.aa)// 设置图片
		.setMessage("确认删除吗？")// 设置提示内容
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				deleteReview(revid);
			}
		})// 设置确定按钮
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		})// 设置取消按钮，点的时候一般不做操作
		.create();
		dialog.show();// 显示提示框

	}
	/**
	 * 删除评论
	 * @param revid
	 */
	public void deleteReview(String revid){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The _sign value is the MD5 of the API key, the action name and the current uid, so it
		// changes with the action and the user.
		params.add(new BasicNameValuePair(
				"_sign",
				MD5.getMd5Value(new StringBuilder(String.valueOf(Global.YYAPI_KEY)).append(
						"delshuoshuoreply").append(UserInfoUtil.uid)
						.toString())));
		params.add(new BasicNameValuePair("id", revid));
		params.add(new BasicNameValuePair("uid", UserInfoUtil.uid));
		String url = "http://203.0.113.10/yyapi/corporation/delshuoshuoreply?";
		// The reply comes back through ServiceResult tagged with DELETE_SAID.
		new CallWebServicePost(this, url, params, DELETE_SAID).start();//删除评论
	}
	@Override
	public void ServiceResult(JSONObject returnObject, int flag) {
		// The flag parameter here shadows the static login flag of the same name.
		switch (flag) {
		case DELETE_SAID:
			try {
				// Only code "2000" counts as success and other codes do nothing; a missing code or
				// a null response lands in the catch and shows the failure toast.
				if(returnObject.getString("code").equals("2000")){
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					// "delre" tells the host to reload the comment list.
					sendMessage.Send("delre");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
