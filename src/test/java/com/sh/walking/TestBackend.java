/*
 * Gives the Robolectric tests a way to reach and steer the app from outside: it starts
 * BackendServer once, logs the demo account in over plain HTTP and stores its token, and runs the
 * main looper until results from background threads have arrived. It also reads what the screen
 * shows, from visible TextViews and the latest toast, and feeds touch gestures. runUntil is the
 * wait that the other helpers and the tests build on; offline switches the server off for one step
 * and always switches it back.
 */
package com.sh.walking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.time.Duration;
import android.widget.Toast;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.common.module.util.PrefsUtil;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowToast;

import walking.server.BackendServer;

/**
 * Shared by the tests: the backend stand-in (stubs/server) on the port that the system property walking.server
 * names (pom.xml sets it for Surefire; HttpConfig reads the same property), started once per JVM.
 */
public final class TestBackend {

    private TestBackend() {
    }

    /** Starts the stand-in if no test has yet. */
    public static void start() {
        // The guard lives in system properties and locks on System.class because both are the same
        // for the whole JVM, even if this class is loaded again by another class loader, so the
        // port is bound only once.
        synchronized (System.class) {
            if (System.getProperty("walking.server.running") != null) return;
            // The port comes from the walking.server URL, the same base address that send and the
            // tests' assertions use.
            BackendServer.start(URI.create(System.getProperty("walking.server")).getPort());
            System.setProperty("walking.server.running", "true");
        }
    }

    /** Runs the main looper until the condition holds: results of background calls arrive on it. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // A condition still false after 10 seconds fails the test instead of hanging; a condition
        // already true returns without running the looper at all.
        long deadline = System.currentTimeMillis() + 10_000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no result within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(10);
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so hidden labels never count; buttons
        // are TextViews, so their labels are included.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The stand-in's demo account (stubs/server/data/seed.json). */
    public static final String DEMO_PHONE = "13800000001";
    public static final String DEMO_PASSWORD = "123456";

    /**
     * Logs the demo account in at the stand-in, as a finished login would leave it: the token in PrefsUtil.
     * For tests whose job starts logged in; the login job itself is tested through its screen.
     */
    public static String login(Context context) throws Exception {
        start();
        String token = JsonParser.parseString(send("POST", "/api/passport/login.html?mode=password", JSON,
                        "{\"account\":\"" + DEMO_PHONE + "\",\"password\":\"" + DEMO_PASSWORD + "\",\"cellphone_code\":\"0086\"}"))
                .getAsJsonObject().getAsJsonObject("message").get("access_token").getAsString();
        PrefsUtil.setAccessToken(context, token);
        return token;
    }

    /** The content types of the bodies that the tests send. */
    public static final String JSON = "application/json; charset=UTF-8";
    public static final String FORM = "application/x-www-form-urlencoded";

    /**
     * A request to the stand-in with a body of that content type (or none); the answer's body, or null if the
     * stand-in refuses the request (any status but 200).
     */
    public static String send(String method, String pathAndQuery, String contentType, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("walking.server") + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request; for any other status the body is never read.
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // A refused connection or any other I/O failure fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** The text of the latest toast, also for ToastUtil's toasts, which show a view of their own; null if none. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            // Toasts with their own view keep the text in that view's tContent TextView; other
            // toasts fall through to the text Robolectric recorded.
            TextView text = toast.getView().findViewById(R.id.tContent);
            if (text != null) return text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** A finger drawn down (dy > 0) or up over the view; then the screen settles. */
    public static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart reach dy in equal steps: for dy = -600 the finger rises 60 pixels
        // each time and lifts at 120 ms, 600 pixels above the centre.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets whatever the gesture started run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What the step builds while the stand-in is off the network; its requests get a second to be refused. */
    public static <T> T offline(Supplier<T> step) throws Exception {
        BackendServer.setReachable(false);
        try {
            T built = step.get();
            // Running the looper for a second lets the step's requests fail and their failure
            // handling run before the server is reachable again.
            long refused = System.currentTimeMillis() + 1000;
            runUntil(() -> System.currentTimeMillis() > refused);
            return built;
        } finally {
            // Restored in finally, so a failing step cannot leave every later test without a
            // server.
            BackendServer.setReachable(true);
        }
    }
}
