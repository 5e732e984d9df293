package com.sh.walking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend stand-in and the app's launcher activity (from the manifest) under Robolectric, and prints what
 * each screen shows. Not a test: its name matches no Surefire include pattern, so only an explicit -Dtest selects it:
 *
 *   mvn -B test -Dtest=LaunchApp [-Dlaunch.seconds=5] [-Dlaunch.actions="click:btn_login;type:edt_mobile=138;wait:2;back"]
 *
 * or, as a plain java process that reads actions from standard input (-Dlaunch.interactive=true):
 *
 *   mvn -B -q test-compile exec:exec@launch        (the exec-maven-plugin execution 'launch' in pom.xml)
 *
 * Started activities are followed (the new one is created and shown). Screenshots only when asked, into target/launch/:
 * -Dlaunch.screenshots=true -Drobolectric.graphicsMode=NATIVE (native graphics: x86_64 only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File outDir = new File("target/launch");
    private final Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();
    private int shot;

    @Test
    public void launch() throws Exception {
        TestBackend.start();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        System.out.println("[launch] application " + app.getClass().getName() + ", launcher " + intent.getComponent().getClassName());
        ActivityController<? extends Activity> current = start(intent);
        idle(Long.getLong("launch.seconds", 2L));
        for (String action : System.getProperty("launch.actions", "").split(";")) {
            current = act(current, action.trim());
        }
        if (Boolean.getBoolean("launch.interactive")) {
            // one action per line on standard input (works with exec:exec, not under Surefire, which owns stdin)
            System.out.println("[launch] interactive: click:<id> | type:<id>=<text> | wait:<seconds> | grant | deny | back | show | quit");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                try {
                    current = act(current, line.trim());
                } catch (RuntimeException e) {
                    System.out.println("[launch] " + e);
                }
            }
        }
    }

    private ActivityController<? extends Activity> act(ActivityController<? extends Activity> current, String action)
            throws Exception {
        if (action.isEmpty()) return current;
        System.out.println("[launch] action " + action);
        Activity a = current.get();
        if (action.startsWith("click:")) {
            view(a, action.substring(6)).performClick();
        } else if (action.startsWith("type:")) {
            String[] kv = action.substring(5).split("=", 2);
            ((TextView) view(a, kv[0])).setText(kv.length > 1 ? kv[1] : "");
        } else if (action.startsWith("wait:")) {
            idle(Long.parseLong(action.substring(5)) - 1);
        } else if (action.equals("grant") || action.equals("deny")) {
            // answers the permission request on screen (PermissionActivity)
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            if (request == null) throw new IllegalArgumentException("no permission request in " + a.getClass().getName());
            int[] results = new int[request.requestedPermissions.length];
            if (action.equals("grant")) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (action.equals("back")) {
            a.onBackPressed();
        } else if (!action.equals("show")) {
            throw new IllegalArgumentException("unknown action " + action);
        }
        idle(1);
        Intent next = shadowOf(app).getNextStartedActivity();
        for (Intent more; (more = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("[launch] also started " + more.getComponent().getClassName() + " (not followed)");
        }
        if (next != null && next.getComponent() != null) {
            System.out.println("[launch] started " + next.getComponent().getClassName());
            if (a.isFinishing()) {
                current.pause().stop().destroy();
            } else {
                backStack.push(current.pause().stop());
            }
            current = start(next);
            idle(1);
        } else if (a.isFinishing() && !backStack.isEmpty()) {
            System.out.println("[launch] finished " + a.getClass().getName());
            current.pause().stop().destroy();
            current = backStack.pop();
            current.restart().resume();
            idle(1);
            show(current.get());
        } else {
            show(current.get());
        }
        return current;
    }

    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        show(c.get());
        return c;
    }

    private void idle(long seconds) throws InterruptedException {
        for (long i = 0; i < seconds * 10; i++) {
            Thread.sleep(30); // background calls (RxJava io, OkHttp) run in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String toast = TestBackend.toast();
            if (toast != null) {
                System.out.println("[launch] toast: " + toast);
                ShadowToast.reset();
            }
        }
    }

    private View view(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (v == null && id != 0 && d.isShowing()) v = d.findViewById(id);
        }
        if (v == null && id != 0) v = a.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName + " in " + a.getClass().getName());
        return v;
    }

    private void show(Activity a) throws Exception {
        View decor = a.getWindow().getDecorView();
        System.out.println("[launch] ---- " + a.getClass().getName() + " title=\"" + a.getTitle() + "\"");
        dump(decor, a.getResources(), "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            System.out.println("[launch] ---- dialog " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), a.getResources(), "  ");
        }
        if (Boolean.getBoolean("launch.screenshots") && decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            outDir.mkdirs();
            File png = new File(outDir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[launch] screenshot " + png.getAbsolutePath());
        }
    }

    private static void dump(View v, Resources res, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { line.append(" #").append(res.getResourceEntryName(v.getId())); } catch (Resources.NotFoundException e) { /* generated id */ }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), res, indent + "  ");
        }
    }
}
