/*
 * Shows a small dialog whose single button closes it and opens RenameActivity for a result,
 * passing along the stored name and mobile number. The outcome returns to the caller's Activity
 * under the requestCode given to the constructor. Each showDialog call builds a fresh Dialog, 85%
 * of the screen width wide.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obderio.R;
import com.obderio.activity.RenameActivity;

public class RenameDialog {
	private Context mContext;
	private String name;
	// 手机号
	private String mobile;
	private int requestCode;

	public RenameDialog(Context context, String mobile, String name,
			int requestCode) {
		mContext = context;
		this.name = name;
		this.mobile = mobile;
		this.requestCode = requestCode;
	}

	public void showDialog() {
		// 得到对话框界面
		View v = LayoutInflater.from(mContext).inflate(R.layout.rename_dialog,
				null);
		Button bt = (Button) v.findViewById(R.id.rename);
		// Declared final so the button's listener can dismiss this exact instance.
		final Dialog renameDialog = new Dialog(mContext, R.style.dialog);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				renameDialog.dismiss();
				// mContext must be an Activity, because it is cast both to start the activity for
				// a result and to set the slide transition. RenameActivity receives three extras:
				// name, mobile, and flag set to "comment".
				Intent intent = new Intent(mContext, RenameActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("mobile", mobile);
				intent.putExtra("flag", "comment");
				((Activity) mContext).startActivityForResult(intent, requestCode);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_in_from_right, R.anim.push_out_from_left);
			}
		});

		renameDialog.setCancelable(true);
		// 设置布局
		renameDialog.setContentView(v);
		Window dialogWindow = renameDialog.getWindow();
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.85); // 宽度为屏幕的85%
		// The back key still closes the dialog through setCancelable(true), but taps outside it do
		// not.
		renameDialog.setCanceledOnTouchOutside(false);
		dialogWindow.setAttributes(p);
		if (!renameDialog.isShowing()) {
			renameDialog.show();
		}
	}
}
