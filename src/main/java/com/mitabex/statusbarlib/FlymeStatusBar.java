/*
 * Sets or clears the dark status bar icon flag on Flyme builds through reflection on hidden window
 * parameter fields. isFlyme checks the display build string; apply reads the flag bit, sets or
 * clears it in the window's flag field, and writes the attributes back so the window picks up the
 * change.
 */
package com.mitabex.statusbarlib;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

class FlymeStatusBar implements StatusBarUtil.WindowStatusBarStrategy {

    static boolean isFlyme() {
        return Build.DISPLAY.startsWith("Flyme");
    }

    @Override
    public void apply(Window window, boolean darkTint) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(layoutParams);
            if (darkTint) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(layoutParams, value);
            window.setAttributes(layoutParams);
            darkFlag.setAccessible(false);
            meizuFlags.setAccessible(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
