/*
 * A ListView that measures tall enough to show every row, for use inside a ScrollView.
 */
package com.allanix.yyst.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部条目的ListView（放在ScrollView里）
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passes AT_MOST with the largest size a measure spec can hold, since the top two bits
		// carry the mode. This makes ListView add up the heights of all its rows instead of
		// limiting itself to the parent's height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
