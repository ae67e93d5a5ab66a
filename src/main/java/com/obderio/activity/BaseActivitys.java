package com.obderio.activity;

import android.app.Activity;

import com.obderio.application.MyApplication;

/**
 * 普通界面的基类
 */
public class BaseActivitys extends Activity {

	public MyApplication getMyApplicationContext() {
		return MyApplication.getApplication();
	}
}
