/*
 * Collects the current and new passwords and passes them, with the stored access token, to
 * ResetPwdPresenter. The presenter reports back through the ResetPwdView callbacks that this
 * activity implements. It is created in onCreate with this activity as both arguments. Each
 * callback shows a toast, and only the success callback closes the screen.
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
import com.sh.walking.inerface.ResetPwdView
import com.sh.walking.presenter.ResetPwdPresenter
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePwdActivity: BaseActivity(), ResetPwdView{

    // Set once in onCreate; the safe call in submitPasswords does nothing while this is null.
    private var presenter: ResetPwdPresenter? = null

    override fun setContentView() {
        setContentView(R.layout.activity_change_password)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = ResetPwdPresenter(this, this)
        initListeners()
    }

    private fun initListeners(){
        titleBar.setListener { _, action, _ ->
            // action 2 is the title bar's back button
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON){
                onBackPressed()
            }
        }

        btn_confirm.setOnClickListener {
            submitPasswords()
        }
    }

    // Reads the token first, then checks the old and the new password for emptiness without
    // trimming. It stops at the first empty one with a toast, so spaces alone count as a password.
    private fun submitPasswords(){

        val token = PrefsUtil.getAccessToken(this)
        val oldPwd = edt_old_pwd.editText.text.toString()
        if (TextUtils.isEmpty(oldPwd)){
            ToastUtil.show("请输入您的现密码")
            return
        }
        val newPwd = edt_new_pwd.editText.text.toString()
        if (TextUtils.isEmpty(newPwd)){
            ToastUtil.show("请输入您的新密码")
            return
        }

        presenter?.resetPassword(token, oldPwd, newPwd)
    }

    // Only success calls finish(), so after a failure the typed passwords stay in place for
    // another try.
    override fun onResetPwdSuccess() {

        ToastUtil.show("修改密码成功")
        finish()
    }

    override fun onResetPwdFailed() {
        ToastUtil.show("修改密码失败")
    }

    companion object {

        fun start(activity: FragmentActivity){
            val intent = Intent(activity, ChangePwdActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
