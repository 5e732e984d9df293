/*
 * Styles the status bar on Lollipop through window flags and the status bar colour, and always
 * reports true.
 */
package com.mitabex.statusbarlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lollipop: icons cannot turn dark, so a light bar is drawn grey enough for white icons; otherwise transparent.
 */
class LollipopStatusBar implements StatusBarStrategy {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean applyStyle(Activity activity, boolean darkText) {
        Window window = activity.getWindow();
        // The translucent flag has to be cleared and the draws-system-bar-backgrounds flag set, or
        // the window ignores setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (darkText) {
            window.setStatusBarColor(Color.GRAY);
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
            // This replaces every system UI flag on the decor view rather than adding to them; the
            // two flags let content lay out under the transparent bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return true;
    }
}
