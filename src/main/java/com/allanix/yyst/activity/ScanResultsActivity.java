/*
 * Shows the result of a scan: it reads the "result" string extra and loads it into a WebView, with
 * JavaScript enabled, only when it is an http or https address. Any other text leaves the WebView
 * blank. The title is fixed, and the back layout closes the screen.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;

/**
 * 扫描结果
 */
public class ScanResultsActivity extends Activity {
    //标题的文字
    private TextView mtext_title_info;
    //展示网页信息
    private WebView mwebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scanresults);

        mtext_title_info = (TextView) findViewById(R.id.text_title_info);
        mtext_title_info.setText("有样社团");

        LinearLayout linearLayout_back = (LinearLayout) findViewById(R.id.lin_back_common);
        linearLayout_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取数据
        mwebview = (WebView) findViewById(R.id.webview);

        WebSettings mWebSettings = mwebview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The scanned text arrives in the "result" extra of the launching intent.
        String result = bundle.getString("result");
        // Text without a scheme, or with one such as mailto, is not loaded.
        if (isWebUrl(result)) {
            mwebview.loadUrl(result);
        }
        // The chrome client ignores progress updates, so no loading indicator is shown.
        mwebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        // getScheme returns null when there is no scheme, and equalsIgnoreCase(null) is false, so
        // such text is rejected; "HTTP" in capitals is accepted.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }


}
