/*
 * Orders users by header string, with "@" first, "#" last and every other header in
 * String.compareTo order; equal headers compare as 0.
 */
package com.allanix.yyst.common.letter;

import com.allanix.yyst.utils.User;

import java.util.Comparator;

/**
 * 类描述：要比较的对象
 */
public class PinyinComparatorUser implements Comparator<User> {

	public int compare(User o1, User o2) {
		if (o1.getHeader().equals(o2.getHeader())) {
			return 0;
		} else if (o1.getHeader().equals("@") || o2.getHeader().equals("#")) {
			return -1;
		} else if (o1.getHeader().equals("#") || o2.getHeader().equals("@")) {
			return 1;
		} else {
			return o1.getHeader().compareTo(o2.getHeader());
		}
	}

}
