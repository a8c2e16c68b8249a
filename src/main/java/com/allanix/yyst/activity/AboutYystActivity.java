/*
 * Shows a static about screen whose title is set in code and whose back area closes it; while the
 * screen exists it is published through a static field.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;

/**
 * 关于有样
 */
public class AboutYystActivity extends Activity{
    /**
     * Set in onCreate and cleared in onDestroy, so other code can reach the live screen; it is
     * null when none is open.
     */
    public static AboutYystActivity instance;

    private LinearLayout mlin_back_common;
    private TextView mtext_title_info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aboutyyst);
        instance = this;
        
        mtext_title_info = (TextView) findViewById(R.id.text_title_info);
        mtext_title_info.setText("关于有样");
        mlin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);
        mlin_back_common.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if this object is still the published one, so a newer screen
        // created before this one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
    }

}
