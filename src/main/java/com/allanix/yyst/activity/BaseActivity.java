/*
 * Base page class whose back method closes the page when a layout button binds to it by name.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.view.View;

/**
 * 页面基类：标题栏返回键(android:onClick="back")关闭页面
 */
public class BaseActivity extends Activity {

	public void back(View view) {
		finish();
	}
}
