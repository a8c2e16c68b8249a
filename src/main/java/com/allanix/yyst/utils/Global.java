/*
 * Holds the server constants. Each service address is BASE_URL followed by a path ending in a
 * slash, joined once when the class loads, so a caller appends only the method name, e.g.
 * WEBSERVICE_ADDRESS_USER + "userinfo".
 */
package com.allanix.yyst.utils;

public class Global {
	public static final String BASE_QNURL = "http://cdn.media.example/";
	public static final String BASE_URL = "http://203.0.113.10";
	/**
	 * Mutable and empty until assigned at run time; UserUtils puts it first in the string it
	 * hashes for the _sign parameter.
	 */
	public static String YYAPI_KEY = "";
	public static String APP_VERSION = "";
	public static final String WEBSERVICE_ADDRESS_INDEX = BASE_URL
			+ "/yyapi/index/";
	public static final String WEBSERVICE_ADDRESS_COMMON = BASE_URL
			+ "/yyapi/common/";
	public static final String WEBSERVICE_ADDRESS_CORPORATION = BASE_URL
			+ "/yyapi/corporation/";
	public static final String WEBSERVICE_ADDRESS_FOND = BASE_URL
			+ "/yyapi/find/";
	public static final String WEBSERVICE_ADDRESS_ACTIVITY = BASE_URL
			+ "/yyapi/activity/";
	public static final String WEBSERVICE_ADDRESS_USER = BASE_URL
			+ "/yyapi/user/";
	public static final String WEBSERVICE_ADDRESS_TOGETHER = BASE_URL
			+ "/yyapi/together/";
	public static final String WEBSERVICE_ADDRESS_GROUP = BASE_URL
			+ "/yyapi/group/";
	/**
	 * Fixed share links with their query ids written into the string.
	 */
	public static final String SHARE_ACTIVITY = "http://m.clubsite.example/mclub/hddetail.html?hid=18&f=h5";
	public static final String SHARE_ASSOCIATIONS = "http://m.clubsite.example/mclub/index.html?cid=103";
	public static final String SHARE_THEME = "http://m.clubsite.example/together/show.html?tid=161";
}
