/*
 * Checks that MiuiStatusBar, on a Robolectric window, turns the platform's light-status-bar flag
 * on when asked for dark icons and off again when not. Only that one bit of the decor view's
 * system UI flags is checked.
 */
package com.mitabex.statusbarlib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {

    @Test
    public void miuiWithoutAVersionNameTintsThroughTheNativeFlag() {
        // a build.prop with ro.miui.ui.version.code or ro.miui.internal.storage only: no version name was read
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        View decor = window.getDecorView();
        new MiuiStatusBar().apply(window, true);
        // The mask keeps only the light-status-bar bit, so any other flags the window sets do not
        // affect the result.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // A second instance is used on the same window, so the flag must be cleared from the decor
        // view's state, not from any state kept by the first instance.
        new MiuiStatusBar().apply(window, false);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
