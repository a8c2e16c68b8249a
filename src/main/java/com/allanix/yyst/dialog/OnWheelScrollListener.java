/*
 * Callback pair signalling when a WheelView's scrolling starts and when it finishes.
 */
package com.allanix.yyst.dialog;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
