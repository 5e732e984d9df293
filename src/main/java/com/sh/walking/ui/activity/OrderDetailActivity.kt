/*
 * Shows one trip order handed over in the launching intent and lets the user cancel it or go on to
 * review it. `start` puts the serializable order under the key "order", and `onCreate` reads it
 * back under that key. `onCreate` then builds the presenter, wires the title bar and action
 * button, and calls `bindOrder`, which fills the header, leader, contact and order fields and the
 * traveler list. The presenter reports the cancel outcome through the `OrderView` callbacks at the
 * end. On success the order is marked status 3, the views are repainted and an
 * `OrderStatusChangedEvent` is posted.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.common.module.util.ToastUtil
import com.jeremy.imageloader.ImageLoader
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.event.OrderStatusChangedEvent
import com.sh.walking.inerface.OrderView
import com.sh.walking.presenter.OrderPresenter
import com.sh.walking.response.MyRouteListResponse
import com.sh.walking.ui.adapter.OrderPedestrianAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.util.DateUtils
import com.sh.walking.util.ImageUrlUtils
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.greenrobot.eventbus.EventBus

class OrderDetailActivity : BaseActivity(), OrderView {
    companion object Launcher {
        /**
         * The order must be Serializable to go into the intent, and the "order" key here must
         * match the one read in `onCreate`.
         */
        fun start(activity: FragmentActivity, order: MyRouteListResponse.ItemsBean) {
            val intent = Intent(activity, OrderDetailActivity::class.java)
            intent.putExtra("order", order)
            activity.startActivity(intent)
        }
    }

    /**
     * Stays null when the intent has no "order" extra. In that case `bindOrder` fills nothing and
     * taps on the action button do nothing.
     */
    private var order: MyRouteListResponse.ItemsBean? = null
    private var adapter: OrderPedestrianAdapter? = null
    private var presenter: OrderPresenter? = null
    override fun setContentView() {
        setContentView(R.layout.activity_order_detail)
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // The activity is passed in and implements `OrderView`, whose cancel callbacks are defined
        // below.
        presenter = OrderPresenter(this, this)

        // The cast is to a nullable type, so a missing extra gives null instead of throwing.
        order = intent.getSerializableExtra("order") as MyRouteListResponse.ItemsBean?

        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    onBackPressed()
                }
            }
        })

        btn_action.setOnClickListener {
            // The status is read at tap time. After `onCancelSuccess` sets it to 3, further taps
            // fall through both branches and send nothing.
            order?.let {
                // Status 4 opens the comment screen, statuses 0 and 1 go to the cancel request, as
                // in the trip list; a cancelled order (3) has nothing left to send.
                if (it.status == 4) {
                    // The review screen gets the first thumbnail URL, both itinerary titles, the
                    // fixed "190" argument as written, and the order id.
                    CommentActivity.startWithCommentFlag(this, true, ImageUrlUtils.parseFirstFullUrl(it.itinerary.thumb, "file"), it.itinerary.title, it.itinerary.s_title, "190", it.id)
                } else if (it.status == 0 || it.status == 1) {
                    presenter?.cancelOrder(it.id)
                }
            }
        }

        bindOrder()
    }

    private fun bindOrder() {
        // Every field below is read from the order as it was passed in. Nothing is fetched again
        // here.
        order?.let { order ->
            tv_orderNo.text = String.format(getString(R.string.order_no), order.number)

            // Status 0 and 1 offer cancellation, 4 offers a review and 3 shows the refunded state.
            // Any other value leaves these views as the layout sets them.
            when (order.status) {
                0 -> {
                    tv_status.text = "待确认"
                    tv_order_status.text = "待确认"
                    btn_action.text = "取消报名"
                    btn_action.setTextColor(ContextCompat.getColor(this, R.color.white))
                    btn_action.setBackgroundColor(ContextCompat.getColor(this, R.color.global_highlight_color))
                }
                1 -> {
                    tv_status.text = "已确认"
                    tv_order_status.text = "已确认"
                    btn_action.text = "取消报名"
                    btn_action.setTextColor(ContextCompat.getColor(this, R.color.white))
                    btn_action.setBackgroundColor(ContextCompat.getColor(this, R.color.global_highlight_color))
                }
                4 -> {
                    tv_status.text = "已完成"
                    tv_order_status.text = "已完成"
                    btn_action.text = "去点评"
                    btn_action.setTextColor(ContextCompat.getColor(this, R.color.white))
                    btn_action.setBackgroundColor(ContextCompat.getColor(this, R.color.global_highlight_color))
                }
                3 -> {
                    tv_status.text = "已取消"
                    tv_order_status.text = "已取消"
                    btn_action.text = "退款成功"
                    btn_action.setTextColor(ContextCompat.getColor(this, R.color.c_999999))
                    btn_action.setBackgroundColor(ContextCompat.getColor(this, R.color.c_f9f9f9))
                }
            }

            // Thumbnail and avatar both go through `parseFirstFullUrl` with the "file" argument,
            // so only the first URL in each field is shown.
            ImageLoader.getInstance().displayImage(this, ImageUrlUtils.parseFirstFullUrl(order.itinerary.thumb, "file"), image)

            tv_title.text = order.itinerary.title
            tv_time.text = String.format(getString(R.string.start_time, order.traveltime.start_time))

            // Unlike the thumbnail, the avatar has the default user image as a placeholder.
            ImageLoader.getInstance().displayImage(this, ImageUrlUtils.parseFirstFullUrl(order.leader.avatar, "file"), R.mipmap.ic_default_user, headImg)
            tv_leader_name.text = order.leader.nickname

            tv_leader_info.text = order.leader.signature

            var result: List<String>? = null

            // contact holds the name and the mobile number, separated by a comma; without the
            // comma it is the name alone
            order.contact.apply {
                // `split` always returns at least one element, so `result` is never empty when it
                // reaches the reads below.
                result = split(",")
            }

            // For "Ann,123", `result` is ["Ann", "123"], so the name is "Ann" and the mobile is
            // "123". For "Ann" alone, there is only one element, and `getOrElse` gives an empty
            // mobile instead of an index error.
            tv_contact.text = result!!.get(0)
            tv_mobile.text = result!!.getOrElse(1) { "" }

            tv_route_title.text = order.itinerary.title
            tv_route_time.text = order.traveltime.start_time
            tv_order_no.text = order.number
            tv_order_create_time.text = DateUtils.formatSeconds(order.create_time, "yyyy-MM-dd HH:mm")

            bindTravelers(order.traveling_person)
        }

    }

    private fun bindTravelers(travelers: List<MyRouteListResponse.ItemsBean.TravelingPersonBean>?) {
        // Each call adds one more divider decoration. This runs once per `onCreate` through
        // `bindOrder`.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(DividerDecoration(ContextCompat.getDrawable(this, R.drawable.line_1_1)))

        // The traveler list is handed to the adapter as is, including when it is null.
        adapter = OrderPedestrianAdapter(travelers)
        recyclerView.adapter = adapter
    }

    override fun onCancelInvalidate() {
        // Shown when the presenter reports an invalid token. Confirming opens the login screen,
        // and this activity stays on the back stack.
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                LoginActivity.start(this@OrderDetailActivity)
            }
        })
    }

    override fun onCancelSuccess() {
        ToastUtil.show("取消成功")
        // Setting status 3 keeps the button handler from sending another cancel. The view updates
        // below repeat the status 3 branch of `bindOrder`.
        order?.status = 3

        tv_status.text = "已取消"
        tv_order_status.text = "已取消"
        btn_action.text = "退款成功"
        btn_action.setTextColor(ContextCompat.getColor(this, R.color.c_999999))
        btn_action.setBackgroundColor(ContextCompat.getColor(this, R.color.c_f9f9f9))

        // Posted on the default bus so that subscribers elsewhere can refresh their order state.
        EventBus.getDefault().post(OrderStatusChangedEvent())
    }

    override fun onCancelFailed() {
        // Neither the order nor the views change, so the button still offers the same action for
        // another try.
        ToastUtil.show("操作失败")
    }
}
