/*
 * Drives one app session inside a Robolectric test method. The device is prepared first, then the
 * launcher activity is built and shown, and each action string goes through act, which returns the
 * controller now on top. After each action, act advances the main looper, reads what the app asked
 * to start and then either starts a new screen, brings an existing one back, or returns to the
 * screen below one that is finishing. backStack, requestCodes and shown are shared by these steps:
 * act pushes and pops controllers and records and consumes request codes, and show sets the
 * activity that idle keeps drawing.
 */
package com.sh.walking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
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
 * It plays the phone's part: the device is in the stand-in's time zone, with mounted storage that has room, a media
 * player that plays any stream and two photos in the pictures folder. Started activities are followed as a phone does
 * (implicit intents resolved through the manifest, results handed back with their request codes, CLEAR_TOP and the
 * launch modes bring an existing screen back with onNewIntent), and between steps the screen is drawn (computeScroll),
 * so the dump shows what is on the screen. Screenshots only when asked, into target/launch/:
 * -Dlaunch.screenshots=true -Drobolectric.graphicsMode=NATIVE (native graphics: x86_64 only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * The application Robolectric created for this test; its shadow records the activities it was
     * asked to start and the permissions granted, both of which act reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File outDir = new File("target/launch");
    /**
     * Paused and stopped controllers of the screens below the current one, newest at the head;
     * push, peek and pop all work on that head, so a pop returns the screen directly underneath.
     */
    private final Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();
    /** The request code each activity started for a result was started with by the one below it. */
    private final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();
    /**
     * The activity last passed to show; idle draws its window on each tick, and it stays null
     * until the first show.
     */
    private Activity shown;
    /**
     * Counts screenshots so that file names sort in the order they were taken; the third one, for
     * example, is named 03-<simple class name>.png.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        // Order matters: phone() runs first, then TestBackend.start(), then the activity, so the
        // activity is created with the device state already in place.
        phone();
        TestBackend.start();
        // The package manager builds this intent from the manifest's MAIN/LAUNCHER entry with its
        // component set, so start can load the class by name.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        System.out.println("[launch] application " + app.getClass().getName() + ", launcher " + intent.getComponent().getClassName());
        ActivityController<? extends Activity> current = start(intent);
        // The first screen gets launch.seconds of looper time before any scripted action; the
        // default of 2 becomes 20 idle ticks.
        idle(Long.getLong("launch.seconds", 2L));
        // With no property set, the split yields one empty string, and act returns unchanged on
        // it, so an empty script does nothing.
        for (String action : System.getProperty("launch.actions", "").split(";")) {
            current = act(current, action.trim());
        }
        if (Boolean.getBoolean("launch.interactive")) {
            // one action per line on standard input (works with exec:exec, not under Surefire, which owns stdin)
            System.out.println("[launch] interactive: click:<id> | tap:<text> | type:<id>=<text> | wait:<seconds> | grant | deny | back | show | quit");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            // Stops at end of input or at a line reading quit; blank lines go to act, which
            // ignores them.
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                // Only runtime failures, such as an unknown action or a missing view, are printed
                // and skipped; a checked exception from act still ends the run.
                try {
                    current = act(current, line.trim());
                } catch (RuntimeException e) {
                    System.out.println("[launch] " + e);
                }
            }
        }
    }

    /** What a phone has that Robolectric's device lacks: set up once, before the app starts. */
    private void phone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));   // the stand-in's city, whose times it writes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);   // 4 GB, half free
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());   // plays whatever it is given
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[] {"img-red.png", "img-blue.png"}) {
            Files.copy(new File("stubs/server/data/uploads", name).toPath(), new File(pictures, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Performs one action on the top screen and returns the controller that is on top afterwards,
     * which the caller must pass in for the next action. The show action does nothing itself and
     * only falls through to the dump at the end.
     */
    private ActivityController<? extends Activity> act(ActivityController<? extends Activity> current, String action)
            throws Exception {
        if (action.isEmpty()) return current;
        System.out.println("[launch] action " + action);
        Activity a = current.get();
        if (action.startsWith("click:")) {
            View v = view(a, action.substring(6));
            // first includes its root, so a view that listens for clicks itself is the one
            // clicked.
            View inside = first(v, LaunchApp::listens);   // a tap on it lands on what listens for it there
            (inside != null ? inside : v).performClick();
        } else if (action.startsWith("tap:")) {
            tap(a, action.substring(4));
        } else if (action.startsWith("type:")) {
            // The limit of 2 keeps any later equals signs in the text: type:edt_x=a=b sets "a=b".
            // Without an '=' the field is cleared.
            String[] kv = action.substring(5).split("=", 2);
            View field = view(a, kv[0]);
            // An id on a layout that wraps a field is accepted; the first visible EditText under
            // it is used instead.
            if (!(field instanceof TextView)) field = first(field, EditText.class::isInstance);   // the text field under it
            if (field == null) throw new IllegalArgumentException("no text field under " + kv[0]);
            ((TextView) field).setText(kv.length > 1 ? kv[1] : "");
        } else if (action.startsWith("wait:")) {
            // act idles one more second after every action, so wait:3 idles 2 seconds here and 1
            // below, 3 in all; wait:0 gives -1, which runs no ticks.
            idle(Long.parseLong(action.substring(5)) - 1);
        } else if (action.equals("grant") || action.equals("deny")) {
            // answers the permission request on screen (PermissionActivity)
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            if (request == null) throw new IllegalArgumentException("no permission request in " + a.getClass().getName());
            // A new int array is all zeros, which is the value of PERMISSION_GRANTED, so grant
            // passes it unchanged while deny overwrites every entry.
            int[] results = new int[request.requestedPermissions.length];
            if (action.equals("grant")) {
                // Granting at the application shadow makes the app's later permission checks
                // succeed as well, not only this callback.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            // Invoked directly with the activity's own request code, the way the system answers
            // once the permission dialog is closed.
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (action.equals("back")) {
            a.onBackPressed();
        } else if (!action.equals("show")) {
            throw new IllegalArgumentException("unknown action " + action);
        }
        // One second lets the action's handlers and posted messages run before the started intents
        // are read.
        idle(1);
        // Only the first started intent is followed; the rest are drained here so they don't show
        // up after a later action.
        Intent next = resolve(shadowOf(app).getNextStartedActivity());
        for (Intent more; (more = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("[launch] also started " + more + " (not followed)");
        }
        Integer requestCode = null;
        // Drains the acting activity's for-result records; the last one matching the followed
        // intent supplies the code, and negative codes are ignored.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (next != null && r.requestCode >= 0 && r.intent.filterEquals(next)) requestCode = r.requestCode;
        }
        // Checked only when something was started; null means a fresh instance goes on top.
        ActivityController<? extends Activity> existing = next == null ? null : existing(current, next);
        if (existing != null) {
            // the screens above it end, and it gets the intent (CLEAR_TOP, singleTask; singleTop when on top)
            System.out.println("[launch] back to " + next.getComponent().getClassName() + " (onNewIntent)");
            // A singleTop hit on the current screen: no new instance is made, and the screen only
            // pauses and then receives the intent.
            if (existing == current) {
                current.pause();
            } else {
                // The screens above the existing one are destroyed from the top down; existing()
                // returns a backStack entry whenever it isn't current, so the loop reaches it.
                current.pause().stop().destroy();
                while (backStack.peek() != existing) backStack.pop().destroy();
                // restart brings the stopped controller back to started before it gets the new
                // intent and resumes.
                current = backStack.pop().restart();
            }
            current.newIntent(next).resume();
            idle(1);
            show(current.get());
        } else if (next != null) {
            System.out.println("[launch] started " + next.getComponent().getClassName());
            // A screen that called finish while starting the next one is destroyed instead of
            // being kept below it.
            if (a.isFinishing()) {
                current.pause().stop().destroy();
            } else {
                backStack.push(current.pause().stop());
            }
            current = start(next);
            // Keyed by the new activity instance, so the code can be handed back when that
            // instance finishes.
            if (requestCode != null) requestCodes.put(current.get(), requestCode);
            idle(1);
        } else if (a.isFinishing() && !backStack.isEmpty()) {
            System.out.println("[launch] finished " + a.getClass().getName());
            current.pause().stop().destroy();
            current = backStack.pop();
            current.restart();
            // Null when the finishing activity was not started for a result, so no
            // onActivityResult call is made.
            Integer code = requestCodes.remove(a);
            if (code != null) {   // the result reaches its caller before it resumes, as on a phone
                System.out.println("[launch] result " + shadowOf(a).getResultCode() + " to " + current.get().getClass().getName());
                shadowOf(current.get()).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            current.resume();
            idle(1);
            show(current.get());
        } else {
            // Nothing was started and nothing finished, so the same screen is printed again.
            show(current.get());
        }
        return current;
    }

    /** The intent with the activity it names or that the manifest resolves it to (as a phone does); null if none. */
    private Intent resolve(Intent intent) {
        // Explicit intents and null pass through unchanged.
        if (intent == null || intent.getComponent() != null) return intent;
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("[launch] started " + intent + " (no activity here for it: not followed)");
            return null;
        }
        // A copy with package and class set, so start and filterEquals work on a named component;
        // the original intent stays as it was.
        return new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The running instance that a phone brings back for this intent instead of starting a new one, or null. */
    private ActivityController<? extends Activity> existing(ActivityController<? extends Activity> current, Intent next)
            throws PackageManager.NameNotFoundException {
        // getActivityInfo throws NameNotFoundException for a class that is not in the manifest,
        // and the exception propagates out of act.
        int mode = app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode;
        // Every launch mode other than standard (singleTop, singleTask, singleInstance) counts as
        // singleTop here.
        boolean singleTop = mode != ActivityInfo.LAUNCH_MULTIPLE || (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // Example: a standard-mode activity started with only CLEAR_TOP gives singleTop false, so
        // the method returns null and a new instance is started above the old one.
        boolean clearTop = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if (!singleTop) return null;
        String name = next.getComponent().getClassName();
        // A current screen that is finishing is never reused.
        if (!current.get().isFinishing() && current.get().getClass().getName().equals(name)) return current;
        // Iterates from the head, so the nearest matching screen below the current one wins.
        for (ActivityController<? extends Activity> c : backStack) {
            if (clearTop && c.get().getClass().getName().equals(name)) return c;
        }
        return null;
    }

    /** Taps the shown view with exactly this text as a finger does: the nearest ancestor that listens for clicks. */
    private void tap(Activity a, String text) {
        // Matches only when the whole displayed text, after toString, is equal.
        Predicate<View> hasText = v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
        View found = null;
        // Every showing dialog is searched, and each match overwrites the one before it, so the
        // last listed dialog wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? first(d.getWindow().getDecorView(), hasText) : null;
            if (v != null) found = v;   // the dialog on top
        }
        if (found == null) found = first(a.getWindow().getDecorView(), hasText);
        if (found == null) throw new IllegalArgumentException("no shown text \"" + text + "\" in " + a.getClass().getName());
        // Walks up from the text view, checking each view itself first, so a text view that
        // listens for clicks is clicked directly.
        for (View v = found; ; v = (View) v.getParent()) {
            if (listens(v)) {
                v.performClick();
                return;
            }
            // Items of an AdapterView are reached through the list, so the tap becomes an item
            // click with the item's position and id.
            if (v.getParent() instanceof AdapterView) {   // a list item
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            // This check runs before the cast in the loop step, so the walk ends with an error at
            // a non-View parent instead of casting it.
            if (!(v.getParent() instanceof View)) throw new IllegalArgumentException("nothing listens for a tap on \"" + text + "\"");
        }
    }

    /**
     * Compound buttons toggle on click even without a listener, so they count as targets too.
     */
    private static boolean listens(View v) {
        return v.hasOnClickListeners() || v instanceof CompoundButton;
    }

    /** The first view on the screen under root (root included) that matches, or null. */
    private static View first(View root, Predicate<View> match) {
        // Hidden or clipped subtrees are skipped whole, so their views are never matched.
        if (!onScreen(root)) return null;
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = first(((ViewGroup) root).getChildAt(i), match);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Shown and not off the screen; a view left unmeasured (a WebView here) is taken as shown where its parent is. */
    private static boolean onScreen(View v) {
        // getGlobalVisibleRect returns false when the view is clipped away entirely, for example
        // when it is scrolled out of its parent.
        return v.getVisibility() == View.VISIBLE && (v.getWidth() == 0 || v.getHeight() == 0 || v.getGlobalVisibleRect(new Rect()));
    }

    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, postCreate, resume and visible, so it
        // has a window with views before show.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // Runs what those callbacks posted to the main looper, so the first dump includes their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        show(c.get());
        return c;
    }

    private void idle(long seconds) throws InterruptedException {
        // Each tick moves the main looper 100 ms, so seconds*10 ticks advance that many seconds of
        // looper time; 2 seconds is 20 ticks.
        for (long i = 0; i < seconds * 10; i++) {
            Thread.sleep(30); // background calls (RxJava io, OkHttp) run in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drawing on every tick keeps scroll animations moving as looper time passes.
            if (shown != null) frame(shown.getWindow().getDecorView());
            String toast = TestBackend.toast();
            if (toast != null) {
                System.out.println("[launch] toast: " + toast);
                ShadowToast.reset();
            }
        }
    }

    private View view(Activity a, String idName) {
        // getIdentifier returns 0 for an unknown name; then no lookup is tried and the method
        // throws below.
        int id = a.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = null;
        // Showing dialogs are searched before the activity, and unlike in tap, the first dialog
        // holding the id wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (v == null && id != 0 && d.isShowing()) v = d.findViewById(id);
        }
        if (v == null && id != 0) v = a.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName + " in " + a.getClass().getName());
        return v;
    }

    /** What a drawn frame does for scrolling views (a ViewPager's scroller moves only while it is drawn). */
    private static void frame(View v) {
        // Applied to every view of the tree, parent before its children.
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
        }
    }

    private void show(Activity a) throws Exception {
        // From here on, idle draws this activity's window.
        shown = a;
        View decor = a.getWindow().getDecorView();
        System.out.println("[launch] ---- " + a.getClass().getName() + " title=\"" + a.getTitle() + "\"");
        dump(decor, a.getResources(), "  ");
        // Each showing dialog is printed after the activity tree, using the activity's resources
        // to name ids.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            System.out.println("[launch] ---- dialog " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), a.getResources(), "  ");
        }
        // A decor view of zero size, with nothing laid out, is not captured.
        if (Boolean.getBoolean("launch.screenshots") && decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            outDir.mkdirs();
            File png = new File(outDir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument of 100 has no effect for PNG, which is lossless.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[launch] screenshot " + png.getAbsolutePath());
        }
    }

    private static void dump(View v, Resources res, String indent) {
        // A hidden or clipped view is left out together with its whole subtree.
        if (!onScreen(v)) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { line.append(" #").append(res.getResourceEntryName(v.getId())); } catch (Resources.NotFoundException e) { /* generated id */ }
        }
        // Empty texts are left out; any other text is printed as it is, including line breaks.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof WebView) line.append(" url=").append(((WebView) v).getUrl());
        // The position is relative to the parent and is followed by the size, in the form
        // [left,top widthxheight].
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level is indented two more spaces.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), res, indent + "  ");
        }
    }
}
