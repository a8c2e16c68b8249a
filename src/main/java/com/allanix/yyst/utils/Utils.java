/*
 * Static helpers for the external storage state, random image keys and tap debouncing.
 */
package com.allanix.yyst.utils;

import android.os.Environment;

import java.util.Random;

public class Utils {
	/**
	 * 检测sdcard是否可用
	 * 
	 * @return true为可用，否则为不可用
	 */
	public static boolean hasSdcard() {

		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; read-only or absent storage returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 生成随机数的方法
	public static String randomImageKey() {
		/****** 随机数 uid+000000~999999 *****/
		Random dRandom = new Random();
		Double d = dRandom.nextDouble();
		System.out.println(d);
		String s = d + "";
		// Takes the six characters that follow the first fraction digit, so 0.123456789 gives
		// "234567", and appends them to the user's uid.
		return UserInfoUtil.uid + s.substring(3, 9);

	}
	private static long lastClickTime;   
	public synchronized static boolean isFastClick() {   
	        long time = System.currentTimeMillis();     
	       // lastClickTime moves only on accepted clicks: after one at 1000 ms, a call at 1400
	       // returns true and one at 1600 returns false.
	       if ( time - lastClickTime < 500) {       
	           return true;     
	       }     
	       lastClickTime = time;     
	       return false; 
	 }  

}
