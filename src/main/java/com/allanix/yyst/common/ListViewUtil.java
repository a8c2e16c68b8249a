/*
 * Forwards to the static helper nested in AssenceCardFragment.Utility and holds no state of its
 * own.
 */
package com.allanix.yyst.common;

import android.widget.ListView;

import com.allanix.yyst.fragment.AssenceCardFragment;

/**
 * listview根据所有子项重新计算高度
 */
public class ListViewUtil {

	public void setListViewHeightBasedOnChildren(ListView listView) {
		AssenceCardFragment.Utility.setListViewHeightBasedOnChildren(listView);
	}
}
