/*
 * Generic envelope that Gson fills by field name: status, name and a typed message.
 */
package com.sh.walking.network;

/**
 * 网络请求结果封装
 */
public class HttpResponse<T> {
    public int status;
    public String name;
    public T message;
}
