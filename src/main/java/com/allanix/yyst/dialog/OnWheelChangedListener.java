/*
 * Callback telling a listener a WheelView's value went from oldValue to newValue.
 */
package com.allanix.yyst.dialog;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
