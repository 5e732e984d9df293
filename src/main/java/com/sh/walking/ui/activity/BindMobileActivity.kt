/*
 * Lets the user attach a mobile number to the logged-in account in two network steps. Tapping the
 * countdown view asks the server to send an SMS code to the typed number. The confirm button then
 * sends that number, the entered code and the stored access token as a bind request. Both calls go
 * through the shared API service with BasePresenter's transformer and report their outcome only by
 * toast. A successful bind closes the screen. The confirm button does not check whether a code was
 * requested first.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpResponse
import com.sh.walking.network.HttpUtils
import com.sh.walking.request.SmsCodeBody
import com.sh.walking.response.CodeResponse
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_bing_mobile.*
import rx.Subscriber

class BindMobileActivity: BaseActivity(){

    override fun setContentView() {
        setContentView(R.layout.activity_bing_mobile)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initListeners()
    }

    private fun initListeners(){
        titleBar.setListener { _, action, _ ->
            // action 2 is the title bar's back button
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON){
                onBackPressed()
            }
        }
        // Unlike the confirm handler, this checks the raw text without trimming, so the number is
        // sent exactly as typed.
        countDownTextView.setOnCountDownClickedListener {

            val mobile = edt_mobile.text.toString()

            if (TextUtils.isEmpty(mobile)){
                ToastUtil.show("请输入手机号")
            }else{
                sendSmsCode(mobile)
            }
        }
        // Validates the number and then the code, and stops at the first empty field with a toast.
        // Both values are trimmed first, so a field holding only spaces counts as empty.
        confirm.setOnClickListener {
            val mobile = edt_mobile.text.toString().trim()
            if (TextUtils.isEmpty(mobile)){
                ToastUtil.show("请输入新手机号")
                return@setOnClickListener
            }
            val code = edt_code.text.toString().trim()
            if (TextUtils.isEmpty(code)){
                ToastUtil.show("请输入验证码")
                return@setOnClickListener
            }

            bindAccount(mobile, code)
        }
    }

    /**
     * Builds the body from fixed type and country code values plus the typed account, then
     * subscribes a new SmsCodeSubscriber. Only the arrival of a response is acted on; its body is
     * never read.
     */
    private fun sendSmsCode(account: String){

        val smsCodeBody = SmsCodeBody()
        smsCodeBody.type = "register"
        smsCodeBody.cellphone_code = "0086"
        smsCodeBody.account = account

        HttpUtils.getInstance()
                .apiService
                .getSmsCode(smsCodeBody)
                .compose(BasePresenter.getTransformer())
                .subscribe(SmsCodeSubscriber())

    }

    /**
     * Declared as a nested class rather than an inner one, so it holds no reference to the
     * activity and can only show toasts. Any onNext counts as success.
     */
    class SmsCodeSubscriber: Subscriber<HttpResponse<String>>(){

        override fun onNext(t: HttpResponse<String>) {
            onSmsCodeResponse(t)
        }

        override fun onCompleted() {

        }

        override fun onError(e: Throwable) {
            ToastUtil.show("获取验证码失败")
        }

        private fun onSmsCodeResponse(stringHttpResponse: HttpResponse<String>){
            ToastUtil.show("获取验证码成功")
        }
    }

    /**
     * The map carries the action, account and captcha keys. The access token is read from
     * preferences at call time and passed as a separate argument.
     */
    private fun bindAccount(account: String, code: String){

        val map = hashMapOf<String, String>()
        map["action"] = "bind"
        map["account"] = account
        map["captcha"] = code
        HttpUtils.getInstance()
                .apiService
                .bind(PrefsUtil.getAccessToken(this), map)
                .compose(BasePresenter.getTransformer())
                .subscribe(object: Subscriber<CodeResponse>() {

                    override fun onNext(t: CodeResponse) {
                        onBindResponse(t)
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.show("绑定失败")
                    }

                    // Any delivered CodeResponse is treated as success without being inspected;
                    // finish() then returns to the launching screen.
                    private fun onBindResponse(response: CodeResponse) {
                        ToastUtil.show("绑定成功")
                        finish()
                    }
                })

    }

    companion object {

        fun start(activity: FragmentActivity){
            val intent = Intent(activity, BindMobileActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
