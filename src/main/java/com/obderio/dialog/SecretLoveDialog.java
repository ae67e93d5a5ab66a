/*
 * Shows an informational dialog from the secret_love_dialog layout that closes through its I_konw
 * button or the back key, not by touching outside. Each showDialog call inflates a new view and
 * builds a new Dialog that wraps its content at 85% of the display width.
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
import android.widget.Button;

import com.obderio.R;

public class SecretLoveDialog {
	private Context mContext;

	public SecretLoveDialog(Context context) {
		this.mContext = context;
	}

	public void showDialog() {
		View registDialog = LayoutInflater.from(mContext).inflate(
				R.layout.secret_love_dialog, null);
		Button know = (Button) registDialog.findViewById(R.id.I_konw);

		// Declared final so the button listener can dismiss it; as each call builds a new Dialog,
		// two calls stack two dialogs.
		final Dialog mRegisterDialog = new android.app.Dialog(mContext,
				R.style.dialog);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRegisterDialog.dismiss();
			}
		});
		mRegisterDialog.setCancelable(true);
		mRegisterDialog.setContentView(registDialog);
		Window dialogWindow = mRegisterDialog.getWindow();
		// mContext must be an Activity, otherwise this cast throws ClassCastException.
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的85%

		mRegisterDialog.setCanceledOnTouchOutside(false);

		dialogWindow.setAttributes(p);
		if (!mRegisterDialog.isShowing()) {
			mRegisterDialog.show();
		}
	}
}
