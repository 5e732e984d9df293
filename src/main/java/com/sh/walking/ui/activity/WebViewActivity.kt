/*
 * Shows an H5 page in a bridge web view, taking the page address from the intent data with the app
 * scheme prefix removed and the title from an extra. Links with the dianping scheme are handed to
 * another app and close this screen; every other link loads inside the same view.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.sh.walking.Constant
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.rallavex.commonwidget.widget.CommonTitleBar

/**
 * H5页面
 */
class WebViewActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_webview)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleBar = findViewById<CommonTitleBar>(R.id.titleBar)
        titleBar.setListener { v, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    onBackPressed()
                }
            }
        }
        val bridgeWebView = findViewById<BridgeWebView>(R.id.bridgeWebView)
        bridgeWebView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // If no app can take the dianping link, startActivity throws, and returning false
                // lets the web view handle the URL itself.
                try {
                    when {
                        url?.startsWith("dianping://") == true -> {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(intent)
                            finish()
                            return true
                        }
                    }
                } catch (e: Exception) {
                    return false;
                }
                view?.loadUrl(url)
                return true
            }
        })
        val title = intent.getStringExtra(Constant.titleKey)
        val dataStr = intent.data.toString()
        // Only data that starts with the app scheme loads a page: the text after the prefix
        // becomes the URL, and any other data leaves the view empty.
        if (dataStr.startsWith(Constant.WALKING_SCHEME)) {
            val url = dataStr.substring(Constant.WALKING_SCHEME.length, dataStr.length)
            bridgeWebView.loadUrl(url)
        }
        titleBar.centerTextView.text = title
    }

    companion object {

    }
}
