/*
 * Runs the launch screen. On first run it shows a privacy dialog; otherwise it waits two seconds
 * and then asks LoadingPresenter for the splash configuration. The presenter answers through
 * onLoadingSuccess or onLoadingFailed. A usable image leads to LoadingActivity2, and every other
 * outcome opens MainActivity. Either way this screen finishes with a fade transition.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import com.common.module.util.PrefsUtil
import com.mitabex.statusbarlib.StatusBarCompat
import com.sh.walking.MainActivity
import com.sh.walking.R
import com.sh.walking.SchemeUtils
import com.sh.walking.base.BaseActivity
import com.sh.walking.inerface.LoadingView
import com.sh.walking.presenter.LoadingPresenter
import com.sh.walking.ui.dialog.PrivacyDialog
import com.sh.walking.util.ImageUrlUtils
import org.json.JSONArray
import org.json.JSONObject

class LoadingActivity : BaseActivity(), LoadingView {

    private var presenter: LoadingPresenter? = null

    /**
     * Runs for 2000 ms with 1000 ms ticks; onTick is empty, so only onFinish acts.
     */
    private val splashTimer: CountDownTimer = object : CountDownTimer(2000, 1000) {
        override fun onTick(l: Long) {

        }

        override fun onFinish() {
            presenter?.loadLoadingPage()
        }
    }

    override fun setContentView() {
        setContentView(R.layout.loading_activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(this, false, false)
        presenter = LoadingPresenter(this, this)
        // When launched on top of an existing task, this screen closes at once without loading
        // anything.
        if (!isTaskRoot) {
            finish()
            return
        }

        // If isFirstIn is true, the privacy dialog is shown; agreeing loads the page immediately,
        // skipping the two-second wait.
        if (!PrefsUtil.isFirstIn(this)) {
            splashTimer.start()
        } else {
            showPrivacyDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onFinish from calling the presenter after this screen is gone.
        splashTimer.cancel()
    }

    private fun showPrivacyDialog() {
        val dialog = PrivacyDialog()
        dialog.setListener(object : PrivacyDialog.PrivacyListener {
            override fun onAgreeClick() {
                presenter?.loadLoadingPage()
            }

            override fun onFinishClick() {
                finish()
            }

            override fun onUserAgreementClick() {
                SchemeUtils.openScheme(this@LoadingActivity, "用户协议",
                        "http://app.example/api/html5/index.html?sid=1989&category_id=193")
            }

            override fun onPrivacyClick() {
                SchemeUtils.openScheme(this@LoadingActivity, "隐私政策",
                        "http://app.example/api/html5/index.html?sid=1989&category_id=200")
            }
        })
                .show(supportFragmentManager, "PrivacySecretDialog")
    }

    private fun openSplashWithImage(imageUrl: String) {
        LoadingActivity2.start(this, imageUrl)
        finish()
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out)
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out)
    }

    override fun onLoadingFailed() {
        //加载失败，跳首页
        openMainActivity()
    }

    /**
     * The value is read as a JSON array string, and only its first element's "thumb" field is
     * used, passed to parseFirstFullUrl with the key "file"; an empty string or an empty array
     * opens the home screen instead.
     */
    override fun onLoadingSuccess(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val jsonArray = JSONArray(url)
            if (jsonArray.length() > 0) {
                val jsonObject = jsonArray[0] as JSONObject
                val thumb = jsonObject.getString("thumb")
                openSplashWithImage(ImageUrlUtils.parseFirstFullUrl(thumb, "file"))
            } else {
                //不为空，但是没有图片，跳首页
                openMainActivity()
            }
        } else {
            //返回数据为空，跳首页
            openMainActivity()
        }
    }
}
