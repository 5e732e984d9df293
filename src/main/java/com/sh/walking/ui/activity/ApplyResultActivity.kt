/*
 * Shows whether a route application succeeded and lets the user go home, view details or resend a
 * failed application. code from the intent picks the state: 0 means success, anything else means
 * failure, and only in the failure case is the form map read. The action button checks code at
 * click time, so a successful resend sets code to 0, redraws through updateResultViews and turns
 * the same button into the details link.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.widget.TextView
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.MainActivity
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpUtils
import com.sh.walking.response.ApplyResponse
import com.rallavex.commonwidget.widget.CommonTitleBar
import rx.Subscriber

class ApplyResultActivity : BaseActivity() {

    /**
     * 0 means success; any other value means failure. It starts from the intent and can change to
     * 0 after a successful resend.
     */
    private var code = 0
    /**
     * Stays null on the success path, and is also null if a failure arrives without a map.
     */
    private var map: HashMap<String, String>? = null

    override fun setContentView() {
        setContentView(R.layout.activity_apply_result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        code = intent.getIntExtra("code", 0)
        if (code != 0) {
            map = intent.getSerializableExtra("map") as HashMap<String, String>?
        }
        initViews()
    }

    private fun initViews() {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            // 2: left (back) button
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            }
        }
        findViewById<TextView>(R.id.tv_go_home).setOnClickListener {
            //回到首页
            val intent = Intent(this@ApplyResultActivity, MainActivity::class.java)
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
            // this one included, are finished.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // code is read on each click, not at setup, so the branch follows the latest resend
            // result.
            if (code == 0) {
                //回到行走目录详情
                val intent = Intent(this@ApplyResultActivity, RouteDetailActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else {
                //重新发送报名请求
                sendApplyRequest()
            }
        }
        // Labels are set once here and again from onResponse whenever code changes.
        updateResultViews()
    }

    private fun updateResultViews() {
        if (code == 0) {
            findViewById<TextView>(R.id.tv_action).text = "查看详情"
            findViewById<TextView>(R.id.tv_result).text = "报名成功"
            findViewById<TextView>(R.id.tv_info).text = "行走上海工作人员收到您的报名信息后\n会第一时间联系您沟通出行事宜。"
        } else {
            findViewById<TextView>(R.id.tv_action).text = "重新提交"
            findViewById<TextView>(R.id.tv_result).text = "报名失败"
            findViewById<TextView>(R.id.tv_info).text = "网络错误，请检查您的网络设置。"
        }
    }

    class Starter {

        /*
         * 跳转
         */
        fun start(activity: FragmentActivity, code: Int, map: HashMap<String, String>? = null) {
            val intent = Intent(activity, ApplyResultActivity::class.java)
            intent.putExtra("code", code)
            intent.putExtra("map", map)
            activity.startActivity(intent)
        }

    }

    private fun sendApplyRequest() {
        // Without a map the resend button does nothing.
        if (map != null) {
            HttpUtils.getInstance().apiService.applyRoute(PrefsUtil.getAccessToken(this), map!!)!!
                    .compose(BasePresenter.getTransformer())
                    .subscribe(object : Subscriber<Any>() {
                        override fun onCompleted() {}

                        override fun onError(e: Throwable) {
                            // A failed resend only shows a toast; code stays non-zero, so the user
                            // can press the button again.
                            ToastUtil.show("报名失败")
                        }

                        override fun onNext(response: Any) {
                            onResponse(response as ApplyResponse)
                        }

                        private fun onResponse(response: ApplyResponse) {
                            if (response.status == 1) {
                                ToastUtil.show("报名成功")
                                // code is updated before the redraw so that updateResultViews and
                                // the next click both see the success state.
                                code = 0
                                updateResultViews()
                            } else {
                                ToastUtil.show("报名失败")
                            }
                        }
                    })
        }
    }

    companion object {
        val starter = Starter()
    }

}
