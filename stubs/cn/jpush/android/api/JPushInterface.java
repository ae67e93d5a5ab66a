// Stand-in for the JPush push SDK, whose service can't be had here: it keeps whether push is
// started or stopped. A push reaches the app as the broadcast ACTION_MESSAGE_RECEIVED, with the
// extras EXTRA_EXTRA and EXTRA_MESSAGE, which the manifest declares jpush.MyReceiver for.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static boolean started;
	private static boolean stopped;

	public static void init(Context context) {
		started = true;
		stopped = false;
	}

	public static void resumePush(Context context) {
		if (started)
			stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
