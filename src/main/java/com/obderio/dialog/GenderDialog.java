/*
 * Gender picker that fills an EditText. showRegisterDialog inflates a layout with a male row and a
 * female row and registers this object for both. onClick highlights the chosen row, writes "男" or
 * "女" into the EditText and closes the dialog. The Dialog is kept across calls, while the view and
 * child references are replaced on each show.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderio.R;

public class GenderDialog implements OnClickListener {
	/**
	 * Created on the first show and reused; isShowing and dismisssRegisterDialog both handle it
	 * still being null.
	 */
	private Dialog mGenderSelectDialog;
	private Context mContext;
	private TextView mBoy;
	private TextView mGirl;
	private ImageView sexMan;
	private ImageView sexGirl;
	private LinearLayout man;
	private LinearLayout girl;
	private EditText editText;

	public GenderDialog(Context context,EditText editText) {
		mContext = context;
		this.editText = editText;
	}

	public void showRegisterDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.custom, null);
		mBoy = (TextView) v.findViewById(R.id.boy);
		mGirl = (TextView) v.findViewById(R.id.girl);
		sexMan = (ImageView) v.findViewById(R.id.iv_sexMan);
		sexGirl = (ImageView) v.findViewById(R.id.iv_sexgirl);
		man = (LinearLayout) v.findViewById(R.id.man);
		girl = (LinearLayout) v.findViewById(R.id.ll_girl);
		girl.setOnClickListener(this);
		man.setOnClickListener(this);
		// A new view is inflated each time, so a reopened dialog shows the layout's initial look
		// rather than the previous highlight.
		if (mGenderSelectDialog == null) {
			mGenderSelectDialog = new Dialog(mContext, R.style.dialog);
		}
		mGenderSelectDialog.setCancelable(true);
		mGenderSelectDialog.setContentView(v);
		Window dialogWindow = mGenderSelectDialog.getWindow();
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.85);
		// Outside touches do not close it, but back does, in which case the EditText stays
		// unchanged.
		mGenderSelectDialog.setCanceledOnTouchOutside(false);
		dialogWindow.setAttributes(p);
		if (!mGenderSelectDialog.isShowing()) {
			mGenderSelectDialog.show();
		}
	}

	public void dismisssRegisterDialog() {
		if (mGenderSelectDialog != null) {
			mGenderSelectDialog.dismiss();
		}
	}

	public boolean isShowing() {
		return mGenderSelectDialog != null && mGenderSelectDialog.isShowing();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The ids matched are the row containers man and ll_girl, not the text or image views
		// inside them.
		case R.id.man:
			sexMan.setImageResource(R.drawable.circle_red);
			mBoy.setTextColor(mContext.getResources().getColor(R.color.gender));
			
			editText.setText("男");

			dismisssRegisterDialog();
			break;
		case R.id.ll_girl:
			sexGirl.setImageResource(R.drawable.circle_red);
			mGirl.setTextColor(mContext.getResources().getColor(R.color.gender));
			
			editText.setText("女");

			dismisssRegisterDialog();
			break;
		default:
			break;
		}
	}

}
