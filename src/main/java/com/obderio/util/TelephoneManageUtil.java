package com.obderio.util;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.obderio.application.MyApplication;

import java.util.regex.Pattern;

/**
 * 手机号码、设备信息工具
 */
public class TelephoneManageUtil {
	private static TelephoneManageUtil instance;
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static TelephoneManageUtil getInstance(Context context) {
		if (instance == null)
			instance = new TelephoneManageUtil();
		return instance;
	}

	/**
	 * 是否为手机号码（11位，1开头）
	 */
	public boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 过滤号码中的非数字字符及国家码86
	 */
	public String filterUnNumber(String number) {
		String digits = number == null ? "" : number.replaceAll("\\D", "");
		if (digits.length() == 13 && digits.startsWith("86"))
			digits = digits.substring(2);
		return digits;
	}

	/**
	 * 名字按号码过滤，用于判断名字是否就是号码
	 */
	public String filterName(String name) {
		return filterUnNumber(name);
	}

	/**
	 * 设备唯一标识
	 */
	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 读取屏幕分辨率和密度
	 */
	public static void getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		MyApplication.screenWidth = dm.widthPixels;
		MyApplication.screenHeight = dm.heightPixels;
		MyApplication.mobileDensity = dm.densityDpi;
	}
}
