package com.allanix.yyst.capture;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;

/**
 * 类描述：扫描二维码
 */
public class CaptureActivity extends Activity {

    private TextView mtext_title_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, otherwise Android throws
        // once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scaner);

        mtext_title_info = (TextView) findViewById(R.id.text_title_info);
        mtext_title_info.setText("扫描二维码");
        
        // The shared back area in the title layout closes this screen and returns no result.
        LinearLayout mlin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);
        mlin_back_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
