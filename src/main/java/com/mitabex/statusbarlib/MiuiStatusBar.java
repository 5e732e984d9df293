/*
 * Switches status bar icons between dark and light on MIUI. isMiui reads the system build.prop,
 * records the version name in miuiVersion and reports MIUI when any of three MIUI keys is present.
 * apply then picks a path by that version: below 9 it calls the window's setExtraFlags through
 * reflection, otherwise it toggles the standard light status bar flag. apply therefore depends on
 * isMiui having run first, as StatusBarUtil's static setup does.
 */
package com.mitabex.statusbarlib;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

class MiuiStatusBar implements StatusBarUtil.WindowStatusBarStrategy {

    /**
     * Set by isMiui(), and null when it found no version name. apply() parses it.
     */
    private static String miuiVersion;


    static boolean isMiui() {

        boolean miuiSystem = false;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            Properties props = new Properties();
            props.load(fileInputStream);

            // Overwritten on each successful read, even with null, so the latest call decides
            // which path apply takes.
            miuiVersion = props.getProperty("ro.miui.ui.version.name");

            miuiSystem = props.getProperty("ro.miui.ui.version.code") != null
                    || props.getProperty("ro.miui.ui.version.name") != null
                    || props.getProperty("ro.miui.internal.storage") != null;
        } catch (IOException e) {
            // An unreadable file counts as not MIUI; miuiVersion keeps whatever an earlier call
            // left, null if none.
            return false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return miuiSystem;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void apply(Window window, boolean darkTint) {
        if (window != null) {
            // Drops the first character and parses the rest, so "V8" gives 8. Without a version
            // name it counts as 9, the native method. Throws if the rest is not an integer.
            int versionNumber = miuiVersion == null ? 9 : Integer.parseInt(miuiVersion.substring(1, miuiVersion.length()));
            //MIUI 9 以下用MIUI私有接口设置，否则用原生方法
            if (versionNumber < 9) {
                Class<? extends Window> clazz = window.getClass();
                try {
                    Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    // The field is static, so the object passed to getInt is ignored.
                    int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    if (darkTint) {
                        // setExtraFlags takes a value then a mask: the flag as both sets it, while
                        // 0 with the flag as mask clears it, leaving other extra flags alone.
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                    } else {
                        extraFlagField.invoke(window, 0, darkModeFlag);
                    }
                } catch (Exception e) {
                    // Missing MIUI classes or methods end up here; the trace is printed and
                    // nothing changes.
                    e.printStackTrace();
                }
            } else {
                View decorView = window.getDecorView();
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
    }
}
