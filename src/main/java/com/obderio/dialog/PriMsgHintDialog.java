/*
 * Shows a one-button hint dialog with caller-supplied text, closed by that button or the back key
 * but not by touching outside it. The Dialog is built on the first showDialog call and reused
 * afterwards, so the text always stays the one given to the constructor.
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
import android.widget.TextView;

import com.obderio.R;

public class PriMsgHintDialog {
	private Context mContext;
	private String content;
	private Dialog dialog;

	public PriMsgHintDialog(Context context, String content) {
		this.mContext = context;
		this.content = content;
	}

	public void showDialog() {
		if (dialog == null) {
			// 得到对话框界面
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.pri_msg_hint_dialog, null);
			Button ok=(Button) v.findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			TextView describe = (TextView) v
					.findViewById(R.id.tv1);
			describe.setText(content);
			dialog = new Dialog(mContext, R.style.dialog);
			dialog.setCancelable(true);
			// 设置布局
			dialog.setContentView(v);
			Window dialogWindow = dialog.getWindow();
			// mContext must be an Activity, otherwise this cast throws.
			WindowManager m = ((Activity) mContext).getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// For example, a 1080-pixel-wide display gives (int)(1080 * 0.85) = 918.
			p.width = (int) (d.getWidth() * 0.85); // 宽度为屏幕的85%
			dialog.setCanceledOnTouchOutside(false);
			dialogWindow.setAttributes(p);
		}
		// Avoids calling show again while the reused dialog is already on screen.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

}
