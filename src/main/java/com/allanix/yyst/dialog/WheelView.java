/*
 * Adds nothing to the birthday WheelView; it only makes the wheel available under this package's
 * name.
 */
package com.allanix.yyst.dialog;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 家乡选择框的滚轮，即生日选择所用的滚轮
 */
public class WheelView extends com.allanix.yyst.birthday.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
