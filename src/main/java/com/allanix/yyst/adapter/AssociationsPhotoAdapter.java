/*
 * Feeds a list of photo rows to an AdapterView, one image per row, loading the URL stored under
 * "photo" through the Universal Image Loader singleton. The list is held by reference, so the
 * owner changes it and then calls notifyDataSetChanged.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allanix.yyst.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 社团相册
 */
public class AssociationsPhotoAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> photos;
	private LayoutInflater myInflater;

	public AssociationsPhotoAdapter(ArrayList<HashMap<String, String>> photos, Context context) {
		this.photos = photos;
		myInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; the displayImage call below targets its ImageView
		// again, so the image follows the current position.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.item_associationsphoto, null);
		}
		ImageView mimg_photo = (ImageView) convertView.findViewById(R.id.img_photo);
		ImageLoader.getInstance().displayImage(photos.get(position).get("photo"), mimg_photo);
		return convertView;
	}
}
