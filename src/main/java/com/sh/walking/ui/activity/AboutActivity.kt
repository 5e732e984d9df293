/*
 * Shows a screen whose title bar's left button goes back and whose body is a web view loading one
 * fixed page. Callers open it through the companion start helper, which needs only a host
 * activity.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View

import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_about.*

/**
 * 关于我们界面
 */
class AboutActivity : BaseActivity() {

    companion object {
        fun start(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, AboutActivity::class.java))
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_about)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<CommonTitleBar>(R.id.titleBar).setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                // 2：返回按钮
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    onBackPressed()
                }
            }

        })

        // Wide viewport together with overview mode makes the page lay out at its own declared
        // width and then zoom out so that the whole page fits the screen width.
        bridgeWebView.settings.let {
            it.useWideViewPort = true // 将图片调整到适合webview的大小

        }

        bridgeWebView.settings.let {
            it.loadWithOverviewMode = true  // 缩放至屏幕的大小
        }

        bridgeWebView.loadUrl("http://content.example/api/html5/index.html?sid=1989&category_id=194")
    }
}
