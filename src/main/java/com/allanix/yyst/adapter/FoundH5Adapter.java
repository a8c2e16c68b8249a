/*
 * Lists entries that show an icon loaded from a URL and a title, taken from string maps under
 * "imgurl" and "title". Each row's views are cached in a ViewHolder tag. Image fetching is handed
 * to the shared ImageLoader singleton, which MyApplication configures at startup.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;

import java.util.HashMap;
import java.util.List;

/**
 * 发现页H5列表适配器：图标和标题，点击由FoundFragment处理
 *
 */
public class FoundH5Adapter extends BaseAdapter {

	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;
	/**
	 * Shared singleton. It must be initialised, as MyApplication.onCreate does, before
	 * displayImage is called.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public FoundH5Adapter(List<HashMap<String, String>> list, Context context) {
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_foundh5, null);
			holder.img_fo = (ImageView) convertView.findViewById(R.id.img_fo);
			holder.text_fo_title = (TextView) convertView.findViewById(R.id.text_fo_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// No DisplayImageOptions are passed, so the loader's defaults decide placeholders and
		// caching. The load runs asynchronously.
		imageLoader.displayImage(list.get(position).get("imgurl"), holder.img_fo);
		holder.text_fo_title.setText(list.get(position).get("title"));
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img_fo;
		public TextView text_fo_title;
	}
}
