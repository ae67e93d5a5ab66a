package com.obderio.application;

/**
 * Robolectric runs this in place of MyApplication (its "Test" prefix rule). A device never calls
 * onTerminate, but Robolectric does after each test, and MyApplication's exits the JVM there.
 */
public class TestMyApplication extends MyApplication {
	@Override
	public void onTerminate() {
	}
}
