/*
 * Checks that mobile and password are filled in, then asks AccountPresenter to log in. On success
 * it saves the access token, resumes push with the mobile number as alias, and closes the hosting
 * activity. On failure a toast shows. The UserInfoView callbacks do nothing here.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.LoginView
import com.sh.walking.inerface.UserInfoView
import com.sh.walking.presenter.AccountPresenter
import com.sh.walking.response.LoginResponse
import com.sh.walking.response.UserInfoResponse
import com.sh.walking.util.PushAliasManager
import kotlinx.android.synthetic.main.fragment_login.*

/**
 * 手机号+密码登录；登录成功保存token，恢复推送并设置别名，关闭登录页面
 */
class LoginFragment : BaseFragment(), LoginView, UserInfoView {

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    private var presenter: AccountPresenter? = null
    // Kept as a field because onLoginSuccess, which runs later, needs the submitted mobile for the
    // push alias.
    private var mobile: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = AccountPresenter(context, this, this)
        btn_login.setOnClickListener { submitLogin() }
        tv_forget_pwd.setOnClickListener { ForgetPwdActivity.start(_mActivity) }
    }

    private fun submitLogin() {
        mobile = edt_mobile.text.toString()
        val pwd = edt_pwd.text.toString()
        // Mobile is checked before the password, so with both empty only the mobile prompt shows.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入手机号")
            return
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show("请输入密码")
            return
        }
        presenter?.login(mobile, pwd)
    }

    override fun onLoginSuccess(response: LoginResponse?) {
        // A reply with no token stores an empty string.
        PrefsUtil.setAccessToken(context, response?.access_token ?: "")
        PushAliasManager.getInstance().resumePushWithAlias(context, mobile)
        ToastUtil.show("登录成功")
        // Finishing the activity closes the whole login screen, not just this fragment.
        _mActivity.finish()
    }

    override fun onLoginFailed() {
        ToastUtil.show("登录失败")
    }

    override fun getInfoSuccess(response: UserInfoResponse) {
    }

    override fun getInfoFailed() {
    }

    override fun isLogin(isLogin: Boolean) {
    }
}
