/*
 * Settings menu: three rows open other screens through OpenListener, and the log-out row opens a
 * bottom dialog. Confirming in that dialog finishes with RESULT_OK; the actual logout is left to
 * whichever screen started this one for a result.
 */
package com.allanix.yyst.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.allanix.yyst.R;

/**
 * 设置：新消息提醒、意见反馈、关于有样、退出登录（确认后以RESULT_OK返回，由我的页面退出登录）
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitivity_setting);
		((TextView) findViewById(R.id.text_title_info)).setText(R.string.setting);
		findViewById(R.id.lin_back_common).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.lin_newmessage_set).setOnClickListener(new OpenListener(NewMessageAlertActivity.class));
		findViewById(R.id.lin_feedback_set).setOnClickListener(new OpenListener(FeedBackActivity.class));
		findViewById(R.id.lin_aboutyy).setOnClickListener(new OpenListener(AboutYystActivity.class));
		findViewById(R.id.lin_dropout_set).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLogout();
			}
		});
	}

	/**
	 * 退出登录的确认框
	 */
	private void showLogout() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.logout_actionsheet);
		// BOTTOM gravity places the dialog at the bottom of the screen, like an action sheet.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.findViewById(R.id.btn_exit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finishing so its window is not left attached to a
				// finishing activity.
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and sets no result, so leaving later with back
				// returns RESULT_CANCELED.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Each row gets its own listener holding the target class; a click starts that activity with
	 * no extras and does not wait for a result.
	 */
	private class OpenListener implements OnClickListener {
		private Class<?> cls;

		OpenListener(Class<?> cls) {
			this.cls = cls;
		}

		@Override
		public void onClick(View v) {
			startActivity(new Intent(SettingActivity.this, cls));
		}
	}
}
