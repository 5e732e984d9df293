package com.quadanix.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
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
        shadowOf(app).grantPermissions(LOCATION);
        PermissionRequester.request(app, callback, LOCATION);
        assertEquals(List.of("granted"), answers);
    }

    @Test
    public void permissionActivityReportsTheUsersAnswerOnce() {
        PermissionRequester.request(app, callback, LOCATION);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());

        PermissionActivity denying = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        denying.onRequestPermissionsResult(64, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denying.isFinishing());

        PermissionRequester.request(app, callback, LOCATION);
        PermissionActivity granting = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(LOCATION);
        granting.onRequestPermissionsResult(64, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        denying.onRequestPermissionsResult(64, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied", "granted"), answers);
    }
}
