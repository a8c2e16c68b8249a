/*
 * Builds a theme-styled loading dialog from the loadingcommon layout that fills the whole display,
 * starts its frame animation when it gains focus, and ignores touches outside it. createDialog
 * creates a new instance each time and stores it in a static field. setMessage and
 * onWindowFocusChanged then act on that stored instance rather than on this, so createDialog has
 * to run first.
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
 * 类名称：LoadingCommonDialog
 * 类描述：旋转加载等待
 */
public class LoadingCommonDialog extends Dialog
{
	/**
	 * Holds the most recent dialog built by createDialog; each call replaces it.
	 */
	private static LoadingCommonDialog loadingProgressDialog = null;
	private Context context = null;

	public LoadingCommonDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public LoadingCommonDialog(Context context, int theme)
	{
		super(context, theme);
	}

	private static WindowManager manager;

	public static LoadingCommonDialog createDialog(Context context)
	{
		// The theme constructor does not store the context, so the context field stays null for
		// dialogs built here.
		loadingProgressDialog = new LoadingCommonDialog(context, R.style.CustomProgressDialog);
		loadingProgressDialog.setContentView(R.layout.loadingcommon);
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
		// The animation is started here because the view only exists once the window is shown and
		// focused; the image's background has to be an AnimationDrawable or the cast fails.
		ImageView loadingImageView = (ImageView) loadingProgressDialog.findViewById(R.id.loadingImageView);

		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		animationDrawable.start();
	}

	public LoadingCommonDialog setTitile(String strTitle)
	{
		// The title is ignored; the call only returns the stored dialog so calls can be chained.
		return loadingProgressDialog;
	}

	public LoadingCommonDialog setMessage(String strMessage)
	{
		// If the layout has no message view, the text is skipped without an error.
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
		// Returning false bypasses Dialog's default touch handling, so a tap outside the content
		// does not cancel the dialog.
		return false;
	}
}
