/*
 * Shows a web page in an in-app WebView, taking the address and the title from the starting
 * intent. JavaScript and DOM storage are on and file access is off, and links open inside the same
 * view. The view is reloaded and paused when the activity pauses, and it is stopped and destroyed
 * with the activity.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;

public class CommonFoundFragmentActivity extends Activity {

	private LinearLayout mlin_back_common;
	private WebView mwebview_h5;
	private TextView mtext_title_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.common_foundfragment);
		mtext_title_info = (TextView) findViewById(R.id.text_title_info);
		mtext_title_info.setText("周末去哪");
		mlin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);

		Intent intent = getIntent();
		final String webaddress = intent.getStringExtra("webaddress");
		// The title extra must be present; its value replaces the fixed title set above.
		mtext_title_info.setText(intent.getStringExtra("title").toString());

		mwebview_h5 = (WebView) findViewById(R.id.webview_h5);
		// File access is turned off before the first load is issued.
		mwebview_h5.getSettings().setAllowFileAccess(false);
		mwebview_h5.getSettings().setAllowFileAccessFromFileURLs(false);
		mwebview_h5.getSettings().setAllowUniversalAccessFromFileURLs(false);
		mwebview_h5.loadUrl(webaddress);

		mlin_back_common.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mwebview_h5.reload();
				finish();
			}
		});
		mwebview_h5.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 网页跳转时仍在本WebView显示
				mwebview_h5.setWebChromeClient(new WebChromeClient());
				view.loadUrl(url);
				return true;
			}
		});
		// JavaScript and DOM storage are enabled after loadUrl has already been called.
		WebSettings settings = mwebview_h5.getSettings();
		settings.setJavaScriptEnabled(true);
		mwebview_h5.getSettings().setDomStorageEnabled(true);
	}

	@Override
	protected void onPause() {
		mwebview_h5.reload();
		mwebview_h5.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped before destroy, and super.onDestroy runs last.
		mwebview_h5.stopLoading();
		mwebview_h5.destroy();
		super.onDestroy();
	}
}
