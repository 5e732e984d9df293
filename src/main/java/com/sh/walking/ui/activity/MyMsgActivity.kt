/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more. MyMessagePresenter
 * fetches each page and reports back through onSuccess, onFailed or onTokenInvalidate. A refresh
 * asks for page 1 and replaces the list, while load-more asks for the page after the last
 * response's meta and appends to it. Each successful response stores meta, which later picks the
 * next page and decides whether load-more stays enabled. Tapping a message marks it read locally,
 * sends a read request whose success posts UpdateReadEvent, and opens CommentDetailActivity with
 * the message id.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.common.module.util.PrefsUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.event.UpdateReadEvent
import com.sh.walking.inerface.MyMessageView
import com.sh.walking.network.HttpUtils
import com.sh.walking.network.subscriber.SubscriberTokenListener
import com.sh.walking.network.subscriber.TokenSubscriber
import com.sh.walking.presenter.MyMessagePresenter
import com.sh.walking.response.CodeResponse
import com.sh.walking.response.MessageBean
import com.sh.walking.response.MessageListResponse
import com.sh.walking.response.MetaBean
import com.sh.walking.ui.adapter.MessageAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.activity_my_msg.*
import org.greenrobot.eventbus.EventBus

class MyMsgActivity : BaseActivity(), MyMessageView, LoadingLayout.OnReloadListener {

    /**
     * Paging state from the latest successful response; it stays null until the first response
     * arrives.
     */
    private var meta: MetaBean? = null
    /**
     * The list handed to MessageAdapter; onSuccess clears it or appends to it in place, then calls
     * notifyDataSetChanged.
     */
    private val messages = arrayListOf<MessageBean>()
    private var adapter: MessageAdapter? = null
    private var presenter: MyMessagePresenter? = null

    private fun initTitleBar() {
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            }
        }
    }

    private fun initList() {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = MessageAdapter(messages)
        recyclerView.adapter = adapter

        // The item is flagged read before the request so the row redraws at once without waiting
        // for markRead; the request and the detail screen use the same id.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.data!![position].is_read = 1
            markRead(adapter?.data!![position].id)
            CommentDetailActivity.start(this, adapter?.data!![position].id)
            adapter?.notifyDataSetChanged()
        }

        // A pull-to-refresh always restarts from page 1, whatever page was loaded last.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                requestMessages(true, 1)
            }
        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(layout: RefreshLayout) {
                // Loading more requests nothing until a first response has set meta, and only ends
                // its indicator; the next page is currentPage + 1.
                meta?.let {
                    requestMessages(false, it.currentPage + 1)
                } ?: finishRefresh(false)
            }
        })
    }

    private fun requestMessages(isRefresh: Boolean, page: Int) {
        presenter?.loadMessages(isRefresh, page)
    }

    override fun onReload(view: View?) {

    }

    /**
     * The loading view is set to SUCCESS so its placeholder does not stay behind the dialog;
     * confirming opens LoginActivity and closes this screen.
     */
    override fun onTokenInvalidate() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                LoginActivity.start(this@MyMsgActivity)
                finish()
            }
        })
    }

    override fun setContentView() {
        setContentView(R.layout.activity_my_msg)
    }

    /**
     * The presenter must exist before requestMessages is called, because requestMessages does
     * nothing while presenter is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar()
        initList()

        presenter = MyMessagePresenter(this, this)
        requestMessages(true,1)

        // LOADING is set after the request starts, and whichever callback arrives later replaces
        // it.
        loadingLayout.setStatus(LoadingLayout.LOADING)
    }

    override fun onSuccess(isRefresh: Boolean, messageListResponse: MessageListResponse) {
        meta = messageListResponse.get_meta()

        // For example, a refresh for page 1 empties the list first, while a load-more for page 2
        // keeps the existing rows and appends to them.
        if (isRefresh) {
            messages.clear()
        }

        // Only an empty refresh shows the empty state; an empty further page keeps the list.
        if (isRefresh && messageListResponse.items.isEmpty()) {
            loadingLayout.setStatus(LoadingLayout.EMPTY)
            loadingLayout.setEmptyText("暂无数据")
        } else {
            loadingLayout.setStatus(LoadingLayout.SUCCESS)
            messages.addAll(messageListResponse.items)

            adapter?.notifyDataSetChanged()
        }

        // isRefresh picks which indicator to stop: a load-more response for page 3 calls
        // finishLoadMore, and a refresh calls finishRefresh.
        finishRefresh(isRefresh)
        updateLoadMore()
    }

    /**
     * A failure leaves the list and meta unchanged, so the next load-more asks for currentPage + 1
     * again, which is the page that failed.
     */
    override fun onFailed(isRefresh: Boolean) {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        finishRefresh(isRefresh)
    }

    private fun finishRefresh(isRefresh: Boolean) {
        if (isRefresh) {
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }
    }

    // Loading more stays enabled only while further pages remain
    private fun updateLoadMore() {
        meta?.let {
            // For example, currentPage 2 of pageCount 3 keeps load-more on, and 3 of 3 turns it
            // off.
            refreshLayout.setEnableLoadMore(it.currentPage < it.pageCount)
        }
    }

    /**
     * Sends the read request with the stored access token; its result reaches only
     * SetReadListener.
     */
    private fun markRead(id: String) {
        HttpUtils.getInstance().apiService
                .setRead(PrefsUtil.getAccessToken(this), id)
                .compose(BasePresenter.getTransformer())
                .subscribe(TokenSubscriber(SetReadListener()))
    }

    companion object {
        fun start(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, MyMsgActivity::class.java))
        }
    }

    /**
     * Casts the model to CodeResponse and posts UpdateReadEvent on the default EventBus without
     * checking the response; its token-invalid and failure callbacks do nothing.
     */
    private class SetReadListener : SubscriberTokenListener<Any>() {
        override fun onTokenInvalidate(message: String) {}

        override fun onSuccess(model: Any) {
            handleResponse(model as CodeResponse)
        }

        private fun handleResponse(response: CodeResponse) {
            EventBus.getDefault().post(UpdateReadEvent())
        }

        override fun onFailure(error: String, code: Int) {
        }
    }
}
