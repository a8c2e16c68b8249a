/*
 * The instance accessors read and write one static flag that every instance shares.
 */
package com.allanix.yyst.utils;

public class IsRefresh {

	public static boolean isrefre = false;

	public boolean isIsrefre() {
		return isrefre;
	}

	public void setIsrefre(boolean isrefre) {
		IsRefresh.isrefre = isrefre;
	}
}
