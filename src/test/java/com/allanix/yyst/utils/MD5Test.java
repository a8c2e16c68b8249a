package com.allanix.yyst.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

	@Test
	public void givesLowerCaseHexDigestOfUtf8Bytes() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMd5Value("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMd5Value(""));
	}
}
