/*
 * Shows a three-column grid of type entries for one category, loaded page by page through a
 * presenter, and opens BuildingTypeActivity when an entry is tapped. The first page is requested
 * only when lazy init fires; by then onCreate has built the presenter and read the category id,
 * and onViewCreated has wired the list and the refresh callbacks. Results come back through
 * onSuccess or onFailed. A refresh replaces the shared types list and a load-more appends to it,
 * while the stored meta picks the next page number and decides whether load-more stays enabled.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.TypeView
import com.sh.walking.presenter.ListPresenter
import com.sh.walking.response.MetaBean
import com.sh.walking.response.TypeBean
import com.sh.walking.response.TypeListResponse
import com.sh.walking.ui.adapter.TypeAdapter
import com.sh.walking.view.decoration.GridDividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.fragment_sub_layout.*

class TypeListFragment : BaseFragment(), TypeView, LoadingLayout.OnReloadListener {
    private var presenter: ListPresenter? = null
    private var adapter: TypeAdapter? = null

    // Default category id, replaced in onCreate by the "cid" argument whenever arguments exist; it
    // becomes null if that key is absent.
    private var categoryId: String? = "188"
    // Backing list handed to the adapter; it is changed in place so that notifyDataSetChanged
    // shows the new contents.
    private var types = ArrayList<TypeBean>()
    // Paging info from the last successful load; while null, pulling for more only ends its
    // indicator.
    private var meta: MetaBean? = null

    companion object {
        fun newInstance(cid: String): TypeListFragment {
            val args = Bundle()
            // Uses the same "cid" key that onCreate reads back.
            args.putString("cid", cid)
            val fragment = TypeListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ListPresenter(context, this)

        val args = arguments
        if (args != null) categoryId = args.getString("cid")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sub_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Stays in the loading state until onSuccess or onFailed switches it to SUCCESS.
        loadingLayout.status = LoadingLayout.LOADING

        requestTypes(true, 1)
    }

    private fun requestTypes(isRefresh: Boolean, page: Int) {
        if (presenter != null) presenter!!.loadTypes(isRefresh, categoryId, page)
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false)
        val columnDivider = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_5_1)
        val rowDivider = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5)
        recyclerView.addItemDecoration(GridDividerDecoration(columnDivider, rowDivider, 3))
        adapter = TypeAdapter(types)
        recyclerView.adapter = adapter
        // Reads the tapped entry from the adapter's data by position to pass on its id and title.
        adapter?.setOnItemClickListener { _, _, position ->
            BuildingTypeActivity.start(
                _mActivity, adapter?.data?.get(position)?.id, adapter?.data?.get(position)?.title
            )
        }

        refreshLayout.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener { requestTypes(true, 1) })
        // The next page is currentPage + 1 from the last meta, so page 2 is requested after page 1
        // has loaded.
        refreshLayout.setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener { meta?.let { requestTypes(false, it.currentPage + 1) } ?: finishRefresh() })
    }

    // Ends a refresh and a load-more alike; both call it.
    private fun finishRefresh() {
        refreshLayout.finishRefresh().finishLoadMore()
    }

    override fun onSuccess(isRefresh: Boolean, typeListResponse: TypeListResponse) {
        loadingLayout.status = LoadingLayout.SUCCESS

        meta = typeListResponse.meta

        // A refresh starts from an empty list, while a page load appends to the entries already
        // shown.
        if (isRefresh) types.clear()
        types.addAll(typeListResponse.items)
        adapter?.notifyDataSetChanged()

        finishRefresh()
        updateRefreshState()
    }

    override fun onFailed() {
        // A failure also sets SUCCESS and ends any indicator; types and meta keep their previous
        // values.
        loadingLayout.status = LoadingLayout.SUCCESS
        finishRefresh()
    }

    private fun updateRefreshState() {
        // Load-more stays on only while pages remain: currentPage 2 of pageCount 3 keeps it on,
        // and 3 of 3 turns it off. Nothing changes while meta is null.
        meta?.let { meta ->
            refreshLayout.setEnableLoadMore(meta.currentPage < meta.pageCount)
        }
    }

    override fun onReload(v: View) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
