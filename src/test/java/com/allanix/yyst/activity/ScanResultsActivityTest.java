/*
 * Checks that the scan result screen loads a scanned https address into its web view and loads
 * nothing for other text, such as a javascript: address or a plain code.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.allanix.yyst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 扫描结果：结果是 http(s) 网址时在网页里打开，别的内容不打开
@RunWith(RobolectricTestRunner.class)
public class ScanResultsActivityTest {

	/**
	 * Builds the screen with the given string as its result extra and returns the web view's last
	 * loaded URL, which is null when nothing was loaded.
	 */
	private static String loaded(String result) {
		ScanResultsActivity scan = Robolectric.buildActivity(ScanResultsActivity.class,
				new Intent().putExtra("result", result)).setup().get();
		return shadowOf((WebView) scan.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void opensOnlyWebAddresses() {
		assertEquals("https://m.events.example/club/join.html", loaded("https://m.events.example/club/join.html"));
		assertNull(loaded("javascript:alert(1)"));
		assertNull(loaded("YYST-CLUB-12"));
	}
}
