/*
 * Static helpers that format and parse dates with SimpleDateFormat, build chat time labels, and
 * count calendar days between two dates.
 */
package com.renvitro.app.core.androidpn.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间与字符串的转换
 */
public class TimeUtil {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按格式输出时间，pattern为null时用yyyy-MM-dd HH:mm:ss；时间为null时返回null
	 */
	public static String getStringFromTime(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// A new formatter is made on each call, so no formatter is shared between threads.
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).format(date);
	}

	/**
	 * 按格式解析时间，解析失败返回null
	 */
	public static Date getTimeFromString(String time, String pattern) {
		try {
			// A null time or an invalid pattern also throws here and ends as null.
			return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).parse(time);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getCurrentTime(String pattern) {
		return getStringFromTime(new Date(), pattern);
	}

	/**
	 * 聊天中的时间标签：今天显示时分，昨天显示"昨天 时分"，今年显示月日，更早显示年月日
	 */
	public static String getDescriptionTime(Date date) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Yesterday is tested first, with its own year. So on the first day of a year, a message
		// from the last day of the previous year shows "昨天" instead of a full date.
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + getStringFromTime(date, "HH:mm");
		}
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return getStringFromTime(date, "yyyy年MM月dd日 HH:mm");
		}
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return getStringFromTime(date, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + getStringFromTime(date, "HH:mm");
		}
		// Future dates within the same year give negative days and land here.
		return getStringFromTime(date, "MM月dd日 HH:mm");
	}

	/**
	 * 两个时间相隔的天数（按日期计，不看时分秒），end早于start时为负
	 */
	public static int getDateSpace(Date start, Date end) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date startDay = format.parse(format.format(start));
		Date endDay = format.parse(format.format(end));
		// Both dates are cut to midnight in the default time zone, and rounding absorbs days of 23
		// or 25 hours. Example: 23:00 one day and 01:00 the next give 1.
		return (int) Math.round((endDay.getTime() - startDay.getTime()) / 86400000.0);
	}
}
