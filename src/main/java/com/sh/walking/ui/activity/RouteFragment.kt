/*
 * Shows the user's collected routes as a paged, pull-to-refresh list with single and bulk removal.
 * CollectionPresenter returns pages through onSuccess, where a refresh replaces the routes list
 * and load-more appends to it. The stored meta decides the next page and whether load-more stays
 * enabled. OperationPresenter removes routes, and each success reloads page 1. Unlike the refresh
 * flag in onSuccess, the indicator handling does not tell refresh and load-more apart:
 * finishRefresh always ends both.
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
import com.sh.walking.inerface.OperationType
import com.sh.walking.inerface.OperationView
import com.sh.walking.inerface.RouteView
import com.sh.walking.presenter.CollectionPresenter
import com.sh.walking.presenter.OperationPresenter
import com.sh.walking.response.MetaBean
import com.sh.walking.response.RouteBean
import com.sh.walking.response.RouteListResponse
import com.sh.walking.ui.adapter.RouteListAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout

/**
 * 收藏的路线
 */
class RouteFragment : BaseFragment(), OperationView, RouteView, LoadingLayout.OnReloadListener {

    /**
     * Created in onCreate, so it already exists before onCreateView and onLazyInitView run.
     */
    private var routePresenter: CollectionPresenter? = null
    private var routeAdapter: RouteListAdapter? = null
    /**
     * Backing list handed to RouteListAdapter. It is mutated in place and read by the bulk delete
     * button.
     */
    private var routes =  ArrayList<RouteBean>()
    /**
     * Null until the first page arrives. While null, load-more only ends its indicator and its
     * enabled state is left unchanged.
     */
    private var meta: MetaBean? = null
    private var operationPresenter: OperationPresenter? = null

    companion object {
        fun newInstance() = RouteFragment()
    }

    override fun onOperationSuccess(type: OperationType?, value: String?) {
        requestRoutes(true, 1)
    }

    /**
     * Switches the loading layout to SUCCESS first, so the loading state does not stay up behind
     * the dialog. The listener opens login and finishes the host activity.
     */
    override fun onTokenInvalidate() {
        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).status = LoadingLayout.SUCCESS
        showTokenDialog(TokenInvalidateDialog.TokenListener { LoginActivity.start(_mActivity)
            _mActivity.finish()
        })
    }
    /**
     * While the view or adapter is not yet set up, the matching step is skipped. The bar is
     * toggled only once rl_delete exists.
     */
    fun setEditMode(editMode: Boolean) {
        routeAdapter?.deleteMode = editMode
        if (view?.findViewById<RelativeLayout>(R.id.rl_delete)  != null) {
            if (editMode) {
                view?.findViewById<RelativeLayout>(R.id.rl_delete)?.visibility = (View.VISIBLE)
            } else {
                view?.findViewById<RelativeLayout>(R.id.rl_delete)?.visibility = (View.GONE)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routePresenter = CollectionPresenter(context, this)
        operationPresenter = OperationPresenter(context, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_route, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        requestRoutes(true, 1)
    }

    /**
     * A null presenter makes this a no-op instead of a crash.
     */
    private fun requestRoutes(refresh: Boolean, page: Int) {
        if (routePresenter != null)
            routePresenter?.loadCollectionRoutes(refresh, page)
    }

    private fun setupViews() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        val transparent = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerDecoration(transparent))
        routeAdapter = RouteListAdapter(routes)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setAdapter(routeAdapter)
        routeAdapter?.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any,  BaseViewHolder>?, view: View?, position: Int) {
                // Opens the route detail screen with the id of the clicked row, read from
                // routeAdapter's data.
                RouteDetailActivity.start(_mActivity, routeAdapter?.data?.get(position)?.id!!)
            }
        })
        routeAdapter?.setOnItemChildClickListener(object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                when (view!!.id) {
                    // Removes only the tapped route; the id is turned into a String because
                    // performOperation takes a String value.
                    R.id.iv_delete ->
                        operationPresenter?.performOperation(OperationType.LINE_COLLECTION,
                            "unRelation", routeAdapter?.data!![position].id.toString())
                }
            }
        })

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                requestRoutes(true, 1)
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // With meta.currentPage 4 this asks for page 5. Before any page has arrived it
                // only stops the indicators.
                if (meta != null) requestRoutes(false, meta!!.currentPage + 1) else finishRefresh()
            }
        })
        view!!.findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener  {
            override fun onClick(v: View?) {
                // Sends the id of every loaded route, each followed by a comma; ids 7 and 9 give
                // "7,9,".
                val buffer = StringBuffer()
                for (item in routes)
                    buffer.append(item.id).append(",")
                operationPresenter?.performOperation(OperationType.LINE_COLLECTION, "unRelation",
                    buffer.toString())
            }
        })
    }

    /**
     * Stops both the refresh and load-more indicators at once, whichever one was running.
     */
    private fun finishRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh().finishLoadMore()
    }

    override fun onSuccess(refresh: Boolean, routeListResponse: RouteListResponse) {
        meta = routeListResponse._meta
        if (refresh) {
            routes.clear()
        }

        // The adapter is notified even on an empty refresh, so the rows just cleared from routes
        // disappear under the empty state.
        if (refresh && routeListResponse.items.isEmpty()) {
            routeAdapter?.notifyDataSetChanged()
            view!!.findViewById<LoadingLayout>(R.id.loadingLayout).status = LoadingLayout.EMPTY
            view!!.findViewById<LoadingLayout>(R.id.loadingLayout).setEmptyText("暂无数据")
        } else {
            view!!.findViewById<LoadingLayout>(R.id.loadingLayout).status = LoadingLayout.SUCCESS
            routes.addAll(routeListResponse.items)
            routeAdapter?.notifyDataSetChanged()
        }
        finishRefresh()
        // Runs after meta has been replaced, so the enabled state reflects the page just received.
        updateLoadMoreState()
    }

    /**
     * Takes no refresh flag, so it ends both indicators; the routes already loaded and meta stay
     * unchanged.
     */
    override fun onFailed() {
        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).status = LoadingLayout.SUCCESS
       finishRefresh()
    }

    /**
     * Load-more is enabled only while currentPage is below pageCount; 2 of 2 disables it. Without
     * meta the current state is kept.
     */
    private fun updateLoadMoreState() {
        if (meta == null) return
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(meta!!.currentPage < meta!!.pageCount)
    }

    override fun onReload(view: View?) {
    }

    /**
     * Builds the dialog once and binds the listener only then. Repeat calls reuse the same
     * instance and listener.
     */
    private fun showTokenDialog(listener: TokenInvalidateDialog.TokenListener) {
        if (mTokenInvalidateDialog == null) {
            mTokenInvalidateDialog = TokenInvalidateDialog()
            mTokenInvalidateDialog!!.setListener(listener)
        }

        // Uses childFragmentManager, so the dialog belongs to this fragment rather than to its
        // parent's manager.
        mTokenInvalidateDialog!!.show(this.childFragmentManager, "fragment_token_invalidate")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
