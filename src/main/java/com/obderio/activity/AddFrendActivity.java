/*
 * Lets the user add a contact by name and mobile number, or rename one already stored. Two text
 * watchers keep the save button enabled only while both fields are filled and the number passes
 * the mobile check. On save, the local Contacts table decides the path. If a row with that mobile
 * and isMarkDelete=0 exists, a rename goes to friends/update_name and the local name is updated.
 * Otherwise the contact is posted to friends/add, and on success FriendsUtil fetches its profile
 * and reports back through MyHandler, which stores the contact and returns it as the result.
 * onResume reloads soft-deleted contacts to offer a link to Add_LookFriendsActivity.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.dialog.WaitDialog;
import com.obderio.http.AddParams;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.FriendsUtil;
import com.obderio.util.StringUtil;
import com.obderio.util.TelephoneManageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 添加好友
 */
public class AddFrendActivity extends BaseActivitys implements OnClickListener {
	private EditText mFrendName;// 添加好友名字
	private EditText mPhoneNumber;// phoneNumber手机号
	/**
	 * Shown only while the Contacts table holds at least one row with isMarkDelete=1.
	 */
	private LinearLayout findDeleteFriend;// 找以前删除的好友layout

	private Button add;// 保存
	private ImageView iv_home;
	private HttpClientUtil http;// 添加好友http请求
	boolean isVote = false;
	private WaitDialog waitDialog;
	/**
	 * Local database used for the existing-contact lookup in onClick, the rename update in
	 * updateDb and the insert done by MyHandler.
	 */
	private SQLiteDBHelperManager util = SQLiteDBHelperManager
			.getInstance(AddFrendActivity.this);// 数据库
	private SQLiteDBHelperManager helperManager;
	/**
	 * Soft-deleted contacts handed to Add_LookFriendsActivity; rebuilt only when such rows exist.
	 */
	private ArrayList<ContactBean> list;// 在这里看看有没有删除的好友

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_addfrend);
		ScreenManager.addToManager(this);
		http = HttpClientUtil.getHttpClientInstance().setContext(this);
		// Created here so it exists before any add request succeeds, because addFriend hands it to
		// FriendsUtil as the callback for the profile lookup.
		handler = new MyHandler();
		findView();
		friendsUtil = FriendsUtil.getInstance().setListener(null, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the deleted-contacts row after returning from
		// Add_LookFriendsActivity.
		loadDeletedContacts();
	}

	private void findView() {
		mFrendName = (EditText) findViewById(R.id.frend_name);// 添加的好友名称
		findDeleteFriend = (LinearLayout) findViewById(R.id.find_delete_friend);

		add = (Button) findViewById(R.id.add_friend);// 添加
		iv_home = (ImageView) findViewById(R.id.iv_home);

		// Starts in the grey disabled look; changeSubmitButtonState switches the colours once
		// either watcher fires.
		add.setBackgroundColor(Color.parseColor("#dddddd"));
		add.setTextColor(Color.parseColor("#888888"));
		findDeleteFriend.setOnClickListener(this);
		mFrendName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text size grows from 14 to 16 as soon as the field holds a non-blank value; for
				// example "  " still counts as empty and keeps 14.
				if (!mFrendName.getText().toString().trim().equals("")) {
					mFrendName.setTextSize(16);
				} else {
					mFrendName.setTextSize(14);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both watchers call the same check, so editing either field re-evaluates the
				// whole form.
				changeSubmitButtonState();
			}
		});

		mPhoneNumber = (EditText) findViewById(R.id.phone_number);
		mPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!mPhoneNumber.getText().toString().trim().equals("")) {
					mPhoneNumber.setTextSize(16);
				} else {
					mPhoneNumber.setTextSize(14);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				changeSubmitButtonState();
			}
		});
		add.setOnClickListener(this);
		iv_home.setOnClickListener(this);
	}

	private void loadDeletedContacts() {
		helperManager = SQLiteDBHelperManager.getInstance(this);
		String sql = "select name,mobile from Contacts where isMarkDelete=1";
		Cursor c = helperManager.queryWithSql(sql, null);
		// A null cursor and an empty result both hide the entry point.
		if (c != null && c.getCount() > 0) {
			findDeleteFriend.setVisibility(View.VISIBLE);
			list = new ArrayList<ContactBean>();
			// moveToNext starts before the first row, so the first call lands on row one.
			while (c.moveToNext()) {
				ContactBean bean = new ContactBean();
				bean.setName(c.getString(c.getColumnIndex("name")));
				bean.setMobile(c.getString(c.getColumnIndex("mobile")));
				list.add(bean);
			}
			c.close();
		} else {
			// In this branch list is not reset, so it keeps whatever an earlier resume loaded, but
			// the row that would pass it on is hidden.
			findDeleteFriend.setVisibility(View.GONE);
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 改变提交按钮状态
	 */
	private void changeSubmitButtonState() {
		String mobile = mPhoneNumber.getText().toString().trim();
		// The button is enabled only when all three checks pass: name "Li" with mobile "" stays
		// grey, while the same name with a number accepted by isMobileNO turns white with orange
		// text.
		if (StringUtil.isNullOrEmpty(mobile)
				|| !TelephoneManageUtil.getInstance(this).isMobileNO(mobile)
				|| StringUtil.isNullOrEmpty(mFrendName.getText().toString()
						.trim())) {
			add.setClickable(false);
			add.setBackgroundColor(Color.parseColor("#dddddd"));
			add.setTextColor(Color.parseColor("#888888"));
		} else {
			add.setClickable(true);
			add.setBackgroundColor(Color.parseColor("#FFFFFF"));
			add.setTextColor(Color.parseColor("#FF6633"));
		}
	}

	/**
	 * 添加好友
	 */
	private void addFriend(final String mobile, final String name) {
		// On success the dialog stays open until MyHandler dismisses it after the profile lookup;
		// failure and non-10000 codes dismiss it below.
		waitDialog = WaitDialog.getInstance().setContext(AddFrendActivity.this);
		waitDialog.showDialog();
		final ContactBean bean = new ContactBean();
		bean.setMobile(mobile);
		bean.setName(name);
		JSONObject object = new JSONObject();
		List<ContactBean> list = new ArrayList<ContactBean>();
		list.add(bean);
		// The request body is {"friends":[...]} holding a one-element list with this contact's
		// mobile and name.
		object.put("friends", JSON.toJSON(list));
		http.postWithHeader("friends/add", MyApplication.token,
				object.toString(), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ShowToast.showToastMsg(AddFrendActivity.this, "添加好友失败");
						waitDialog.dismisssDialog();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						JSONObject object = JSONObject
								.parseObject(new String(arg2));
						String code = object.getString("code");
						// "10000" is the only code treated as success; any other code shows the
						// server's message.
						if ("10000".equals(code)) {
							handler.setBean(bean);
							// The bean is stored on the handler first so MyHandler can fall back
							// to it if the reply carries no profile.
							friendsUtil.getFriendProfile(mobile, bean, handler);
						} else {
							ShowToast.showToastMsg(getApplicationContext(),
									object.getString("message"));
							waitDialog.dismisssDialog();
						}
					}

				});
	}

	// 更新已有好友的名称
	private void submitRename(final String phone, final String name) {
		// Unlike addFriend, the dialog is closed in onFinish, which runs after either onSuccess or
		// onFailure.
		final WaitDialog dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		final ContactBean bean = new ContactBean();
		bean.setMobile(phone);
		bean.setName(name);
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance().setContext(
				this);
		// Sent as form parameters rather than a JSON body, with null as the third argument.
		RequestParams rp = AddParams.getInstance().addFriendParams(phone,
				name, null);

		http.postWithHeaderAndParams("friends/update_name",
				MyApplication.token, rp, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ShowToast.showToastMsg(AddFrendActivity.this, "添加失败");
					}

					public void onFinish() {
						dialog.dismisssDialog();
					};

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						JSONObject object = JSONObject
								.parseObject(new String(arg2));
						String code = object.getString("code");

						if ("10000".equals(code)) {
							ShowToast.showToastMsg(AddFrendActivity.this,
									"添加成功");
							// The local name changes only after the server confirms, keeping the
							// table in step with the server.
							updateDb(phone, name);
							// The caller receives the renamed contact under "bean", the same key
							// MyHandler uses after a new add.
							Intent intent = new Intent();
							intent.putExtra("bean", bean);
							setResult(Activity.RESULT_OK, intent);
							ScreenManager.allActivityList
									.remove(AddFrendActivity.this);
							finish();
							overridePendingTransition(
									R.anim.push_out_to_right,
									R.anim.push_in_to_left);
						} else {
							ShowToast.showToastMsg(getApplicationContext(),
									object.getString("message"));
						}
					}
				});
	}

	private FriendsUtil friendsUtil;
	private MyHandler handler;

	/**
	 * Receives the FriendsUtil profile reply for a newly added contact and finishes the screen
	 * with that contact as the result.
	 */
	private class MyHandler extends Handler {
		private ContactBean bean;

		public void setBean(ContactBean bean) {
			this.bean = bean;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowToast.showToastMsg(AddFrendActivity.this, "添加好友成功");
			mFrendName.setText("");
			mPhoneNumber.setText("");
			Intent intent = new Intent();
			// With what == 1 the message's object replaces the bean; any other value keeps the
			// name and mobile set by setBean before the request.
			if (msg.what == 1) {
				bean = (ContactBean) msg.obj;
			}
			// Stores the contact locally before returning it to the caller.
			friendsUtil.insertOrUpdateFriendInfo(bean, util);
			waitDialog.dismisssDialog();

			intent.putExtra("bean", bean);
			setResult(Activity.RESULT_OK, intent);
			// Each exit path drops this activity from ScreenManager's list before finishing.
			ScreenManager.allActivityList.remove(AddFrendActivity.this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,
					R.anim.push_in_to_left);
		}

	}

	// 更新数据库
	private void updateDb(String mobile, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Every Contacts row whose mobile equals the argument gets the new name.
		util.update("Contacts", values, "mobile=?", new String[] { mobile });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:// 返回
			ScreenManager.allActivityList.remove(AddFrendActivity.this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,
					R.anim.push_in_to_left);// 退出左右动画式动画
			break;
		// The button is already clickable from setOnClickListener before any watcher has run, so
		// the fields are validated again here.
		case R.id.add_friend:// 添加好友
			String name = mFrendName.getText().toString().trim();// name姓名
			String phone = mPhoneNumber.getText().toString().trim();// 电话
			// Checks run in order: name, then empty number, then format, so only the first failing
			// rule is reported.
			if (null != name && !"".equals(name)) {
				if (null != phone && !"".equals(phone)) {
					if (TelephoneManageUtil.getInstance(getApplicationContext())
							.isMobileNO(phone)) {
						// Existence is judged only among rows with isMarkDelete=0, so a
						// soft-deleted match falls through to addFriend.
						String sql = "select mobile from Contacts where mobile="
								+ phone + " and isMarkDelete=0";
						Cursor c = util.queryWithSql(sql, null);
						if (null != c) {
							if (c.moveToFirst()) {
								submitRename(phone, name);
							} else {
								addFriend(phone, name);
							}
							c.close();
						} else {
							// A null cursor is treated the same as no match.
							addFriend(phone, name);
						}
					} else {
						ShowToast.showToastMsg(this, "号码格式不正确!");
					}
				} else {
					ShowToast.showToastMsg(this, "号码不能为空!");
				}
			} else {
				ShowToast.showToastMsg(this, "您还没有输入称呼哟");
			}

			break;
		case R.id.find_delete_friend:// 找以前删除的好友 点击进入
			Intent intent = new Intent(this, Add_LookFriendsActivity.class);
			// The list loaded in onResume travels as the "newList" extra read by
			// Add_LookFriendsActivity.
			intent.putExtra("newList", list);
			startActivity(intent);
			break;
		}
	}

}
