/*
 * Keeps one shared loading dialog that plays a frame animation while a request runs. Callers fetch
 * the instance with getInstance, point it at an Activity with setContext, then call showDialog and
 * later dismisssDialog. showDialog first closes any dialog still showing, so this instance never
 * has more than one loading dialog open.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obderio.R;

/**
 * 等待对话框
 */
public class WaitDialog {

	private static WaitDialog waitDialog;
	private Context mContext;
	private Dialog mWaitDialog;
	private ImageView iv_loading;

	private AnimationDrawable animationDrawable;

	private WaitDialog() {

	}

	/**
	 * Returns the shared instance so calls chain as getInstance().setContext(ctx); the context is
	 * kept until the next setContext.
	 */
	public WaitDialog setContext(Context context) {
		this.mContext = context;
		return waitDialog;
	}

	/**
	 * 单例模式
	 */
	public static WaitDialog getInstance() {
		if (waitDialog == null) {
			waitDialog = new WaitDialog();
		}
		return waitDialog;
	}

	/**
	 * 显示等待对话框
	 * 
	 */
	public void showDialog() {
		dismisssDialog();
		View dialog = View.inflate(mContext, R.layout.wait_dialog, null);
		iv_loading = (ImageView) dialog.findViewById(R.id.iv_loading);

		animationDrawable = (AnimationDrawable) iv_loading.getBackground();

		// Each call dismisses any previous Dialog, then makes a new one and replaces mWaitDialog.
		mWaitDialog = new android.app.Dialog(mContext, R.style.dialog);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setContentView(dialog);
		Window dialogWindow = mWaitDialog.getWindow();
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Sized as fractions of the display: a 1080 by 1920 display gives a height of 1920 ×
		// 0.15625 = 300 and a width of 1080 × 0.278 = 300.24, truncated to 300.
		p.height = (int) (d.getHeight() * 0.15625);
		p.width = (int) (d.getWidth() * 0.278);

		mWaitDialog.setCanceledOnTouchOutside(false);

		dialogWindow.setAttributes(p);
		// The animation starts before the dialog is shown and is stopped again in dismisssDialog.
		animationDrawable.start();
		if (!mWaitDialog.isShowing()) {
			mWaitDialog.show();

		}
	}

	/**
	 * 关闭等待对话框
	 * 
	 */
	public void dismisssDialog() {
		// Acts only on a dialog that is showing; setting mWaitDialog to null afterwards makes
		// isShowing return false until the next showDialog.
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
			animationDrawable.stop();
			mWaitDialog = null;
		}
	}

	/**
	 * 是否已经显示
	 */
	public boolean isShowing() {
		if (mWaitDialog != null && mWaitDialog.isShowing())
			return true;
		else
			return false;
	}
}
