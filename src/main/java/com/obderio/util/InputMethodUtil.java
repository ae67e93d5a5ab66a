package com.obderio.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class InputMethodUtil {
	private static InputMethodManager manager(Activity activity) {
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null)
			manager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * 软键盘是否显示
	 */
	public static boolean isShow(Activity activity) {
		return activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				|| manager(activity).isActive() && activity.getCurrentFocus() != null
				&& manager(activity).isActive(activity.getCurrentFocus());
	}

	/**
	 * 切换软键盘的显示与隐藏
	 */
	public static void hideOrShowSoftInput(Activity activity) {
		manager(activity).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
