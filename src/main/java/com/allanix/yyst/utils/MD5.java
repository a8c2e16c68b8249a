/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.allanix.yyst.utils;

import java.security.MessageDigest;

public class MD5 {
	// 接口签名_sign：字符串UTF-8编码后的MD5，32位小写十六进制
	public static String getMd5Value(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns the signed byte into 0..255, so -1 prints "ff" and not "ffffffff".
				// %02x pads single digits, so 0x0a prints "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked; MD5 and UTF-8 are required to exist on
			// every Java platform.
			throw new RuntimeException(e);
		}
	}
}
