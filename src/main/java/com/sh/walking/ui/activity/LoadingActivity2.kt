/*
 * Shows a splash image whose URL comes from the "imageUrl" intent extra, then opens MainActivity
 * when a two-second timer ends. If the URL is empty, it opens MainActivity at once. Both paths
 * finish this screen with a fade, and onDestroy cancels the timer so it cannot fire afterwards.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.ImageView
import com.mitabex.statusbarlib.StatusBarCompat
import com.jeremy.imageloader.ImageLoader
import com.sh.walking.MainActivity
import com.sh.walking.R
import com.sh.walking.base.BaseActivity

class LoadingActivity2 : BaseActivity() {

    companion object {
        /**
         * The image URL travels under the "imageUrl" key, which onCreate reads back.
         */
        fun start(activity: FragmentActivity, imageUrl: String) {
            val intent = Intent(activity, LoadingActivity2::class.java)
            intent.putExtra("imageUrl", imageUrl)
            activity.startActivity(intent)
        }
    }

    private val splashTimer: CountDownTimer = object : CountDownTimer(2000, 1000) {
        override fun onTick(l: Long) {

        }

        override fun onFinish() {
            goToMain()
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_loading2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(this, false, false)
        val url = intent.getStringExtra("imageUrl")
        showImage(url)
        splashTimer.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        splashTimer.cancel()
    }

    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out)
    }

    /**
     * Restarts the countdown so the two seconds begin when the image load starts. On an empty URL
     * it leaves at once, and the still-running timer is stopped by onDestroy after finish.
     */
    private fun showImage(url: String) {
        splashTimer.cancel()
        splashTimer.start()
        if (TextUtils.isEmpty(url)) {
            goToMain()
        } else {
            ImageLoader.getInstance().load(this, url, findViewById<ImageView>(R.id.image))
        }
    }
}
