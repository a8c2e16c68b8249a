/*
 * Puts a clear icon at the right edge of an EditText whenever it holds text, and empties the field
 * when a touch lifts over that icon. A text watcher toggles the icon on every change. The touch
 * handler checks the right compound-drawable slot to know whether the icon is showing before it
 * treats a tap as a clear.
 */
package com.allanix.yyst.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.allanix.yyst.R;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除图标，点它清空
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.search_clear);
		// The bounds must be set because setCompoundDrawables draws with the drawable's own
		// bounds; without them the icon would have zero size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit zone runs from the icon's left edge to the view's right edge. For example, with
		// width 300, right padding 10 and an icon 40 wide, any lift with x > 250 clears the field
		// and consumes the event.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		// Only the right slot changes; the left, top and bottom drawables are read back and kept
		// as they were.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
				visible ? mClearDrawable : null, getCompoundDrawables()[3]);
	}
}
