/*
 * Fills a grid of topic cells from string maps, with each cell showing its map's "mcontent" value.
 * A recycled view is reused when one is given, and the TextView is looked up each time.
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
 * 发现页“一起来找事儿”宫格适配器：每格一个话题
 *
 */
public class FoundFragementAdapter extends BaseAdapter {

	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;

	public FoundFragementAdapter(List<HashMap<String, String>> list, Context context) {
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
		if (convertView == null) {
			// Inflated without a root, so the root's layout attributes in the item XML are not
			// applied; the grid supplies the cell's layout parameters instead.
			convertView = inflater.inflate(R.layout.item_fragment_found, null);
		}
		TextView tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
		tv_topic.setText(list.get(position).get("mcontent"));
		return convertView;
	}
}
