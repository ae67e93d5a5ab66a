/*
 * Shows five notification switches backed by MyApplication.userConfigBean and keeps them in step
 * with the UserConfig table in SQLite. initData copies the bean's 0/1 flags into the checkboxes;
 * because setListener runs first, any box whose state changes during initData also fires
 * onCheckedChanged. Each change updates the bean field first and then writes the matching column
 * through updateUserConfigDb. The message switch shows or hides the sound and shake rows, and
 * changes to those two are stored only while messages are on.
 */
package com.obderio.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.screen.ScreenManager;

public class RemindActivity extends BaseActivitys implements
		 OnClickListener, OnCheckedChangeListener {
	private ImageView mback;
	
	private CheckBox checkboxReceiveMsg;
	private CheckBox checkboxSound;
	private CheckBox checkboxShake;
	private CheckBox checkboxDisturb;
	private CheckBox checkboxOtherMsgCircle;
	
	private RelativeLayout soundSettings;
	private RelativeLayout shakeSettings;
	private View line;
	
	/**
	 * Shared helper from SQLiteDBHelperManager.getInstance; every write on this screen goes
	 * through updateUserConfigDb.
	 */
	private SQLiteDBHelperManager sqlite;

	/**
	 * The same order applies here: window feature before setContentView, views looked up before
	 * listeners and data.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remind);
		sqlite = SQLiteDBHelperManager.getInstance(this);
		ScreenManager.addToManager(this);
		findViewById();
		setListener();
		initData();
	}

	/**
	 * Takes no arguments, so it overloads Activity.findViewById rather than replacing it, and the
	 * calls inside go to the framework method.
	 */
	private void findViewById() {
		mback = (ImageView) findViewById(R.id.back);

		checkboxReceiveMsg = (CheckBox) findViewById(R.id.checkboxReceiveMsg);
		checkboxSound = (CheckBox) findViewById(R.id.checkbox1);
		checkboxShake = (CheckBox) findViewById(R.id.checkbox2);
		checkboxDisturb = (CheckBox) findViewById(R.id.checkbox3);
		checkboxOtherMsgCircle = (CheckBox) findViewById(R.id.checkbox4);
		
		soundSettings = (RelativeLayout) findViewById(R.id.Sound);
		shakeSettings = (RelativeLayout) findViewById(R.id.Vibration);
		// Divider that onCheckedChanged shows and hides together with the sound and shake rows;
		// initData leaves its visibility as the layout sets it.
		line = findViewById(R.id.id_view);
	}

	private void setListener() {
		mback.setOnClickListener(this);
		
		// Listeners are attached before initData, so its setChecked calls pass through
		// onCheckedChanged whenever they change a box's state.
		checkboxReceiveMsg.setOnCheckedChangeListener(this);  
		checkboxSound.setOnCheckedChangeListener(this);  
		checkboxShake.setOnCheckedChangeListener(this);  
		checkboxDisturb.setOnCheckedChangeListener(this);  
		checkboxOtherMsgCircle.setOnCheckedChangeListener(this);  
	}
	
	/**
	 * A flag of 1 means on; any other value leaves the box unchecked.
	 */
	private void initData() {
		// With messages off, the sound and shake boxes are hidden but still show their stored
		// flags, which are left as they were.
		if (MyApplication.userConfigBean.getIsReceiveMsg() == 1) {
			checkboxReceiveMsg.setChecked(true);
			soundSettings.setVisibility(View.VISIBLE);
			shakeSettings.setVisibility(View.VISIBLE);

			if (MyApplication.userConfigBean.getIsOpenSound() == 1) {			
				checkboxSound.setChecked(true); 
			}else{
				checkboxSound.setChecked(false); 
			}
			
			if (MyApplication.userConfigBean.getIsOpenShake() == 1) {			
				checkboxShake.setChecked(true); 
			}else{
				checkboxShake.setChecked(false); 
			}
		}else{
			checkboxReceiveMsg.setChecked(false); 
			checkboxSound.setChecked(MyApplication.userConfigBean.getIsOpenSound() == 1); 
			checkboxShake.setChecked(MyApplication.userConfigBean.getIsOpenShake() == 1); 
			soundSettings.setVisibility(View.GONE);
			shakeSettings.setVisibility(View.GONE);
		}
		
		// The night-disturb and outer message circle boxes are shown whatever the message switch
		// is set to.
		if (MyApplication.userConfigBean.getIsOpenNightDisturb() == 1) {			
			checkboxDisturb.setChecked(true); 
		}else{
			checkboxDisturb.setChecked(false); 
		}
		
		if (MyApplication.userConfigBean.getIsReceiveMsgCircleOut() == 1) {			
			checkboxOtherMsgCircle.setChecked(true); 
		}else{
			checkboxOtherMsgCircle.setChecked(false); 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Removes itself from ScreenManager's list before finishing, matching addToManager in
			// onCreate.
			ScreenManager.allActivityList.remove(this);
			this.finish();
			overridePendingTransition(R.anim.push_out_to_right,R.anim.push_in_to_left);
			break;
		default:
			break;
		}
	}
	

	/**
	 * Handles both user taps and the setChecked calls from initData. The bean is updated before
	 * the database, so the sound and shake cases, which read getIsReceiveMsg, see the current
	 * message state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {  
		final CheckBox checkBox = (CheckBox) cb;
		switch (checkBox.getId()) {
		// Turning messages off hides the sound and shake rows but leaves their stored flags
		// untouched.
		case R.id.checkboxReceiveMsg:
			if (isChecked) {
				MyApplication.userConfigBean.setIsReceiveMsg(1);
				updateUserConfigDb("isReceiveMsg", 1);
				soundSettings.setVisibility(View.VISIBLE);
				shakeSettings.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}else{
				MyApplication.userConfigBean.setIsReceiveMsg(0);
				updateUserConfigDb("isReceiveMsg", 0);
				line.setVisibility(View.GONE);
				soundSettings.setVisibility(View.GONE);
				shakeSettings.setVisibility(View.GONE);
			}
			break;
		case R.id.checkbox1:
			// A sound change is saved only while messages are on. Because of this, setting the
			// box in initData when messages are off does not write to the stored flag.
			if (MyApplication.userConfigBean.getIsReceiveMsg() == 1) {
				if (isChecked) {
					MyApplication.userConfigBean.setIsOpenSound(1);
					updateUserConfigDb("isOpenSound", 1);
				}else{
					MyApplication.userConfigBean.setIsOpenSound(0);
					updateUserConfigDb("isOpenSound", 0);
				}
			}
			break;
		// Same rule as sound: a shake change is saved only while messages are on.
		case R.id.checkbox2:
			if (MyApplication.userConfigBean.getIsReceiveMsg() == 1) {
				if (isChecked) {
					MyApplication.userConfigBean.setIsOpenShake(1);
					updateUserConfigDb("isOpenShake", 1);
				}else{
					MyApplication.userConfigBean.setIsOpenShake(0);
					updateUserConfigDb("isOpenShake", 0);
				}
			}
			break;
		case R.id.checkbox3:
			if (isChecked) {
				MyApplication.userConfigBean.setIsOpenNightDisturb(1);
				updateUserConfigDb("isOpenNightDisturb", 1);
			}else{
				MyApplication.userConfigBean.setIsOpenNightDisturb(0);
				updateUserConfigDb("isOpenNightDisturb", 0);
			}
			break;
		case R.id.checkbox4:
			if (isChecked) {
				MyApplication.userConfigBean.setIsReceiveMsgCircleOut(1);
				updateUserConfigDb("isReceiveMsgCircleOut", 1);
			}else{
				MyApplication.userConfigBean.setIsReceiveMsgCircleOut(0);
				updateUserConfigDb("isReceiveMsgCircleOut", 0);
			}
			break;
		default:
			break;
		}
    }  

	/**
	 * Maps each known flag to the column of the same name and writes just that one value; an
	 * unknown flag leaves values empty. The update passes null for both the where clause and its
	 * arguments.
	 */
	private void updateUserConfigDb(String updateFlag, int data) {
		final ContentValues values = new ContentValues();
		if ("isReceiveMsg".equals(updateFlag)) {
			values.put("isReceiveMsg", data);
		} else if ("isOpenSound".equals(updateFlag)) {
			values.put("isOpenSound", data);
		}else if ("isOpenShake".equals(updateFlag)) {
			values.put("isOpenShake", data);
		}else if ("isOpenNightDisturb".equals(updateFlag)) {
			values.put("isOpenNightDisturb", data);
		}else if ("isReceiveMsgCircleOut".equals(updateFlag)) {
			values.put("isReceiveMsgCircleOut", data);
		}
		sqlite.update("UserConfig", values, null, null); 
	}
	
	/**
	 * Does nothing beyond the superclass call.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
