/*
 * Lazily builds one OkHttp client and one Gson-backed Retrofit instance, then creates ApiService
 * proxies from them. The client must exist before the Retrofit step, because providerRetrofit
 * passes okHttpClient to the builder.
 */
package com.sh.walking.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpUtils {
    private static HttpUtils httpUtils;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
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
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Builds the client first and Retrofit second, each only once, so later calls reuse both.
     */
    public ApiService getApiService() {
        if (okHttpClient == null) {
            provideOkHttp();
        }
        if (retrofit == null) {
            providerRetrofit();
        }
        // Returns a new proxy on each call, but every proxy shares the cached Retrofit and client.
        return retrofit.create(ApiService.class);
    }
}
