/*
 * Shows the "content" text of each post map in a list; tapping a row opens
 * PostOffcialDetailedActivity with that row's "id" and the type "post".
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.activity.PostOffcialDetailedActivity;

import java.util.HashMap;
import java.util.List;

public class AssenceTopAdapter extends BaseAdapter{
	private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
	private List<HashMap<String,String>>mlist;//列表数据
	private int type ;

	//构造函数
	public AssenceTopAdapter(List<HashMap<String, String>> dataList,Context c,int type) {
		this.mlist = dataList; 
		this.mInflater = LayoutInflater.from(c); 
		this.type = type;
	}
	/**
	 * 返回getcount个数 
	 */
	@Override
	public int getCount() {
		// Type 2 shows every item; any other type shows at most five, so eight items give 5 and
		// three give 3. A null list gives 0.
		int len = 5;
		if (mlist != null) {
			if(type == 2){
				len =  mlist.size();
			}else{
				len = mlist.size()<=5?mlist.size():5;
			}
		}else{
			len = 0;
		}
		return len;
	}
	@Override
	public Object getItem(int position) {
		return mlist != null ? mlist.get((position)) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//导入布局并赋值给convertview
		if(convertView ==null){
			// Recycled rows are reused as they are. The text and click listener are set again on
			// every call, so a reused row never keeps the old post's id.
			convertView = mInflater.inflate(R.layout.list_item_organization, null); 
			
		}
		TextView txt_title = (TextView) convertView.findViewById(R.id.txt_content);
		String text = mlist.get(position).get("content");
		txt_title.setText(text);
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inte = new Intent();
				inte.setClass(mInflater.getContext(), PostOffcialDetailedActivity.class);
				inte.putExtra("id", mlist.get(position).get("id"));
				inte.putExtra("type", "post");
				mInflater.getContext().startActivity(inte);
				
			}
		});
		
		return convertView;
	}

}
