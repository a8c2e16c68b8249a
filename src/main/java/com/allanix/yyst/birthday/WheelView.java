/*
 * Custom view that draws adapter items around currentItem and lets the user drag or fling them,
 * settling on the centre row. Touches go to a GestureDetector whose scroll callbacks feed
 * doScroll. doScroll moves scrollingOffset and steps currentItem whenever the offset passes half a
 * row. Flings and the settle animation run through a Scroller, whose positions computeScroll turns
 * into the same doScroll deltas. Every change of currentItem, including those during a drag, is
 * reported to the registered listeners.
 */
package com.allanix.yyst.birthday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.allanix.yyst.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：拖动或甩动选择一项，松手后对齐到中间一项
 */
public class WheelView extends View {

	/** 可见的条目数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	/**
	 * Index into the adapter; setCurrentItem keeps it within 0..count-1.
	 */
	private int currentItem = 0;
	// 当前项后面显示的标签，如"年"
	private String label;
	// 字号（像素）
	private int textSize = 24;
	// 拖动产生的偏移，向下为正
	private int scrollingOffset = 0;
	private boolean touching = false;
	/**
	 * Last Scroller y seen by computeScroll. It is reset to 0 whenever a new fling or settle
	 * starts from 0.
	 */
	private int lastScrollY;

	private Paint itemPaint;
	private Paint valuePaint;
	private Drawable centerDrawable;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		// Copies the anti-aliasing and centre alignment, so only the colour differs: black for the
		// selected row, grey for the rest.
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(Color.BLACK);
		setTextSize(textSize);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// When the new adapter has fewer items, the selection moves to the last item, which
		// notifies the listeners.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setTextSize(int size) {
		textSize = size;
		itemPaint.setTextSize(size);
		valuePaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, so 40 with 31 items becomes 30. Listeners fire only
		// when the index actually changes.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size. Size 24 gives 48-pixel rows and a preferred height of
		// 240 pixels for five rows.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred width is two text sizes of padding, plus one text size per digit of the
		// longest item, plus the label's width. For size 24 and four digits that is 48 + 96 plus
		// the label.
		int width = textSize * 2;
		if (adapter != null) {
			width += textSize * adapter.getMaximumLength();
		}
		if (label != null) {
			width += (int) valuePaint.measureText(label);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		// The highlight band covers exactly the centre row.
		centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
		centerDrawable.draw(canvas);
		// 文字基线相对行中线的偏移
		float baseline = -(valuePaint.ascent() + valuePaint.descent()) / 2;
		// Draws three rows on each side of the centre, one more than fits, so a row sliding in
		// during a drag is already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount() || adapter.getItem(index) == null) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text += label;
			}
			// Row i is drawn i rows from the centre plus the drag offset. Only the centre row uses
			// the dark paint and carries the label.
			canvas.drawText(text, getWidth() / 2f, center + i * itemHeight + scrollingOffset + baseline,
					i == 0 ? valuePaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
			// Stops a scrolling parent from taking over the gesture once the finger is down.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// On ACTION_UP this is true when a fling was started. A tap or a slow release returns
		// false, and the wheel then settles immediately.
		boolean flung = gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			if (!flung) {
				// After a fling, settling happens instead in computeScroll once the Scroller
				// stops.
				justify();
			}
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any fling or settle animation in progress.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous y minus the current y. Negating it makes a downward drag
			// positive, matching scrollingOffset.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// The fling starts at 0 with no bounds; doScroll enforces the ends instead.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			invalidate();
			return true;
		}
	};

	/**
	 * 移动滚轮，越过半行时换到相邻一项，到两端为止
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int max = adapter.getItemsCount() - 1;
		int index = currentItem;
		scrollingOffset += delta;
		// An offset beyond half a row downward moves to the previous item and subtracts one row.
		// With 48-pixel rows, an offset of +30 becomes the previous index with an offset of -18.
		while (scrollingOffset > itemHeight / 2 && index > 0) {
			index--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && index < max) {
			index++;
			scrollingOffset += itemHeight;
		}
		// At the first or last item the offset cannot push past the end, so it resets to 0 and any
		// running fling stops.
		if ((index == 0 && scrollingOffset > 0) || (index == max && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		// setCurrentItem zeroes scrollingOffset, so the remainder is saved before the call and
		// restored after it.
		int offset = scrollingOffset;
		setCurrentItem(index);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * 对齐到当前项
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Animates the offset back to zero: an offset of 10 scrolls by -10 over 300 ms,
			// applied step by step through doScroll.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Called during drawing. Each step passes the change since the last y to doScroll and
		// invalidates to request the next step.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			invalidate();
		} else if (!touching && scrollingOffset != 0) {
			// When a fling ends off-centre and no finger is down, a settle animation starts.
			justify();
		}
	}
}
