/*
 * Lists love-state options from maps keyed "lovestate", one TextView per row. It uses the holder
 * pattern: a new row's TextView is looked up once and stored as the view's tag, and recycled rows
 * reuse that holder.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allanix.yyst.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 恋爱状态选择列表
 */
public class DialogLoveStateAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater inflater;

	public DialogLoveStateAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent without attaching keeps the layout parameters defined in
			// the item layout.
			convertView = inflater.inflate(R.layout.item_dialog_lovestate, parent, false);
			holder = new ViewHolder();
			holder.txt_lovestate = (TextView) convertView.findViewById(R.id.txt_lovestate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_lovestate.setText(list.get(position).get("lovestate"));
		return convertView;
	}

	/**
	 * Cached per row view through setTag. The getTag cast in getView therefore relies on the view
	 * having been created by this adapter.
	 */
	public class ViewHolder {
		public TextView txt_lovestate;
	}
}
