/*
 * Builds a theme-styled loading dialog from the loading layout that covers the full display,
 * starts its frame animation on focus, and ignores touches outside it. Each createDialog call
 * makes a new instance and keeps it in a static field. setMessage, setTitile and
 * onWindowFocusChanged all use that stored instance instead of this, so createDialog has to be
 * called before any of them.
 */
package com.allanix.yyst.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanix.yyst.R;

/**
 * 类名称：LoadingProgressDialog
 * 类描述：加载中
 */
public class LoadingProgressDialog extends Dialog
{
	/**
	 * Always the dialog from the latest createDialog call, shared by all instances of this class.
	 */
	private static LoadingProgressDialog loadingProgressDialog = null;
	private Context context = null;

	public LoadingProgressDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public LoadingProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}

	private static WindowManager manager;

	public static LoadingProgressDialog createDialog(Context context)
	{
		// Built with the theme constructor, which leaves the context field null.
		loadingProgressDialog = new LoadingProgressDialog(context, R.style.CustomProgressDialog);
		loadingProgressDialog.setContentView(R.layout.loading);
		loadingProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Window dialogWindow = loadingProgressDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		Display display = manager.getDefaultDisplay();

		// 设置窗口高度和宽度
		lp.height = display.getHeight();
		lp.width = display.getWidth();

		lp.alpha = 1f; // 透明度

		dialogWindow.setAttributes(lp);

		return loadingProgressDialog;
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (loadingProgressDialog == null)
		{
			return;
		}
		// The frame animation can only start once the dialog's window is showing, which is why it
		// is started here; a background that is not an AnimationDrawable fails the cast.
		ImageView loadingImageView = (ImageView) loadingProgressDialog.findViewById(R.id.loadingImageView);

		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		animationDrawable.start();
	}

	public LoadingProgressDialog setTitile(String strTitle)
	{
		// The title text is dropped; only the stored dialog is returned for chaining.
		return loadingProgressDialog;
	}

	public LoadingProgressDialog setMessage(String strMessage)
	{
		// A layout without this text view leaves the message unset instead of failing.
		TextView tvMsg = (TextView) loadingProgressDialog.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null)
		{
			tvMsg.setText(strMessage);
		}

		return loadingProgressDialog;
	}

	/**
	 * 在空白地方不响应
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Skipping Dialog's own handling means a touch outside the content does not cancel the
		// dialog.
		return false;
	}
}
