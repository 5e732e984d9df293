/*
 * Styles an activity's status bar in two steps: a strategy chosen once by API level in the static
 * block applies darkTint, then StatusBarUtil sets the window's icon tint from darkText. Only the
 * first step's result is returned.
 */
package com.mitabex.statusbarlib;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {
    private static StatusBarStrategy strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            strategy = new MarshmallowStatusBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            strategy = new LollipopStatusBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            strategy = new KitKatStatusBar();
        } else {
            // Below KitKat nothing is applied and false is returned.
            strategy = new StatusBarStrategy() {

                @Override
                public boolean applyStyle(Activity activity, boolean darkText) {
                    return false;
                }
            };
        }
    }


    public static boolean setLightStatusBar(@NonNull Activity activity, boolean darkTint, boolean darkText) {

        Window window = activity.getWindow();
        // A fullscreen window shows no status bar, so both steps are skipped and false is
        // returned.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0) {
            return false;
        }

        boolean isReturn = strategy.applyStyle(activity, darkTint);
        StatusBarUtil.setLightStatusBar(window, darkText);

        return isReturn;
    }


}
