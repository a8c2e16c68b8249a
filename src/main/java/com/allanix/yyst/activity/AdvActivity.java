/*
 * Opens the web page whose address arrives in the "url" intent extra inside an embedded web view.
 * Link taps stay in that view. A full-screen loading dialog covers the screen until a page
 * finishes loading, and the back area closes the screen.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.common.LoadingProgressDialogFull;

/**
 * 显示传入的网页
 */
public class AdvActivity extends Activity {
    private String advurl;
    private WebView mweb_adv;
    private LinearLayout mlin_back_common;
    private TextView mtext_title_info;
    private LoadingProgressDialogFull mloadingFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_adv);
        
        // Shown before the load starts; onPageFinished is the only place it is dismissed, so it
        // stays up until a page finishes.
        mloadingFull = LoadingProgressDialogFull.createDialog(AdvActivity.this);
        mloadingFull.show();
        
        advurl = getIntent().getStringExtra("url");

        mtext_title_info = (TextView) findViewById(R.id.text_title_info);
        mtext_title_info.setText("有样社团");
        mlin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);
        mlin_back_common.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mweb_adv = (WebView) findViewById(R.id.web_adv);
        mweb_adv.loadUrl(advurl);
        mweb_adv.setWebViewClient(new WebViewClient(){
            // Loading the tapped link into the same view and returning true keeps navigation
            // inside this screen instead of handing the link to another app.
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
              //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边  
              view.loadUrl(url);  
              return true;  
            } 
            
            @Override
            public void onPageFinished(WebView view, String url) {//会在 WebView 加载页面完成时回调。  
                mloadingFull.dismiss();
                super.onPageFinished(view, url);  
                }
        });
        WebSettings webSettings = mweb_adv.getSettings();
        webSettings.setJavaScriptEnabled(true);    
        
    }

}
