// Stand-in for Umeng's update SDK (can't be had here): the listener the update check answers through.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
