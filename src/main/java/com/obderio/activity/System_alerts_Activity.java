/*
 * Shows the prompt that follows a post and asks whether to invite contacts, using the feedId extra
 * from the launching intent. Contacts come from the shared cached list or, when there is none,
 * from the local Contacts table read on a pool thread. The group invite button sends every mobile
 * in that list as a JSON body to the invite endpoint, together with the login token. The manual
 * button opens ManualInviteActivity with the same feedId. Skipping, pressing back and a successful
 * group invite all leave the same way: open HomeMainActivity, broadcast a home refresh, drop this
 * screen from ScreenManager's list and finish.
 */
package com.obderio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.http.HttpClientUtil;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;

public class System_alerts_Activity extends Activity implements View.OnClickListener {
	// 手动邀请好友
	private Button manual_invited;
	// 不邀请好友
	private TextView noInvite;
	// 群发邀请
	private Button groupInvited;
	/**
	 * Created anew by each successful invite; the delayed exit dismisses it only if it exists.
	 */
	private Dialog inviteSuccessFullDialog;
	// 信息的feedId
	private String feedId;
	/**
	 * Either the list shared through MyApplication.contactList or, on a cache miss, a new list
	 * that becomes the shared one; the main thread fills it and also reads it on click.
	 */
	private LinkedList<ContactBean> contactList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_alerts);
		ScreenManager.addToManager(System_alerts_Activity.this);
		// This call only starts the contact load. On a cache miss the rows are read on a pool
		// thread and added on the main thread, so contactList may still be empty when the buttons
		// become active.
		getAllContactInfo();
		findView();
		initData();
		setListener();
	}

	private void findView() {
		manual_invited = (Button) findViewById(R.id.Manual_invited);
		noInvite = (TextView) findViewById(R.id.no_invite);
		groupInvited = (Button) findViewById(R.id.group_invitation);
	}

	private void initData() {
		// Null when the launching intent has no feedId extra, and then the invite path is built
		// with the text null in place of the id.
		feedId = getIntent().getStringExtra("feedId");
	}

	private void setListener() {
		noInvite.setOnClickListener(this);
		manual_invited.setOnClickListener(this);
		groupInvited.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Manual_invited:
			Intent intent = new Intent(this, ManualInviteActivity.class);
			intent.putExtra("feedId", feedId);
			// Marks the caller by class name; this screen is not finished here, so it stays on the
			// stack beneath the manual invite screen.
			intent.putExtra("from", "System_alerts_Activity");
			startActivity(intent);
			overridePendingTransition(R.anim.push_in_from_right,
					R.anim.push_out_from_left);
			break;
		case R.id.no_invite:
			ScreenManager.jumpActivity(System_alerts_Activity.this,
					HomeMainActivity.class);
			sendUpdateHomeMsg();
			// Removing this activity from ScreenManager's list by hand keeps that list from
			// holding a finished activity.
			ScreenManager.allActivityList.remove(System_alerts_Activity.this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,
					R.anim.push_in_to_left);
			break;
		case R.id.group_invitation:
			groupInviteFriend();
			break;
		}

	}

	// 群发邀请好友
	private void groupInviteFriend() {
		HttpClientUtil http = new HttpClientUtil(this);
		// The body is built from contactList at click time, so rows the pool thread has not yet
		// handed over are not sent; an empty list sends {"friends":[]}.
		http.postWithHeaderAndParams("feeds/invite?feedId=" + feedId,
				MyApplication.token, getAllFriendPhoneArray(contactList),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String json = new String(arg2);
						com.alibaba.fastjson.JSONObject jb = JSONObject
								.parseObject(json);
						String code = jb.getString("code");
						// Only code 10000 in the JSON reply counts as success; any other code,
						// like an HTTP failure below, shows the same failure toast and keeps the
						// user on this screen.
						if ("10000".equals(code)) {
							inviteSuccessFull();
							// The 1500 ms delay keeps the success dialog on screen before the same
							// exit sequence as the skip button runs.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (inviteSuccessFullDialog != null) {
										inviteSuccessFullDialog.dismiss();
									}
									ScreenManager
											.jumpActivity(
													System_alerts_Activity.this,
													HomeMainActivity.class);
									sendUpdateHomeMsg();
									ScreenManager
											.allActivityList
											.remove(System_alerts_Activity.this);
									finish();
									overridePendingTransition(
											R.anim.push_out_to_right,
											R.anim.push_in_to_left);
								}
							}, 1500);
						} else {
							ShowToast.showToastMsg(
									System_alerts_Activity.this, "群发消息邀请失败");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ShowToast.showToastMsg(System_alerts_Activity.this,
								"群发消息邀请失败");
					}
				});

	}

	/**
	 * Sends the action.refreshHome broadcast with no extras; each exit path sends it right after
	 * starting HomeMainActivity.
	 */
	private void sendUpdateHomeMsg() {
		Intent intent2 = new Intent();
		intent2.setAction("action.refreshHome");
		this.sendBroadcast(intent2);
	}

	/**
	 * Collects each contact's mobile in list order and wraps them as one JSON object; for two
	 * contacts with mobiles m1 and m2 the result is {"friends":["m1","m2"]}.
	 */
	private String getAllFriendPhoneArray(LinkedList<ContactBean> contactList) {
		ArrayList<String> list = new ArrayList<String>();
		for (ContactBean contactBean : contactList) {
			list.add(contactBean.getMobile());
		}
		com.alibaba.fastjson.JSONObject jsonObject = new JSONObject();
		jsonObject.put("friends", JSON.toJSON(list));
		String params = jsonObject.toString();
		return params;

	}

	/**
	 * Uses the shared MyApplication.contactList when it exists. Otherwise a new list is stored
	 * there at once, and the rows that the pool thread reads are added to it on the main thread.
	 */
	private void getAllContactInfo() {
		contactList = new LinkedList<ContactBean>();
		if (MyApplication.contactList == null) {
			ThreadPoolUtil.execute(new Runnable() {
				public void run() {
					final LinkedList<ContactBean> loaded = new LinkedList<ContactBean>();
					SQLiteDBHelperManager manager = SQLiteDBHelperManager
							.getInstance(System_alerts_Activity.this);
					Cursor cursor = manager.query("Contacts", null, null, null,
							null, null);
					// Each row becomes one ContactBean; fileKey is stored as the bean's url, and
					// columns are looked up by name on every row.
					while (cursor.moveToNext()) {
						int isTop = cursor.getInt(cursor.getColumnIndex("isTop"));
						int attentionCount = cursor.getInt(cursor
								.getColumnIndex("attentionCount"));
						int isWeb = cursor.getInt(cursor.getColumnIndex("isWeb"));
						ContactBean contactBean = new ContactBean();
						int admirationCount = cursor.getInt(cursor
								.getColumnIndex("admirationCount"));
						contactBean.setAdmirationCount(admirationCount);
						contactBean.setAttentionCount(attentionCount);
						contactBean.setDespiseCount(cursor.getInt(cursor
								.getColumnIndex("despiseCount")));
						contactBean.setUrl(cursor.getString(cursor
								.getColumnIndex("fileKey")));
						contactBean.setGender(cursor.getString(cursor
								.getColumnIndex("gender")));
						contactBean.setMobile(cursor.getString(cursor
								.getColumnIndex("mobile")));
						contactBean.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						contactBean.setRelation(cursor.getInt(cursor
								.getColumnIndex("relation")));
						contactBean.setSecretLoveCount(cursor.getInt(cursor
								.getColumnIndex("secretLoveCount")));
						// Only a stored 1 counts as true for isWeb and isTop; 0 or any other value
						// gives false.
						if (isWeb==1) {
							contactBean.setWeb(true);
						} else {
							contactBean.setWeb(false);
						}
						if (isTop==1) {
							contactBean.setTop(true);
						} else {
							contactBean.setTop(false);
						}
						loaded.add(contactBean);
					}
					// Rows reach the main thread in one addAll, so code reading contactList on
					// that thread sees either none or all of this load.
					runOnUiThread(new Runnable() {
						public void run() {
							contactList.addAll(loaded);
						}
					});
				}
			});
			// Stored before the query finishes, so anything reading MyApplication.contactList in
			// the meantime gets this same list object and sees the rows once the main thread adds
			// them.
			MyApplication.contactList = contactList;
		} else {
			contactList = MyApplication.contactList;
		}
	}

	/**
	 * Builds and shows the success dialog sized from the default display: 15.6% of its height and
	 * 27.8% of its width, cut to whole pixels. On a 1080×1920 display that gives 299 px high
	 * (1920×0.156=299.52) and 300 px wide (1080×0.278=300.24).
	 */
	public void inviteSuccessFull() {
		View inviteSuccessFull = LayoutInflater.from(getApplication()).inflate(
				R.layout.invite_success, null);
		inviteSuccessFullDialog = new Dialog(this, R.style.dialog);
		inviteSuccessFullDialog.setCancelable(true);
		inviteSuccessFullDialog.setContentView(inviteSuccessFull);
		Window dialogwindow = inviteSuccessFullDialog.getWindow();
		WindowManager m = getWindowManager();
		WindowManager.LayoutParams lp = dialogwindow.getAttributes();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		dialogwindow.setGravity(Gravity.CENTER); // 改变透明层的位置
		lp.height = (int) (d.getHeight() * 0.156);
		lp.width = (int) (d.getWidth() * 0.278);
		dialogwindow.setAttributes(lp);
		inviteSuccessFullDialog.show();
	}

	/**
	 * Back press leaves the same way as the skip button instead of returning to the previous
	 * screen; super is not called, so the default back handling does not also run.
	 */
	@Override
	public void onBackPressed() {
		ScreenManager.jumpActivity(System_alerts_Activity.this,
				HomeMainActivity.class);
		sendUpdateHomeMsg();
		ScreenManager.allActivityList.remove(System_alerts_Activity.this);
		finish();
		overridePendingTransition(R.anim.push_out_to_right,
				R.anim.push_in_to_left);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the Umeng analytics library can record time spent
		// on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
