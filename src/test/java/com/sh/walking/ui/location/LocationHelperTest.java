/*
 * Checks that LocationHelper, driven by the LocationClient stub under Robolectric, delivers
 * exactly one fix carrying the latitude set here, the stub's default longitude and a city, and
 * that stop can be called twice.
 */
package com.sh.walking.ui.location;

import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @After
    public void clearSetting() {
        // The stub reads this property on every report, so it is cleared to keep the latitude out
        // of later tests.
        System.clearProperty("walking.location.lat");
    }

    @Test
    public void listenerGetsTheFirstFixWithItsCityAndStopCanBeCalledTwice() {
        System.setProperty("walking.location.lat", "31.2304");
        final List<BDLocation> fixes = new ArrayList<>();
        BDAbstractLocationListener listener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                fixes.add(location);
            }
        };

        LocationHelper.getInstance().start(RuntimeEnvironment.getApplication(), listener);
        // Runs the fix that start posted to the main looper; without this step the list stays
        // empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes.size());
        assertEquals(31.2304, fixes.get(0).getLatitude(), 1e-9);
        // The longitude 121.49491 and the city 上海 are the stub's defaults, and the stub fills in
        // the city only when the address option is on.
        assertEquals(121.49491, fixes.get(0).getLongitude(), 1e-9);
        assertEquals("上海", fixes.get(0).getCity());
        LocationHelper.getInstance().stop(listener);
        // There is no assertion here: the test passes as long as neither stop call throws.
        LocationHelper.getInstance().stop(listener);
    }
}
