/*
 * Shows a list of area names, each row displaying the area value of one map in the data list. The
 * ViewHolder keeps the row's single TextView, so recycled rows skip the view lookup.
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

public class FragmenAllareaAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> dataarea; //数据源
	
	private LayoutInflater inflater = null;//动态导入文件
	
	private Context context;
	
	public FragmenAllareaAdapter(ArrayList<HashMap<String, String>> arrayListarea,Context c){
		this.dataarea = arrayListarea;
		this.context = c;
		inflater = LayoutInflater.from(c);
		
	}

	@Override
	public int getCount() {
		// The list must not be null, because size is called on it directly.
		return dataarea.size();
	}

	@Override
	public Object getItem(int position) {
		
		return dataarea.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// A new row is inflated and tagged with its holder. A recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.item_activity_allarea, null);//获得界面
			
			holder.txv_allarea = (TextView)convertView.findViewById(R.id.txv_allarea);
			
			//为view设置标签
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder)convertView.getTag();
			
		}
		
		// Each map must contain the area key; a missing key makes toString throw
		// NullPointerException.
		holder.txv_allarea.setText(dataarea.get(position).get("area").toString());
		
		return convertView;
	}
	
	public final class ViewHolder{
		
		public TextView txv_allarea;
		
	}

}
