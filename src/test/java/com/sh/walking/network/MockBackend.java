/*
 * Helpers the network tests share: pointing the HttpUtils singleton's Retrofit at a MockWebServer
 * and undoing that, and pumping the main looper until an asynchronous result is in. Tests call
 * pointHttpUtilsAt after server.start() and restore() after shutdown.
 */
package com.sh.walking.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;

/**
 * Test seam for the network layer. HttpUtils takes its base URL from HttpConfig.BASE_URL, fixed when
 * the class loads, so a test lets HttpUtils build its client and Retrofit as usual (that sends no
 * request) and then swaps in a copy of that Retrofit whose base URL is a local MockWebServer.
 * Client, interceptors, converter and call adapter stay the ones HttpUtils built; restore() lets
 * HttpUtils build its own again for the tests that follow.
 */
final class MockBackend {

    private MockBackend() {
    }

    static void pointHttpUtilsAt(MockWebServer server) throws Exception {
        HttpUtils httpUtils = HttpUtils.getInstance();
        // Called only so that HttpUtils creates its Retrofit, leaving the private field non-null
        // before it is read.
        httpUtils.getApiService();
        Field field = HttpUtils.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Retrofit built = (Retrofit) field.get(httpUtils);
        // newBuilder keeps the built configuration, and only the base URL changes, to the server's
        // root.
        field.set(httpUtils, built.newBuilder().baseUrl(server.url("/")).build());
    }

    static void restore() throws Exception {
        Field field = HttpUtils.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        // With the field null, one test's server address does not carry over into the next test.
        field.set(HttpUtils.getInstance(), null);
    }

    /**
     * Results are delivered on the main thread (BasePresenter's transformer), so the main looper is
     * run until they have arrived.
     */
    static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        // A ten-second wall-clock cap, so a result that never comes fails with an AssertionError
        // instead of hanging.
        long deadline = System.currentTimeMillis() + 10_000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no result within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the background request threads time to move on before the next
            // idle pass.
            Thread.sleep(10);
        }
    }
}
