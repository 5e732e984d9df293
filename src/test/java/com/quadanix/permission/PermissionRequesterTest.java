/*
 * Tests PermissionRequester and DeviceCapabilityChecker under Robolectric. A request for a
 * permission that is already held goes straight to the callback. Otherwise the request starts
 * PermissionActivity, and the test builds that activity from the started intent and feeds it the
 * user's answer. Every test shares one callback, which checks the permission array and appends
 * "granted" or "denied" to answers, so the order and count of answers show how many reports each
 * request made. The microphone test swaps in Robolectric's audio source and the checker's channel
 * setting, and restores both in a finally block.
 */
package com.quadanix.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    /**
     * A single coarse-location permission. The callback asserts that every report carries exactly
     * this array, so any request made in these tests must use it.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for every test, so this list starts empty each time.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onPermissionsGranted(String[] permissions) {
            assertArrayEquals(LOCATION, permissions);
            answers.add("granted");
        }

        @Override
        public void onPermissionsDenied(String[] permissions) {
            assertArrayEquals(LOCATION, permissions);
            answers.add("denied");
        }
    };

    @Test
    public void grantedPermissionIsReportedAtOnce() {
        // With the permission granted beforehand, request must answer at once and without an
        // activity. answers therefore holds one "granted" as soon as the call returns.
        shadowOf(app).grantPermissions(LOCATION);
        PermissionRequester.request(app, callback, LOCATION);
        assertEquals(List.of("granted"), answers);
    }

    @Test
    public void permissionActivityReportsTheUsersAnswerOnce() {
        PermissionRequester.request(app, callback, LOCATION);
        // getNextStartedActivity takes the oldest intent the application started and removes it
        // from Robolectric's queue.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());

        PermissionActivity denying = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        // The test passes the same request code, 64, in every answer it feeds the activity.
        denying.onRequestPermissionsResult(64, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denying.isFinishing());

        // A second request with the permission still ungranted must start a fresh
        // PermissionActivity.
        PermissionRequester.request(app, callback, LOCATION);
        PermissionActivity granting = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The grant is made before the result is delivered, so the permission state the activity
        // can check agrees with the answer it is given.
        shadowOf(app).grantPermissions(LOCATION);
        granting.onRequestPermissionsResult(64, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        // The denying activity has already reported and finished. Giving it another answer must
        // not add a second "denied", which is why answers ends as exactly ["denied", "granted"].
        denying.onRequestPermissionsResult(64, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied", "granted"), answers);
    }

    @Test
    public void microphoneProbeGivesTheRecorderBackWhateverItReads() throws Exception {
        List<AudioRecord> recorders = new ArrayList<>();
        // The n-th recorder created reads read[n-1] bytes: the first probe gets 1024 and the
        // second gets 0. A third recorder would run past the array and throw.
        int[] read = {1024, 0};
        // The provider is called once per AudioRecord created, so recorders also counts how many
        // recorders the probes made.
        ShadowAudioRecord.setSourceProvider(recorder -> {
            recorders.add(recorder);
            int length = read[recorders.size() - 1];
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    return length;
                }
            };
        });
        // Robolectric's minimum buffer fits no stereo frame (a device's does), so this probes in mono
        Field channels = DeviceCapabilityChecker.class.getDeclaredField("channelConfig");
        channels.setAccessible(true);
        Object stereo = channels.get(null);
        channels.set(null, AudioFormat.CHANNEL_IN_MONO);
        try {
            assertTrue(DeviceCapabilityChecker.canRecordAudio());
            // This probe gets the second recorder, whose read returns 0 bytes, so the check must
            // report false even though the recorder was created.
            assertFalse(DeviceCapabilityChecker.canRecordAudio());   // a microphone that gives no data
        } finally {
            // The source provider is cleared and the channel setting restored even if an assertion
            // fails, so other tests see Robolectric's default audio and the original setting.
            ShadowAudioRecord.clearSource();
            channels.set(null, stereo);
        }
        // Two recorders for two probes means each probe made exactly one.
        assertEquals(2, recorders.size());
        // STATE_UNINITIALIZED is the state AudioRecord.release() leaves behind, so both probes
        // must have released their recorder whether the read succeeded or not.
        for (AudioRecord recorder : recorders) assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
    }
}
