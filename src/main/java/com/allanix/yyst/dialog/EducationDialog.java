/*
 * Activity, shown without a title bar, that lets the user pick one of two education levels or
 * cancel. Each choice row copies the text of its TextView from the layout into an Intent extra
 * "education" and returns it with result code EDUCATION before finishing. The cancel row finishes
 * without setting a result, so the caller gets the default canceled outcome.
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

public class EducationDialog extends Activity {

	/**
	 * Passed as the result code, not a request code, so the caller's onActivityResult must compare
	 * resultCode against 6 to recognise this dialog's answer.
	 */
	public static final int EDUCATION = 6;

	private LinearLayout mlin_dialog_Special;
	private LinearLayout mlin_dialog_graduate;
	private LinearLayout mlin_education_cancel; // 取消
	private TextView mtxt_dialog_Special;
	private TextView mtxt_dialog_graduate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_education);

		mlin_education_cancel = (LinearLayout) findViewById(R.id.lin_education_cancel);
		mlin_dialog_Special = (LinearLayout) findViewById(R.id.lin_dialog_Special);
		mlin_dialog_graduate = (LinearLayout) findViewById(R.id.lin_dialog_graduate);
		mtxt_dialog_Special = (TextView) findViewById(R.id.txt_dialog_Special);
		mtxt_dialog_graduate = (TextView) findViewById(R.id.txt_dialog_graduate);

		mlin_education_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EducationDialog.this.finish();
			}
		});

		mlin_dialog_Special.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The returned value is whatever label the layout displays, so rewording that text
				// changes what the caller receives.
				intent.putExtra("education", mtxt_dialog_Special.getText()
						.toString());
				setResult(EDUCATION, intent);
				finish();
			}
		});

		mlin_dialog_graduate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("education", mtxt_dialog_graduate.getText()
						.toString());
				setResult(EDUCATION, intent);
				finish();
			}
		});
	}
}
