/*
 * Runs the app's start from LoadingActivity: the privacy dialog on a first run, the splash fetch
 * that leads either to LoadingActivity2 or straight to MainActivity, and the home screen's tabs,
 * including after a recreate. setUp clears the saved preferences, so every test begins as a first
 * run unless it marks otherwise.
 */
package com.sh.walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.common.module.util.PrefsUtil;
import com.sh.walking.ui.activity.LoadingActivity;
import com.sh.walking.ui.activity.LoadingActivity2;

import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: privacy consent on the first run, the splash page from the backend, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
        PrefsUtil.clear(app);
    }

    @Test
    public void firstRunAsksForConsentThenShowsTheSplashImage() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        DialogFragment privacy = (DialogFragment) loading.getSupportFragmentManager().findFragmentByTag("PrivacySecretDialog");
        assertNotNull(privacy);

        privacy.getDialog().findViewById(R.id.btn_go_on).performClick();
        // Continuing lets LoadingActivity fetch the splash from the backend; it finishes once it
        // has started the next screen, which the intent below then names.
        TestBackend.runUntil(loading::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("imageUrl").startsWith(System.getProperty("walking.server") + "/uploads/"));
    }

    @Test
    public void laterRunSkipsConsentAndAnEmptySplashOpensHome() {
        PrefsUtil.markNotFirstIn(app);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNull(loading.getSupportFragmentManager().findFragmentByTag("PrivacySecretDialog"));

        // Called directly with an empty image URL: with nothing to show, the next screen is
        // MainActivity and not LoadingActivity2.
        loading.onLoadingSuccess("");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheFourTabsAndTheDiscoveryTabs() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // A second of looper time lets the discovery tabs' content arrive before the visible texts
        // are collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = TestBackend.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("首页", "路线", "公告", "我的", "附近", "推荐", "人气", "类型", "区域")));
        // Preferences were cleared in setUp, so it is reaching home that turned the first-run flag
        // off.
        assertTrue(!PrefsUtil.isFirstIn(app));

        // turned, the screen is made again with one main page, as before
        home.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The restored fragments and a freshly built page must not stack: exactly one MainFragment
        // may remain.
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).count());
    }
}
