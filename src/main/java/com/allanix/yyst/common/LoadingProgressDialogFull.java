/*
 * Builds a full-screen loading dialog from the loading_full layout, starts its frame animation
 * when the window gains focus, and ignores touches outside the content. createDialog always
 * creates a new instance and records it in a static field. The instance methods work on that
 * recorded dialog rather than on this, so they only work after createDialog has run.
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

public class LoadingProgressDialogFull extends Dialog
{
	/**
	 * The dialog from the last createDialog call; a later call replaces it, and any earlier one is
	 * no longer reachable through this field.
	 */
	private static LoadingProgressDialogFull loadingProgressDialog = null;
	private Context context = null;

	public LoadingProgressDialogFull(Context context)
	{
		super(context);
		this.context = context;
	}

	public LoadingProgressDialogFull(Context context, int theme)
	{
		super(context, theme);
	}

	private static WindowManager manager;

	public static LoadingProgressDialogFull createDialog(Context context)
	{
		// This constructor does not keep the context, so the context field stays null.
		loadingProgressDialog = new LoadingProgressDialogFull(context, R.style.CustomProgressDialog);
		loadingProgressDialog.setContentView(R.layout.loading_full);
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
		// Started on focus because the view has to be showing before its animation can run; the
		// background has to be an AnimationDrawable for the cast.
		ImageView loadingImageView = (ImageView) loadingProgressDialog.findViewById(R.id.loadingImageView);

		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		animationDrawable.start();
	}

	public LoadingProgressDialogFull setTitile(String strTitle)
	{
		// Keeps no title; it only returns the stored dialog so calls can be chained.
		return loadingProgressDialog;
	}

	public LoadingProgressDialogFull setMessage(String strMessage)
	{
		// When the layout has no message view, the text is silently not shown.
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
		// Returning false means Dialog never applies its cancel-on-outside-touch rule, so taps
		// outside do not dismiss it.
		return false;
	}
}
