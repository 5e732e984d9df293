/*
 * Shows the user's collected notices as a paged, pull-to-refresh list and lets them remove notices
 * from that collection. CollectionPresenter loads pages and calls back onSuccess or onFailed with
 * a refresh flag. A refresh result replaces the list, a load-more result is appended, and the
 * stored meta sets the next page number and whether load-more stays enabled. OperationPresenter
 * carries out removals, and each success reloads page 1. The presenters are built in onCreateView,
 * so requestNotices does nothing if it is called before then.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.NoticeView
import com.sh.walking.inerface.OperationType
import com.sh.walking.inerface.OperationView
import com.sh.walking.presenter.CollectionPresenter
import com.sh.walking.presenter.OperationPresenter
import com.sh.walking.response.MetaBean
import com.sh.walking.ui.adapter.NoticeAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.ui.model.NoticeBean
import com.sh.walking.ui.model.NoticeListResponse
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.rallavex.commonwidget.widget.LoadingLayout

/**
 * 消息通知
 */
class NoticeFragment : BaseFragment(), NoticeView, OperationView, LoadingLayout.OnReloadListener {

    private var noticePresenter: CollectionPresenter? = null

    private var noticeAdapter: NoticeAdapter? = null
    /**
     * Backing list shared with NoticeAdapter. It is changed in place and the adapter is then
     * notified, so it must never be reassigned; the bulk delete button also reads it.
     */
    private val notices = ArrayList<NoticeBean>()
    /**
     * Paging data from the last successful response. It stays null until the first page arrives,
     * and until then load-more only ends its indicator.
     */
    private var meta: MetaBean? = null
    private var operationPresenter: OperationPresenter? = null

    companion object {
        fun newInstance(): BaseFragment = NoticeFragment()
    }

    /**
     * The lambda becomes the dialog's listener only when no dialog exists yet; see
     * showTokenDialog.
     */
    override fun onTokenInvalidate() {
        showTokenDialog(TokenInvalidateDialog.TokenListener { LoginActivity.start(_mActivity) })
    }

