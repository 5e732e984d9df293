/*
 * Small readers for org.json objects: optString gives the fallback, or an empty string in the
 * two-argument form, when the key is absent; the empty constants are shared instances for
 * placeholder use.
 */
package com.common.module.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static final JSONArray EMPTY_ARRAY = new JSONArray();
    public static final JSONObject EMPTY_OBJECT = new JSONObject();

    public static String optString(JSONObject json, String name, String fallback) {
        return has(json, name) ? json.optString(name, fallback) : fallback;
    }

    public static String optString(JSONObject json, String name) {
        return optString(json, name, "");
    }

    public static boolean has(JSONObject json, String name) {
        return json.has(name);
    }
}
