/*
 * Keeps the application context in a static field for helpers such as NetworkUtil; getContext
 * returns null until init has run.
 */
package com.common.module.util;

import android.app.Application;
import android.content.Context;

/**
 * 保存应用的Context，供工具类使用
 */
public class AppContextHolder {

    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
