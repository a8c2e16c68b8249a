package com.allanix.yyst.birthday;

/**
 * 监听轮子变化的接口
 * 
 */
public interface OnWheelChangedListener {
	/**
	 * 回调的方法
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
