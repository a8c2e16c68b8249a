/*
 * Full-screen image viewer that opens at a requested image. One ImageView per URL is built from
 * the "image_urls" extra and loaded through ImageLoader. A page listener keeps the indicator text
 * in step with the visible page, and the start index is clamped to a valid page.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.adapter.ExpressionPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看器：左右滑动查看传入的图片(image_urls)，从第image_index张开始
 */
public class ImagePagerActivity extends Activity {
	private ViewPager mPager;
	private TextView mIndicator;
	/**
	 * The number of views fixes both the page count and the total shown in the indicator.
	 */
	private List<View> mViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);

		ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		mViews = new ArrayList<View>();
		// The image_urls extra must be present because the loop iterates it directly.
		for (String url : urls) {
			ImageView imageView = new ImageView(this);
			ImageLoader.getInstance().displayImage(url, imageView);
			mViews.add(imageView);
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TextView) findViewById(R.id.indicator);
		// 每张图片一页
		mPager.setAdapter(new ExpressionPagerAdapter(mViews));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// 有的调用者传的是列表行号，超出范围时取最近的一张
		index = Math.max(0, Math.min(index, mViews.size() - 1));
		mPager.setCurrentItem(index);
		// Set explicitly, because the page listener may not fire for the initial page.
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Passes the one-based position and the image count to the string resource. Page 0 of 3
		// gives 1 and 3.
		mIndicator.setText(getString(R.string.viewpager_indicator, position + 1, mViews.size()));
	}
}
