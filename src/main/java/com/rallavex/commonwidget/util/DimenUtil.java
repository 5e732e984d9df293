/*
 * Pixel helpers built on the context's display metrics.
 */
package com.rallavex.commonwidget.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimenUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: density 1.5 and 15dp give 22.5 + 0.5, so
        // 23px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
