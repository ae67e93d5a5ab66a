/*
 * Confirmation before deleting one message: Cancel only closes the dialog. OK closes it, deletes
 * the "Message" row whose id matches the entry at position, removes that index from the hosting
 * System_messageActivity's Items and refreshes its adapter. Every showDialog call inflates a new
 * view and builds a new Dialog.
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
import com.obderio.activity.System_messageActivity;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;

import java.util.List;

/**
 * 删除单条消息的确认dialog
 */
public class DeleteSingleMsgDialog {
	private Dialog dialog;
	private Context mContext;
	private SQLiteDBHelperManager  helperUtil;
	private int position;
	private List<?>list;
	public DeleteSingleMsgDialog(Context context,SQLiteDBHelperManager helperUtil,int position,List<?> list) {
		super();
		mContext = context;
		this.helperUtil = helperUtil;
		this.position = position;
		this.list = list;
	}
	public void showDialog() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.delete_single_msg_dialog, null);
		Button cancel = (Button)v.findViewById(R.id.cancel);
		Button ok = (Button)v.findViewById(R.id.ok);
		cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}});
		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// mContext must be a System_messageActivity, and list and Items must hold the same
				// entry at position.
				helperUtil.delete("Message", "id=?", new String[]{((JpushMessageBean)list.get(position)).getId()});
				((System_messageActivity)mContext).Items.remove(position);
				((System_messageActivity)mContext).adapter.notifyDataSetChanged();
			}});
		// The click listeners reach dialog through the field, which is set here before the dialog
		// is shown, so any click finds it assigned.
		dialog = new Dialog(mContext,R.style.dialog);
		dialog.setCancelable(true);
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.85);
		// Outside touches do not close it, though back still cancels because it is cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialogWindow.setAttributes(p);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
