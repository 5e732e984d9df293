/*
 * Turns a yyyy-MM-dd day string into a label relative to the current date. getRelativeDay asks
 * compareToToday for a code, maps 0 and -1 to fixed today and yesterday labels, and returns the
 * input unchanged for anything else.
 */
package com.common.module.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * SimpleDateFormat keeps parse state and is not thread-safe, so each thread lazily gets its
     * own instance here.
     */
    private static ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<>();

    public static SimpleDateFormat getDateFormat() {
        if (null == formatter.get()) {
            formatter.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return formatter.get();
    }


    public static String getRelativeDay(String selectDay) {
        try {
            switch (compareToToday(selectDay)) {
                case 0:
                    return "今天";
                case -1:
                    return "昨天";
                default:
                    return selectDay;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when the string fails to parse, so callers must handle null.
        return null;
    }


    public static int compareToToday(String selectDay) throws ParseException {

        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis())); //new Date()为获取当前系统时间

        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTime(getDateFormat().parse(selectDay));

        // Days are compared only within the current calendar year, by day-of-year; e.g. select day
        // 100 and today 101 give count -1. Any other year or difference yields 10000, which
        // getRelativeDay treats as no label.
        if (selectCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            int count = selectCalendar.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
            switch (count) {
                case 0:
                    return 0;
                case -1:
                    return -1;
                default:
                    return 10000;
            }
        }
        return 10000;
    }


}
