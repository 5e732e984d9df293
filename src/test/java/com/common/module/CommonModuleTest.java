/*
 * Checks three helpers under Robolectric: ID-card masking, the preferences that hold the first-run
 * flag and access token, and the countdown button. The countdown test builds a real activity so
 * the view is attached. It then moves the paused main looper's clock forward so the view's posted
 * updates run.
 */
package com.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.common.module.util.MaskUtil;
import com.common.module.util.PrefsUtil;
import com.common.module.widget.CountDownTextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void idCardIsMaskedBetweenItsEnds() {
        // An 18-character number keeps its first 6 and last 4 characters, while a 6-character one
        // keeps only the last.
        assertEquals("110101********1234", MaskUtil.maskIdCard("110101199001011234"));
        assertEquals("*****6", MaskUtil.maskIdCard("123456"));
        assertNull(MaskUtil.maskIdCard(null));
    }

    @Test
    public void firstRunFlagAndTokenLiveUntilClear() {
        // Clearing first makes the test independent of whatever an earlier test left in
        // preferences.
        PrefsUtil.clear(app);
        assertTrue(PrefsUtil.isFirstIn(app));
        assertEquals("", PrefsUtil.getAccessToken(app));
        PrefsUtil.markNotFirstIn(app);
        PrefsUtil.setAccessToken(app, "t0k3n");
        assertFalse(PrefsUtil.isFirstIn(app));
        assertEquals("t0k3n", PrefsUtil.getAccessToken(app));
        PrefsUtil.clear(app);
        assertTrue(PrefsUtil.isFirstIn(app));
        assertEquals("", PrefsUtil.getAccessToken(app));
    }

    @Test
    public void countDownAsksOnceThenCountsToTheOriginalText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownTextView view = new CountDownTextView(activity);
        activity.setContentView(view);
        view.setText("获取验证码");
        AtomicInteger asked = new AtomicInteger();
        view.setOnCountDownClickedListener(asked::incrementAndGet);

        view.performClick();
        // The click changes the text to 60s at once, before any time passes.
        assertEquals("60s", view.getText().toString());
        idle(10);
        assertEquals("50s", view.getText().toString());
        // A click while counting is ignored, so the listener count stays at 1.
        view.performClick();
        assertEquals(1, asked.get());
        idle(50);
        // After 60 seconds in all, the text returns to the one set before counting began.
        assertEquals("获取验证码", view.getText().toString());

        view.performClick();
        // reset() ends the new countdown at once and restores the text. The click before it still
        // called the listener, giving 2.
        view.reset();
        assertEquals(2, asked.get());
        assertEquals("获取验证码", view.getText().toString());
    }

    private static void idle(int seconds) {
        // idleFor advances the looper clock and runs every post that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
