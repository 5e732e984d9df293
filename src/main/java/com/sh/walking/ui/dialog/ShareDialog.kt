/*
 * Shows a bottom sheet of share targets and hands the chosen one to ShareSDK with the title, text,
 * link and image the dialog was created with. newInstance packs the four values into the fragment
 * arguments, onCreate reads them back and tags the link, onStart sizes the window, and
 * onViewCreated wires each button to one of three share methods. Each share method builds its own
 * ShareParams and attaches a fresh listener that reports the result as a toast. Tapping a target
 * does not close the sheet; only the cancel button dismisses it.
 */
package com.sh.walking.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.sh.walking.R
import com.sh.walking.base.BaseDialogFragment

class ShareDialog : BaseDialogFragment() {


    /**
     * Share values filled in by onCreate from the arguments; any of them may be null when a caller
     * passed null or no arguments exist.
     */
    private var title: String? = null
    private var content: String? = null
    private var url: String? = null
    private var imageUrl: String? = null

    companion object {
        /**
         * The values travel through the arguments bundle rather than fields, so onCreate can read
         * them back under these same keys.
         */
        fun newInstance(shareTitle: String?, shareDescription: String?, shareLink: String?, shareImageUrl: String?): ShareDialog {

            return ShareDialog().apply {
                val args = Bundle().apply {
                    putString("title", shareTitle)
                    putString("content", shareDescription)
                    putString("url", shareLink)
                    putString("imageUrl", shareImageUrl)
                }
                arguments = args
            }
        }
    }

    /**
     * Makes the window as wide as its parent, as tall as its content and pinned to the bottom,
     * with a transparent background so only the inflated layout is drawn.
     */
    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()

        val width: Int
        val height: Int
        val gravity: Int

        // 获取屏幕密度宽高度
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)

        // -1 为 MATCH_PARENT，-2 为 WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT

        height = ViewGroup.LayoutParams.WRAP_CONTENT
        gravity = Gravity.BOTTOM

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lp = window?.attributes

        window?.attributes?.gravity = gravity
        lp?.gravity = gravity

        lp?.width = width
        lp?.height = height
        lp?.horizontalMargin = 20f
        window?.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            title = args.getString("title")
            content = args.getString("content")
            // share=1 joins the link's query string, so for example "?id=3" becomes "?id=3&share=1"
            // and "/pages/3.html" becomes "/pages/3.html?share=1". A missing or empty link stays
            // as it is.
            val link = args.getString("url")
            // TextUtils.isEmpty is true for null, so link!! only runs on a non-empty link.
            url = if (TextUtils.isEmpty(link)) link else link + (if (link!!.contains("?")) "&" else "?") + "share=1"
            imageUrl = args.getString("imageUrl")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cancel: TextView = view.findViewById(R.id.cancel)
        cancel.setOnClickListener{
            dismiss()
        }

        // WeChat chat and Moments share through shareToPlatform, QQ and QZone through
        // shareWebPage, and Sina Weibo through its own method.
        val wcFriend: LinearLayout = view.findViewById(R.id.ll_wechat_friend)
        wcFriend.setOnClickListener {
            shareToPlatform(Wechat.NAME)
        }
        val wcCircle: LinearLayout = view.findViewById(R.id.ll_wechat_circle)
        wcCircle.setOnClickListener {
            shareToPlatform(WechatMoments.NAME)
        }
        val qq: LinearLayout = view.findViewById(R.id.ll_qq)
        qq.setOnClickListener {
            shareWebPage(QQ.NAME)
        }
        val zone: LinearLayout = view.findViewById(R.id.ll_zone)
        zone.setOnClickListener {
            shareWebPage(QZone.NAME)
        }
        val sina: LinearLayout = view.findViewById(R.id.ll_sina)
        sina.setOnClickListener {
            shareToSinaWeibo()
        }
    }

    /**
     * Shares a web page to QQ or QZone: the link goes in titleUrl and the image is passed by URL,
     * with PlatformShareListener reporting the result.
     */
    private fun shareWebPage(platformName: String) {
        val platform = ShareSDK.getPlatform(platformName)
        val shareParams = Platform.ShareParams().apply {
            text = this@ShareDialog.content
            title = this@ShareDialog.title
            imageUrl = this@ShareDialog.imageUrl
            titleUrl = this@ShareDialog.url
            shareType = Platform.SHARE_WEBPAGE
        }

        platform.setPlatformActionListener(PlatformShareListener())
        platform.share(shareParams)
    }


    /**
     * Shares a web page to a WeChat chat or to Moments, passing the link as url and the stored
     * image value as imagePath; ShareCallbackListener reports the result.
     */
    fun shareToPlatform(type: String) {
        val platform = ShareSDK.getPlatform(type)

        val shareParams = Platform.ShareParams().apply {
            text = this@ShareDialog.content
            title = this@ShareDialog.title
            url = this@ShareDialog.url
            imagePath = this@ShareDialog.imageUrl
            shareType = Platform.SHARE_WEBPAGE
        }

        platform.setPlatformActionListener(ShareCallbackListener())
        platform.share(shareParams)
    }

    /**
     * Sends an image share to Sina Weibo with the text, image URL and link but no title;
     * SinaShareListener reports the result.
     */
    fun shareToSinaWeibo() {
        val platform = ShareSDK.getPlatform(SinaWeibo.NAME)
        val shareParams = Platform.ShareParams().apply {
            text = this@ShareDialog.content
            imageUrl = this@ShareDialog.imageUrl
            url = this@ShareDialog.url
            shareType = Platform.SHARE_IMAGE
        }

        platform.setPlatformActionListener(SinaShareListener())
        platform.share(shareParams)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
