/*
 * Lists the sign-ups for an activity, one row per map with "name", "phone" and "create_time".
 * getCount treats a null list as empty. Each bind formats the timestamp with a fresh
 * SimpleDateFormat in the device's default time zone.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allanix.yyst.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 活动报名管理：报名人的姓名、电话、报名时间
 */
public class IssueAdapter extends BaseAdapter {

	private List<Map<String, String>> list;

	private LayoutInflater miInflater;

	public IssueAdapter(List<Map<String, String>> list, Context c) {
		this.list = list;
		miInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = miInflater.inflate(R.layout.item_issue_apply, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.text_info_name);
		TextView phone = (TextView) convertView.findViewById(R.id.txt_info_phone);
		TextView time = (TextView) convertView.findViewById(R.id.text_info_time);
		Map<String, String> map = list.get(position);
		name.setText(map.get("name"));
		phone.setText(map.get("phone"));
		//秒级时间戳转为 yyyy-MM-dd HH:mm
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// create_time is a string of seconds since the epoch. Multiplying by 1000 gives the
		// milliseconds Date expects, so "60" becomes 60000 ms. A missing or non-numeric value
		// makes Long.parseLong throw.
		time.setText(sdr.format(new Date(Long.parseLong(map.get("create_time")) * 1000L)));
		return convertView;
	}
}
