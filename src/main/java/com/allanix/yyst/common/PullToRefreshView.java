/*
 * Touch events drive a small state machine. startPull decides whether a pull down or up begins,
 * based on the finger's travel past the touch slop and on whether the content child can still
 * scroll. Once a pull begins, onInterceptTouchEvent takes the gesture from the child and
 * onTouchEvent scrolls this layout by half the travel, revealing the header or footer that sit
 * outside its bounds. On release, a pull past the revealed view's height enters the refreshing
 * state and calls the matching listener; otherwise reset snaps back. While refreshing, touches are
 * refused until the matching complete method is called.
 */
package com.allanix.yyst.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allanix.yyst.R;

/**
 * 下拉刷新、上拉加载更多的布局。
 * 里面放一个可滚动的子控件(ListView、GridView或包着内容的ScrollView)：它滚到顶部时下拉出现头部，
 * 拉过头部高度松手即刷新；滚到底部时上拉出现尾部，同样松手即加载更多。
 * 完成后调用onHeaderRefreshComplete()/onFooterRefreshComplete()收起。
 */
public class PullToRefreshView extends FrameLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mContentView;
	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderText;
	private TextView mFooterText;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	// 当前是下拉还是上拉
	private int mPullMode = PULL_NONE;
	// 已拉过头部(尾部)高度，松手即刷新
	private boolean mReady;
	/**
	 * True from a successful release until reset; while set, no pull can start and onTouchEvent
	 * refuses events.
	 */
	private boolean mRefreshing;
	/**
	 * Y of the touch down, later moved to the point where the pull began, so the pull distance
	 * counts from there.
	 */
	private int mStartY;
	private int mTouchSlop;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child from XML is the scrollable content; the header and footer are added
		// after it, as children 1 and 2.
		mContentView = getChildAt(0);
		mHeaderView = View.inflate(getContext(), R.layout.refresh_header, null);
		mFooterView = View.inflate(getContext(), R.layout.refresh_footer, null);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 头部在顶边之上，尾部在底边之下，拉动时滚动本控件露出它们
		int width = right - left;
		int height = bottom - top;
		// For a 60 px header this spans y from -60 to 0, so scrollTo(0, -60) shows it fully.
		mHeaderView.layout(0, -mHeaderView.getMeasuredHeight(), width, 0);
		mFooterView.layout(0, height, width, height + mFooterView.getMeasuredHeight());
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a move that starts a pull is intercepted; the down event itself is never stolen and
		// only records the start point.
		return startPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false refuses the gesture, so nothing can be pulled while a refresh is in
		// progress.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startPull(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// When touches arrive here directly rather than through interception, a move can still
			// be the one that starts the pull.
			if (mPullMode != PULL_NONE || startPull(ev)) {
				// 拉动距离减半
				pull(((int) ev.getY() - mStartY) / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		return true;
	}

	/**
	 * 子控件在顶部时向下拉、在底部时向上拉，开始拉动
	 */
	private boolean startPull(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		int y = (int) ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = y;
			mPullMode = PULL_NONE;
			return false;
		}
		if (ev.getAction() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		int dy = y - mStartY;
		// A pull down needs a header listener and content already at its top, where
		// canScrollVertically(-1) is false. With no content child, either direction is allowed.
		if (dy > mTouchSlop && mOnHeaderRefreshListener != null
				&& (mContentView == null || !mContentView.canScrollVertically(-1))) {
			mPullMode = PULL_DOWN;
		} else if (dy < -mTouchSlop && mOnFooterRefreshListener != null
				&& (mContentView == null || !mContentView.canScrollVertically(1))) {
			mPullMode = PULL_UP;
		} else {
			return false;
		}
		// Moving the start point here keeps the slop distance out of the pull.
		mStartY = y;
		return true;
	}

	/**
	 * For example, a finger dragged down 150 px gives a distance of 75, scrolls to -75, and is
	 * ready if the header is 75 px tall or less. Dragging back past the start clamps to 0 rather
	 * than revealing the opposite view.
	 */
	private void pull(int distance) {
		if (mPullMode == PULL_DOWN) {
			distance = Math.max(distance, 0);
			scrollTo(0, -distance);
			setReady(distance >= mHeaderView.getHeight());
		} else {
			distance = Math.max(-distance, 0);
			scrollTo(0, distance);
			setReady(distance >= mFooterView.getHeight());
		}
	}

	private void setReady(boolean ready) {
		mReady = ready;
		if (mPullMode == PULL_DOWN) {
			mHeaderText.setText(ready ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		} else {
			mFooterText.setText(ready ? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_footer_pull_label);
		}
	}

	private void release() {
		// A tap, or a gesture that never started a pull, leaves nothing to undo.
		if (mPullMode == PULL_NONE) {
			return;
		}
		if (!mReady) {
			reset();
			return;
		}
		// This is set before the listener runs, so a listener that completes at once still finds
		// the refreshing state and resets.
		mRefreshing = true;
		if (mPullMode == PULL_DOWN) {
			// Holds the scroll at exactly the header height, so the header stays fully shown
			// during the refresh.
			scrollTo(0, -mHeaderView.getHeight());
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			mHeaderView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else {
			scrollTo(0, mFooterView.getHeight());
			mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			mFooterView.findViewById(R.id.pull_to_load_progress).setVisibility(View.VISIBLE);
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Ignored unless a pull-down refresh is running, so a repeated call or a call for the
		// other direction does nothing.
		if (mRefreshing && mPullMode == PULL_DOWN) {
			reset();
		}
	}

	/**
	 * 加载完成，收起尾部
	 */
	public void onFooterRefreshComplete() {
		if (mRefreshing && mPullMode == PULL_UP) {
			reset();
		}
	}

	/**
	 * Restores both labels and hides both progress views, whichever direction was active.
	 */
	private void reset() {
		mRefreshing = false;
		mPullMode = PULL_NONE;
		mReady = false;
		scrollTo(0, 0);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
		mHeaderView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
		mFooterView.findViewById(R.id.pull_to_load_progress).setVisibility(View.GONE);
	}
}
