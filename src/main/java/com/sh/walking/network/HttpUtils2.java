/*
 * Same lazy client-then-Retrofit setup as HttpUtils, but the responses are converted by the
 * scalars converter, which yields raw String and primitive bodies instead of Gson-mapped objects.
 */
package com.sh.walking.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpUtils2 {
    private static HttpUtils2 httpUtils;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static HttpUtils2 getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils2();
        }
        return httpUtils;
    }

    private void provideOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder
                .connectTimeout(HttpConfig.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpConfig.IO_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(HttpConfig.IO_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpHeaderInterceptor())//请求头拦截器
                .addInterceptor(new LoggingInterceptor())//打印拦截器
                .build();
        // Stores the client built from the configured builder, so it carries both timeouts and
        // both interceptors.
        okHttpClient = builder.build();
    }

    private void providerRetrofit() {
        retrofit = new Retrofit.Builder().baseUrl(HttpConfig.BASE_URL)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    /**
     * Builds the client before Retrofit because providerRetrofit reads okHttpClient; both are then
     * cached for later calls.
     */
    public ApiService getHttpApi() {
        if (okHttpClient == null) {
            provideOkHttp();
        }
        if (retrofit == null) {
            providerRetrofit();
        }
        return retrofit.create(ApiService.class);
    }
}
