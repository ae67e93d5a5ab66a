/*
 * Declares as string constants, under the nested permission class, the permission names this app
 * refers to.
 */
package com.obderio;

public final class Manifest {
	
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
		public static final String JPUSH_MESSAGE = "com.obderio.permission.JPUSH_MESSAGE";
	}
}
