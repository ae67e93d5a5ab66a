/*
 * One-button hint dialog: showDialog inflates the hint layout, builds a new Dialog 85% of the
 * display width with content height, and shows it. The button or disMiss closes it. The context
 * must be an Activity for the WindowManager cast.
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

public class FriendNumberHintDialog {
	private Dialog mRegisterDialog;
	private Context mContext;
	public FriendNumberHintDialog(Context context) {
		mContext = context;
	}
	public void showDialog() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.firstpage_hint_dialog, null);
		Button bt = (Button)v.findViewById(R.id.I_konw);
		mRegisterDialog = new Dialog(mContext,R.style.dialog);
		bt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mRegisterDialog.dismiss();
				
			}});
		mRegisterDialog.setCancelable(true);
		mRegisterDialog.setContentView(v);
		Window dialogWindow = mRegisterDialog.getWindow();
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.85);
		// Only the button or back closes it; outside touches do not.
		mRegisterDialog.setCanceledOnTouchOutside(false);
		dialogWindow.setAttributes(p);
		if (!mRegisterDialog.isShowing()) {
			mRegisterDialog.show();
		}
	}
	public void disMiss(){
		// The field is cleared only when the dialog was showing, so after the button closes it the
		// field still holds the dismissed Dialog.
		if (mRegisterDialog!=null&&mRegisterDialog.isShowing()) {
			mRegisterDialog.dismiss();
			mRegisterDialog = null;
		}
	}
}
