/*
 * Date helpers built on SimpleDateFormat in the default locale and time zone, each call using a
 * new formatter. formatSeconds and formatMillis first pass the time through normalizeDate, which
 * formats and re-parses it with the pattern. parseToMillis chains parseDate with dateToMillis.
 */
package com.sh.walking.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * 时间戳是否是当天
     */
    public static boolean isSameDay(long time) {
        Date now = new Date();
        // Comparing yyyyMMdd strings checks the calendar day in the default time zone, not a
        // 24-hour window.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String nowStr = sdf.format(now);
        String curStr = sdf.format(time);
        if (curStr.equals(nowStr)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 格式化时间
     *
     * @param pattern 例如："yyyy-MM-dd"
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 根据 pattern将秒转化String时间
     */
    public static String formatSeconds(long seconds, String pattern) {
        String str = "";
        try {
            // Seconds are scaled to milliseconds; a parse failure leaves the empty result.
            str = formatDate(normalizeDate(seconds * 1000, pattern), pattern);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 根据 pattern将毫秒转化String时间
     */
    public static String formatMillis(long millis, String pattern) {
        String str = "";
        try {
            str = formatDate(normalizeDate(millis, pattern), pattern);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 解析时间
     */
    public static Date parseDate(String date, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(date);
    }

    /**
     * 根据pattern格式化时间
     */
    public static Date normalizeDate(long millis, String pattern) throws ParseException {
        // The round trip drops every field the pattern lacks; with yyyy-MM-dd, 15:42 on a day
        // becomes midnight of that day.
        String stringDate = formatDate(new Date(millis), pattern);
        return parseDate(stringDate, pattern);
    }

    /**
     * 字符串时间转化为毫秒
     */
    public static long parseToMillis(String date, String pattern) throws ParseException {
        Date d = parseDate(date, pattern);
        if (d == null) {
            return 0;
        } else {
            return dateToMillis(d);
        }
    }

    /**
     * Date转化为毫秒
     */
    public static long dateToMillis(Date date) {
        return date.getTime();
    }

    /**
     * 获取星期名称
     */
    public static String getWeekdayName(long time) {
        String[] weekdayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        Date now = new Date(time);
        cal.setTime(now);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // Sunday-first array.
        return weekdayNames[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
