/*
 * Confirmation before abandoning verification: Cancel only closes the dialog. OK closes it,
 * removes the activity from ScreenManager.allActivityList, finishes it and sets a slide
 * transition. The view and Dialog are built on the first showDialog call and reused afterwards.
 * The context must be an Activity.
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
 * 放弃验证确认dialog，确认后关闭当前页面
 */
public class GiveUpVerifyDialog {
	private Context mContext;
	private Dialog dialog;

	public GiveUpVerifyDialog(Context context) {
		mContext = context;
	}

	public void showDialog() {
		// This block runs once per instance, so the listeners and window size are fixed from the
		// first call.
		if (dialog==null) {

			View v = LayoutInflater.from(mContext).inflate(R.layout.giveup_verify,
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
					// Removal from the shared list comes before finish, and the transition call
					// right after finish sets the exit animation.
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
			dialog.setCanceledOnTouchOutside(false);
			dialogWindow.setAttributes(p);
		}

		// A call while the dialog is already visible does nothing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}


}
