package com.allanix.yyst.dialog;

/**
 * Supplies wheel items as plain text, plus the maximum text length.
 */
public interface WheelAdapter {

	// 获取条目数
	int getItemsCount();

	// 获取指定item的文本
	String getItem(int index);

	// 获取该项的maximum length
	int getMaximumLength();
}
