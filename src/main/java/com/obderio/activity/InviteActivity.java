/*
 * Shows an invite screen for one feed item. onCreate reads feedId and jumpFlag from the launching
 * intent, and the invite button forwards both to ManualInviteActivity. When jumpFlag equals
 * "Attention_Activity", that screen is started for a result with request code 27. onActivityResult
 * then passes an OK result back to this screen's own caller and finishes. When the user is logged
 * in and the application's friend list is empty, onCreate also starts a friend load through
 * FriendsUtil.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.helper.ActivityHelper;
import com.obderio.util.FriendsUtil;
import com.obderio.util.StringUtils;

public class InviteActivity extends Activity implements View.OnClickListener {
	/** 全局 后退按钮 */
	private Button backButton;
	/** 手动邀请 */
	private Button inviteButton;
	/** 关闭按钮 */
	private ImageView closeButton;
	public FriendsUtil friendsUtil;
	private String feedId = "";
	/**
	 * onCreate replaces this default with the intent extra, which is null when the extra is
	 * absent, so later reads test for null.
	 */
	private String jumpFlag = "";

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 27:
			if (resultCode == Activity.RESULT_OK) {
				// A result without a data intent is ignored, and this screen stays open.
				if (data == null)
					return;
				Intent intent = new Intent(InviteActivity.this,
						Attention_Activity.class);
				// Hands RESULT_OK to whoever started this screen. The intent names
				// Attention_Activity but carries no extras.
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.alpha_from,
						R.anim.alpha_to);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
		case 2131034171:
			finish();
			overridePendingTransition(R.anim.alpha_from,
					R.anim.alpha_to);
			break;
		case R.id.invite_btn:
			// Without a feed id there is nothing to invite to, so the click does nothing.
			if (StringUtils.isEmpty(feedId))
				return;
			Intent inviteIntent = new Intent(this, ManualInviteActivity.class);
			inviteIntent.putExtra("feedId", feedId);
			inviteIntent.putExtra("from", "InviteActivity");
			inviteIntent.putExtra("jumpFlag", jumpFlag);
			if (jumpFlag != null && jumpFlag.equals("Attention_Activity")) {
				// Request code 27 must match the case in onActivityResult, or the returned result
				// is never relayed.
				startActivityForResult(inviteIntent, 27);
			} else {
				startActivity(inviteIntent);
			}
			overridePendingTransition(2130968588,
					R.anim.activity_close_exit);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_invite);
		ActivityHelper.init(this);
		backButton = (Button) findViewById(R.id.backBtn);
		inviteButton = (Button) findViewById(R.id.invite_btn);
		closeButton = (ImageView) findViewById(2131034171);
		Intent intent = getIntent();
		if (intent != null) {
			feedId = intent.getStringExtra("feedId");
			jumpFlag = intent.getStringExtra("jumpFlag");
		}
		// Loads friends only when the user is logged in, no FriendsUtil is held yet and the shared
		// list is still empty.
		if (MyApplication.getInstance().isLoggedIn() && friendsUtil == null
				&& MyApplication.friendList.isEmpty()) {
			friendsUtil = FriendsUtil.getInstance();
			friendsUtil.loadFriends(false, true);
		}
		backButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
}
