/*
 * Activity, shown without a title bar, for choosing between two sex options or cancelling. Tapping
 * a row returns that row's TextView label under extra "sex" with result code DIALOGSEX and
 * finishes. The cancel row finishes without setting a result, so the caller sees the default
 * canceled outcome.
 */
package com.allanix.yyst.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanix.yyst.R;

public class SexDialog extends Activity {

	/**
	 * Returned as the result code; callers must check resultCode against 1 rather than RESULT_OK,
	 * which is -1.
	 */
	public static final int DIALOGSEX = 1;

	private LinearLayout mlin_dialog_man;
	private LinearLayout mlin_dialog_woman;
	private LinearLayout mlin_sex_cancel;
	private TextView mtxt_dialog_man;
	private TextView mtxt_dialog_woman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sex);

		mlin_sex_cancel = (LinearLayout) findViewById(R.id.lin_sex_cancel);
		mlin_dialog_man = (LinearLayout) findViewById(R.id.lin_dialog_man);
		mlin_dialog_woman = (LinearLayout) findViewById(R.id.lin_dialog_woman);
		mtxt_dialog_man = (TextView) findViewById(R.id.txt_dialog_man);
		mtxt_dialog_woman = (TextView) findViewById(R.id.txt_dialog_woman);

		mlin_sex_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SexDialog.this.finish();
			}
		});

		mlin_dialog_man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The label text from the layout is what the caller receives, so rewording it
				// changes the stored value.
				intent.putExtra("sex", mtxt_dialog_man.getText().toString());
				setResult(DIALOGSEX, intent);
				SexDialog.this.finish();
			}
		});

		mlin_dialog_woman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sex", mtxt_dialog_woman.getText().toString());
				setResult(DIALOGSEX, intent);
				SexDialog.this.finish();
			}
		});
	}
}
