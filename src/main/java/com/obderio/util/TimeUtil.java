/*
 * Turns timestamps of the form yyyy-MM-dd'T'HH:mm:ss, read as GMT, into relative Chinese labels or
 * epoch milliseconds. Both label methods compare the parsed time with the current clock and use
 * getFieldDifference for calendar-day distances. getFieldDifference truncates both instants to
 * midnight and searches for how many days apart they are. The output patterns set no zone, so
 * labels show times in the device's default time zone.
 */
package com.obderio.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	/**
	 * 格式化时间 以'T'为标识
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String time) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = null;
		try {
			// An unparseable string leaves date null, and the input is then returned as it is.
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date == null) {
			return time;
		}
		String currenttime = null;
		Date nowDate = new Date(System.currentTimeMillis());
		int minute = (int) ((nowDate.getTime() - date.getTime()) / (60 * 1000));
		if (minute < 1) {
			currenttime = "刚刚";
		} else if (minute < 60) {
			currenttime = String.valueOf(minute) + "分钟前";
		} else if (getFieldDifference(nowDate.getTime(), date.getTime(),
				Calendar.DATE) == 1) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
			String time1 = sdf1.format(date);
			currenttime = "昨天" + time1;
		} else if (minute < 60 * 24) {
			currenttime = String.valueOf(minute / 60) + "小时前";
		} else if ((nowDate.getYear() - date.getYear()) == 0) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm");
			currenttime = sdf1.format(date);
		} else {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yy-MM-dd HH:mm");
			currenttime = sdf1.format(date);
		}
		return currenttime;
	}

	/**
	 * 格式化时间 以相差的天数来计算
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPriMsgTime(String time) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date == null) {
			return time;
		}
		String currenttime = null;
		Date nowDate = new Date(System.currentTimeMillis());
		// With now first, a past date gives a positive count held in minute: 0 for today, 1 for
		// yesterday. Larger or negative counts fall to the MM-dd format.
		int minute = getFieldDifference(nowDate.getTime(), date.getTime(),
				Calendar.DATE);
		if (minute == 0) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
			String time1 = sdf1.format(date);
			currenttime = "今天 " + time1;
		} else if (minute == 1) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
			String time1 = sdf1.format(date);
			currenttime = "昨天 " + time1;
		} else {
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
			currenttime = sdf2.format(date);
		}
		return currenttime;
	}

	/**
	 * 格式化时间 获取毫秒值
	 */
	public static long getMillisecond(String time) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Unparseable input yields 0 rather than an exception.
		return date == null ? 0 : date.getTime();
	}

	/**
	 * 时间比较：计算两个时间在指定日历字段上的差值，time1 早于 time2 时结果为负
	 */
	public static int getFieldDifference(long time1, long time2, int calendarField) {
		if (time1 == time2) {
			return 0;
		}

		if (time1 > time2) {
			return -getFieldDifference(time2, time1, calendarField);
		}

		Calendar instance1 = Calendar.getInstance();
		instance1.setLenient(false);
		instance1.setTimeInMillis(time1);
		Calendar instance2 = Calendar.getInstance();
		instance2.setLenient(false);
		instance2.setTimeInMillis(time2);

		// Clears every field indexed above calendarField; for Calendar.DATE that removes the time
		// of day and offsets, leaving both instants at midnight of their own day.
		for (int i = 0; i < Calendar.FIELD_COUNT; i++) {
			if (i > calendarField) {
				instance1.clear(i);
				instance2.clear(i);
			}
		}

		long bT = instance1.getTimeInMillis();
		long eT = instance2.getTimeInMillis();

		// Doubling probes add 1, 2, 4, ... fields to the start until the sum hits or passes the
		// end. An exact hit ends the search; otherwise bI stays 0 and i is the upper bound for the
		// bisection.
		int bI = 0;
		int i = 1;

		// 倍增查找上界
		for (;; i <<= 1)// i左移一位乘以二
		{
			instance1.setTimeInMillis(bT);
			instance1.add(calendarField, i);

			time1 = instance1.getTimeInMillis();

			if (time1 == eT) {
				bI = i;
				break;
			}

			if (time1 > eT) {
				break;
			}

		}

		// 二分查找
		while (i > bI) {
			instance1.setTimeInMillis(bT);
			// iMid=(bI+i)/2
			int iMid = (bI + i) >>> 1;
			instance1.add(calendarField, iMid);

			time1 = instance1.getTimeInMillis();
			if (time1 == eT) {
				bI = iMid;
				break;
			} else if (time1 > eT) {
				i = iMid;
			} else {
				bI = iMid;
			}
		}

		// For example, with a start of Jan 1 and an end of Jan 4, both at midnight, probes at 1
		// and 2 days fall short and 4 overshoots. Bisection then tries 2 (short, so bI=2) and 3
		// (exact). The result is -3, negative because time1 was the earlier instant.
		return -bI;
	}

}
