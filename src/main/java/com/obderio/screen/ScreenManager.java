/*
 * Keeps a static registry of open activities and provides helpers for starting screens with
 * extras, converting between dp and pixels, logging out and exiting. Every navigation helper casts
 * its context to Activity to apply the slide transition, so callers must pass an Activity.
 * clearAll first wipes session data. It then calls exit to finish the registered activities, close
 * the database and cancel HTTP requests, and only after that starts the launcher with a logOff
 * flag. The photo list is a separate group that remove finishes on its own.
 */
package com.obderio.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.obderio.R;
import com.obderio.activity.LaucherActivity;
import com.obderio.application.MyApplication;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.http.HttpClientUtil;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.NotificationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScreenManager {
	/**
	 * 保持所有已开启的activity
	 */
	public static List<Activity> allActivityList = new ArrayList<Activity>();
	/**
	 * The activities here are finished by remove(), separately from allActivityList and exit.
	 */
	public static List<Activity> photo = new ArrayList<Activity>();

	/**
	 * 向allActivityList添加activity
	 * 
	 * @param at
	 */
	public static void addToManager(Activity at) {
		// Registering the same activity twice has no effect, so exit finishes each entry once.
		if (!allActivityList.contains(at)) {
			allActivityList.add(at);
		}
	}

	/**
	 * 跳转Activity
	 * 
	 * @param cl
	 *            marker,Class
	 */
	public static void jumpActivity(Context context, Class<?> cl) {
		// Only the target class is set, with no extras; the cast below throws ClassCastException
		// if context is not an Activity.
		Intent intent = new Intent(context, cl);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	/**
	 * 跳转Activity并携带Serializable对象
	 * 
	 * @param cl
	 *            marker,Class
	 */
	public static void jumpActivityWithObject(Context context, Class<?> cl,
			Serializable ser) {
		Intent intent = new Intent(context, cl);
		// The object is stored under the key bean, so the target reads it with
		// getSerializableExtra.
		intent.putExtra("bean", ser);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	/**
	 * 跳转Activity并携带String
	 * 
	 * @param cl
	 *            marker,Class
	 */
	public static void jumpActivityWithString(Context context, Class<?> cl,
			String contactName) {
		Intent intent = new Intent(context, cl);
		// The name is nested in a Bundle under ContactName, so the target reads that Bundle first
		// and then its name entry.
		Bundle bundle = new Bundle();
		bundle.putString("name", contactName);
		intent.putExtra("ContactName", bundle);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	public static void jumpActivity(Context context, Class<?> cl, String name,
			String mobile, String feedId, int target_flag, int type) {
		Intent intent = new Intent(context, cl);

		intent.putExtra("name", name);
		intent.putExtra("target_flag", target_flag);
		intent.putExtra("type", type);
		// mobile and feedId are added only when they are non-null, so the target finds them absent
		// rather than null; feedId travels under the key msg_id.
		if (mobile != null)
			intent.putExtra("mobile", mobile);
		if (feedId != null)
			intent.putExtra("msg_id", feedId);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	public static void clearAll(Context context) {

		MyApplication.getApplication().stoptPushService();

		// 清除数据
		MyApplication.userAlias = "";
		MyApplication.token = "";
		MyApplication.phoneNumber = "";
		if (MyApplication.commentMap != null) {
			MyApplication.commentMap.clear();
		}
		if (MyApplication.map != null) {
			MyApplication.map.clear();
		}
		MyApplication.contactList.clear();
		MyApplication.topContactList.clear();
		MyApplication.contactNumber = 0;
		MyApplication.newFriendsList.clear();
		MyApplication.ownerInfo = null;
		MyApplication.userConfigBean = null;
		// The locally stored token is overwritten as well as the in-memory one.
		LocalFileUtil.getInstance().setContext(context).saveTokenToLocalFile("");

		// exit with false finishes the registered activities, closes the database and cancels
		// requests without ending the process, so the launcher can still be started afterwards.
		exit(context, false);
		Intent intent = new Intent(context, LaucherActivity.class);
		intent.putExtra("flag", "logOff");
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
		// The calling activity is also removed from the list here explicitly.
		allActivityList.remove((Activity) context);
		((Activity) context).finish();

	}

	/**
	 * 跳转Activity并携带phoneNumber
	 * 
	 * @param cl
	 *            marker,Class
	 */
	public static void jumpActivityWithPhoneNumber(Context context,
			Class<?> cl, String phoneNumber) {
		Intent intent = new Intent(context, cl);
		intent.putExtra("phoneNumber", phoneNumber);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	/**
	 * 跳转Activity并携带BundleMessage
	 * 
	 * @param cl
	 *            marker,Class
	 */
	public static void jumpActivityWithString(Context context, Class<?> cl,
			String flag, String name) {
		// Uses the same nesting as the single-name overload, with flag added to the bundle beside
		// name.
		Intent intent = new Intent(context, cl);
		Bundle bundle = new Bundle();
		bundle.putString("flag", flag);
		bundle.putString("name", name);
		intent.putExtra("ContactName", bundle);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	/**
	 * 跳转Activity并携带Int
	 * 
	 * @param cl
	 *            marker,Class
	 */
	public static void jumpActivityWithInt(Context context, Class<?> cl,
			int msgType) {
		Intent intent = new Intent(context, cl);
		intent.putExtra("msgType", msgType);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	/**
	 * 跳转Activity并携带phoneNumber,name
	 * 
	 * @param cl
	 *            marker,Class
	 */
	public static void jumpActivityWithNameAndMobile(Context context,
			Class<?> cl, String mobile, String name) {
		Intent intent = new Intent(context, cl);
		intent.putExtra("name", name);
		intent.putExtra("mobile", mobile);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	/**
	 * 跳转Activity并携带phoneNumber,name
	 * 
	 * @param cl
	 *            marker,Class
	 */
	public static void jumpActivityForResultWithNameAndMobile(Context context,
			Class<?> cl, String mobile, String name, int requestCode) {
		// startActivityForResult returns the result to the calling activity with requestCode, so
		// here the cast is needed for the call itself and not only for the animation.
		Intent intent = new Intent(context, cl);
		intent.putExtra("name", name);
		intent.putExtra("mobile", mobile);
		((Activity) context).startActivityForResult(intent, requestCode);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	/**
	 * 跳转Activity并携带name,mobile,msgType
	 * 
	 * @param cl
	 *            marker,Class
	 */
	public static void jumpActivityWithNameAndMobileAndMsgType(Context context,
			Class<?> cl, String mobile, String name, int msgType) {
		Intent intent = new Intent(context, cl);
		intent.putExtra("name", name);
		intent.putExtra("mobile", mobile);
		intent.putExtra("msgType", msgType);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_in_from_right, R.anim.push_out_from_left);
	}

	/**
	 * dp 转 px：px = dp * (densityDpi / 160)
	 */
	public static int convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The 160f forces float division; with an int 160, densityDpi 240 would give 1 instead of
		// 1.5. For example, densityDpi 480 gives a factor of 3, so 10 dp becomes 30 px, and the
		// cast truncates 3 dp at 240 (4.5) to 4.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * px 转 dp：dp = px / (densityDpi / 160)
	 */
	public static int convertPixelsToDp(float px, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel and also truncates: 45 px at densityDpi 320
        // (factor 2) is 22.5, returned as 22.
        float dp = px / (metrics.densityDpi / 160f);
        return (int) dp;
    }
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dipToPixels(Context context, float dip) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		// Adding 0.5 before the cast rounds to the nearest value instead of truncating: 3 dip at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		int valuePixels = (int) (valueDips * SCALE + 0.5f);
		return valuePixels;
	}

	/**
	 * activity退出
	 */
	public static void exit(Context context, boolean exit) {

		// 取消通知栏
		NotificationUtil.cancelNotification();
		// Activities already finishing are skipped. The list is cleared afterwards.
		for (Activity at : allActivityList) {
			if (at != null && !at.isFinishing()) {
				at.finish();

			}
		}
		// Removing entries inside the for-each would throw ConcurrentModificationException, so the
		// whole list is emptied in one step here.
		allActivityList.clear();
		SQLiteDBHelperManager.getInstance(context).closeDb();
		// The true argument lets requests that are already running be interrupted.
		HttpClientUtil.getInstance().cancelAllRequests(true);
		if (exit) {
			// With exit true the process ends right after the cleanup, so nothing after this call
			// runs.
			System.exit(0);
		}

	}

	/**
	 * activity退出
	 */
	public static void remove() {
		// Finishes the activities in photo the same way exit does, without touching the database,
		// requests or notifications.
		for (Activity at : photo) {
			if (at != null && !at.isFinishing()) {
				at.finish();

			}
		}
	}
}
