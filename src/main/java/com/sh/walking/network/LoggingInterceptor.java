/*
 * Writes a debug log line before and after each OkHttp call, timing it with the monotonic
 * nanosecond clock.
 */
package com.sh.walking.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and URL, and the response code with the time it took. Bodies are not
 * read, so they stay intact for the converters.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "http";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        // If proceed throws, the exception passes on and no response line is logged.
        Response response = chain.proceed(request);
        // Integer division truncates, so 1,499,999 ns logs as 1ms; the time covers everything
        // later in the chain, including the network.
        long tookMs = (System.nanoTime() - start) / 1_000_000L;
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms)");
        return response;
    }
}
