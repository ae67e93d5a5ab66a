/*
 * Entry screen that reads the saved mobile number and token, creates a home-screen shortcut the
 * first time, and then reveals the login and registration buttons with a slide-up layout
 * animation. A "flag" extra of "logOff" or "return" skips the update check and animates at once.
 * Otherwise AutoUpdate runs first, and its message 0 stores the phone number and then either
 * checks the token through UserProfileUtil, which answers via AnimListener, or animates directly.
 * Each button opens its screen and finishes this one, and back must be pressed twice within three
 * seconds to exit.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.screen.ScreenManager;
import com.obderio.toast.ShowToast;
import com.obderio.util.AutoUpdate;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.ShortcutUtil;
import com.obderio.util.StringUtil;
import com.obderio.util.UserProfileUtil;

/**
 * 欢迎界面
 */
public class LaucherActivity extends Activity implements View.OnClickListener {
	private TextView land ;
	private LinearLayout laucher;
	private AnimListener listener;
	private TextView registration ;
	/**
	 * Set by the first back press and cleared by the handler's delayed message, so a second press
	 * exits only within that window.
	 */
	private boolean isExit = false;
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entry_main);		
		ScreenManager.addToManager(this);
		land = (TextView) findViewById(R.id.Land);
		laucher = (LinearLayout) findViewById(R.id.ll_laucher);
		registration = (TextView) findViewById(R.id.Registration);
		Intent intent = getIntent();
		listener = new AnimListener();
		land.setOnClickListener(this);
		registration.setOnClickListener(this);
		LocalFileUtil localFileUtil = LocalFileUtil.getInstance().setContext(this);
		final String userMobile = localFileUtil.readUserMobile();// 读取已登录的手机号
		// The token must be in MyApplication.token before initUpdate's handler reads it to choose
		// between the profile check and the plain animation.
		MyApplication.token = localFileUtil.readTokenFromLocalFile();
		// Shortcut creation runs only while readShortCut returns 0, and saveShortCut is called
		// straight after it.
		if (localFileUtil.readShortCut() == 0) {
			ShortcutUtil.createShortCut(this, R.drawable.icon, R.string.app_name);
			localFileUtil.saveShortCut();
		}
		if(intent != null){
			String flag = intent.getStringExtra("flag");
			if("logOff".equals(flag) || "return".equals(flag)){
				startAnimation();
			} else {
				initUpdate(userMobile);
			}
		} else {
			initUpdate(userMobile);

		}

		
	}
	/**
	 * 检查更新并初始化数据
	 */
	private void initUpdate(final String userMobile){
		new AutoUpdate(LaucherActivity.this,new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Only message 0 continues the start-up; for any other message nothing here makes
				// the buttons visible.
				if (msg.what == 0) { 
					if(!StringUtil.isNullOrEmpty(userMobile)){
						MyApplication.phoneNumber = userMobile;
					}
					if (!StringUtil.isNullOrEmpty(MyApplication.token)) {
						UserProfileUtil.getInstance().init(LaucherActivity.this, null, listener)
								.checkIsActivited(); // 从token获取userProfile
					} else {
						startAnimation();
					}
				}
			};
		}).updateInit(false);
	}

	/**
	 * 跳转指定界面
	 * 
	 * @param classDet 目标界面
	 */
	private void jumpActivity(Class<?> classDet) {
		Intent intent = new Intent(this, classDet);
		startActivity(intent);
		// Undoes the ScreenManager.addToManager call from onCreate before this screen finishes.
		ScreenManager.allActivityList.remove(this);
		finish();
		overridePendingTransition(R.anim.push_in_from_right,
				R.anim.push_out_from_left);
	}
	
	/**
	 * 动画
	 */
	private void startAnimation(){
		// The container is made visible before its layout animation is set; with a delay of 0
		// every child starts together, so ORDER_REVERSE has no visible effect.
		laucher.setVisibility(View.VISIBLE);
		Animation lac = AnimationUtils.loadAnimation(LaucherActivity.this, R.anim.anim_bottom_top);
		LayoutAnimationController lc = new LayoutAnimationController(lac);  
		lc.setOrder(LayoutAnimationController.ORDER_REVERSE);
		lc.setDelay(0f);
		laucher.setLayoutAnimation(lc);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.Land:
			jumpActivity(LoginActivity.class);
			break;
		case R.id.Registration:
			jumpActivity(RegisterActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 按两次退出键才能退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!isExit) {
				isExit = true;
				ShowToast.showToastMsg(LaucherActivity.this, "再按一次退出友言");
				// Message 0 arrives after 3000 ms, and handleMessage then sets isExit back to
				// false.
				handler.sendEmptyMessageDelayed(0, 3000);
			} else {
				ScreenManager.exit(LaucherActivity.this, true);
				// After exiting, back is passed on. The first back press is consumed; other keys
				// get the default handling.
				return false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	// ----------------------inner class------------------------------------------------------
	/**
	 * 动画回调
	 * 
	 */
	private class AnimListener implements UserProfileUtil.AnimCallBack {
		@Override
		public void callBack(boolean isAnim) {
			// A false value leaves the buttons hidden here; only true starts the animation.
			if(isAnim){
				startAnimation();
			}
		}
	}
}
