/*
 * Maps 35 emoticon codes to drawables and turns codes inside text into inline images.
 * getSmiledText scans with a regex, looks each match up in the map, and attaches an ImageSpan
 * where none exists. containsKey reports whether a string is exactly one known code.
 */
package com.allanix.yyst.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.allanix.yyst.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字代码与表情图片的对应，表情面板按字段名(ee_1..ee_35)反射取代码
 */
public class SmileUtils {
	public static final String ee_1 = "[ee_1]";
	public static final String ee_2 = "[ee_2]";
	public static final String ee_3 = "[ee_3]";
	public static final String ee_4 = "[ee_4]";
	public static final String ee_5 = "[ee_5]";
	public static final String ee_6 = "[ee_6]";
	public static final String ee_7 = "[ee_7]";
	public static final String ee_8 = "[ee_8]";
	public static final String ee_9 = "[ee_9]";
	public static final String ee_10 = "[ee_10]";
	public static final String ee_11 = "[ee_11]";
	public static final String ee_12 = "[ee_12]";
	public static final String ee_13 = "[ee_13]";
	public static final String ee_14 = "[ee_14]";
	public static final String ee_15 = "[ee_15]";
	public static final String ee_16 = "[ee_16]";
	public static final String ee_17 = "[ee_17]";
	public static final String ee_18 = "[ee_18]";
	public static final String ee_19 = "[ee_19]";
	public static final String ee_20 = "[ee_20]";
	public static final String ee_21 = "[ee_21]";
	public static final String ee_22 = "[ee_22]";
	public static final String ee_23 = "[ee_23]";
	public static final String ee_24 = "[ee_24]";
	public static final String ee_25 = "[ee_25]";
	public static final String ee_26 = "[ee_26]";
	public static final String ee_27 = "[ee_27]";
	public static final String ee_28 = "[ee_28]";
	public static final String ee_29 = "[ee_29]";
	public static final String ee_30 = "[ee_30]";
	public static final String ee_31 = "[ee_31]";
	public static final String ee_32 = "[ee_32]";
	public static final String ee_33 = "[ee_33]";
	public static final String ee_34 = "[ee_34]";
	public static final String ee_35 = "[ee_35]";

	/**
	 * codes and icons are paired by index, so adding an emoticon needs a field, an entry here and
	 * a drawable at the same position in icons.
	 */
	private static final String[] codes = { ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7,
			ee_8, ee_9, ee_10, ee_11, ee_12, ee_13, ee_14,
			ee_15, ee_16, ee_17, ee_18, ee_19, ee_20, ee_21,
			ee_22, ee_23, ee_24, ee_25, ee_26, ee_27, ee_28,
			ee_29, ee_30, ee_31, ee_32, ee_33, ee_34, ee_35 };
	private static final int[] icons = { R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7,
			R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14,
			R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21,
			R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25, R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28,
			R.drawable.ee_29, R.drawable.ee_30, R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35 };
	/**
	 * Filled once in the static block from the two parallel arrays; it is read-only afterwards.
	 */
	private static final Map<String, Integer> emoticons = new HashMap<String, Integer>();
	// 所有表情代码，如 [ee_1]
	private static final Pattern pattern = Pattern.compile("\\[ee_\\d+\\]");

	static {
		// Iterates by codes.length, so icons must be at least as long; otherwise class
		// initialisation throws.
		for (int i = 0; i < codes.length; i++) {
			emoticons.put(codes[i], icons[i]);
		}
	}

	/**
	 * 把文字中的表情代码换成表情图片
	 */
	public static CharSequence getSmiledText(Context context, CharSequence text) {
		// The result is a new Spannable built from the text, so spans can be attached without
		// touching the caller's object.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			// The pattern accepts any number, such as [ee_99], so codes not in the map are left as
			// plain text here.
			Integer icon = emoticons.get(matcher.group());
			if (icon != null && spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length == 0) {
				// Skipped when the range already has an ImageSpan, so running the text through
				// twice does not stack images. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
				// out of the span.
				spannable.setSpan(new ImageSpan(context, icon), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static boolean containsKey(String key) {
		// Exact match only: "[ee_1]" is true, "ee_1" is false.
		return emoticons.containsKey(key);
	}
}
