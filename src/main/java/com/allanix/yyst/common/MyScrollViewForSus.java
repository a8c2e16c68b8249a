/*
 * ScrollView that reports its vertical scroll offset to one listener. Each touch event reports the
 * current offset immediately. After the finger lifts, a Handler keeps polling getScrollY until two
 * reads in a row match, so the listener also follows a fling until it stops.
 */
package com.allanix.yyst.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可监听滚动距离的滚动控件
 *
 */
public class MyScrollViewForSus extends ScrollView {
    //滚动控件滚动的距离
	private int lastScrollY;

	private OnScrollListener onScrollListener;

	public MyScrollViewForSus(Context context) {
		super(context, null);
	}

	public MyScrollViewForSus(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public MyScrollViewForSus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * Polls the offset. For example, if the last read was 250 and the view is now at 300, it
	 * records 300, reports it and polls again in 5 ms; when the next read is still 300, it reports
	 * 300 once more and stops.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int scrollY = MyScrollViewForSus.this.getScrollY();
			
			//此时的距离和记录下的距离不相等，在隔多5毫秒给handler发个消息  
			if(lastScrollY != scrollY){
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollY);
			}
			
		};
	};

	public boolean onTouchEvent(MotionEvent ev) {
		if(onScrollListener!=null){
			// The offset is reported and recorded before the touch is handled, so the handler
			// compares later reads against where the finger last was.
			onScrollListener.onScroll(lastScrollY=this.getScrollY());
		}
		switch(ev.getAction()){
		case MotionEvent.ACTION_UP:
			// The first poll is delayed 20 ms so the fling has begun before the offset is
			// compared.
			handler.sendMessageDelayed(handler.obtainMessage(), 20);  
			break;
		}
		return super.onTouchEvent(ev);
	}
}
