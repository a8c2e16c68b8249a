/*
 * Callback telling a listener which item index of a WheelView was clicked.
 */
package com.allanix.yyst.dialog;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
