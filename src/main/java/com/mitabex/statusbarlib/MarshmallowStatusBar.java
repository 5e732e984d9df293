/*
 * Styles the status bar on Android M and later, choosing bar colour and icon tint from darkText,
 * and always reports true.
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
 * M and later: a white bar with dark icons, or a transparent bar over the content with light icons.
 */
class MarshmallowStatusBar implements StatusBarStrategy {

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean applyStyle(Activity activity, boolean darkText) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Starts from the decor view's current flags so that unrelated system UI flags survive;
        // only the bits below change.
        int flags = decorView.getSystemUiVisibility();
        if (darkText) {
            window.setStatusBarColor(Color.WHITE);
            // The light-status-bar flag draws the icons dark so they show on the white bar.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
            // Cleared so the icons turn light again after an earlier dark-text call; layout flags
            // set by a transparent call are not cleared by a later dark-text call.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(flags);
        return true;
    }
}
