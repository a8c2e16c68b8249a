/*
 * Grid adapter for the images of one post, where each map's "image" entry gives a URL. Each cell
 * loads that URL with a fixed query suffix through the Universal Image Loader and shows a GIF
 * marker when the raw URL ends in "gif". Tapping a cell opens ImagePagerActivity with all the raw
 * URLs and the tapped position. A one-image list uses a separate cell layout.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.allanix.yyst.R;
import com.allanix.yyst.activity.ImagePagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 官方帖子图片适配器
 * 
 */
public class PostOffcialImageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private List<HashMap<String, String>> imageList;
	/**
	 * The stub, empty-URI and failure states all show the same drawable. Images are cached in
	 * memory and on disk and decoded as RGB_565, which takes 2 bytes per pixel instead of the 4 of
	 * ARGB_8888. A corner radius of 0 leaves corners square.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	/**
	 * Rebuilt on every getView. The click listener reads this field when the tap happens, so it
	 * gets the latest list, which holds the same URLs each time.
	 */
	private ArrayList<String> list;
	public PostOffcialImageAdapter(List<HashMap<String, String>> imageList, Context context) {
		this.imageList = imageList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimage).showImageForEmptyUri(R.drawable.loadingimage)
				.showImageOnFail(R.drawable.loadingimage).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen from the list size only when inflating, so a recycled cell
			// keeps the layout it was first made with.
			if(imageList.size() == 1)
	        	convertView = inflater.inflate(R.layout.item_postoffical_imageonly, null);
            else
            	convertView = inflater.inflate(R.layout.item_postoffical_image, null);
			// 图片内容
			holder.image_postimage = (ImageView) convertView.findViewById(R.id.image_postimage);
			holder.image_gif = (ImageView)convertView.findViewById(R.id.image_gif); // 是否是gif图片
			convertView.setTag(holder);// 给view设置一个tag，即ViewHolder
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 图片数据绑定
		imageLoader = ImageLoader.getInstance();
		// The suffix is added only to the URL that is loaded here, not to the URLs handed to the
		// viewer.
		String imageurl = imageList.get(position).get("image") + "?imageView2/1/w/160/h/160";
		imageLoader.displayImage(imageurl, holder.image_postimage, options);
		// imageurl begins with the raw URL, so the range [raw length - 3, raw length) holds the
		// raw URL's last three characters: for "a/b.gif", which has length 7, substring(4, 7)
		// gives "gif". The match is case-sensitive.
		if (imageurl.substring(imageList.get(position).get("image").length() - 3, imageList.get(position).get("image").length()).equals("gif"))
			holder.image_gif.setVisibility(View.VISIBLE);
		else
			holder.image_gif.setVisibility(View.GONE);
		// Raw URLs without the suffix, in list order, so that the viewer's index lines up with
		// position.
		list = new ArrayList<String>();
		for (int i = 0; i < imageList.size(); i++) {
			String path = imageList.get(i).get("image");
			list.add(path);
		}
		holder.image_postimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped cell's position becomes the start index in the viewer.
				imageBrower(position, list, "2");
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView image_postimage;
		public ImageView image_gif;
	}

	/**
	 * 打开图片查看器
	 */
	private void imageBrower(int position, ArrayList<String> urls, String flag) {
		// The intent carries the URL list, the start index and an image type of "2", read under
		// the keys "image_urls", "image_index" and "image_type".
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putStringArrayListExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", "2");
		context.startActivity(intent);
	}

}
