/*
 * Shows the signed-in user's route messages as a paged list with pull-to-refresh and load-more.
 * Each request goes through fetchMessages, and showMessages either replaces the list (refresh) or
 * appends to it (load more). The activity keeps the last page metadata in meta, which sets the
 * next page number and whether load-more stays on. Tapping a message marks it read on screen,
 * tells the server, and opens the route detail.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import com.common.module.util.PrefsUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.event.UpdateReadEvent
import com.sh.walking.network.HttpUtils
import com.sh.walking.network.subscriber.SubscriberTokenListener
import com.sh.walking.network.subscriber.TokenSubscriber
import com.sh.walking.response.CodeResponse
import com.sh.walking.response.MetaBean
import com.sh.walking.response.RouteMsgList
import com.sh.walking.ui.adapter.MessageListAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.activity_route_msg.*
import org.greenrobot.eventbus.EventBus

class RouteMsgActivity : BaseActivity() {

    companion object {
        fun start(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, RouteMsgActivity::class.java))
        }
    }

    private var adapter: MessageListAdapter? = null
    /**
     * Replaced by every successful response, including empty ones; it stays null until the first
     * response arrives.
     */
    private var meta: MetaBean? = null
    /**
     * Only this list is cleared or appended; the adapter is refreshed with notifyDataSetChanged
     * after each change.
     */
    private val items: ArrayList<RouteMsgList.ItemsBean> = arrayListOf()


    override fun setContentView() {
        setContentView(R.layout.activity_route_msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar()
        initViews()
        // Passing true makes the first page replace the list and finish the refresh indicator
        // rather than the load-more one.
        fetchMessages(true, 1)

    }

    private fun initTitleBar() {
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) onBackPressed()
        }

    }

    private fun initViews() {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val divider = ContextCompat.getDrawable(this, R.drawable.line_transparent_bg_1_20)
        recyclerView.addItemDecoration(DividerDecoration(divider))
        adapter = MessageListAdapter(items)
        recyclerView.adapter = adapter
        // is_read is set on screen before the server call, which runs without waiting for a
        // result, so the item shows as read even if that call fails.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.data!![position].is_read = 1
            setMessageRead(adapter?.data!![position].id)
            RouteDetailActivity.start(this, adapter?.data!![position].data.itinerary_id)
            adapter?.notifyDataSetChanged()

        }
        refreshLayout.setOnRefreshListener { fetchMessages(true, 1) }
        refreshLayout.setOnLoadMoreListener {
            // Nothing is requested until a first response has set meta; the indicator only ends.
            // The next request asks for currentPage + 1.
            meta?.let {
                fetchMessages(false, it.currentPage + 1)
            } ?: updateRefreshState(false)
        }
    }

    /**
     * isRefresh picks replace versus append and which indicator to finish; page is sent as is.
     */
    private fun fetchMessages(isRefresh: Boolean, page: Int) {
        HttpUtils.getInstance().apiService
                .getMyRouteMsgList(page, PrefsUtil.getAccessToken(this))
                .compose(BasePresenter.getTransformer())
                .subscribe(TokenSubscriber(object : SubscriberTokenListener<RouteMsgList>() {
                    override fun onSuccess(list: RouteMsgList) {
                        showMessages(isRefresh, list)
                    }

                    // The current list is kept; only the loading overlay and the matching
                    // indicator are cleared.
                    override fun onFailure(msg: String, requestId: Int) {
                        loadingLayout.setStatus(LoadingLayout.SUCCESS)
                        updateRefreshState(isRefresh)
                    }

                    // No indicator is finished on this path; confirming the dialog opens login and
                    // closes this screen.
                    override fun onTokenInvalidate(msg: String) {
                        loadingLayout.setStatus(LoadingLayout.SUCCESS)
                        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
                            override fun onConfirm() {
                                LoginActivity.start(this@RouteMsgActivity)
                                this@RouteMsgActivity.finish()
                            }

                        })
                    }

                }))
    }

    /**
     * Refresh with no items shows the empty state. A load-more with no items still shows SUCCESS
     * and appends nothing, but meta still moves forward.
     */
    private fun showMessages(isRefresh: Boolean, data: RouteMsgList) {
        this.meta = data._meta
        if (isRefresh) this.items.clear()
        if (isRefresh && data.items.isEmpty()) {
            adapter?.notifyDataSetChanged()
            loadingLayout.setStatus(LoadingLayout.EMPTY)
            loadingLayout.setEmptyText("暂无数据")
        } else {
            loadingLayout.setStatus(LoadingLayout.SUCCESS)
            this.items.addAll(data.items)
            adapter?.notifyDataSetChanged()
        }
        updateRefreshState(isRefresh)
        updateLoadState()
    }

    private fun updateRefreshState(isRefresh: Boolean) {
        if (isRefresh) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
    }

    private fun updateLoadState() {
        meta?.let {
            // For example, currentPage 2 of pageCount 3 keeps load-more on, and 3 of 3 turns it
            // off. While meta is null the setting stays as it is.
            refreshLayout.setEnableLoadMore(it.currentPage < it.pageCount)

        }
    }

    private fun setMessageRead(id: String) {
        HttpUtils.getInstance()
                .apiService.setRead(PrefsUtil.getAccessToken(this), id)
                .compose(BasePresenter.getTransformer())
                .subscribe(TokenSubscriber(SetReadSubscriber()))
    }

    /**
     * Being a nested class rather than an inner one, it holds no reference to the activity. On
     * success it posts UpdateReadEvent for other screens to hear. Failures and token expiry are
     * ignored, so the local read flag stays set.
     */
    class SetReadSubscriber : SubscriberTokenListener<CodeResponse>() {
        override fun onSuccess(response: CodeResponse) {
            EventBus.getDefault().post(UpdateReadEvent())

        }

        override fun onFailure(msg: String, requestId: Int) {

        }

        override fun onTokenInvalidate(msg: String) {

        }

    }
}
