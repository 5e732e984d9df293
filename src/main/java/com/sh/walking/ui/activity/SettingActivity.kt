/*
 * Settings screen whose rows open the password change and mobile binding screens, clear the stored
 * preferences, and log out. Logout calls the server with the current access token. Only a response
 * through onNext stops push, blanks the stored token and closes the screen. A failure just shows a
 * toast and leaves the user logged in.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity

import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpUtils
import com.sh.walking.response.CodeResponse
import com.sh.walking.util.PushAliasManager
import com.rallavex.commonwidget.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_setting)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupListeners()
    }

    private fun setupListeners() {
        // Only the back button is handled. Other title bar actions are ignored.
        titleBar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                this@SettingActivity.onBackPressed()
            }
        }

        ltv_pwd.setOnClickListener {
            ChangePwdActivity.start(this)
        }

        ltv_mobile.setOnClickListener {
            BindMobileActivity.start(this)
        }

        ltv_cache.setOnClickListener {
            // Clears the preferences PrefsUtil holds for this context, then confirms with a toast.
            PrefsUtil.clear(this)
            ToastUtil.show("缓存已清")
        }

        btn_logout.setOnClickListener {

            requestLogout()
        }
    }

    private fun requestLogout() {
        HttpUtils.getInstance()
                .apiService
                .logout(PrefsUtil.getAccessToken(this))
                .compose(BasePresenter.getTransformer())
                .subscribe(object : rx.Subscriber<Any>() {
                    override fun onCompleted() {

                    }

                    override fun onNext(t: Any) {
                        // The response fields are not checked, so any value delivered here
                        // triggers the local logout.
                        handleResponse(t as CodeResponse)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.show("退出登录失败")
                    }

                    fun handleResponse(codeResponse: CodeResponse) {
                        // Push is stopped before the token is blanked, and the screen closes last.
                        PushAliasManager.getInstance().stopPush(this@SettingActivity)
                        PrefsUtil.setAccessToken(this@SettingActivity, "")
                        this@SettingActivity.finish()
                    }
                })
    }

    companion object LAUNCHER {
        fun launch(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }
}
