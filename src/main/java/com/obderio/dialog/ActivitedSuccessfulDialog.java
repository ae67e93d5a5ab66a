/*
 * Shows a small success popup sized as a fraction of the screen, with its text switched to "升级成功"
 * when MyApplication.isUpgradeFlag is set. c must be an Activity, because its window manager
 * supplies the display size.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.application.MyApplication;

public class ActivitedSuccessfulDialog {

	private Context c;
	private Dialog successfulDialog;

	public ActivitedSuccessfulDialog(Context c) {
		this.c = c;
	}

	public void showActivitedSuccessfulView() {

		View view = LayoutInflater.from(c).inflate(R.layout.activation_successful, null);
		TextView textView = (TextView) view.findViewById(R.id.tv);
		if (MyApplication.isUpgradeFlag) {
			textView.setText("升级成功");
		}

		 
		// Each call creates a new Dialog and replaces the field, so dismissDialog closes only the
		// latest one.
		successfulDialog = new Dialog(c, R.style.dialog);
		successfulDialog.setCancelable(true);
		successfulDialog.setContentView(view);
		Window dialogWindow = successfulDialog.getWindow();
		WindowManager windowManager = ((Activity) c).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
		// For example, a 1920x1080 display gives a height of 299 (1920×0.156=299.52, truncated)
		// and a width of 300 (1080×0.278=300.24).
		windowParams.height = (int) (display.getHeight() * 0.156);// 高度设置为屏幕的0.156
		windowParams.width = (int) (display.getWidth() * 0.278);// 宽度设置为屏幕的0.278
		successfulDialog.setCanceledOnTouchOutside(false);// 点击空白处，对话框不会关闭
		dialogWindow.setAttributes(windowParams);
		successfulDialog.show();
	}

	public void dismissDialog() {
		if (successfulDialog != null) {
			successfulDialog.dismiss();
		}
	}

}
