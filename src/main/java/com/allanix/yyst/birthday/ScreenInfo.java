/*
 * Reads the default display's metrics once, at construction, and reports their pixel height. The
 * value does not follow later changes such as rotation.
 */
package com.allanix.yyst.birthday;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，用来确定时间盘的字号
 */
public class ScreenInfo {

	private DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
