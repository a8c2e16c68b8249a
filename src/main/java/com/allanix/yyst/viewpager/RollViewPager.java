/*
 * An image pager that advances itself every ROLL_DELAY ms and loops back to the first image.
 * startRoll sets rolling and posts rollRunnable, which moves one page and re-posts itself. A press
 * pauses the timer, and release restarts it if rolling. Every page change highlights the matching
 * dot, updates the optional title and calls OnPagerClickCallback. A tap within touch slop goes
 * through performClick to the same callback and OnSingleTouchListener. Detaching removes the
 * pending post, and reattaching re-posts it.
 */
package com.allanix.yyst.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 自动轮播的广告图片：圆点指示当前页，点击回调当前页
 */
public class RollViewPager extends ViewPager {
	// 轮播间隔
	private static final int ROLL_DELAY = 3000;
	/**
	 * Dot i is highlighted when page i is current; the dots are supplied by the caller and only
	 * their backgrounds change here.
	 */
	private ArrayList<View> dots;
	private int focusedDotRes;
	private int normalDotRes;
	private OnPagerClickCallback onPagerClickCallback;
	private OnSingleTouchListener onSingleTouchListener;
	private ArrayList<String> uriList = new ArrayList<String>();
	private TextView titleView;
	private String[] titles;
	/**
	 * Only startRoll sets this, and nothing here clears it, so touches and reattaching keep
	 * restarting the timer once started.
	 */
	private boolean rolling;
	private int touchSlop;
	private float downX, downY;

	private Runnable rollRunnable = new Runnable() {
		@Override
		public void run() {
			if (uriList.size() > 0) {
				// Wraps around: with 5 images, from page 4 it goes to (4 + 1) % 5 = 0.
				setCurrentItem((getCurrentItem() + 1) % uriList.size());
			}
			// Re-posts itself even when the list is empty, so rolling continues once images
			// arrive.
			roll();
		}
	};

	/**
	 * 当前页变化或点击时回调当前页
	 */
	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

	/**
	 * 点击图片
	 */
	public interface OnSingleTouchListener {
		void onSingleTouch(int position);
	}

	public RollViewPager(Context context, ArrayList<View> dots, int focusedDotRes, int normalDotRes,
			OnPagerClickCallback onPagerClickCallback) {
		super(context);
		this.dots = dots;
		this.focusedDotRes = focusedDotRes;
		this.normalDotRes = normalDotRes;
		this.onPagerClickCallback = onPagerClickCallback;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Every selected page runs showPage, which keeps the dots, the title and the callback in
		// step.
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	public void setUriList(ArrayList<String> uriList) {
		this.uriList = uriList;
		// The list is not copied, so later changes by the caller show up only on the next
		// setAdapter or notify.
		setAdapter(new ImageAdapter());
		// Setting an adapter does not fire onPageSelected, so page 0's dot and title are applied
		// here.
		showPage(0);
	}

	/**
	 * 标题随当前页变化
	 */
	public void setTitle(TextView titleView, String[] titles) {
		this.titleView = titleView;
		this.titles = titles;
		showPage(getCurrentItem());
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public void startRoll() {
		rolling = true;
		roll();
	}

	private void roll() {
		// Clearing first keeps at most one pending post, so repeated roll() calls do not speed up
		// the rotation.
		removeCallbacks(rollRunnable);
		postDelayed(rollRunnable, ROLL_DELAY);
	}

	private void showPage(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? focusedDotRes : normalDotRes);
		}
		// A titles array shorter than the page count leaves the previous title in place for the
		// extra pages.
		if (titleView != null && titles != null && position < titles.length) {
			titleView.setText(titles[position]);
		}
		// The callback must be non-null, since every page change and tap calls it.
		onPagerClickCallback.onPagerClick(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按住时暂停轮播
			removeCallbacks(rollRunnable);
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A tap is a release within touchSlop of the press on both axes; a swipe past the slop
			// is left to the pager.
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				performClick();
			}
			// Restarts the timer only if startRoll was called.
			if (rolling) {
				roll();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (rolling) {
				roll();
			}
			break;
		}
		// The superclass still gets every event, so swiping works as normal.
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// With no images, a tap is consumed without calling either callback.
		if (uriList.size() > 0) {
			onPagerClickCallback.onPagerClick(getCurrentItem());
			if (onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch(getCurrentItem());
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 未给定高度时按宽度的2/5
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Used only when the parent does not fix the height; for example, width 1000 gives an
			// exact height of 400.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 / 5,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removed the pending post, so rolling resumes after reattaching.
		if (rolling) {
			roll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(rollRunnable);
		super.onDetachedFromWindow();
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return uriList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getContext());
			// CENTER_CROP fills the page, cropping images whose aspect ratio differs.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(uriList.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
