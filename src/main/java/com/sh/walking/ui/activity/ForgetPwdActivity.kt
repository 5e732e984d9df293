/*
 * Resets a password through an SMS code. The user enters a mobile number and taps the countdown
 * view to request a code, then submits the code with a new password typed twice. This activity
 * checks the input, and the presenter sends the requests and reports back through the ForgetView
 * callbacks. Those callbacks show toasts and close the screen once the reset succeeds.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.common.module.util.ToastUtil
import com.common.module.widget.CountDownTextView
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.inerface.ForgetView
import com.sh.walking.presenter.ForgetPasswordPresenter
import com.sh.walking.response.RegisterResponse
import com.rallavex.commonwidget.widget.CommonTitleBar

class ForgetPwdActivity : BaseActivity(), ForgetView {

    private var presenter: ForgetPasswordPresenter? = null

    companion object {

        fun start(activity: FragmentActivity) {

            activity.startActivity(Intent(activity, ForgetPwdActivity::class.java))
        }
    }

    override fun setContentView() {

        setContentView(R.layout.activity_forget_pwd)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The listeners reach the presenter through safe calls only when clicked, so creating it
        // after initViews still serves every real tap.
        initViews()
        presenter = ForgetPasswordPresenter(this, this)

    }

    private fun initViews() {

        findViewById<CommonTitleBar>(R.id.titleBar).setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View, action: Int, extra: String?) {

                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {

                    onBackPressed()
                }
            }
        })

        // The mobile number is not trimmed, and an empty value stops before any SMS request is
        // made.
        findViewById<CountDownTextView>(R.id.countDownTextView).setOnCountDownClickedListener(object : CountDownTextView.OnCountDownClickedListener {
            override fun onCountDownClicked() {

                val mobile = findViewById<EditText>(R.id.edt_mobile).text.toString()
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show("请输入手机号")
                    return
                }

                presenter?.sendSmsCode(mobile)
            }

        })

        findViewById<Button>(R.id.btn_confirm).setOnClickListener { submit() }
    }

    /**
     * Checks run in order and the first failure shows a toast. Values are not trimmed, so "abc"
     * and "abc " count as a mismatch.
     */
    fun submit() {

        var mobile = findViewById<EditText>(R.id.edt_mobile).text.toString()
        var smsCode = findViewById<EditText>(R.id.edt_code).text.toString()
        var newPws = findViewById<EditText>(R.id.edt_pwd).text.toString()
        var confirmPws = findViewById<EditText>(R.id.edt_confirm_pws).text.toString()

        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入手机号")
            return

        } else if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.show("请输入验证码")
            return

        } else if (TextUtils.isEmpty(newPws)) {
            ToastUtil.show("请输入新密码")
            return

        } else if (TextUtils.isEmpty(confirmPws)) {
            ToastUtil.show("请确认新密码")
            return

        } else if (confirmPws != newPws) {
            ToastUtil.show("密码输入不一致")
            return
        }

        // Only the new password is sent, because the confirmation value served just for the
        // equality check.
        presenter?.resetPassword(mobile, smsCode, newPws)

    }

    override fun onSmsSuccess(obj: String?) {

        ToastUtil.show("获取验证码成功")
    }

    override fun onSmsFailed() {

        ToastUtil.show("获取验证码失败")
    }

    override fun updatePwdSuccess(obj: RegisterResponse?) {

        ToastUtil.show("重置密码成功")
        // The screen closes only on success, returning to the previous one.
        finish()
    }

    override fun updatePwdFailed() {

        // On failure the screen stays open with the entered values, so the user can retry.
        ToastUtil.show("重置密码失败")
    }
}
