/*
 * Makes the status bar translucent on KitKat whatever darkText is, since only the translucent flag
 * is set, and always reports true.
 */
package com.mitabex.statusbarlib;

import android.app.Activity;
import android.view.WindowManager;

/**
 * KitKat: only a translucent status bar is possible.
 */
class KitKatStatusBar implements StatusBarStrategy {

    @Override
    public boolean applyStyle(Activity activity, boolean darkText) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return true;
    }
}
