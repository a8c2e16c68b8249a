package com.allanix.yyst.birthday;

/**
 * 监听小时盘状态的变化
 */
public interface OnWheelScrollListener {
	/**
	 * 回调开始方法
	 * 
	 * @param wheel  选择框的WheelView
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 回调结束方法
	 * 
	 * @param wheel  选择框的WheelView
	 */
	void onScrollingFinished(WheelView wheel);
}