    /**
     * Every successful operation, single or bulk removal alike, reloads from page 1, so the whole
     * list is replaced rather than edited locally.
     */
    override fun onOperationSuccess(type: OperationType?, value: String?) {
        requestNotices(true, 1)
    }
    /**
     * Before setupViews has run, noticeAdapter is null and there is no view, so this call changes
     * nothing; afterwards it flips the adapter's delete mode and shows or hides the delete bar.
     */
    fun setEditMode(editMode: Boolean) {
        noticeAdapter?.deleteMode = editMode
        if (view?.findViewById<RelativeLayout>(R.id.rl_delete)  != null) {
            if (editMode) {
                view?.findViewById<RelativeLayout>(R.id.rl_delete)?.visibility = (View.VISIBLE)
            } else {
                view?.findViewById<RelativeLayout>(R.id.rl_delete)?.visibility = (View.GONE)
            }
        }
    }
    /**
     * Both presenters are created here, before onViewCreated and setupViews, so the listeners
     * wired there always find them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notice, null)
        noticePresenter = CollectionPresenter(context, this)
        operationPresenter = OperationPresenter(context, this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        view!!.findViewById<CommonTitleBar>(R.id.titleBar).rightImageButton.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                MsgCenterActivity.start(_mActivity)
            }

        })
        view!!.findViewById<RecyclerView>(R.id.recycleView).setLayoutManager(LinearLayoutManager(_mActivity))
        val transparent = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5)
        view!!.findViewById<RecyclerView>(R.id.recycleView).addItemDecoration(DividerDecoration(transparent))
        noticeAdapter = NoticeAdapter(notices)
        view!!.findViewById<RecyclerView>(R.id.recycleView).setAdapter(noticeAdapter)
        // Reads the clicked item from the adapter's data and casts it, which relies on the adapter
        // holding only NoticeBean items.
        noticeAdapter?.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                WebViewNoTitleActivity.start(_mActivity, adapter!!.data[position] as NoticeBean)
            }

        })
        // Only the iv_delete child is handled. It removes that single notice by its id, and
        // success comes back through onOperationSuccess.
        noticeAdapter?.setOnItemChildClickListener(object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                when (view!!.id) {
                    R.id.iv_delete ->
                        operationPresenter?.performOperation(OperationType.PUBLIC_COLLECTION,
                            "unRelation", noticeAdapter?.data!![position].id)
                }
            }
        })

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                requestNotices(true, 1)
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Continues from the last loaded page: with meta.currentPage 2 this requests page
                // 3 with refresh false. Without meta it just stops the load-more indicator.
                meta?.let { requestNotices(false, it.currentPage + 1) } ?: finishRefreshOrLoad(false)
            }
        })
        view!!.findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener  {
            override fun onClick(v: View?) {
                // Joins the id of every notice in the list, with a comma after each one; for ids a
                // and b the value sent is "a,b,".
                val buffer = StringBuffer()
                for (item in notices)
                    buffer.append(item.id).append(",")
                operationPresenter?.performOperation(OperationType.PUBLIC_COLLECTION, "unRelation",
                    buffer.toString())
            }
        })
    }

    /**
     * Lazy init triggers the first page load; the result arrives through onSuccess with refresh
     * true.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        requestNotices(true, 1)
    }

    private fun requestNotices(refresh: Boolean, page: Int) {
        if (noticePresenter != null)
            noticePresenter?.loadCollectionNotices(refresh, page)
    }

    /**
     * Meta is stored before anything else, so the next load-more always counts from the page just
     * received.
     */
    override fun onSuccess(refresh: Boolean, noticeListResponse: NoticeListResponse) {
        meta = noticeListResponse._meta
        if (refresh) notices.clear()
        // An empty first page shows the empty state with its text. An empty load-more page falls
        // through to the else branch, which appends nothing.
        if (refresh && noticeListResponse.items.isEmpty()) {
            view!!.findViewById<LoadingLayout>(R.id.loadingLayout).status = LoadingLayout.EMPTY
            view!!.findViewById<LoadingLayout>(R.id.loadingLayout).setEmptyText("暂无数据")
        } else {
            view!!.findViewById<LoadingLayout>(R.id.loadingLayout).status = LoadingLayout.SUCCESS
            notices.addAll(noticeListResponse.items)
            noticeAdapter?.notifyDataSetChanged()
        }
        finishRefreshOrLoad(refresh)
        // Load-more stays enabled only while pages remain: currentPage 2 of pageCount 3 keeps it
        // on, and 3 of 3 turns it off.
        updateLoadMoreState(noticeListResponse._meta)
    }

    /**
     * A failure also switches the loading layout to SUCCESS, so any rows already loaded stay
     * visible. Meta and the list are left untouched.
     */
    override fun onFailed(refresh: Boolean) {
        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).status = LoadingLayout.SUCCESS
        finishRefreshOrLoad(refresh)
    }

    /**
     * Ends only the indicator that matches the request kind, pull-to-refresh or load-more.
     */
    private fun finishRefreshOrLoad(refresh: Boolean) {
        if (refresh)
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        else
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    private fun updateLoadMoreState(meta: MetaBean) {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(meta.currentPage < meta.pageCount)
    }

    /**
     * Reuses one inherited dialog instance. The listener is set only when the dialog is first
     * created, so later calls show it again with the first listener.
     */
    private fun showTokenDialog(listener: TokenInvalidateDialog.TokenListener) {
        if (mTokenInvalidateDialog == null) {
            mTokenInvalidateDialog = TokenInvalidateDialog()
            mTokenInvalidateDialog!!.setListener(listener)
        }
        // Shown with fragmentManager under a fixed tag.
        mTokenInvalidateDialog!!.show(fragmentManager, "fragment_token_invalidate")

    }

    override fun onReload(v: View) {}
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
