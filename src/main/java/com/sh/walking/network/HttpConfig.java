/*
 * Holds the server address and timeouts read by both Retrofit clients; the timeouts are in
 * milliseconds, so 10_000L is ten seconds.
 */
package com.sh.walking.network;

public class HttpConfig {
    //服务器地址（系统属性 walking.server 可指向其他服务器，如本机的后端替身）
    public static final String BASE_URL = System.getProperty("walking.server", "https://walking.example") + "/manage/web/";
    //上传文件地址
    public static final String IMAGE_URL = System.getProperty("walking.server", "https://walking.example");

    public static final long CONNECT_TIMEOUT = 10_000L;
    public static final long IO_TIMEOUT = 10_000L;
}
