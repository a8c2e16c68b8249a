/*
 * Binds a list of TogetherVO items to rows showing title, follow count, post count and an image.
 * updateListView swaps in a new list and redraws. Images go through the shared ImageLoader with
 * options built in the constructor, which use the default avatar while loading, for an empty URI
 * and on failure. Images are cached in memory and on disk.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.allanix.yyst.R;
import com.allanix.yyst.utils.TogetherVO;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TogetherAdapter extends BaseAdapter {
	private List<TogetherVO> mlist;
	private LayoutInflater minflater;

	public TogetherAdapter(List<TogetherVO> list, Context c) {
		mlist = list;
		this.minflater = LayoutInflater.from(c);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avautar)
				.showImageForEmptyUri(R.drawable.default_avautar)
				.showImageOnFail(R.drawable.default_avautar)
				.cacheInMemory(true) // 缓存在内存中
				.cacheOnDisc(true) // 缓存在SD卡
				.displayer(new RoundedBitmapDisplayer(0)) // 是否设置为圆角，弧度为多少
				.build();
	}

	/**
	 * The list reference is replaced, not copied, so later changes to the caller's list show up on
	 * the next redraw.
	 */
	public void updateListView(List<TogetherVO> list) {
		mlist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView never reads from it.
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist != null ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept: every bind repeats the four findViewById lookups on the reused view.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.gettogether_list_item,
					null);
		}
		TextView txt_title = (TextView) convertView
				.findViewById(R.id.txt_title);
		TextView txt_follow_count = (TextView) convertView
				.findViewById(R.id.txt_follow_count);
		TextView txt_post_count = (TextView) convertView
				.findViewById(R.id.txt_post_count);
		ImageView img_together = (ImageView) convertView
				.findViewById(R.id.img_together);
		TogetherVO together = mlist.get(position);
		txt_title.setText(together.getTitle());
		txt_follow_count.setText(together.getFollow_count());
		txt_post_count.setText(together.getPost_count());
		String imageURL = together.getImg();
		// For an empty URL the default avatar is set as background and the image is still
		// requested. The options' empty-URI image is then shown, and any pending load for a
		// recycled view is replaced by this request.
		if(imageURL.equals("")){
			img_together.setBackgroundResource(R.drawable.default_avautar);
			imageLoader.displayImage(imageURL, img_together, options);
		}else{
			imageLoader.displayImage(imageURL, img_together, options);
		}
		return convertView;
	}
	
	// 显示图片类对象
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		// 有此对象，可在图片显示时产生渐渐显示的效果
		protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Assigned in the constructor after the field initialisers above have set imageLoader.
		 */
		DisplayImageOptions options;

		/**
		 * On a successful load, fades the image in over 500 ms the first time its URI is seen,
		 * then records the URI so later displays appear at once.
		 */
		private static class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {

			/**
			 * Static and synchronized, so the shown-URI record is shared across instances and load
			 * threads and grows without removal.
			 */
			static final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}

}
