package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.common.module.util.PrefsUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.event.UpdateReadEvent
import com.sh.walking.network.HttpUtils
import com.sh.walking.network.subscriber.SubscriberTokenListener
import com.sh.walking.network.subscriber.TokenSubscriber
import com.sh.walking.response.MsgNumResponse
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_msg_center.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MsgCenterActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_msg_center)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy. This way an UpdateReadEvent posted
        // while RouteMsgActivity or MyMsgActivity is in front still refreshes the counts.
        EventBus.getDefault().register(this)
        setupListeners()
        loadUnreadCounts()
    }

    private fun setupListeners() {
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                // 2 is the title bar's back button
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    onBackPressed()
                }
            }
        })
        rl_route_msg.setOnClickListener { RouteMsgActivity.start(this) }
        rl_my_msg.setOnClickListener { MyMsgActivity.start(this) }
    }

    private fun loadUnreadCounts() {
        HttpUtils.getInstance().apiService
            .getMsgNum(PrefsUtil.getAccessToken(this))
            .compose(BasePresenter.getTransformer())
            .subscribe(TokenSubscriber(object : SubscriberTokenListener<Any>() {
                override fun onSuccess(o: Any?) {
                    // This cast is non-nullable, so a null body would throw here.
                    onMsgNumLoaded(o as MsgNumResponse)
                }

                fun onMsgNumLoaded(response: MsgNumResponse) {
                    // Counts arrive as strings: msg feeds tv_my_num and signup feeds tv_route_num.
                    // Null or empty hides a badge. INVISIBLE rather than GONE keeps its space, so
                    // the row layout does not shift.
                    if (response.msg.isNullOrEmpty()) {
                        tv_my_num.visibility = View.INVISIBLE
                    } else {
                        tv_my_num.visibility = View.VISIBLE
                        tv_my_num.text = response.msg
                    }
                    if (response.signup.isNullOrEmpty()) {
                        tv_route_num.visibility = View.INVISIBLE
                    } else {
                        tv_route_num.visibility = View.VISIBLE
                        tv_route_num.text = response.signup
                    }
                }

                // Failures and token expiry are ignored. The badges keep whatever state they last
                // had.
                override fun onFailure(message: String, code: Int) {}

                override fun onTokenInvalidate(message: String) {}
            }))
    }

    /**
     * MAIN makes the handler run on the UI thread whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRead(event: UpdateReadEvent) {
        loadUnreadCounts()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        fun start(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, MsgCenterActivity::class.java))
        }
    }
}
