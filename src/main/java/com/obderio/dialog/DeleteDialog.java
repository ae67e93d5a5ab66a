/*
 * Long-press dialog over a message list whose single action deletes the chosen entry. The
 * constructor stores the list, index and database helper, and showDeleteDialog builds and sizes
 * the window. onClick deletes the "Message" row by msg_id, then removes the same index from the
 * hosting System_messageActivity's Items and refreshes its adapter. The context must be that
 * activity, since the window lookup and the list update both cast it.
 */
package com.obderio.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.activity.System_messageActivity;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;

import java.util.List;

/**
 * 系统消息长按删除
 */
@SuppressLint("NewApi")
public class DeleteDialog implements OnClickListener {
	private Context context;
	private Dialog dialog;
	private int position;
	private List<?>list;
	private SQLiteDBHelperManager helperUtil;
	public Uri imageUri;
	public DeleteDialog(Context context,int position,List<?> list ,SQLiteDBHelperManager helperUtil) {
		super();
		this.context = context;
		this.position = position;
		this.list = list;
		this.helperUtil = helperUtil;
	}

	public void showDeleteDialog(){
		// Created once per instance and reused, but each call still inflates a new view and
		// replaces the content.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog);
		}
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.delete_dialog, null);
		TextView delete = (TextView) view.findViewById(R.id.delete_sys);
		delete.setOnClickListener(this);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Example: on a 1080x1920 display the window is (int)(1920*0.11)=211 pixels high and
		// (int)(1080*0.85)=918 wide.
		p.height = (int) (d.getHeight() * 0.11);
		p.width = (int) (d.getWidth() * 0.85);
		dialog.setCanceledOnTouchOutside(true);
		dialogWindow.setAttributes(p);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.delete_sys:
			// list and Items are both read at the same position, so both must still hold the
			// pressed entry at that index.
			dialog.dismiss();
			//删除数据库中的数据
			helperUtil.delete("Message", "msg_id=?", new String[]{String.valueOf(((JpushMessageBean)list.get(position)).getMsg_id())});
			((System_messageActivity)context).Items.remove(position);
			((System_messageActivity)context).sysMsgAdapter.items=((System_messageActivity)context).Items;
			((System_messageActivity)context).sysMsgAdapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}

	}

}
