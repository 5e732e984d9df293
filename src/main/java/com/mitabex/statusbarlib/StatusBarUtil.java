/*
 * Sets status bar icon tint on a window through one strategy picked when the class loads: the
 * standard light status bar flag on API 23+ unless MIUI, MIUI's handling on API 21+ MIUI, Flyme's
 * on API 21+ Flyme, and otherwise a no-op.
 */
package com.mitabex.statusbarlib;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;

class StatusBarUtil {

    private static WindowStatusBarStrategy strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !MiuiStatusBar.isMiui()) {
            strategy = new MarshmallowWindowStatusBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MiuiStatusBar.isMiui()) {
            strategy = new MiuiStatusBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FlymeStatusBar.isFlyme()) {
            strategy = new FlymeStatusBar();
        } else {
            strategy = new WindowStatusBarStrategy() {
                @Override
                public void apply(Window window, boolean darkTint) {

                }
            };
        }
    }


    public static void setLightStatusBar(Window window, boolean darkTint) {
        strategy.apply(window, darkTint);
    }

    private static class MarshmallowWindowStatusBar implements WindowStatusBarStrategy {

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void apply(Window window, boolean darkTint) {
            View decorView = window.getDecorView();
            // Reads the current flags and changes only the light status bar bit, so other system
            // UI flags survive.
            int oldSystemUiFlags = decorView.getSystemUiVisibility();
            int newSystemUiFlags = oldSystemUiFlags;
            int lightStatusFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            if (darkTint) {
                newSystemUiFlags |= lightStatusFlag;
            } else {
                newSystemUiFlags &= ~lightStatusFlag;
            }
            decorView.setSystemUiVisibility(newSystemUiFlags);
        }
    }

    interface WindowStatusBarStrategy {
        void apply(Window window, boolean darkTint);
    }
}
