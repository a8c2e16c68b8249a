/*
 * Lists interests, each with an icon, a name and a checkbox, and stores each row's checked flag in
 * that row's map under "state". The constructor marks rows whose "interest_name" appears in
 * insetList. Each checkbox click writes the new flag back and passes the row map to the context,
 * which must implement SendMessage.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;
import com.allanix.yyst.utils.SendMessage;

import java.util.HashMap;
import java.util.List;

/**
 * 选择兴趣爱好列表适配器：勾选状态写回每行的"state"（"1"选中，"0"未选）
 *
 */
public class ChooseInterestAdapter extends BaseAdapter {

	private List<HashMap<String, String>> list = null;
	private LayoutInflater myInflater;
	private SendMessage sendMessage;

	public ChooseInterestAdapter(List<HashMap<String, String>> list, List<String> insetList, Context c) {
		this.list = list;
		myInflater = LayoutInflater.from(c);
		// The cast requires the context to implement SendMessage; any other context throws
		// ClassCastException here.
		sendMessage = (SendMessage) c;
		// 已经选择过的兴趣爱好默认勾选
		for (HashMap<String, String> map : list) {
			// Matching is by name string. Rows not found in insetList keep their existing "state",
			// so each row must already carry one for getView to read.
			if (insetList.contains(map.get("interest_name"))) {
				map.put("state", "1");
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.item_chooseinterest, null);
			holder.mimg_interest = (ImageView) convertView.findViewById(R.id.img_interest);
			holder.mtxt_interestname = (TextView) convertView.findViewById(R.id.txt_interestname);
			holder.mcheckbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> map = list.get(position);
		holder.mtxt_interestname.setText(map.get("interest_name"));
		// Each row must contain an "img" key because equals is called on it; an empty string skips
		// loading.
		if (!map.get("img").equals("")) {
			ImageLoader.getInstance().displayImage(map.get("img"), holder.mimg_interest);
		}
		// The checked state is read from the map every time, so a recycled checkbox shows its
		// current row rather than the one it last displayed.
		holder.mcheckbox.setChecked(map.get("state").equals("1"));
		// A click listener, unlike a change listener, is not fired by the setChecked call above.
		// It captures this row's map, so unchecking row 2, for example, stores "0" in row 2 and
		// sends that map.
		holder.mcheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				map.put("state", ((CheckBox) v).isChecked() ? "1" : "0");
				sendMessage.Send(map);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView mimg_interest;
		public TextView mtxt_interestname;
		public CheckBox mcheckbox;
	}
}
