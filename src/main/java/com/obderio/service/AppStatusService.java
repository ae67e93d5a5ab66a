/*
 * Reports whether this app's own process is in the foreground. onStartCommand stores the
 * ActivityManager and the package name, then starts a StatusCheckThread that gets this service.
 * isAppForeground reads both fields, so it only works after onStartCommand has run. onBind returns
 * a StatusBinder made with this service, and onDestroy sets the destroyed flag.
 */
package com.obderio.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class AppStatusService extends Service {

	private ActivityManager activityManager;
	private String appPackage;
	private final IBinder binder = new StatusBinder(this);
	
	boolean destroyed = false;

	/**
	 * Returns true as soon as a running process has the package name and foreground importance. It
	 * returns false when the list is null or nothing matches.
	 */
	public final boolean isAppForeground() {
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(appPackage)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

					return true;
				}
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	int retryCount = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy(). Nothing in this class resets it, so it stays true.
		destroyed = true;
		
	}
	boolean running = true;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		appPackage = this.getPackageName();
		new StatusCheckThread(this).start();
		
		return super.onStartCommand(intent, flags, startId);
	}

}
