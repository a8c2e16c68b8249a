/*
 * Builds a year-month-day picker from three WheelViews found in the given view. initDateTimePicker
 * fills the wheels and wires one shared listener so the day wheel's range follows the chosen year
 * and month. getTime then reads the three indexes back as a yyyy-MM-dd string. screenheight must
 * be set before initDateTimePicker for it to affect the text size.
 */
package com.allanix.yyst.birthday;

import android.view.View;

import com.allanix.yyst.R;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮组成的日期选择
 */
public class WheelMain {

	private static final int START_YEAR = 1900;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	// 屏幕高度，用来确定字号
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * month is zero-based, so 0 is January, while day is one-based. The year wheel runs from 1900
	 * to year, so year 2000 becomes index 100.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, year));
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		// Reads the year and month indexes just set, so it must come after them.
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth()));
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		// 年或月变化时，重新计算当月天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The old day index is kept and reapplied, and setCurrentItem clamps it. Day 31
				// (index 30) therefore becomes the 28th when February of a non-leap year is
				// chosen.
				int day = wv_day.getCurrentItem();
				wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth()));
				wv_day.setCurrentItem(day);
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		// Integer division truncates: a 1920-pixel screen gives 19 * 3 = 57. An unset height keeps
		// 24.
		int textSize = screenheight > 0 ? (screenheight / 100) * 3 : 24;
		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_day.setTextSize(textSize);
	}

	private int daysOfMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months are zero-based like the wheel index. Month index 1 with year index 100
		// is therefore February 2000, which gives 29 days.
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 选中的日期，格式 yyyy-MM-dd
	 */
	public String getTime() {
		// Indexes 100, 1 and 4 give "2000-02-05".
		return String.format("%04d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}

	/**
	 * 从 min 到 max 的整数
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int min;
		private int max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		@Override
		public int getMaximumLength() {
			// The width hint is the digit count of max; for example, 2015 gives 4.
			return String.valueOf(max).length();
		}
	}
}
