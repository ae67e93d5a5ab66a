// Stand-in for Umeng's feedback SDK, whose screens and service can't be had here: it records
// that the feedback screen was asked for.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public static int startRequests;

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		startRequests++;
	}
}
