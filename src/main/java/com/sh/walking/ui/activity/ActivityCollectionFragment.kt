/*
 * Shows the user's collected articles in a paged list with pull-to-refresh, and lets items be
 * removed from the collection. CollectionPresenter loads pages and answers through onSuccess or
 * onFailed. Those callbacks replace or extend the contents list that ContentAdapter displays, and
 * they store meta from the latest response, which sets the next page number and whether load-more
 * stays on. OperationPresenter sends removal requests, and each successful operation reloads from
 * page 1. Presenters are built in onCreate and views are wired in onViewCreated, but the first
 * page is only requested from onLazyInitView.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.HomeView
import com.sh.walking.inerface.OperationType
import com.sh.walking.inerface.OperationView
import com.sh.walking.presenter.CollectionPresenter
import com.sh.walking.presenter.OperationPresenter
import com.sh.walking.response.ContentBean
import com.sh.walking.response.ContentListResponse
import com.sh.walking.response.MetaBean
import com.sh.walking.ui.adapter.ContentAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.fragment_sub_layout.*

class ActivityCollectionFragment : BaseFragment(), HomeView, OperationView,LoadingLayout.OnReloadListener {
    // Any successful operation, such as removing one item, reloads from page 1 so the list is
    // rebuilt from the server response rather than edited locally.
    override fun onOperationSuccess(types: OperationType?, message: String?) {
        requestPage(true, 1)
    }

    // Paging data from the latest successful response. It is null until the first onSuccess, so
    // load-more then only ends its indicator and updateLoadMoreState does nothing.
    private var meta: MetaBean? = null
    private var contentPresenter: CollectionPresenter? = null
    private var operationPresenter: OperationPresenter? = null
    // Backing list handed to ContentAdapter by reference. onSuccess changes it in place and then
    // notifies the adapter, so replacing this object would disconnect it from what is shown.
    private val contents = ArrayList<ContentBean>()
    private var contentAdapter: ContentAdapter? = null

    companion object {
        fun create(): ActivityCollectionFragment {
            return ActivityCollectionFragment()
        }
    }

    override fun onTokenInvalidate() {
        // Sets the loading layout back to SUCCESS so no loading state remains behind the dialog.
        // Confirming opens the login screen.
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                LoginActivity.start(_mActivity)
            }
        })
    }

    // Switches the adapter's edit mode and the bottom delete bar together. Before setupViews runs,
    // contentAdapter is still null and the safe call changes nothing. The null check skips the bar
    // while the synthetic rl_delete view is unavailable.
    fun setDeleteMode(isDelete: Boolean) {
        contentAdapter?.editMode=isDelete
        if (rl_delete!=null) {
            if (isDelete) {
                rl_delete.visibility = View.VISIBLE
            } else {
                rl_delete.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Presenters are created here, before any view exists, so every listener wired in
        // setupViews finds them already set.
        contentPresenter = CollectionPresenter(context, this)
        operationPresenter = OperationPresenter(context, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sub_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first page is requested only when onLazyInitView is called, not when the view is
        // created.
        requestPage(true, 1)
    }

    // isRefresh travels through the presenter back into onSuccess or onFailed. There it decides
    // whether the page replaces the list and which indicator is ended.
    private fun requestPage(isRefresh: Boolean, page: Int) {
        contentPresenter?.loadCollectionArticles(isRefresh, page)
    }

    private fun setupViews() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        val dividerLine = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5)
        recyclerView.addItemDecoration(DividerDecoration(dividerLine))
        contentAdapter = ContentAdapter(contents)
        recyclerView.adapter = contentAdapter
        contentAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The id comes from the adapter's data at the tapped position and is passed to the
                // detail screen as is.
                val id = contentAdapter?.data?.get(position)?.id
                ArticleDetailActivity.launch(_mActivity, id)
            }
        })
        contentAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_delete -> {
                        // Sends a removal for only the item whose delete icon was tapped. The list
                        // is then reloaded by onOperationSuccess.
                        operationPresenter?.performOperation(OperationType.ACTIVITY_COLLECTION, "unRelation", contentAdapter?.data!![position].id)
                    }
                }
            }
        })

        refreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout?) {
                requestPage(true, 1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout?) {
                // The next page is currentPage + 1 from the last response. For example,
                // currentPage 2 requests page 3. Until a response arrives, meta is null,
                // nothing is requested and the indicator only ends.
                if (meta != null) {
                    requestPage(false, meta!!.currentPage + 1)
                } else finishRefreshing(false)
            }
        })
        tv_delete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val sb = StringBuffer()
                for (contentBean in contents) {
                    sb.append(contentBean.id)
                    sb.append(",")
                }
                operationPresenter?.performOperation(OperationType.ACTIVITY_COLLECTION, "unRelation", sb.toString())
            }

        })
    }

    override fun onReload(view: View?) {
        TODO("not implemented")
    }

    // A refresh clears the list before adding. An empty refresh shows the empty state instead,
    // while an empty later page adds nothing. For example, a refresh with 10 items gives 10 rows,
    // and then page 2 with 10 more gives 20. Every path ends the matching indicator and recomputes
    // load-more.
    override fun onSuccess(isRefresh: Boolean, contentListResponse: ContentListResponse) {
        meta = contentListResponse.meta
        if (isRefresh) {
            contents.clear()
        }
        if (isRefresh && contentListResponse.items.isEmpty()) {
            loadingLayout.setStatus(LoadingLayout.EMPTY)
            loadingLayout.setEmptyText("暂无数据")
        } else {
            loadingLayout.setStatus(LoadingLayout.SUCCESS)
            contents.addAll(contentListResponse.items)
            contentAdapter?.notifyDataSetChanged()
        }
        finishRefreshing(isRefresh)
        updateLoadMoreState()
    }

    // Only ends the indicator that was started. Contents and meta are kept, so a failed page 2 is
    // asked for again as page 2 on the next load-more.
    override fun onFailed(isRefresh: Boolean) {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        finishRefreshing(isRefresh)
    }

    // A refresh ends the pull-down indicator and a page load ends the load-more footer. The flag
    // must match the request, or the other indicator is the one that ends.
    private fun finishRefreshing(isRefresh: Boolean) {
        if (isRefresh) {
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }
    }

    private fun updateLoadMoreState() {
        meta ?: return
        // Load-more stays enabled while pages remain. With currentPage 2 and pageCount 3 it is on,
        // and at 3 of 3 it is turned off.
        refreshLayout.setEnableLoadMore(meta!!.currentPage < meta!!.pageCount)
    }

    private fun showTokenDialog(listener: TokenInvalidateDialog.TokenListener) {
        // The dialog is built once and kept in the inherited mTokenInvalidateDialog field. The
        // listener is attached only when it is created, so later calls reuse the first listener.
        if (mTokenInvalidateDialog == null) {
            mTokenInvalidateDialog = TokenInvalidateDialog()
            mTokenInvalidateDialog!!.setListener(listener)
        }
        mTokenInvalidateDialog!!.show(fragmentManager, "fragment_token_invalidate")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
