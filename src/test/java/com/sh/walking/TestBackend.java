package com.sh.walking;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        synchronized (System.class) {
            if (System.getProperty("walking.server.running") != null) return;
            BackendServer.start(URI.create(System.getProperty("walking.server")).getPort());
            System.setProperty("walking.server.running", "true");
        }
    }

    /** Runs the main looper until the condition holds: results of background calls arrive on it. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no result within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
