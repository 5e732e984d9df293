/*
 * Prepares a WebView and builds the page it shows: initWebView sets the view up once, and
 * formatHtml turns a server HTML fragment into a whole page.
 */
package com.sh.walking.util;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 在WebView中显示服务器返回的HTML片段
 */
public class HtmlLoader {

    public static void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript is on so scripts in the fragment run. utf-8 is used when a page names no
        // encoding, and the vertical scrollbar is hidden.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Wraps a fragment of HTML in a page that fits the screen width, images included; null becomes an empty page.
     */
    public static String formatHtml(String html) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}body{margin:0;word-wrap:break-word;}</style></head><body>"
                + (TextUtils.isEmpty(html) ? "" : html) + "</body></html>";
    }
}
