/*
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge): the app uses it as a plain WebView, with
 * JavaScript and DOM storage on; no bridge handlers.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        // No bridge WebViewClient is set here, unlike JsBridge's BridgeWebView, so pages load with
        // WebView's default client.
        super(context, attrs, defStyle);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
