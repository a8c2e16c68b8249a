/*
 * A fixed "recommend to friends" page that only sets its title and closes when the back bar is
 * tapped.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;

public class RecommendToFriendsActivity extends Activity {
	private TextView mtext_title_info;
	private LinearLayout mlin_back_common;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommendtofriends);
		mtext_title_info = (TextView) findViewById(R.id.text_title_info);
		mtext_title_info.setText("推荐给好友");
		mlin_back_common = (LinearLayout) findViewById(R.id.lin_back_common);
		mlin_back_common.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
