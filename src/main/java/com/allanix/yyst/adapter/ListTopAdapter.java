/*
 * Shows a list of maps as plain text rows, writing each map's "content" value into one TextView
 * kept in a view holder.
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

public class ListTopAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;  
	 private List<HashMap<String, String>> listtop;  
	 private Context context;
	 public ListTopAdapter(List<HashMap<String, String>> listtop,Context context){
		 this.listtop = listtop;
		 this.context = context;
		 inflater = LayoutInflater.from(context);  
	 }
	
	
	@Override
	public int getCount() {
		return listtop.size();
	}

	@Override
	public Object getItem(int position) {
		return listtop.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder holder;
	        if (convertView == null) {
	            holder = new ViewHolder();
	            // A row is inflated only when no recycled view is given; the TextView is found
	            // once and kept in the tag.
	            convertView = inflater.inflate(R.layout.item_activity_listtop, null);
	            holder.item_listtop = (TextView) convertView.findViewById(R.id.item_listtop);
	            convertView.setTag(holder);
	            
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Each map needs a "content" entry; a missing key gives null, and toString then throws
	        // NullPointerException.
	        holder.item_listtop.setText(listtop.get(position).get("content").toString());
		return convertView;
	}
    public final class ViewHolder {
        public TextView item_listtop;
    }

}
