/*
 * Builds and posts a single app notification whose sound and vibration follow the user's settings.
 * sendNotification fills the static notification and manager but shows nothing.
 * notifyMyNotification then posts the notification under id 10, and cancelNotification removes
 * that id, so sendNotification must run before either of them. isOpenVibrator and isOpenSound read
 * the settings cached in MyApplication.userConfigBean, loading them from the UserConfig table on
 * first use. Both return 0 during quiet hours when night mode is on.
 */
package com.obderio.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.bean.UserConfig;
import com.obderio.db.SQLiteDBHelperManager;

/**
 * 发送通知
 */
public class NotificationUtil {
	/**
	 * Shared across calls, so each sendNotification call replaces the notification that
	 * notifyMyNotification will post.
	 */
	private static Notification notification;
	private static NotificationManager manager;
	private static SQLiteDBHelperManager sqlite;
	public static void sendNotification(Context context,String noticeContent, String notificationContent, Intent intent){
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		sqlite = SQLiteDBHelperManager.getInstance(context);
		notification = new Notification();
		notification.icon = R.drawable.icon;
		RemoteViews notificationView=new RemoteViews(context.getPackageName(),R.layout.notification);
		notification.contentView=notificationView;//指定布局文件,这样，通知栏的布局就显示出来了
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationView.setTextViewText(R.id.notification_content, noticeContent);
		//指定布局文件之后进行一些其它的操作
		if(isOpenVibrator()==2&&isOpenSound()==1){
			notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
		}else if (isOpenVibrator()==2) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}else if (isOpenSound()==1) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		// With FLAG_UPDATE_CURRENT and request code 0, an earlier PendingIntent that matches this
		// intent is reused, and its extras are replaced with this intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
	}
	/**
	 * 取消通知
	 */
	public static void cancelNotification() {
		if(manager!=null){
		manager.cancel(10);
		}
	}
	/**
	 * 发出通知
	 */
	@SuppressLint("NewApi")
	public static void notifyMyNotification(){
		// Needs a prior sendNotification call, which is the only place manager and notification
		// are assigned.
		manager.notify(10, notification);
	}
	/**
	 * 判断是否开启震动
	 * 
	 */
	public static int isOpenVibrator(){
		// Returns 2 to enable vibration and 0 otherwise. Vibration needs both message receipt and
		// shake turned on, and night mode during quiet hours switches it off.
		initUserConfig();
		if (MyApplication.userConfigBean.getIsReceiveMsg() == 1
				&& MyApplication.userConfigBean.getIsOpenShake()==1) {
			if (MyApplication.userConfigBean.getIsOpenNightDisturb() == 1
					&& getCurrentTime()){
				return 0;
			} else {
				return 2;
			}
		} else {
			return 0;
		}
	}
	/**
	 * 判断是否开启声音
	 * 
	 */
	public static int isOpenSound(){
		initUserConfig();
		if (MyApplication.userConfigBean.getIsReceiveMsg() == 1
				&& MyApplication.userConfigBean.getIsOpenSound() == 1){
			if (MyApplication.userConfigBean.getIsOpenNightDisturb() == 1
					&& getCurrentTime()){
				return 0;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}
	/**
	 * The query runs only while the cached bean is null; later calls just reassign sqlite. Each
	 * load adds one to openTimes in every UserConfig row, because the update has no where clause.
	 * The cached bean keeps the value read before the increment: a stored 4 becomes 5 in the table
	 * but stays 4 in the bean.
	 */
	static void initUserConfig() {
		sqlite = SQLiteDBHelperManager.getInstance(MyApplication.getApplication());
		if (MyApplication.userConfigBean == null) {
			String sql = "select * from UserConfig";
			Cursor cur = sqlite.queryWithSql(sql, null);
			// Expects at least one row in UserConfig and reads only the first one.
			cur.moveToFirst();
			int UserGrade = cur.getInt(cur.getColumnIndex("UserGrade"));
			int openTimes = cur.getInt(cur.getColumnIndex("openTimes"));
			ContentValues values = new ContentValues();
			values.put("openTimes", openTimes + 1);
			sqlite.update("UserConfig", values, null, null);

			int isReceiveMsg = cur.getInt(cur
					.getColumnIndex("isReceiveMsg"));
			int isOpenSound = cur.getInt(cur.getColumnIndex("isOpenSound"));
			int isOpenShake = cur.getInt(cur.getColumnIndex("isOpenShake"));
			int isOpenNightDisturb = cur.getInt(cur
					.getColumnIndex("isOpenNightDisturb"));
			int isReceiveMsgCircleOut = cur.getInt(cur
					.getColumnIndex("isReceiveMsgCircleOut"));
			int detail_popupwindow_isclick = cur
					.getInt(cur
							.getColumnIndex("detail_popupwindow_isclick"));
			int praise_popupwindow_isclick = cur
					.getInt(cur
							.getColumnIndex("praise_popupwindow_isclick"));
			int scorn_popupwindow_isclick = cur
					.getInt(cur
							.getColumnIndex("scorn_popupwindow_isclick"));
			int attention_popupwindow_isclick = cur
					.getInt(cur
							.getColumnIndex("attention_popupwindow_isclick"));
			int isActivited = cur.getInt(cur.getColumnIndex("isActivited"));
			cur.close();
			MyApplication.userConfigBean = new UserConfig(openTimes,
					UserGrade, isActivited, isReceiveMsg, isOpenSound,
					isOpenShake, isOpenNightDisturb, isReceiveMsgCircleOut,
					detail_popupwindow_isclick, praise_popupwindow_isclick,
					scorn_popupwindow_isclick, attention_popupwindow_isclick);
		}
	}

	/**
	 * Returns true from 23:00 through 08:59. For example, hour 8 gives true, hour 9 and hour 22
	 * give false, and hour 23 gives true; callers treat true as quiet time.
	 */
	private static boolean getCurrentTime() {
		Time t = new Time();
		t.setToNow();
		int hour = t.hour;
		if (hour > 8 && hour < 23) {// 根据手机时间获取时间，判断其中的小时
			return false;
		} else {
			return true;
		}

	}
}
