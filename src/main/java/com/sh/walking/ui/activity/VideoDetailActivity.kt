/*
 * Plays one video, given its title, file address and thumbnail through intent extras, and offers
 * sharing to WeChat friends or Moments. Playback starts as soon as the views are set up. Opening
 * the share panel from the title bar stops all players, and the play icon on that panel restarts
 * the video and hides the panel again. Pausing the activity also releases every player, and back
 * presses go to the player first.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jzvd.Jzvd
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.bumptech.glide.Glide
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.view.CustomJzvd
import com.rallavex.commonwidget.widget.CommonTitleBar

/**
 * 视频详情页
 */
class VideoDetailActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_video_detail)
    }

    companion object {
        /**
         * Extras are written under the same keys that onCreate reads back.
         */
        fun start(activity: FragmentActivity, title: String, file: String, videoThumb: String) {
            val intent = Intent(activity, VideoDetailActivity::class.java)
            intent.putExtra("KEY_TITLE", title)
            intent.putExtra("KEY_FILE", file)
            intent.putExtra("KEY_VIDEO_THUMB", videoThumb)
            activity.startActivity(intent)
        }
    }

    private var title: String? = null
    private var file: String? = null
    private var videoThumb: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("KEY_TITLE")
        file = intent.getStringExtra("KEY_FILE")
        videoThumb = intent.getStringExtra("KEY_VIDEO_THUMB")
        initViews()
    }

    private fun initViews() {
        val titleBar = findViewById<CommonTitleBar>(R.id.titleBar)
        // Falls back to a fixed title when the extra is absent.
        titleBar.centerTextView.text = title ?: "视频详情"
        titleBar.setListener { v, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    onBackPressed()
                }
                CommonTitleBar.ACTION_RIGHT_BUTTON -> {
                    val icd_share = findViewById<View>(R.id.icd_share)
                    icd_share.visibility = View.VISIBLE
                    // Stops playback while the share panel is shown; iv_profile_start starts it
                    // again.
                    Jzvd.releaseAllVideos()
                }
            }
        }
        // The icon and the label of each share target both trigger the same platform share.
        val iv_wechat_friend = findViewById<ImageView>(R.id.iv_wechat_friend)
        iv_wechat_friend.setOnClickListener {
            shareTo(Wechat.NAME)
        }
        val tv_wechat_friend = findViewById<TextView>(R.id.tv_wechat_friend)
        tv_wechat_friend.setOnClickListener {
            shareTo(Wechat.NAME)
        }
        val iv_wechat_pengyouquan = findViewById<ImageView>(R.id.iv_wechat_pengyouquan)
        iv_wechat_pengyouquan.setOnClickListener {
            shareTo(WechatMoments.NAME)
        }
        val tv_wechat_pengyouquan = findViewById<TextView>(R.id.tv_wechat_pengyouquan)
        tv_wechat_pengyouquan.setOnClickListener {
            shareTo(WechatMoments.NAME)
        }
        val iv_profile_start = findViewById<ImageView>(R.id.iv_profile_start)
        iv_profile_start.setImageResource(R.mipmap.ic_play_video)
        iv_profile_start.setOnClickListener {
            val cj_video = findViewById<CustomJzvd>(R.id.cj_video)
            cj_video.startVideo()
            val icd_share = findViewById<View>(R.id.icd_share)
            icd_share.visibility = View.GONE
        }
        val iv_profile_bg = findViewById<ImageView>(R.id.iv_profile_bg)
        // The thumbnail is shown in iv_profile_bg and is also used as the share image.
        Glide.with(iv_profile_bg).load(videoThumb).into(iv_profile_bg)
        val cj_video = findViewById<CustomJzvd>(R.id.cj_video)
        // setUp has to run before startVideo so the player has the file and title to play.
        cj_video.setUp(file, title)
        cj_video.startVideo()
    }

    override fun onBackPressed() {
        // When the player consumes the back press the activity stays open; otherwise the normal
        // back behaviour applies.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releasing on pause stops playback when the screen leaves the foreground; nothing here
        // restarts it on return.
        Jzvd.releaseAllVideos()
    }

    fun shareTo(platformName: String) {
        val platform = ShareSDK.getPlatform(platformName)
        val shareParams = Platform.ShareParams()
        shareParams.setTitle(title)
        shareParams.setUrl(file)
        shareParams.setImageUrl(videoThumb)
        // Shared as a webpage, with the video file address as the link and the thumbnail as the
        // image.
        shareParams.setShareType(Platform.SHARE_WEBPAGE)
        // A new listener for each share turns the result into a toast.
        platform.setPlatformActionListener(ShareResultListener())
        platform.share(shareParams)
    }
}
