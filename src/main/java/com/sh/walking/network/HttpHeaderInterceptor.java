/*
 * Adds an Accept header to each outgoing OkHttp request before passing it down the chain.
 */
package com.sh.walking.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server for JSON on every request. The access token is not a header here: each
 * ApiService call sends it as the access-token query parameter.
 */
public class HttpHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Accept value already set on the request rather than adding a
        // second one.
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .build();
        return chain.proceed(request);
    }
}
