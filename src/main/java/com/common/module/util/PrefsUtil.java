/*
 * Reads and writes a few app settings in the private SharedPreferences file named config: an
 * access token, a reminder string, a reminder on/off string and a first-launch flag. Every method
 * first lazily opens the file into one static field using whichever Context arrives first, and
 * later calls reuse it. Writes use apply(), so they update memory at once and reach disk in the
 * background.
 */
package com.common.module.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简统的SharedPreferences的封装，便于操作
 */
public class PrefsUtil {

    private static SharedPreferences prefs;

    private static final String KEY_ACCESS_TOKEN = "access_token";


    public static String getAccessToken(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // Empty string when no token has been saved or after clear().
        return prefs.getString(KEY_ACCESS_TOKEN, "");
    }

    public static void setAccessToken(Context context, String token) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }


    /**
     * 保存提醒
     *
     * @param context  上下文
     * @param remindder 要保存的值
     */
    public static void setReminder(Context context, String remindder) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        prefs.edit().putString("reminder", remindder).apply();
    }

    /**
     * 获取提醒
     *
     * @param context 上下文
     */
    public static String getReminder(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return prefs.getString("reminder", "");
    }


    /**
     * 设置闹铃是否打开
     * @param remindder 要保存的值
     */
    public static void setReminderBool(Context context, String remindder) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // Kept as a string, not a boolean, so readers must compare the text; it reads as empty
        // until first set.
        prefs.edit().putString("reminderbool", remindder).apply();
    }



    /**
     * 获取闹铃是否打开
     */
    public static String getReminderBool(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return prefs.getString("reminderbool", "");
    }



    private static final String KEY_IS_FIRST_IN = "is_first_in";


    public static void markNotFirstIn(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean(KEY_IS_FIRST_IN, false).apply();
    }

    public static Boolean isFirstIn(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // Defaults to true, so it reports a first launch until markNotFirstIn runs, and again
        // after clear().
        return prefs.getBoolean(KEY_IS_FIRST_IN, true);
    }


    /**
     * 清空所有的保存文档
     */
    public static void clear(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // Removes every key in the file: the token, both reminder values and the first-launch flag
        // alike.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

}
