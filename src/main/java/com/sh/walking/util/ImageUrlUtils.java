/*
 * Reads image entries from a JSON array string whose elements are objects, taking the field named
 * by key. The Full variants prefix each value with HttpConfig.IMAGE_URL. Empty or malformed input
 * yields an empty string or list instead of an error.
 */
package com.sh.walking.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.common.module.util.JsonUtil;
import com.sh.walking.network.HttpConfig;

public class ImageUrlUtils {

    /**
     * 解析部分图片url(取第一个)
     */
    public static String parseFirstValue(String strImages, String key) {
        if (TextUtils.isEmpty(strImages)) {
            return "";
        }
        try {
            JSONArray jsonArray = new JSONArray(strImages);
            if (jsonArray.length() > 0) {
                // Each element must be a JSON object for this cast; the raw value is returned
                // without the host prefix.
                return JsonUtil.optString((JSONObject) jsonArray.get(0), key);
            }
            return "";
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 解析部分图片url(取第一个)
     */
    public static String parseFirstFullUrl(String strImages, String key) {
        if (TextUtils.isEmpty(strImages)) {
            return "";
        }
        try {
            JSONArray jsonArray = new JSONArray(strImages);
            if (jsonArray.length() > 0) {
                return HttpConfig.IMAGE_URL + JsonUtil.optString((JSONObject) jsonArray.get(0), key);
            }
            return "";
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 解析图片url
     */
    public static List<String> parseAllFullUrls(String strImages, String key) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(strImages)) {
            return list;
        }
        try {
            JSONArray jsonArray = new JSONArray(strImages);
            // If a JSONException occurs partway through, the catch returns the URLs collected up
            // to that point.
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(HttpConfig.IMAGE_URL + JsonUtil.optString((JSONObject) jsonArray.get(i), key));
            }
            return list;
        } catch (JSONException e) {
            return list;
        }
    }
}
