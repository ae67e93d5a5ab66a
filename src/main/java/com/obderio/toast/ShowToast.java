/*
 * Shows a short Android toast, either from a given string or from a string resource looked up
 * through the context.
 */
package com.obderio.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义toast
 * 
 */
public class ShowToast {

	public static void showToastMsg(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastMsg(Context context, int resId) {
		Toast.makeText(context, context.getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

}
