/*
 * Checks that a string is a valid date in exactly the given pattern; for example, "2015-2-3" fails
 * for yyyy-MM-dd.
 */
package com.allanix.yyst.birthday;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为给定格式的合法日期
 */
public class JudgeDate {

	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			// Strict parsing rejects impossible dates such as February 30. Formatting back must
			// then reproduce the input exactly, which also rejects missing zero padding and
			// trailing text.
			return format.format(format.parse(date)).equals(date);
		} catch (ParseException e) {
			return false;
		}
	}
}
