/*
 * Shows a list of time options, each row displaying the time value of one map in the data list.
 * The ViewHolder caches the row's TextView so that recycled rows are rebound without a lookup.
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

public class FragmenAlltimeAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> datatime; //数据源
	
	private LayoutInflater inflater = null;//动态导入文件
	
	private Context context;
	
	public FragmenAlltimeAdapter(ArrayList<HashMap<String, String>> arrayList,Context c){
		this.datatime = arrayList;
		this.context = c;
		inflater = LayoutInflater.from(c);
		
	}

	@Override
	public int getCount() {
		// The list is held by reference and must not be null, because size is called on it
		// directly.
		return datatime.size();
	}

	@Override
	public Object getItem(int position) {
		
		return datatime.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Inflates and tags a new row, or reuses the holder kept in a recycled row's tag.
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.item_activity_alltime, null);//获得界面
			
			holder.txv_alltime = (TextView)convertView.findViewById(R.id.txv_alltime);
			
			//为view设置标签
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder)convertView.getTag();
			
		}
		
		// Each map needs the time key, because toString on a missing value throws
		// NullPointerException.
		holder.txv_alltime.setText(datatime.get(position).get("time").toString());
		
		return convertView;
	}
	
	public final class ViewHolder{
		
		public TextView txv_alltime;
		
	}
}
