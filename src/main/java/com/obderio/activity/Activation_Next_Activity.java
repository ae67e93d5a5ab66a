/*
 * Lets the user pick a contact for the message type received in the "msgType" extra. initData sets
 * the hint and title texts for that type and shows a wait dialog. It then either loads contacts
 * from the network into the shared MyApplication.contactList or, if that list already has entries,
 * reports completion at once. MyHandler dismisses the dialog and shows either the contact list or
 * the empty view. A tapped contact's mobile and name go to ActivitedFromActionsActivity for types
 * 0 to 2 and to CommentActivity for higher types. A contact added through AddFrendActivity is
 * appended to the shared list, and the adapter is rebuilt.
 */
package com.obderio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.adapter.Activation_Next_Adapter;
import com.obderio.application.MyApplication;
import com.obderio.bean.ContactBean;
import com.obderio.dialog.WaitDialog;
import com.obderio.screen.ScreenManager;
import com.obderio.util.FriendsUtil;

/**
 * @Description: 被动激活
 */
public class Activation_Next_Activity extends BaseActivitys {
	private ListView list_item;
	private TextView titleHint;
	private ImageView back;
	private String titleHintText;
	private WaitDialog dialog;
	/**
	 * Type read from the intent; -1 when the extra is absent, and clicks on the list are then
	 * ignored.
	 */
	private int msgType;
	private MyHandler myHandler;
	private LinearLayout no_contact;
	private Button add;
	private TextView title;
	private String titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenManager.addToManager(this);
		setContentView(R.layout.activation_next);
		// Created on the main thread in onCreate, so its messages are handled there.
		myHandler = new MyHandler();
		list_item = (ListView) findViewById(R.id.Contacts);// 找到内容控件
		titleHint = (TextView) findViewById(R.id.Appreciate);// 选择某人..
		back = (ImageView) findViewById(R.id.home);// 返回
		no_contact = (LinearLayout) findViewById(R.id.no_Contacts);// 无联系人时界面
		add = (Button) findViewById(R.id.add);
		title = (TextView) findViewById(R.id.jh);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removing this activity from the ScreenManager list undoes the addToManager call
				// in onCreate before finishing.
				ScreenManager.allActivityList.remove(Activation_Next_Activity.this);
				Activation_Next_Activity.this.finish();
				Activation_Next_Activity.this.overridePendingTransition(
						R.anim.push_out_to_right, R.anim.push_in_to_left);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Activation_Next_Activity.this,
						AddFrendActivity.class);
				// Request code 1 is the code onActivityResult checks before reading the returned
				// contact.
				startActivityForResult(intent, 1);
				Activation_Next_Activity.this.overridePendingTransition(
						R.anim.push_out_to_right, R.anim.push_in_to_left);
			}
		});
		// initData writes to titleHint and title, so it must run after the findViewById calls
		// above.
		initData();

		list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int po,
					long arg3) {
				if (msgType != -1) {
					// Types 0, 1 and 2 go to the fragment screen; any other non-negative type,
					// such as 5, goes to CommentActivity.
					if (msgType < 3) {
						// po indexes MyApplication.contactList directly, the same list that
						// MyHandler and onActivityResult pass to the adapter.
						ScreenManager
								.jumpActivityWithNameAndMobileAndMsgType(
										Activation_Next_Activity.this,
										ActivitedFromActionsActivity.class,
										MyApplication.contactList.get(po)
												.getMobile(),
										MyApplication.contactList.get(po)
												.getName(), msgType);
					} else {
						String mobile = MyApplication.contactList.get(po)
								.getMobile();
						String name = MyApplication.contactList.get(po)
								.getName();
						ScreenManager
								.jumpActivityWithNameAndMobileAndMsgType(
										Activation_Next_Activity.this,
										CommentActivity.class, mobile,
										name, msgType);
					}
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		msgType = getIntent().getIntExtra("msgType", -1);// 接收上一个界面传来的数据 内容是type
		msgTypeToTextHint(msgType);// type转换成对应的提示文本
		msgTypeToTitleText(msgType);// type转换成对应的标题文本
		dialog = WaitDialog.getInstance().setContext(this);
		dialog.showDialog();
		// The contact list is shared application state: the network fetch happens only while it is
		// empty, and later visits reuse its entries.
		if (MyApplication.contactList.size() == 0) {
			FriendsUtil.getInstance()
					.setListener(new Listener(), Activation_Next_Activity.this)
					.getAllContactFromNet(true, false);
		} else {
			new Listener().getDataOver(true);
		}
	}

	/**
	 * 类型转换成对应的提示文本
	 */
	private void msgTypeToTextHint(int msgType) {
		// Unmatched values, including the default -1, leave titleHintText unchanged before it is
		// set on the view.
		if (msgType == 0) {
			titleHintText = "选择一个你最喜爱的人...";
		} else if (msgType == 1) {
			titleHintText = "选择一个最让你厌恶的人...";
		} else if (msgType == 2) {
			titleHintText = "选择一个你一直默默喜欢着的人...";
		} else if (msgType == 3) {
			titleHintText = "选择一个最让你欣赏的朋友...";
		} else if (msgType == 4) {
			titleHintText = "选择一个目前最需要被鼓励的朋友...";
		} else if (msgType == 5) {
			titleHintText = "选择一个需要被忠告的朋友...";
		} else if (msgType == 6) {
			titleHintText = "选择一个朋友并向Ta提问...";
		} else if (msgType == 7) {
			titleHintText = "选择一个最让你心存愧疚的朋友...";
		} else if (msgType == 8) {
			titleHintText = "选择一个熟悉的朋友并描述Ta...";
		}
		titleHint.setText(titleHintText);
	}

	/**
	 * 类型转换成对应的标题文本
	 */
	private void msgTypeToTitleText(int msgType) {
		// Same type mapping as msgTypeToTextHint; an unmatched type leaves titleText as it was.
		if (msgType == 0) {
			titleText = "赞赏";
		} else if (msgType == 1) {
			titleText = "掐";
		} else if (msgType == 2) {
			titleText = "暗恋";
		} else if (msgType == 3) {
			titleText = "夸奖";
		} else if (msgType == 4) {
			titleText = "鼓励";
		} else if (msgType == 5) {
			titleText = "忠告";
		} else if (msgType == 6) {
			titleText = "提问";
		} else if (msgType == 7) {
			titleText = "道歉";
		} else if (msgType == 8) {
			titleText = "描述";
		}
		title.setText(titleText);
	}

	@SuppressLint("NewApi")
	private class Listener implements FriendsUtil.GetDataOver {

		/**
		 * Both results post a message. The handler was created in onCreate, so the list is
		 * updated on the main thread whichever thread calls this.
		 */
		@Override
		public void getDataOver(boolean getDataOver) {
			if (getDataOver) {
				myHandler.sendEmptyMessage(1);
			} else {
				myHandler.sendEmptyMessage(0);
			}
		}

	}

	@SuppressLint("NewApi")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for either message; msg.what is not read, and the view
			// choice depends only on the current size of the shared list.
			dialog.dismisssDialog();
			if (MyApplication.contactList.size() > 0) {
				no_contact.setVisibility(View.GONE);
				list_item.setVisibility(View.VISIBLE);
				// setFastScrollAlwaysVisible exists from API level 11, so the call is made only on
				// such devices and only for more than 20 contacts, e.g. 21.
				if (Build.VERSION.SDK_INT >= 11) {
					if (MyApplication.contactList.size() > 20) {
						list_item.setFastScrollAlwaysVisible(true);
					}
				}
				Activation_Next_Adapter daAdapter = new Activation_Next_Adapter(
						MyApplication.contactList, list_item,
						Activation_Next_Activity.this);
				list_item.setAdapter(daAdapter);
			} else {
				no_contact.setVisibility(View.VISIBLE);
				list_item.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// A cancelled pick, missing data or a missing "bean" extra leaves the screen
			// unchanged.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ContactBean bean = (ContactBean) data
							.getSerializableExtra("bean");
					if (bean != null) {
						no_contact.setVisibility(View.GONE);
						list_item.setVisibility(View.VISIBLE);
						// The new contact is appended to the shared list, so it stays there for
						// later visits, and the empty view is replaced by the list.
						MyApplication.contactList.add(bean);
						Activation_Next_Adapter daAdapter = new Activation_Next_Adapter(
								MyApplication.contactList, list_item,
								Activation_Next_Activity.this);
						list_item.setAdapter(daAdapter);
					}
				}
			}
		}
	}

}
