/*
 * Binds a list of string maps to school rows. Each row shows the school's name, with the distance
 * appended when the map carries a "km" entry. A recycled row view is reused, but its TextView is
 * looked up again on every call.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allanix.yyst.R;

import java.util.HashMap;
import java.util.List;

/**
 * 选择学校列表适配器：学校名称，按位置查找时带距离
 *
 */
public class ChooseSchoolAdapter extends BaseAdapter {

	/**
	 * Each map needs "school_name". The optional "km" entry decides which of the two text formats
	 * below is used.
	 */
	private List<HashMap<String, String>> list = null;
	private LayoutInflater myInflater;

	public ChooseSchoolAdapter(List<HashMap<String, String>> list, Context c) {
		this.list = list;
		myInflater = LayoutInflater.from(c);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.item_chooseschool, null);
		}
		TextView mtxt_schoolname = (TextView) convertView.findViewById(R.id.txt_schoolname);
		// With school_name "A" and km "1.5", the row reads "A  1.5km", with two spaces before the
		// number.
		String km = list.get(position).get("km");
		// 按名称搜索的结果没有距离
		if (km == null) {
			mtxt_schoolname.setText(list.get(position).get("school_name"));
		} else {
			mtxt_schoolname.setText(list.get(position).get("school_name") + "  " + km + "km");
		}
		return convertView;
	}
}
