// Stand-in for Umeng's update service, which can't be had here. A check answers the registered
// listener later on the main thread, as the service's reply would arrive: status 1 (no update)
// unless a test has set a newer version with setNewVersion; then it answers status 0 with that
// response. startDownload records the request and downloads nothing.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
		final UmengUpdateListener answerTo = listener;
		final UpdateResponse answer = newVersion;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (answerTo != null)
					answerTo.onUpdateReturned(answer == null ? 1 : 0, answer);
			}
		});
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	public static void startDownload(Context context, UpdateResponse response) {
		downloadRequested = response;
	}
}
