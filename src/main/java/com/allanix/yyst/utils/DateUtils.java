/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings and epoch milliseconds in the default time zone,
 * and turns an elapsed-seconds value into a short relative label.
 */
package com.allanix.yyst.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具：当前时间、时间字符串与毫秒互转、发帖时间显示为"几分钟前"
 */
public class DateUtils {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDate() {
		// Each method builds its own SimpleDateFormat, so no formatter instance is shared between
		// calls.
		return new SimpleDateFormat(PATTERN).format(new Date());
	}

	/**
	 * 时间字符串(yyyy-MM-dd HH:mm:ss)转为毫秒
	 */
	public static long getStringToDate(String date) {
		try {
			return new SimpleDateFormat(PATTERN).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable input returns 0, which is indistinguishable from the epoch itself.
			return 0;
		}
	}

	/**
	 * 毫秒转为时间字符串(yyyy-MM-dd HH:mm:ss)
	 */
	public static String getDateToString(long time) {
		return new SimpleDateFormat(PATTERN).format(new Date(time));
	}

	/**
	 * @param time 距发布已过的秒数
	 * @param createTime 发布时间(秒)
	 * @return 刚刚、n分钟前、n小时前、n天前，一周以上显示日期
	 */
	public static String formatTime(long time, long createTime) {
		// Thresholds are in seconds. For example, time 3700 fails the < 3600 test, passes < 86400,
		// and gives 3700 / 3600 = 1 "小时前". A negative time also yields "刚刚".
		if (time < 60) {
			return "刚刚";
		} else if (time < 60 * 60) {
			return time / 60 + "分钟前";
		} else if (time < 24 * 60 * 60) {
			return time / (60 * 60) + "小时前";
		} else if (time < 7 * 24 * 60 * 60) {
			return time / (24 * 60 * 60) + "天前";
		}
		// From 7 days on, only the date is shown; createTime is in seconds, hence the ×1000 to get
		// milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(createTime * 1000));
	}
}
