/*
 * Long-press dialog on the home message list that offers delete for every entry, and pin/unpin
 * only for entries whose msg_type is "5000". showDialog reads the pin flag from the "Session"
 * table into isTop. The pin handler writes the opposite flag back and makes the hosting
 * HomeMainActivity's message fragment reload. The delete handler removes "Message" rows and
 * removes the entry from that fragment's Items. The context must be a HomeMainActivity for either
 * action to finish.
 */
package com.obderio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.activity.HomeMainActivity;
import com.obderio.bean.JpushMessageBean;
import com.obderio.db.SQLiteDBHelperManager;

import java.util.LinkedList;

/**
 * 首页长按修改状态，删除
 */
public class DeleteOrTopDialog {
	private Activity context;
	private int position;
	private LinkedList<JpushMessageBean> list;
	private Dialog dialog;
	private TextView top;
	private TextView delete;
	private int isTop;
	private TextView nameTextView;
	private View view;
	private View line;
	private SQLiteDBHelperManager helperUtil;
	private String name;
	public DeleteOrTopDialog(Activity context, int position,
			LinkedList<JpushMessageBean> list,String name) {
		super();
		this.context = context;
		this.position = position;
		this.list = list;
		this.name = name;
		helperUtil = SQLiteDBHelperManager.getInstance(context);
	}

	public void showDialog(){
		// The view and Dialog are built once, and later calls only refresh the title, pin label,
		// visibility and listeners.
		if (view==null) {
			view = View.inflate(context, R.layout.delete_or_top, null);
			top = (TextView) view.findViewById(R.id.top_text);
			delete = (TextView) view.findViewById(R.id.delete_text);
			nameTextView = (TextView) view.findViewById(R.id.title_name);
			line = view.findViewById(R.id.view_line);
			//定义dialog
			dialog = new Dialog(context, R.style.dialog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}
		
		nameTextView.setText(name);
		if ("5000".equals(list.get(position).getMsg_type())) {
			//首先查询数据库中是否已经置顶
			isTop = queryDataFromDB(list.get(position));
			if (isTop==1) {
				top.setText("取消置顶");
			}else {
				top.setText("置顶");
			}
			top.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else {
			// For other types the pin action and its divider are hidden, which leaves only delete.
			top.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		dialog.setContentView(view);
		// 设置对话框大小;
		Window dialogWindow = dialog.getWindow();
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// 获取对话框当前的参数值;
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.85);
		dialogWindow.setAttributes(p);
		top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Pinning writes only in these cases; otherwise the dialog just closes. With two
				// entries, pressing index 1 writes only if index 0 is type "5000". With more than
				// two entries, a type "5000" index 0 allows any position above 0, and any other
				// first entry allows only positions above 1. For example, pressing index 1 under a
				// non-"5000" first entry writes nothing. A one-entry list never writes.
				if (isTop==0) {
					/**
					 * 判断该条消息置顶时应该将其放置在最顶部
					 * 判断list中是否只有其他公告消息，如果有的话将该条数据插入到其公告消息之后的最顶部
					 */
					if (list.size()==2&&position!=0) {
						if ("5000".equals(list.get(0).getMsg_type())) {
							updateDataToDB(list.get(1));
						}
					}
					if (list.size()>2) {
						//判断list中第一条是否是公告消息，如果是公告消息则置顶的消息放到公告消息之后，否则单独放在第一条
						if (!"5000".equals(list.get(0).getMsg_type())) {
							if (position>1) {
								updateDataToDB(list.get(position));
							}
						}else {
							if (position>0) {
								updateDataToDB(list.get(position));
							}
						}
					}
				}else {
					updateDataToDB(list.get(position));
				}
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				deleteDataFromDB(list.get(position));
				((HomeMainActivity)context).mMessageFragment.Items.remove(position);
				((HomeMainActivity)context).mMessageFragment.daAdapter.items=((HomeMainActivity)context).mMessageFragment.Items;
				((HomeMainActivity)context).mMessageFragment.daAdapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}
	/**
	 * 根据bean判断删除哪条信息的数据
	 * @param bean
	 */
	private void deleteDataFromDB(JpushMessageBean bean) {
		// A type "5000" entry removes every "Message" row that shares its sessionId. Any other
		// type removes every row whose msg_type is not "5000", while only the pressed index leaves
		// Items.
		if ("5000".equals(bean.getMsg_type())) {
			helperUtil.delete("Message", "sessionId=?", new String[]{bean.getSessionId()});
		}else {
			helperUtil.delete("Message", "msg_type!=?", new String[]{"5000"});
		}
	}
	/**
	 * 根据bean更新Session表中对应的置顶状态
	 * @param bean
	 */
	private void updateDataToDB(JpushMessageBean bean) {
		ContentValues values = new ContentValues();
		// Writes the opposite of the cached isTop, so it depends on showDialog having queried the
		// flag first.
		if (isTop==1) {
			values.put("isTop", 0);
		}else {
			values.put("isTop", 1);
		}
		helperUtil.update("Session", values , "sessionId=?", new String[]{bean.getSessionId()});
		((HomeMainActivity)context).mMessageFragment.initData();
	}
	
	@SuppressWarnings("static-access")
	private int queryDataFromDB(JpushMessageBean bean) {
		int isTop = 0;
		String sql = "select isTop from Session where sessionId=?";
		Cursor cur = helperUtil.queryWithSql(sql, new String[]{bean.getSessionId()});
		// A session with no row yields 0, so it counts as unpinned.
		if (cur.moveToFirst()) {
			isTop = cur.getInt(cur.getColumnIndex("isTop"));
		}
		cur.close();
		return isTop;
	}
}
