/*
 * Downloads a PDF from a URL passed in the intent, shows its pages as a vertical list of images,
 * and shares that URL as a webpage link. onCreate reads the title and URL set by start, then
 * initViews wires the title bar and share panel, builds the adapter and calls downloadPdf.
 * DownloadCallback writes the response to a cache file on an OkHttp thread and hands the path to
 * openPdf, which renders each page on the UI thread. The loading dialog opens before the request
 * and closes either in onFailure or after rendering. The descriptor and renderer stay open in
 * fields until onDestroy.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.util.ToastUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.rallavex.commonwidget.widget.CommonTitleBar

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_pdf_detail.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * pdf详情页面
 */
class PDFDetailActivity : BaseActivity() {
    companion object {
        private val EXTRA_TITLE = "KEY_TITLE"
        private val EXTRA_FILE = "KEY_FILE"

        /**
         * The extra keys are private, so other screens open this page through here; file is the
         * remote PDF URL, not a local path.
         */
        fun start(activity: FragmentActivity, title: String, file: String) {
            activity.startActivity(Intent(activity, PDFDetailActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_FILE, file)
            })
        }
    }

    /**
     * A null title falls back to the default heading in initViews.
     */
    private var title: String? = null
    /**
     * A null URL makes downloadPdf do nothing, so the list stays empty and no dialog is shown.
     */
    private var url: String? = null
    /**
     * Assigned in initViews before downloadPdf starts, so openPdf can rely on it.
     */
    private lateinit var mPDFAdapter: BaseQuickAdapter<Bitmap, BaseViewHolder>

    /**
     * Must stay open while renderer is in use; both are closed in onDestroy.
     */
    private var fileDescriptor: ParcelFileDescriptor? = null
    private var renderer: android.graphics.pdf.PdfRenderer? = null

    override fun setContentView() {
        setContentView(R.layout.activity_pdf_detail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        url = intent.getStringExtra(EXTRA_FILE)
        initViews()
    }

    private fun initViews() {
        titleBar.centerTextView.text = title ?: "PDF详情"

        // 2: left button (back), 4: share button
        titleBar.setListener({ v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            } else if (action == CommonTitleBar.ACTION_RIGHT_BUTTON) {
                // The right button only reveals the share panel; iv_profile_start hides it again.
                icd_share.visibility = View.VISIBLE
            }
        })

        iv_profile_start.setOnClickListener {
            icd_share.visibility = View.GONE
        }

        // 微信好友
        iv_wechat_friend.setOnClickListener {
            shareTo(Wechat.NAME)
        }
        tv_wechat_friend.setOnClickListener {
            shareTo(Wechat.NAME)
        }

        // 微信朋友圈
        iv_wechat_pengyouquan.setOnClickListener {
            shareTo(WechatMoments.NAME)
        }
        tv_wechat_pengyouquan.setOnClickListener {
            shareTo(WechatMoments.NAME)
        }

        mPDFAdapter = PdfPageAdapter(R.layout.layout_pdf_rv_item)
        rv_pdf.layoutManager = LinearLayoutManager(this)
        rv_pdf.adapter = mPDFAdapter

        downloadPdf()
    }

    /**
     * 分享
     */
    fun shareTo(type: String) {
        // The platform is looked up by the name passed in, and the shared link is the remote URL,
        // not the downloaded file.
        val wechat = ShareSDK.getPlatform(type)
        val params = Platform.ShareParams()
        params.title = title
        params.url = url
        params.imageData = BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
        params.shareType = Platform.SHARE_WEBPAGE
        wechat.setPlatformActionListener(ShareActionListener())
        wechat.share(params)
    }

    private fun downloadPdf() {
        url?.apply {
            showLoadingDialog()
            // The file is named after the last URL segment, e.g. ".../docs/a.pdf" becomes
            // "<cache>/a.pdf", so URLs ending in the same name reuse one file.
            val path = externalCacheDir?.absolutePath + "/" + this.split("/").last()
            // enqueue runs DownloadCallback on an OkHttp background thread, not the UI thread.
            OkHttpClient().newCall(Request.Builder()
                    .url(this)
                    .build()).enqueue(DownloadCallback(path, this@PDFDetailActivity))
        }
    }

    class DownloadCallback(private val path: String, private val activity: PDFDetailActivity) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Also on an OkHttp background thread: the toast and the dialog belong to the main thread.
            activity.runOnUiThread {
                activity.dismissLoadingDialog()
                ToastUtil.show("打开失败")
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // An error status such as 404 brings an error page, not the PDF: it fails as
            // onFailure does.
            if (!response.isSuccessful) {
                response.close()
                onFailure(call, IOException("HTTP " + response.code()))
                return
            }
            response.body()!!.byteStream().also { inputStream ->
                var fileOutputStream = FileOutputStream(File(path))
                // The body is copied in 2048-byte chunks until read returns -1.
                val buffer = ByteArray(2048)
                var l = -1

                try {
                    // The lambda stores the count in l and returns it, so the loop can test and
                    // then reuse the same value.
                    while ({ l = inputStream.read(buffer);l }() != -1) {
                        fileOutputStream.write(buffer, 0, l)
                    }
                } catch (e: IOException) {
                    // The connection was lost while reading: the download fails as onFailure does.
                    onFailure(call, e)
                    return
                } finally {
                    // The body and the file are closed whether the read ended or failed.
                    response.close()
                    with(fileOutputStream) {
                        flush()
                        close()
                    }
                }

                // Reached only after the whole body was written; openPdf moves the rendering to
                // the UI thread itself.
                activity.openPdf(path)
            }

        }

    }

    /**
     * Each item is one rendered page, shown in the row's iv_pdf image.
     */
    class PdfPageAdapter(layoutResId: Int) : BaseQuickAdapter<Bitmap, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: Bitmap) {
            helper.getView<ImageView>(R.id.iv_pdf).setImageBitmap(item)
        }
    }

    fun openPdf(path: String) {
        val file = File(path)
        runOnUiThread {
            // Clears pages from any earlier open before adding new ones.
            mPDFAdapter.setNewData(null)

            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = android.graphics.pdf.PdfRenderer(fileDescriptor!!)
            // For a three-page file, pages 0, 1 and 2 are each opened, rendered and closed in
            // turn.
            val pagesCount = renderer?.pageCount ?: 0
            (0 until pagesCount).forEach { i ->
                mPDFAdapter.addData(renderPageToBitmap(renderer!!.openPage(i)))
            }
            dismissLoadingDialog()
            mPDFAdapter.notifyDataSetChanged()
        }
    }

    private fun renderPageToBitmap(page: android.graphics.pdf.PdfRenderer.Page): Bitmap {
        // The bitmap has the page's own width and height, with no scaling.
        val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
        // Null clip and transform draw the whole page over the whole bitmap.
        page.render(bitmap, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        // PdfRenderer allows one open page at a time, so the page is closed before the next
        // openPage.
        page.close()
        return bitmap
    }

    override fun onDestroy() {
        super.onDestroy()
        fileDescriptor?.close()
        renderer?.close()
    }

    class ShareActionListener : PlatformActionListener {
        /**
         * Each share outcome gives the user a short toast.
         */
        override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
            ToastUtil.show("分享成功")
        }

        override fun onCancel(platform: Platform?, action: Int) {
            ToastUtil.show("取消分享")
        }

        override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
            ToastUtil.show("分享失败")
        }

    }
}
