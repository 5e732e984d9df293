/*
 * Checks that CustomJzvd sets Jzvd's static full-screen orientation from the video size: portrait
 * for a 720 by 1280 video, sensor landscape otherwise.
 */
package com.sh.walking.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jzvd.Jzvd;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomJzvdTest {

    @Test
    public void fullScreenIsPortraitForTallVideosAndSensorLandscapeOtherwise() {
        CustomJzvd player = new CustomJzvd(Robolectric.buildActivity(Activity.class).setup().get());

        player.onVideoSizeChanged(720, 1280);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Jzvd.FULLSCREEN_ORIENTATION);

        // A square video counts as not tall, so equal sides give landscape; the static field is
        // overwritten by each call.
        player.onVideoSizeChanged(1000, 1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Jzvd.FULLSCREEN_ORIENTATION);
    }
}
