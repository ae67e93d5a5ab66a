/*
 * Offers three ways to follow up a complaint feed: leave, hand the feed to ManualInviteActivity,
 * or invite every stored contact in one request. onCreate builds the contact list first, then
 * binds the views, reads the "feedId" extra and attaches this activity as the click listener. The
 * contact list is either the one already held in MyApplication.contactList or a new list that is
 * published there at once and filled later from the Contacts table. A group invite posts every
 * mobile in that list as JSON. After a success reply, a dialog shows and the screen closes 1500 ms
 * later.
 */
package com.obderio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class ComplainActivity extends Activity implements View.OnClickListener {
	private TextView noInvite;
	private Button groupInvited, manual_invited;
	private Dialog inviteSuccessFullDialog;
	/**
	 * Comes from the launching intent's "feedId" extra; it is appended to the group-invite URL and
	 * forwarded to ManualInviteActivity.
	 */
	private String feedId;
	/**
	 * Can be the same instance as MyApplication.contactList, so other screens see the rows added
	 * here and this screen sees theirs.
	 */
	private LinkedList<ContactBean> contactList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complain_alerts);
		ScreenManager.addToManager(this);
		// Runs before the views exist because it needs none of them; when the table is read in the
		// background, a group invite tapped early sends only the numbers added so far.
		getAllContactInfo();
		findView();
		initData();
		setListener();
	}

	// 查询控件
	private void findView() {
		manual_invited = (Button) findViewById(R.id.Manual_invited);
		noInvite = (TextView) findViewById(R.id.no_invite);
		groupInvited = (Button) findViewById(R.id.group_invitation);

	}

	private void initData() {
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
		// 不优先邀请找呀朋友
		case R.id.no_invite:
			// Each exit takes the activity out of ScreenManager.allActivityList before finish, so
			// the manager does not keep holding a finished screen.
			ScreenManager.allActivityList.remove(this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,
					R.anim.push_in_to_left);
			break;

		// 手动添加找呀朋友
		case R.id.Manual_invited:
			Intent intent = new Intent(ComplainActivity.this,
					ManualInviteActivity.class);
			// Passes the feed on together with a "from" marker naming this screen, and then this
			// screen closes so back does not return here.
			intent.putExtra("feedId", feedId);
			intent.putExtra("from", "ComplainActivity");
			startActivity(intent);
			ScreenManager.allActivityList.remove(this);
			finish();
			overridePendingTransition(R.anim.push_in_from_right,
					R.anim.push_out_from_left);
			break;

		// 邀请全部找呀朋友
		case R.id.group_invitation:
			groupInviteFriend();
			break;

		default:
			break;
		}
	}

	private void groupInviteFriend() {
		HttpClientUtil http = HttpClientUtil.getHttpClientInstance()
				.setContext(ComplainActivity.this);
		// The feedId goes in the query string, MyApplication.token is passed alongside, and the
		// body is the JSON built by getAllFriendPhoneArray.
		http.postWithHeaderAndParams(
				"feeds/invite_support_complain?feedId=" + feedId,
				MyApplication.token,
				getAllFriendPhoneArray(contactList),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						ShowToast.showToastMsg(ComplainActivity.this,
								"群发争议邀请失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						JSONObject jsonObject = JSONObject
								.parseObject(new String(responseBody));
						// Only the code "10000" counts as success; any other code shows the same
						// toast as a transport failure.
						if ("10000".equals(jsonObject.getString("code"))) {
							inviteSuccessFull();
							// The 1500 ms delay keeps the success dialog visible before it is
							// dismissed and the screen finishes with the slide-out animation.
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (null != inviteSuccessFullDialog) {
										inviteSuccessFullDialog.dismiss();
									}
									ScreenManager.allActivityList.remove(ComplainActivity.this);
									ComplainActivity.this.finish();
									ComplainActivity.this.overridePendingTransition(
											R.anim.push_out_to_right,
											R.anim.push_in_to_left);
								}
							}, 1500);

						} else {
							ShowToast.showToastMsg(ComplainActivity.this,
									"群发争议邀请失败");
						}
					}
				});
	}

	/**
	 * Copies each contact's mobile in list order, keeping duplicates; mobiles m1 and m2 give
	 * {"friends":["m1","m2"]}, and an empty list gives {"friends":[]}.
	 */
	private String getAllFriendPhoneArray(LinkedList<ContactBean> contactList) {
		ArrayList<String> list = new ArrayList<String>();

		synchronized (contactList) {
			for (ContactBean bean : contactList) {
				list.add(bean.getMobile());
			}
		}
		JSONObject object = new JSONObject();

		object.put("friends", JSON.toJSON(list));

		return object.toString();
	}

	/**
	 * Reuses MyApplication.contactList when it is already loaded. Otherwise it reads the Contacts
	 * table on a pool thread and adds the rows to a new list on the main thread.
	 */
	private void getAllContactInfo() {
		contactList = new LinkedList<ContactBean>();

		if (MyApplication.contactList == null) {

			// Rows are read on the pool thread and added on the main thread, so the list fills
			// after this method has returned.
			ThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					final LinkedList<ContactBean> loaded = new LinkedList<ContactBean>();
					SQLiteDBHelperManager dm = SQLiteDBHelperManager
							.getInstance(ComplainActivity.this);
					String sql = "select * from Contacts";
					// The cursor starts before the first row, so moveToNext both advances it and
					// ends the loop after the last row.
					Cursor c = dm.queryWithSql(sql, null);
					
					while (c.moveToNext()) {
						// isTop and isWeb are stored as integers; only 1 maps to true, and any
						// other value maps to false.
						int isTop = c.getInt(c.getColumnIndex("isTop"));
						int attentionCount = c.getInt(c.getColumnIndex("attentionCount"));
						int isWeb = c.getInt(c.getColumnIndex("isWeb"));
						ContactBean contactBean = new ContactBean();
						contactBean.setAdmirationCount(c.getInt(c.getColumnIndex("admirationCount"))); // 赞的个数

						contactBean.setAttentionCount(attentionCount);

						contactBean.setDespiseCount(c.getInt(c.getColumnIndex("despiseCount"))); // 踩的个数

						contactBean.setUrl(c.getString(c.getColumnIndex("fileKey"))); // fileKey,url

						contactBean.setGender((c.getString(c.getColumnIndex("gender")))); // 性别

						contactBean.setMobile(c.getString(c.getColumnIndex("mobile")));

						contactBean.setName(c.getString(c.getColumnIndex("name")));

						contactBean.setRelation(c.getInt(c.getColumnIndex("relation")));

						contactBean.setSecretLoveCount(c.getInt(c.getColumnIndex("secretLoveCount")));

						if (isWeb == 1) {
							contactBean.setWeb(true);
						} else {
							contactBean.setWeb(false);
						}
						if (isTop == 1) {
							contactBean.setTop(true);
						} else {
							contactBean.setTop(false);
						}
						loaded.add(contactBean);
					}
					c.close();
					// The rows are built into a local list on the pool thread and handed to
					// contactList in one addAll on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							contactList.addAll(loaded);
						}
					});
				}
			});
			// The list is shared at once, while still empty, and the rows are later added to this
			// same instance.
			MyApplication.contactList = contactList;
		} else {
			contactList = MyApplication.contactList;
		}
	}

	// 群发邀请成功提示框
	public void inviteSuccessFull() {
		// Inflated with no parent, so the WRAP_CONTENT size set below decides how large the dialog
		// window is.
		View view = LayoutInflater.from(getApplication()).inflate(
				R.layout.invite_success, null);
		inviteSuccessFullDialog = new Dialog(this, R.style.dialog);
		// Back can close the dialog early, but the delayed runnable still finishes the activity.
		inviteSuccessFullDialog.setCancelable(true);
		inviteSuccessFullDialog.setContentView(view);
		Window dialogwindow = inviteSuccessFullDialog.getWindow();
		WindowManager.LayoutParams lp = dialogwindow.getAttributes();
		dialogwindow.setGravity(Gravity.CENTER); // 将dialog置于中心位置
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		dialogwindow.setAttributes(lp);
		inviteSuccessFullDialog.show();
	}

	@Override
	public void onBackPressed() {
		// super is not called; this does the same list removal, finish and slide-out as the "no
		// invite" choice.
		ScreenManager.allActivityList.remove(this);
		finish();
		overridePendingTransition(R.anim.push_out_to_right,
				R.anim.push_in_to_left);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session opened here is closed by the matching call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
