/*
 * Shows the user's collected buildings in a two-column paged grid with pull-to-refresh, and lets
 * entries be removed from the collection. CollectionPresenter loads pages and answers through
 * onSuccess or onFailed. Those callbacks replace or extend the buildings list shared with
 * PopularAdapter, and they store _meta from each response, which drives the next page number and
 * whether load-more stays on. OperationPresenter sends removal requests, and each successful
 * operation reloads from page 1. Presenters are built in onCreate and views are wired in
 * onViewCreated, while the first load starts in onLazyInitView.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.OperationType
import com.sh.walking.inerface.OperationView
import com.sh.walking.inerface.PopularView
import com.sh.walking.presenter.CollectionPresenter
import com.sh.walking.presenter.OperationPresenter
import com.sh.walking.response.BuildingBean
import com.sh.walking.response.MetaBean
import com.sh.walking.response.PopularListResponse
import com.sh.walking.ui.adapter.PopularAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.view.decoration.GridDividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.fragment_sub_layout.*

class BuildingCollectionFragment : BaseFragment(),OperationView,PopularView, LoadingLayout.OnReloadListener {


    // Loads the collection pages. It is created in onCreate and called only through requestPage.
    private var buildingPresenter: CollectionPresenter? = null
    private var buildingAdapter: PopularAdapter? = null
    // Paging data from the latest successful response. It is null before the first onSuccess, so
    // load-more then only ends its indicator.
    private var meta: MetaBean? = null
    // Backing list handed to PopularAdapter by reference. It is changed in place and then the
    // adapter is notified. The item click handler also reads from it directly, so positions depend
    // on it staying in step with the adapter.
    private val buildings = ArrayList<BuildingBean>()
    private var operationPresenter: OperationPresenter? = null
    companion object {
        fun create(): BuildingCollectionFragment {
            return BuildingCollectionFragment()
        }
    }

    override fun onTokenInvalidate() {
        // Sets the loading layout back to SUCCESS so the LOADING state set in onLazyInitView does
        // not stay behind the dialog. Confirming opens the login screen and finishes the current
        // activity.
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                LoginActivity.start(_mActivity)
                _mActivity.finish()
            }
        })
    }

    // Switches the adapter's delete mode and the bottom delete bar together. Before setupViews,
    // buildingAdapter is null and the safe call changes nothing. The null check skips the bar
    // while the synthetic rl_delete view is unavailable.
    fun setDeleteMode(isDelete: Boolean) {
        buildingAdapter?.deleteMode=isDelete
        if (rl_delete != null) {
            if (isDelete) {
                rl_delete.visibility = View.VISIBLE
            } else {
                rl_delete.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Presenters exist before the view is built, so every listener set up later can call them.
        buildingPresenter = CollectionPresenter(context,this)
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
        // Shows the loading state before the first request. onSuccess, onFailed or
        // onTokenInvalidate later replace it.
        loadingLayout.setStatus(LoadingLayout.LOADING)
        requestPage(true, 1)
    }

    // isRefresh is carried back into onSuccess and onFailed, where it chooses between replacing
    // the list and appending to it, and which indicator is ended.
    private fun requestPage(isRefresh: Boolean, page: Int) {
        buildingPresenter?.loadCollectionList(isRefresh, page)
    }

    private fun setupViews() {
        // The grid has 2 columns. GridDividerDecoration is given the same count of 2, so the two
        // values must change together.
        recyclerView.layoutManager = GridLayoutManager(context, 2, OrientationHelper.VERTICAL, false)
        val columnDivider = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_5_1)
        val rowDivider = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5)
        recyclerView.addItemDecoration(GridDividerDecoration(columnDivider, rowDivider, 2))
        buildingAdapter = PopularAdapter(buildings)
        recyclerView.adapter = buildingAdapter
        buildingAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Reads the id from the fragment's own buildings list at the tapped position,
                // which matches the adapter because both share the same list.
                BuildingDetailActivity.start(_mActivity, buildings[position].id)
            }
        })
        buildingAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_delete -> {
                        // Sends a removal for only the tapped entry. The grid is then reloaded
                        // from page 1 by onOperationSuccess.
                        operationPresenter?.performOperation(OperationType.BUILDING_COLLECTION, "unRelation", buildingAdapter?.data!![position].id)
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
                // currentPage 1 requests page 2. Until a response arrives, meta is null,
                // nothing is requested and the indicator only ends.
                if (meta != null) {
                    requestPage(false, meta!!.currentPage + 1)
                } else finishRefreshing(false)
            }
        })
        tv_delete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val sb = StringBuffer()
                for (buildingBean in buildings) {
                    sb.append(buildingBean.id)
                    sb.append(",")
                }
                operationPresenter?.performOperation(OperationType.BUILDING_COLLECTION, "unRelation", sb.toString())
            }

        })
    }

    override fun onReload(view: View?) {

    }

    override fun onSuccess(isRefresh: Boolean, popularListResponse: PopularListResponse) {

        // The paging data is read from the response's _meta field.
        meta = popularListResponse._meta
        // A refresh clears the list before adding. An empty refresh shows the empty state, while
        // an empty later page adds nothing. For example, a refresh with 6 buildings fills 3 grid
        // rows, and then page 2 with 6 more makes 12 entries. Both paths end the matching
        // indicator and recompute load-more.
        if (isRefresh) {
            buildings.clear()
        }
        if (isRefresh && popularListResponse.items.isEmpty()) {
            loadingLayout.setStatus(LoadingLayout.EMPTY)
            loadingLayout.setEmptyText("暂无数据")
        } else {
            loadingLayout.setStatus(LoadingLayout.SUCCESS)
            buildings.addAll(popularListResponse.items)
            buildingAdapter?.notifyDataSetChanged()
        }
        finishRefreshing(isRefresh)
        updateLoadMoreState()
    }

    // Ends only the started indicator and keeps buildings and meta, so the next load-more asks for
    // the same page again.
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
        // Load-more stays enabled while currentPage is below pageCount. For example, 1 of 2 leaves
        // it on, and 2 of 2 turns it off.
        refreshLayout.setEnableLoadMore(meta!!.currentPage < meta!!.pageCount)
    }

    private fun showTokenDialog(listener: TokenInvalidateDialog.TokenListener) {
        // The dialog is built once in the inherited mTokenInvalidateDialog field and reused. Its
        // listener is attached only at creation, and the dialog is shown through
        // childFragmentManager.
        if (mTokenInvalidateDialog == null) {
            mTokenInvalidateDialog = TokenInvalidateDialog()
            mTokenInvalidateDialog!!.setListener(listener)
        }
        mTokenInvalidateDialog!!.show(childFragmentManager, "fragment_token_invalidate")
    }

    // Any successful operation reloads from page 1, so removed entries disappear only once the
    // server response arrives.
    override fun onOperationSuccess(types: OperationType?, message: String?) {
        requestPage(true, 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
