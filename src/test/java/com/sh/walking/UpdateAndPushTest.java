/*
 * Exercises AppUpdater, which MainActivity runs at start, against versions set on BackendServer,
 * and the push alias that logout clears and login sets. The update tests offer a package, find the
 * question dialog by its fragment tag and drive its OK and cancel buttons, switching the server
 * off to make checks or downloads fail. Each resets the offered version to 1.0 with no package in
 * finally, since the server outlives the test. The push test reaches settings and login through
 * the mine tab with mineRow.
 */
package com.sh.walking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.common.module.util.PrefsUtil;
import com.sh.walking.ui.activity.LoginActivity;
import com.sh.walking.ui.activity.SettingActivity;
import com.sh.walking.ui.dialog.UpdateProgressDialog;
import com.sh.walking.util.AppUpdater;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import com.quadanix.permission.PermissionActivity;

import walking.server.BackendServer;

/** The update check at start (job 6) and the push alias through login and logout (job 7). */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
        PrefsUtil.clear(app);
    }

    @Test
    public void aNewVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // 5000 bytes of 7, so the saved file can be compared byte for byte with what the server
        // served.
        byte[] apk = new byte[5000];
        Arrays.fill(apk, (byte) 7);
        BackendServer.setAndroidVersion("1.1", "/uploads/walking-1.1.apk", apk);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Mounted storage and the granted write permission let the download go ahead without
            // the permission screen.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestBackend.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_update_dialog") != null);
            DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_update_dialog");
            assertTrue(TestBackend.texts(ask.getView()).containsAll(List.of("版本更新", "发现新版本是否升级?", "确定", "取消")));

            UpdateProgressDialog[] shown = new UpdateProgressDialog[1];
            // Records the progress dialog as soon as its view exists; registered before the OK
            // click, so its creation cannot be missed.
            main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                    if (f instanceof UpdateProgressDialog) shown[0] = (UpdateProgressDialog) f;
                }
            }, false);
            ask.getView().findViewById(R.id.dOk).performClick();
            // MainActivity finishing marks the download as done; the dialog captured above then
            // shows the final percentage, over 90.
            TestBackend.runUntil(main::isFinishing);
            UpdateProgressDialog progress = shown[0];
            assertTrue(progress.messageView.getText().toString().matches("下载中\\.\\.\\.\\d+%"));
            assertTrue(progress.progressBar.getProgress() > 90);

            Intent install = null;
            // Drains every started activity and keeps the last ACTION_VIEW intent, since other
            // starts may be queued ahead of the installer's.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) install = i;
            }
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.modu.app.provider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The package is expected under Download/walking.apk on external storage, holding
            // exactly the served bytes.
            File file = new File(Environment.getExternalStorageDirectory(), "Download/walking.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            // Offers 1.0 again with no package, so later tests see no update.
            BackendServer.setAndroidVersion("1.0", null, null);
        }
    }

    @Test
    public void anEqualVersionShowsNothing() throws Exception {
        BackendServer.setAndroidVersion("1.0", "/uploads/walking-1.0.apk", new byte[10]);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Absence cannot be awaited with runUntil, so the looper simply runs for two seconds
            // before the test checks that no dialog appeared and the activity stays open.
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_update_dialog"));
            assertFalse(main.isFinishing());
        } finally {
            BackendServer.setAndroidVersion("1.0", null, null);
        }
    }

    @Test
    public void theCallerProceedsOnceWithoutAnUpdateOrAfterTheUserDeclinesAFailedDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An array so the callbacks, which may only capture effectively final variables, can count
        // how often the caller was let go on.
        int[] proceeded = {0};
        new AppUpdater(main, () -> proceeded[0]++).start();   // the stand-in offers no package
        TestBackend.runUntil(() -> proceeded[0] == 1);
        // With the server unreachable the check itself fails, and the caller still proceeds,
        // taking the count to 2.
        BackendServer.setReachable(false);
        try {
            new AppUpdater(main, () -> proceeded[0]++).start();
            TestBackend.runUntil(() -> proceeded[0] == 2);
        } finally {
            BackendServer.setReachable(true);
        }
        BackendServer.setAndroidVersion("1.1", "/uploads/walking-1.1.apk", new byte[10]);
        try {
            new AppUpdater(main, () -> proceeded[0]++).start();
            TestBackend.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_update_dialog") != null);
            DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_update_dialog");
            assertEquals(2, proceeded[0]);   // not while the user is asked

            // Turned off only after the dialog appeared, so it is the download, not the check,
            // that fails.
            BackendServer.setReachable(false);
            try {
                ask.getView().findViewById(R.id.dOk).performClick();
                // After a failed download the question dialog must still be attached with its
                // view, so the user can choose again.
                TestBackend.runUntil(() -> "下载失败".equals(TestBackend.toast()) && ask.isAdded() && ask.getView() != null);
            } finally {
                BackendServer.setReachable(true);
            }
            assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_download_dialog"));
            // Declining is what lets the caller proceed, taking the count from 2 to 3; the failed
            // download alone did not.
            ask.getView().findViewById(R.id.dCancel).performClick();
            assertEquals(3, proceeded[0]);

            // storage refused: the download fails and the user is asked again
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Forgets the earlier failure toast, so the wait below only ends on a new one.
            ShadowToast.reset();
            new AppUpdater(main, () -> proceeded[0]++).start();
            TestBackend.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_update_dialog") != null);
            ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_update_dialog")).getView().findViewById(R.id.dOk).performClick();
            // Clicking OK starts PermissionActivity; building it from that intent and reporting
            // the permission as denied is what makes this download fail.
            Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                    .onRequestPermissionsResult(64, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
            TestBackend.runUntil(() -> "下载失败".equals(TestBackend.toast()));
            assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_download_dialog"));
        } finally {
            BackendServer.setAndroidVersion("1.0", null, null);
        }
    }

    @Test
    public void logoutStopsPushAndLoginResumesItWithThePhoneAsAlias() throws Exception {
        TestBackend.login(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = (SettingActivity) mineRow(main, R.id.ltv_setting);
        settings.findViewById(R.id.btn_logout).performClick();
        TestBackend.runUntil(settings::isFinishing);
        assertTrue(JPushInterface.isPushStopped(app));
        // Logout is expected both to stop push and to clear the jPush_alias flag that login later
        // sets again.
        assertFalse(PrefsManager.getInstance().getFlag("jPush_alias"));

        LoginActivity login = (LoginActivity) mineRow(main, R.id.rl_userInfo);
        Fragment form = login.getSupportFragmentManager().getFragments().get(0);
        ((EditText) form.getView().findViewById(R.id.edt_mobile)).setText(TestBackend.DEMO_PHONE);
        ((EditText) form.getView().findViewById(R.id.edt_pwd)).setText(TestBackend.DEMO_PASSWORD);
        form.getView().findViewById(R.id.btn_login).performClick();
        // The flag turning true marks the alias as set once the login request has been answered.
        TestBackend.runUntil(() -> PrefsManager.getInstance().getFlag("jPush_alias"));
        assertFalse(JPushInterface.isPushStopped(app));
        // The alias is expected in the preferences file the test opens, under the key alias, equal
        // to the phone number typed in.
        assertEquals(TestBackend.DEMO_PHONE, app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));
    }

    /** Mine tab, then its row: the screen the row opens. */
    private Activity mineRow(MainActivity main, int row) throws Exception {
        // Selecting the mine tab and idling commits the tab switch, so MineFragment can be found
        // by its class-name tag among fl_container's child fragments.
        main.findViewById(R.id.brb_main_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.fl_container)
                .getChildFragmentManager().findFragmentByTag(MineFragment.class.getName());
        mine.getView().findViewById(row).performClick();
        Intent intent;
        // Intents started for other packages are skipped until the first one for an activity of
        // the app itself.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().startsWith("com.sh.walking"));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
