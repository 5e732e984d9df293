/*
 * Shows a notice's web page without a title bar, with back, collect and share buttons. The page
 * comes from the NoticeBean extra when it has both a self link and an id, otherwise from the
 * intent data with the no-title scheme prefix cut off. The collect button sends relation or
 * unRelation through OperationPresenter, and onOperationSuccess flips the notice's collection
 * flag, swaps the icon and posts the notice on the default EventBus. A loading dialog opened
 * during onCreate closes when the web view finishes a page.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.common.module.util.ToastUtil
import com.mitabex.statusbarlib.StatusBarCompat
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.sh.walking.R
import com.sh.walking.Constant
import com.sh.walking.base.BaseActivity
import com.sh.walking.inerface.OperationType
import com.sh.walking.inerface.OperationView
import com.sh.walking.presenter.OperationPresenter
import com.sh.walking.ui.dialog.ShareDialog
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.ui.model.NoticeBean
import com.sh.walking.util.ImageUrlUtils

class WebViewNoTitleActivity : BaseActivity(), OperationView{

    /**
     * Read from the intent extra, and when it is null the share button does nothing.
     */
    private var notice: NoticeBean? = null
    /**
     * Built on the first share and reused afterwards.
     */
    private var shareDialog: ShareDialog? = null
    private var presenter: OperationPresenter? = null

    override fun onTokenInvalidate() {
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                // Confirming the token dialog opens the login screen.
                LoginActivity.start(this@WebViewNoTitleActivity)
            }
        })
    }

    override fun setContentView() {
        setContentView(R.layout.activity_webview_no_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(this, false, false)
        presenter = OperationPresenter(this, this)

        notice = intent.getSerializableExtra("noticeBean") as NoticeBean?
        setLikeIcon(notice?._userRelations?.isCollection == true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_like).setOnClickListener {
            // The action is chosen from the current state, and onOperationSuccess gets the same
            // string back to set the new state.
            val action = if (notice?._userRelations?.isCollection == true) "unRelation" else "relation"
            presenter?.performOperation(OperationType.PUBLIC_COLLECTION, action, notice?.id)
        }
        findViewById<ImageView>(R.id.iv_share).setOnClickListener { showShareDialog() }

        findViewById<BridgeWebView>(R.id.bridgeWebView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    if (url.startsWith("dianping://")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        finish()
                        return true
                    }
                } catch (ex: Exception) {
                    return false
                }

                // Every other URL loads inside this same web view.
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Closes the loading dialog opened at the end of onCreate.
                dismissLoadingDialog()
            }
        }

        // The notice's page is used only when both its link and its id are non-empty; otherwise
        // the URL comes from the intent data.
        if (!TextUtils.isEmpty(notice?._links?.self?.href) && !TextUtils.isEmpty(notice?.id)) {
            findViewById<BridgeWebView>(R.id.bridgeWebView).loadUrl(notice?._links?.self?.href)
            showLoadingDialog()
            // Returning here keeps the dialog from being shown a second time below.
            return
        } else {
            val schemeUrl = intent.data.toString()
            if (schemeUrl.startsWith(Constant.WALKING_SCHEME_NO_TITLE)) {
                // Everything after the scheme prefix is loaded as the page URL.
                val url = schemeUrl.substring(Constant.WALKING_SCHEME_NO_TITLE.length, schemeUrl.length)
                findViewById<BridgeWebView>(R.id.bridgeWebView).loadUrl(url)
            }
        }
        showLoadingDialog()
    }

    override fun onOperationSuccess(type: OperationType?, action: String) {
        // Any action other than "relation" is treated as removing the collection.
        if (action == "relation") {
            notice?._userRelations?.isCollection = true
            setLikeIcon(true)
            ToastUtil.show("收藏成功")
        } else {
            notice?._userRelations?.isCollection = false
            setLikeIcon(false)
            ToastUtil.show("取消收藏")
        }
        // The updated notice goes to EventBus subscribers, so they see the new collection flag.
        org.greenrobot.eventbus.EventBus.getDefault().post(notice)
    }

    private fun setLikeIcon(collect: Boolean) {
        if (collect) {
            findViewById<ImageView>(R.id.iv_like).setImageResource(R.mipmap.icon_collection_highlight)
        } else {
            findViewById<ImageView>(R.id.iv_like).setImageResource(R.mipmap.icon_collection)
        }
    }

    private fun showShareDialog() {
        notice?.let {
            if (shareDialog == null) {
                // The share URL is empty when the notice has no self link.
                val url: String = if (it._links == null || it._links.self == null) "" else it._links.self.href
                val image = ImageUrlUtils.parseFirstFullUrl(it.thumb, "file")
                shareDialog = ShareDialog.newInstance(notice?.title, notice?.content, url, image)
            }
            shareDialog?.show(supportFragmentManager, "dialog_share")
        }
    }

    companion object {

        fun start(activity: FragmentActivity, noticeBean: NoticeBean) {
            // The notice travels as a Serializable extra under the key that onCreate reads.
            val intent = Intent(activity, WebViewNoTitleActivity::class.java)
            intent.putExtra("noticeBean", noticeBean)
            activity.startActivity(intent)
        }
    }

}
