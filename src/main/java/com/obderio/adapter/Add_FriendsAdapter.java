/*
 * Binds contact rows (name and mobile) and sends a "friends/add" request when a row's add control
 * is tapped. Each request gets its own MyAsyncHandler, which remembers the row's position and
 * bean. On a success code the handler removes the row, asks FriendsUtil for the friend profile
 * through the shared MyHandler, and inserts or updates the matching row in the local Contacts
 * table. MyHandler then appends a bean to MyApplication.contactList. The items list is shared by
 * the view binding and every pending handler, so rows can shift while requests are still in
 * flight.
 */
package com.obderio.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.HttpClientUtil;
import com.obderio.toast.ShowToast;
import com.obderio.util.FriendsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class Add_FriendsAdapter extends BaseAdapter {
	public ArrayList<ContactBean> items;
	private Context context;
	private MyAsyncHandler handler;
	private HttpClientUtil http;
	/**
	 * Single instance shared by all requests; each success overwrites its bean before the profile
	 * lookup.
	 */
	MyHandler myHandler;

	public Add_FriendsAdapter(ArrayList<ContactBean> items, Context context) {
		this.items = items;
		this.context = context;
		handler = new MyAsyncHandler();
		myHandler = new MyHandler();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holderview;
		if (convertView == null) {
			holderview = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.add_friends_item, null);
			holderview.textview = (TextView) convertView
					.findViewById(R.id.id_name);
			holderview.name_Telephone_tv = (TextView) convertView
					.findViewById(R.id.id_Phone);
			holderview.addFrend = (LinearLayout) convertView
					.findViewById(R.id.add_to);
			convertView.setTag(holderview);
		} else {
			holderview = (HolderView) convertView.getTag();
		}
		/**
		 * 用于调用到下次调用时不会重复出现，保证每一条都是独立的每条的事件不会影响到其他
		 */
		holderview.addFrend.setTag(position);
		// 内部类中调用外部布局holderview
		holderview.addFrend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int tempP = (Integer) holderview.addFrend.getTag();
				doAddFriends(tempP,items.get(tempP));
			}
		});
		holderview.textview.setText(items.get(position).getName());
		holderview.name_Telephone_tv.setText(items.get(position).getMobile());
		return convertView;
	}

	static class HolderView {
		TextView textview, name_Telephone_tv;
		LinearLayout addFrend;
	}

	/**
	 * The request body is {"friends": [bean]}, a one-element array. The position goes to a
	 * new handler for this request so that onSuccess knows which row to remove.
	 */
	private void doAddFriends(int position,ContactBean bean) {
		// Created lazily on the first add, then reused for later requests.
		if (null == http) {
			http = new HttpClientUtil(context);
		}
		JSONObject object = new JSONObject();
		List<ContactBean> list = new ArrayList<ContactBean>();
		list.add(bean);
		object.put("friends", JSON.toJSON(list));
		// A fresh handler per request keeps each request's position and target separate; the field
		// itself only points at the newest one.
		handler = new MyAsyncHandler();
		handler.setPosition(position);
		http.postWithHeader("friends/add",MyApplication.token, object.toString(), handler);
	}

	class MyAsyncHandler extends AsyncHttpResponseHandler {
		private int position;
		private ContactBean target;
		public void setPosition(int position){
			this.position = position ;
			// The bean is captured now so the row can still be found after earlier rows have been
			// removed.
			this.target = items.get(position);
		}
		@Override
		public void onStart() {
			super.onStart();
			WaitDialog.getInstance().setContext(context).showDialog();
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			ShowToast.showToastMsg(context, "添加好友失败!");
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			JSONObject jsonObject = JSONObject.parseObject(new String(arg2));
			if ("10000".equals(jsonObject.getString("code"))) {
				ShowToast.showToastMsg(context, "添加成功!");
				// Set after any successful add; nothing in this class resets it to false.
				isAddClicked = true ;
				ContactBean bean = new ContactBean();
				// Relocates the row by equals-based lookup, e.g. a request sent for row 3 after
				// row 1 was removed finds its bean at index 2. If the bean is gone (-1), the
				// stored position is used.
				int index = items.indexOf(target);
				if (index >= 0) {
					position = index;
				}
				// Name and mobile are read before the row is removed, because the removal shifts
				// later rows down.
				String name = items.get(position).getName() ;
				String mobile = items.get(position).getMobile() ;
				bean.setName(name);
				bean.setMobile(mobile);
				// The bean must be set before getFriendProfile, so that handleMessage has
				// something to append if the message carries no bean.
				myHandler.setBean(bean);
				items.remove(position) ;
				notifyDataSetChanged();
				FriendsUtil.getInstance().setListener(null, context).getFriendProfile(mobile,bean, myHandler);
				SQLiteDBHelperManager sqlite = SQLiteDBHelperManager.getInstance(context) ;
				ContentValues values = new ContentValues() ;
				/**
				 * 先查询Contacts的电话号码在数据有没有，如果没有的话，插入一条，如果有的话，更新一条
				 */
				String sql = "select mobile from Contacts where mobile=?" ;
				Cursor c = sqlite.queryWithSql(sql, new String[]{mobile}) ;
				values.put("mobile", mobile) ;
				// Both the insert and update paths write the same values: the mark-delete flag
				// cleared and the web flag set.
				values.put("isMarkDelete", 0) ;
				values.put("name", name) ;
				values.put("isWeb", 1) ;
				if(c!=null && c.moveToFirst()){//说明有值，那么就更新
					// The friend-list refresh flag is raised only when an existing contact is
					// updated, not on insert.
					MyApplication.isNeedRefreshFriendList = true ;
					sqlite.update("Contacts", values, "mobile=?", new String[]{mobile}) ;
				}else{
					sqlite.insert("Contacts", values) ;
				}
				// The cursor is closed on both paths once the existence check is done.
				if (c != null) {
					c.close();
				}
			}else {
				// Any code other than "10000" shows the server's message field as a toast.
				ShowToast.showToastMsg(context, jsonObject.getString("message")) ;
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after success or failure and hides the dialog shown in onStart.
			WaitDialog.getInstance().dismisssDialog();
		}
	}

	private class MyHandler extends Handler {
		private ContactBean bean ;
		public void setBean(ContactBean bean){
			this.bean = bean ;
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When what is 1 the message's bean replaces the one from setBean; any other what
			// appends the bean set last.
			if (msg.what == 1) {
				bean = (ContactBean) msg.obj;
			}
			MyApplication.contactList.addLast(bean);
		}

	}
	public boolean isAddClicked = false ;

}
