/*
 * Shows an explanation dialog whose texts depend on which. Cases 1 and 3 put the caller's text in
 * the first label and hide the second label; case 2 fills both labels with fixed texts, and any
 * other value leaves the layout's own texts unchanged. Each showAlertDialog call builds a new
 * Dialog at 85% of the display width, closed by its cancel button, the back key or a touch
 * outside.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obderio.R;

public class WhyReceicedMsgDialog {
	private Context mContext;
	private int which;
	private String text;

	public WhyReceicedMsgDialog(Context context, int which, String text) {
		this.mContext = context;
		this.which = which;
		this.text = text;
	}

	public void showAlertDialog() {
		View registDialog = View.inflate(mContext, R.layout.firstpage_item_dialog,
				null);
		Button cancel_bt = (Button) registDialog.findViewById(R.id.cancel_bt);

		final Dialog mRegisterDialog = new android.app.Dialog(mContext,
				R.style.dialog);
		mRegisterDialog.setCancelable(true);
		mRegisterDialog.setContentView(registDialog);
		Window dialogWindow = mRegisterDialog.getWindow();
		// mContext must be an Activity, otherwise this cast throws ClassCastException.
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的85%

		mRegisterDialog.setCanceledOnTouchOutside(true);

		dialogWindow.setAttributes(p);
		TextView tv = (TextView) registDialog.findViewById(R.id.tv_mark);
		TextView tv1 = (TextView) registDialog.findViewById(R.id.tv_mark1);
		// Only values 1, 2 and 3 change the labels; text is ignored for case 2 and for unlisted
		// values.
		switch (which) {
		case 1:
			tv.setText(text);
			tv1.setVisibility(View.GONE);
			break;
		case 2:
			tv.setText("关注度越高消息传播得越远");
			tv1.setText("或本消息被您的朋友关注了");
			break;
		case 3:
			tv.setText(text);
			tv1.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		cancel_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismisses only if still showing, since the back key or an outside touch may
				// already have closed it.
				if (mRegisterDialog.isShowing())
					mRegisterDialog.dismiss();
			}
		});

		mRegisterDialog.show();
	}
}
