/*
 * Confirmation before leaving the current screen: Cancel only closes the dialog. OK closes it,
 * removes the activity from ScreenManager.allActivityList, finishes it and sets a slide
 * transition. The context must be an Activity. Every showDialog call builds a new view and Dialog.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obderio.R;
import com.obderio.screen.ScreenManager;

/**
 * 放弃提示dialog，确认后关闭当前页面
 */
public class GiveUpHintDialog {
	private Context mContext;
	private Dialog dialog;

	public GiveUpHintDialog(Context context) {
		mContext = context;
	}

	public void showDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.giveup_content,
				null);
		Button cancel = (Button) v.findViewById(R.id.cancel);
		Button ok = (Button) v.findViewById(R.id.ok);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The activity is taken out of the shared list before finish, and
				// overridePendingTransition called right after finish picks the exit animation.
				ScreenManager.allActivityList.remove((Activity)mContext);
				((Activity)mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.push_out_to_right,
						R.anim.push_in_to_left);
			}
		});
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCancelable(true);
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.85);
		// Outside touches are ignored, so the user must press Cancel, OK or back.
		dialog.setCanceledOnTouchOutside(false);
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	/**
	 * Nulls the field after closing, and does nothing if showDialog was never called.
	 */
	public void disMiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
