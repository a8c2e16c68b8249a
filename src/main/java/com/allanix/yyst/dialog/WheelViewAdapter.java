/*
 * Contract for supplying item views to a wheel by index, including a view for empty positions, and
 * for letting observers watch its data for changes.
 */
package com.allanix.yyst.dialog;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	// 获取adapter中的item数量
	public int getItemsCount();

	// 返回给定索引的View
	public View getItem(int index, View convertView, ViewGroup parent);

	// 返回空条目的View
	public View getEmptyItem(View convertView, ViewGroup parent);

	// 为数据源的改变，注册一个observer
	public void registerDataSetObserver(DataSetObserver observer);

	// 从数据源的改变，注销一个observer
	public void unregisterDataSetObserver(DataSetObserver observer);
}
