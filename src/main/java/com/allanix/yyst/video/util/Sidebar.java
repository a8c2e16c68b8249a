/*
 * Draws a vertical strip of 27 labels, A to Z then "#", in equal slots. A press or drag maps the
 * touch y to a label and asks the attached list's SectionIndexer for that letter's first position,
 * then jumps there. The slot height is shared between drawing and touch handling and is recomputed
 * in both.
 */
package com.allanix.yyst.video.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 联系人列表右侧的字母索引条，按下字母时列表跳到该字母的第一个联系人
 */
public class Sidebar extends View {
	private Paint paint;
	private ListView mListView;
	/**
	 * Height of one label slot, set in onDraw and again on each touch.
	 */
	private float height;
	private String[] sections = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	public Sidebar(Context context) {
		super(context);
		init();
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size 24 is in raw pixels and is not scaled for screen density.
		paint.setTextSize(24);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getWidth() / 2 is integer division before widening to float, so odd widths round down.
		float center = getWidth() / 2;
		// Integer division: for example, 540 / 27 gives 20 per slot, and any remainder is left as
		// empty space at the bottom.
		height = getHeight() / sections.length;
		for (int i = sections.length - 1; i > -1; i--) {
			// Each label's baseline sits at the bottom of its slot, height * (i + 1); the loop
			// direction does not affect the result.
			canvas.drawText(sections[i], center, height * (i + 1), paint);
		}
	}

	private int sectionForPoint(float y) {
		// For example, y 75 with slot 20 gives index 3, "D". Drags above or below the view are
		// clamped to the first or last label.
		int index = (int) (y / height);
		if (index < 0) {
			index = 0;
		}
		if (index > sections.length - 1) {
			index = sections.length - 1;
		}
		return index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Recomputed before mapping so touches work even if the view was resized after its
			// last draw.
			height = getHeight() / sections.length;
			setHeaderTextAndscroll(event);
			setBackgroundColor(Color.LTGRAY);
			// Consuming DOWN keeps MOVE events coming for dragging; the highlight is cleared on UP
			// or CANCEL.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setHeaderTextAndscroll(MotionEvent event) {
		// Nothing to scroll without a list, and a zero slot height would make every touch map to
		// the last label.
		if (mListView == null || height <= 0) {
			return;
		}
		String headerString = sections[sectionForPoint(event.getY())];
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// Lists with header or footer views wrap their adapter, so it is unwrapped to reach
			// the indexer.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		// The letter is passed as its character code, for example 'A' as 65 and '#' as 35, so the
		// adapter's getPositionForSection must treat the section as a character.
		int position = indexer.getPositionForSection(headerString.charAt(0));
		// -1 means no entry for that letter, and the list stays where it is.
		if (position != -1) {
			mListView.setSelection(position);
		}
	}
}
