/*
 * Account security menu whose three clickable views are handled by one onClick. Back removes the
 * screen from ScreenManager's list and finishes, one row opens AlterPwdActivity, and the other
 * shows a LogoffDialog.
 */
package com.obderio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obderio.R;
import com.obderio.dialog.LogoffDialog;
import com.obderio.screen.ScreenManager;

@SuppressLint("NewApi")
public class Account_securityActivity extends BaseActivitys implements OnClickListener {
	private ImageView back;
	private RelativeLayout edit_password;
	private RelativeLayout release;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_security);
		ScreenManager.addToManager(this);
		back=(ImageView) findViewById(R.id.back);
		edit_password=(RelativeLayout) findViewById(R.id.rl_edit_password);
		release=(RelativeLayout) findViewById(R.id.rl_realease);
		back.setOnClickListener(this);
		edit_password.setOnClickListener(this);
		release.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		// Ids are compared with R.id constants; any other view id matches no case and nothing
		// happens.
		switch (arg0.getId()) {
		case R.id.back:
			ScreenManager.allActivityList.remove(this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
			break;
		case R.id.rl_edit_password:
			ScreenManager.jumpActivity(this, AlterPwdActivity.class);
			break;
		case R.id.rl_realease:
			// A new LogoffDialog is built on each tap, with this activity as its context.
			new LogoffDialog(this).showDialog();
			break;
		}
	}
}
