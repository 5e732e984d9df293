/*
 * Registration screen that collects a phone number, SMS code, password with confirmation and
 * consent to the agreements, validates them locally, then hands them to AccountPresenter. The
 * presenter is built in onViewCreated with this fragment as both its RegisterView and
 * UserInfoView, so results come back through the onSms and register callbacks. The SMS code is
 * requested from a countdown view that is reset when sending fails, and a successful registration
 * finishes the host activity.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.blankj.utilcode.util.SpanUtils
import com.common.module.util.ToastUtil
import com.common.module.widget.CountDownTextView
import com.sh.walking.R
import com.sh.walking.SchemeUtils
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.RegisterView
import com.sh.walking.inerface.UserInfoView
import com.sh.walking.presenter.AccountPresenter
import com.sh.walking.response.RegisterResponse
import com.sh.walking.response.UserInfoResponse

class RegisterFragment : BaseFragment(), RegisterView, UserInfoView {

    /**
     * Null until onViewCreated; calls made through ?. before then send nothing.
     */
    private var presenter: AccountPresenter? = null

    companion object {
        val factory = Factory()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = AccountPresenter(context,  this, this)
        initViews()
    }

    private fun initViews() {
        // Builds the consent checkbox label, where each clickable span covers only the text
        // appended just before it and opens its page with the given title.
        SpanUtils.with(requireView().findViewById(R.id.accb_protocol))
            .append("已阅读并同意")
            .append("《用户协议》")
            .setClickSpan(getColorCompat(R.color.black), false, View.OnClickListener {
                SchemeUtils.openScheme(context, "用户协议", "http://portal.example/api/html5/index.html?sid=1989&category_id=193")
            })
            .append("及")
            .append("《隐私政策》")
            .setClickSpan(getColorCompat(R.color.black), false, View.OnClickListener {
                SchemeUtils.openScheme(context, "隐私政策", "http://portal.example/api/html5/index.html?sid=1989&category_id=200")
            })
            .create()

        requireView().findViewById<CountDownTextView>(R.id.countDownTextView)
            .setOnCountDownClickedListener(CountDownTextView.OnCountDownClickedListener {
                // An empty number shows a toast and returns before any SMS request is made.
                val mobile: String = requireView().findViewById<EditText>(R.id.edt_mobile).text.toString()
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show("请输入手机号")
                    return@OnCountDownClickedListener
                }
                presenter?.sendSmsCode(mobile)
            })

        requireView().findViewById<Button>(R.id.btn_register).setOnClickListener {
            submitRegister()
        }
    }

    /**
     * Returns 0 when the fragment is detached, and the span then receives 0 as its color.
     */
    fun getColorCompat(@ColorRes colorRes: Int): Int {
        return if (context != null) ContextCompat.getColor(context!!, colorRes) else 0
    }

    /**
     * Checks run in a fixed order and the first failure shows its message and stops. Example:
     * unchecked consent reports only that, even if every field is empty.
     */
    fun submitRegister() {

        if(!requireView().findViewById<AppCompatCheckBox>(R.id.accb_protocol).isChecked){
            ToastUtil.show("请勾选并同意协议")
            return
        }

        val mobile: String = requireView().findViewById<EditText>(R.id.edt_mobile).text.toString()
        val code: String = requireView().findViewById<EditText>(R.id.edt_code).text.toString()
        val pwd: String = requireView().findViewById<EditText>(R.id.edt_pwd).text.toString()
        val confirmPwd: String = requireView().findViewById<EditText>(R.id.edt_confirm_pws).text.toString()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入手机号")
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码")
            return
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show("请输入密码")
            return
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show("请确认密码")
            return
        }
        // Reached only when both fields are filled. Example: "a1" and "a2" gives the mismatch
        // toast and nothing is sent.
        if (confirmPwd != pwd) {
            ToastUtil.show("密码输入不一致")
            return
        }
        // confirmPwd is not sent; it serves only the match check above.
        presenter?.register(mobile, code, pwd)
    }

    override fun getInfoFailed() {
    }

    override fun getInfoSuccess(response: UserInfoResponse) {
    }

    override fun onSmsSuccess(msg: String) {
        ToastUtil.show("获取验证码成功")
    }

    override fun onSmsFailed(msg: String) {
        ToastUtil.show(msg)
        // Resetting the countdown lets the user request a code again right after a failure.
        requireView().findViewById<CountDownTextView>(R.id.countDownTextView).reset()
    }

    override fun registerSuccess(response: RegisterResponse) {
        ToastUtil.show("注册成功")
        // Finishing the host activity closes this screen along with it.
        _mActivity.finish()
    }

    override fun registerFailed() {
        ToastUtil.show("注册失败")
    }

    override fun isLogin(isLogin: Boolean) {
    }

    class Factory internal constructor() {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }
}
