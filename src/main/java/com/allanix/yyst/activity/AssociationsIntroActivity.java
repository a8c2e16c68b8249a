/*
 * Shows a club's introduction page, identified by the "associations_id" extra, in an in-app
 * WebView. A full-screen loading dialog is shown before the page is requested and dismissed by the
 * WebView client when loading finishes. The header's menu slot is hidden and the back area closes
 * the screen.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.common.LoadingProgressDialogFull;

/**
 *社团简介
 * 
 */
public class AssociationsIntroActivity extends Activity {
	private LinearLayout mlin_associations_back;
	private LinearLayout mlin_associations_menu;
	private TextView mtxt_associations_title;
	private WebView mweb_associationsintro;
	private LoadingProgressDialogFull mloadingFull;
	private String associations_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_associationsintro);
		// The club id is read from the launching intent and becomes the cid query value of the
		// page URL.
		associations_id=getIntent().getStringExtra("associations_id");
		// The dialog is shown before init starts the load, so it covers the screen until
		// onPageFinished dismisses it.
		mloadingFull = LoadingProgressDialogFull.createDialog(this);
		mloadingFull.show();
		init();
	}

	private void init() {
		mlin_associations_back = (LinearLayout) findViewById(R.id.lin_associations_back);
		mlin_associations_menu = (LinearLayout) findViewById(R.id.lin_associations_menu);
		mtxt_associations_title = (TextView) findViewById(R.id.txt_associations_title);
		mweb_associationsintro=(WebView) findViewById(R.id.web_associationsintro);
		mtxt_associations_title.setText("社团简介");
		mlin_associations_menu.setVisibility(View.INVISIBLE);
		mlin_associations_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		String url= "http://m.clubhost.example/mclub/about.html?cid="+associations_id;
		mweb_associationsintro.loadUrl(url);//加载URL  
		// Returning true after loading the URL in the same view keeps followed links inside this
		// WebView.
		mweb_associationsintro.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) { 
            	// This runs for every finished page, including pages opened from links, so dismiss
            	// can be called after the dialog is already gone.
            	mloadingFull.dismiss();
            	super.onPageFinished(view, url);
            }
        });
		WebSettings webSettings =mweb_associationsintro.getSettings();  
		// JavaScript is enabled for the page content.
		webSettings.setJavaScriptEnabled(true);  
	}

}
