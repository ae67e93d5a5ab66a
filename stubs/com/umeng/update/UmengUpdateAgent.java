// Stand-in for Umeng's update service, which can't be had here. A check answers the registered
// listener with status 1 (no update) unless a test has set a newer version with setNewVersion;
// then it answers status 0 with that response. startDownload records the request and downloads nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	private static UpdateResponse newVersion;
	public static UpdateResponse downloadRequested;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Only a test's own call sets a newer version; null means none. */
	public static void setNewVersion(UpdateResponse response) {
		newVersion = response;
	}

	public static void update(Context context) {
		if (listener != null)
			listener.onUpdateReturned(newVersion == null ? 1 : 0, newVersion);
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	public static void startDownload(Context context, UpdateResponse response) {
		downloadRequested = response;
	}
}
