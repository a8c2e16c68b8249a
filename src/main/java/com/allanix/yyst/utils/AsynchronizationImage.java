/*
 * Loads images into ImageViews through Universal Image Loader's shared singleton. Each load shows
 * a default avatar drawable while loading, for an empty URI and on failure, and caches the bitmap
 * in memory and on disc. A nested listener fades in an image with a 500 ms animation the first
 * time its URI finishes loading, and skips the animation after that.
 */
package com.allanix.yyst.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.allanix.yyst.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AsynchronizationImage {
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Shared by all callers and rebuilt on every LoadImage call, so the last build is the one held
	 * here.
	 */
	static DisplayImageOptions options;


	public static void LoadImage(String url, ImageView img) {
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avautar)
						.showImageForEmptyUri(R.drawable.default_avautar)
						.showImageOnFail(R.drawable.default_avautar).cacheInMemory(true)
						.cacheOnDisc(true)
						.displayer(new RoundedBitmapDisplayer(0)).build();
		// Passes the options but no listener, so only the options decide what is shown.
		imageLoader.displayImage(url, img, options);
	}


	private static class AnimateFirstDisplayListener extends
					SimpleImageLoadingListener {

		/**
		 * Static, so the record of displayed URIs is shared by every listener instance and kept
		 * for the life of the process; the synchronized wrapper guards each single call to
		 * contains or add.
		 */
		static  final  List<String> displayedImages = Collections
						.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
			// A null bitmap is ignored and its URI is not recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completed load of URI "a" fades in and adds "a", and a
				// later load of "a" is shown without the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
