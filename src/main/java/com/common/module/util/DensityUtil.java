/*
 * Converts dp to pixels by display density; the added 0.5 lets a caller's int cast round, e.g. 1.5
 * × 15 + 0.5 → 23.
 */
package com.common.module.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    public static float dp2px(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (metrics.density * dpValue + 0.5f);
    }
}
