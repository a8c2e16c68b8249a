/*
 * Lists locally stored messages, labelling each as a club message when its isculb value is
 * non-empty and as a system message otherwise. A tap on a club message opens the comments screen
 * for that club. A long press asks for confirmation and then deletes the message from local
 * storage by its id. After deletion it notifies the list and asks the message screen to refresh.
 * The context given to the constructor must be an Activity, because the deletion step casts it to
 * post work to the UI thread.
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
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.LeaveCommentsActivity;
import com.allanix.yyst.activity.SystemMessageActivity;
import com.allanix.yyst.applib.MyApplication;
import com.allanix.yyst.db.LocalMessageDao;
import com.allanix.yyst.model.LocalMessageModel;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.List;

/**
 * 系统消息
 *
 */
public class SystemAdapter extends BaseAdapter {
	private List<LocalMessageModel> datalist;
	private LayoutInflater mInflater;

	public SystemAdapter(List<LocalMessageModel> list, Context c) {
		this.mInflater = LayoutInflater.from(c);
		this.datalist = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView, which reads datalist directly, is never asked
		// for a row.
		return datalist != null ? datalist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datalist != null ? datalist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are recycled without a holder, so each bind repeats the findViewById lookups.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_system_mesage, null);
		final LocalMessageModel model = datalist.get(position);
		// A non-empty isculb marks a club message, shown in common_color; an empty one is a system
		// message, shown in red. getIsculb must not return null here.
		if (!model.getIsculb().equals("")) {
			TextView isculb = (TextView) convertView
					.findViewById(R.id.txt_system_isculb);
			isculb.setText("[社团消息]");
			isculb.setTextColor(mInflater.getContext().getResources()
					.getColor(R.color.common_color));
		} else {
			TextView isculb = (TextView) convertView
					.findViewById(R.id.txt_system_isculb);
			isculb.setText("[系统消息]");
			isculb.setTextColor(mInflater.getContext().getResources()
					.getColor(R.color.red));
		}
		TextView view = (TextView) convertView
				.findViewById(R.id.txt_system_user);
		TextView time = (TextView) convertView
				.findViewById(R.id.txt_system_time);
		TextView content = (TextView) convertView
				.findViewById(R.id.txt_system_content);
		time.setText(model.getMsgTime());
		content.setText(model.getMsgContent());
		// Only club messages react to a tap: the club id and the current user's head image go to
		// LeaveCommentsActivity, while system messages ignore the click.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!model.getIsculb().equals("")) {
					Intent intent = new Intent(mInflater.getContext(),
							LeaveCommentsActivity.class);
					intent.putExtra("associations_id", model.getIsculb());
					intent.putExtra("img", UserInfoUtil.headimg);
					mInflater.getContext().startActivity(intent);
				}
			}
		});
		// Returning true consumes the long press, so the ordinary click handler does not also
		// fire.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				dialog(position,model);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Cancel only closes the dialog. Confirm runs the deletion for the given message, and the
	 * position argument is not used in the body.
	 */
	public void dialog(final int position, final LocalMessageModel model) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mInflater.getContext());
		builder.setTitle("你确定要删除吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The callback is created and its onSuccess is called at once, so deletion
						// always follows confirmation; onProgress and onError are never reached.
						new EMCallBack() {

							@Override
							public void onSuccess() {
								((Activity) mInflater.getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Deletion, notification and screen refresh run in
												// this order on the UI thread; the adapter's own
												// list is not edited here.
												new LocalMessageDao().delete(
														model.getMsgId());
												notifyDataSetChanged();
												SystemMessageActivity.instance
														.refreshUI();
											}
										});

							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(int code, String message) {

							}
						}.onSuccess();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.create().show();
	}
}
