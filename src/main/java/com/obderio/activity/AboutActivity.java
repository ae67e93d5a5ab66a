/*
 * Settings menu screen in which six clickable views share one onClick that dispatches on view id.
 * The targets are an update check, Umeng feedback, two info screens, a share dialog, or closing
 * the screen. The activity joins ScreenManager's list in onCreate and removes itself before
 * finishing on back.
 */
package com.obderio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.fb.FeedbackAgent;
import com.obderio.R;
import com.obderio.dialog.ShareDialog;
import com.obderio.screen.ScreenManager;
import com.obderio.util.AutoUpdate;

public class AboutActivity extends BaseActivitys implements OnClickListener {
	private ImageView back;
	private RelativeLayout mCheckUpdate;
	private RelativeLayout mFeedback;
	private RelativeLayout mUsePaper;
	private RelativeLayout mShare;
	private RelativeLayout mAbout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		ScreenManager.addToManager(this);
		findViewById();
		setListener();
	}

	private void findViewById(){
		back=(ImageView)findViewById(R.id.Iv_back);
		mCheckUpdate=(RelativeLayout)findViewById(R.id.rl_checkUpdate);
		mFeedback=(RelativeLayout)findViewById(R.id.rl_feedback);
		mUsePaper=(RelativeLayout)findViewById(R.id.rl_usage);
		mShare=(RelativeLayout)findViewById(R.id.rl_share);
		mAbout=(RelativeLayout)findViewById(R.id.rl_about);
	}

	private void setListener(){
		mCheckUpdate.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mUsePaper.setOnClickListener(this);
		back.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mAbout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Ids not wired in setListener fall through to default and do nothing.
		switch (arg0.getId()) {
		case R.id.rl_checkUpdate:
			AutoUpdate update=new AutoUpdate(this);
			update.updateInit(true);
			break;
		case R.id.rl_feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.rl_about:
			ScreenManager.jumpActivity(this, AboutDescActivity.class);
			break;
		case R.id.rl_usage:
			ScreenManager.jumpActivity(this, UsageActivity.class);
			break;
		case R.id.Iv_back:
			// Removing the activity from allActivityList before finish keeps ScreenManager from
			// holding this closed screen; the slide-out animation is applied afterwards.
			ScreenManager.allActivityList.remove(this);
			finish();
			overridePendingTransition(R.anim.push_out_to_right, R.anim.push_in_to_left);
			break;
		case R.id.rl_share:
			// Both extra arguments are null here, so the dialog is given only this activity.
			ShareDialog dialog=new ShareDialog(this,null,null);

			dialog.showDialog();
			break;
		default:
			break;
		}
	}




}
