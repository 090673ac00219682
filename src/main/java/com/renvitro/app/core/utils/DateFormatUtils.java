/*
 * Turns a Date into a relative-time label measured from the current clock, falling back to a
 * yyyy-MM-dd date after thirty days, and formats the current time as HH:mm.
 */
package com.renvitro.app.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {
    public static final long ONE_SECOND = 1000L;
    public static final long ONE_MINUTE = 60000L;
    public static final long ONE_HOUR = 3600000L;
    public static final long ONE_DAY = 86400000L;
    public static final long ONE_MONTH = 2592000000L;
    public static final long ONE_YEAR = 31104000000L;

    public static String getFormattedDate(Date date) {
        if (null == date) {
            return "";
        }
        // Thresholds are checked in rising order with integer division, e.g. a delta of 90,000 ms
        // fails the one-minute test and gives 90000 / 60000 = 1 minute; a future date gives a
        // negative delta and the "just now" label, and the 30-day limit equals ONE_MONTH.
        long delta = System.currentTimeMillis() - date.getTime();
        if (delta < 0L) {
            return "刚刚";
        }
        if (delta < 1L * ONE_MINUTE) {
            long seconds = delta / 1000;
            return seconds + "秒前";
        }
        if (delta < 60L * ONE_MINUTE) {
            long minutes = delta / 60000;
            return minutes + "分钟前";
        }
        if (delta < 24L * ONE_HOUR) {
            long hours = delta / 3600000;
            return hours + "小时前";
        }
        if (delta < 30L * ONE_DAY) {
            long days = delta / 86400000;
            return days + "天前";
        }

        return new SimpleDateFormat("yyyy-MM-dd").format(date);

    }

    /**
     * Formats with the device's default time zone and locale.
     */
    public static String getDate() {
        SimpleDateFormat s = new SimpleDateFormat("HH:mm");
        return s.format(new Date(System.currentTimeMillis()));
    }
}
