/*
 * Shown before private messaging. It explains why the named person can be reached only by private
 * message, based on the "type" extra. It also shows the user's anonymous avatar, which can be
 * changed through AnonymousHeadDialog. initData copies the launching intent's extras into fields,
 * and jumpButton later forwards a chosen subset of them to System_messageActivity before this
 * screen closes.
 */
package com.obderio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.dialog.AnonymousHeadDialog;
import com.obderio.screen.ScreenManager;
import com.obderio.util.FaceUtil;
import com.obderio.util.StringUtil;

public class SendPrivateMsgActivity extends BaseActivitys implements
		View.OnClickListener {
	private ImageView backImage;
	private Button submit;
	/**
	 * -1 means the caller gave no "target_flag"; jumpButton forwards it only when it was set.
	 */
	private int target_flag = -1;
	private int action_type;
	private int type;
	private String name;
	private String actionId;
	private String commentId;
	private String feedId;
	private String jumpFlag;
	private TextView hint;
	private ImageView anonymousHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_private_msg_activity);
		ScreenManager.addToManager(this);
		backImage = (ImageView) findViewById(R.id.back);
		anonymousHead = (ImageView) findViewById(R.id.random_head_iv);
		hint = (TextView) findViewById(R.id.hint);
		anonymousHead.setOnClickListener(this);
		backImage.setOnClickListener(this);
		submit = (Button) findViewById(R.id.send_private_msg);
		submit.setOnClickListener(this);
		initData();
	}

	/**
	 * 方法描述：初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		feedId = intent.getStringExtra("msg_id");
		actionId = intent.getStringExtra("actionId");
		commentId = intent.getStringExtra("commentId");
		// The int extras fall back to -1 when absent.
		action_type = intent.getIntExtra("action_type", -1);
		jumpFlag = intent.getStringExtra("jumpFlag");
		target_flag = intent.getIntExtra("target_flag", -1);
		type = intent.getIntExtra("type", -1);
		// The avatar image is resolved through FaceUtil from the owner's anonymous avatar value,
		// so MyApplication.ownerInfo must already be set.
		anonymousHead.setImageResource(FaceUtil.getResources(MyApplication.ownerInfo.getAnonymousAvatar()));
		// Types 2 and 3 quote the person's name in the hint; any other value, including the -1
		// default, shows the generic anonymous-user text.
		if (type == 2) {
			hint.setText("\"" + name + "\"" + "是您朋友的朋友" + "\n\n" + "间接朋友只能通过私信联系");
			
		}else if (type == 3) {
			hint.setText("\"" + name + "\"" + "不在您的朋友圈中" + "\n\n" + "但您可以通过私信来联系Ta");
		}else {
			hint.setText("匿名用户只能通过私信联系");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ScreenManager.allActivityList.remove(this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right,R.anim.push_in_to_left);
			break;
		case R.id.random_head_iv:
			// The dialog is handed the avatar view shown on this screen.
			AnonymousHeadDialog headDialog = new AnonymousHeadDialog(this,
					anonymousHead);
			headDialog.show();

			break;
		case R.id.send_private_msg:
			jumpButton();
			break;
		default:
			break;
		}
	}

	/**
	 * 方法描述：跳转
	 */
	private void jumpButton() {
		Intent intent = new Intent(SendPrivateMsgActivity.this,
				System_messageActivity.class);
		// Only one target id is forwarded, in priority actionId, then msg_id, then commentId. For
		// example, if both actionId and msg_id are set, only actionId and its type go, with
		// "action_type" sent under the key "actionType".
		if (!StringUtil.isNullOrEmpty(actionId)) {
			intent.putExtra("actionId", actionId);
			intent.putExtra("actionType", action_type);
		} else if (!StringUtil.isNullOrEmpty(feedId)) {
			intent.putExtra("msg_id", feedId);
		} else if (!StringUtil.isNullOrEmpty(commentId)) {
			intent.putExtra("commentId", commentId);
		}
		intent.putExtra("msg_name", name);
		// Keeps the caller's jumpFlag; otherwise this activity is named as the origin.
		if (!StringUtil.isNullOrEmpty(jumpFlag)) {
			intent.putExtra("jumpFlag", jumpFlag);
		} else {
			intent.putExtra("jumpFlag", "SendPrivateMsgActivity");
		}
		if (target_flag != -1) {
			intent.putExtra("target_flag", target_flag);
		}
		// "type" is always forwarded as -1, whatever type this screen received.
		intent.putExtra("type", -1);
		startActivity(intent);
		// Finishes after launching, so going back from the messaging screen does not land here.
		ScreenManager.allActivityList.remove(this);
		finish();
		overridePendingTransition(R.anim.push_in_from_right,R.anim.push_out_from_left);
	}
}
