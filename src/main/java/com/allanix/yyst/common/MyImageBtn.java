/*
 * A LinearLayout with no added behaviour; its look and children come from the XML that inflates
 * it.
 */
package com.allanix.yyst.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 图片加文字的按钮
 */
public class MyImageBtn extends LinearLayout {

	public MyImageBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
