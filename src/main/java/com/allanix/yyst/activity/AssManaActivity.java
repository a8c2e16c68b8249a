/*
 * Shows the club management screen: the shared title bar is labelled in code and its back area
 * closes the screen; no other behaviour is wired up here.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;

/**
 * 个人 --社团管理
 */
public class AssManaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_assmana);

        TextView textView_title=(TextView)findViewById(R.id.text_title_info);
        textView_title.setText("社团管理");
        // Uses the shared back bar id that the other screens also look up, so the layout must
        // include it.
        LinearLayout linearLayout_back=(LinearLayout) findViewById(R.id.lin_back_common);
        linearLayout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
