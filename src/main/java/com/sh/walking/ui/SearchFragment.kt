/*
 * Shows the paged results of one search field inside the search screen. The activity calls search
 * with the query values, and the fragment stores them so load-more, reload and lazy init can
 * repeat the same query. SearchPresenter sends the request and reports back through onSuccess or
 * onFailed. The items list is the same instance the adapter shows, so it is cleared on refresh,
 * extended on later pages, and followed by notifyDataSetChanged. meta from the last success
 * decides the next page number.
 */
package com.sh.walking.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.SearchView
import com.sh.walking.presenter.SearchPresenter
import com.sh.walking.response.MetaBean
import com.sh.walking.response.SearchListResponse
import com.sh.walking.ui.adapter.SearchResultAdapter
import com.sh.walking.ui.activity.BuildingDetailActivity
import com.rallavex.commonwidget.widget.LoadingLayout

import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : BaseFragment() , SearchView, LoadingLayout.OnReloadListener{

    private var presenter : SearchPresenter? = null
    // Used when no arguments arrive; newInstance always replaces it.
    private var type: String = "searches[title]"
    // The adapter is given this very list, so changes here appear after notifyDataSetChanged.
    private var items = ArrayList<SearchListResponse.ItemsBean>()
    private var categoriesId: String = ""
    private var categoryId: String = ""
    private var batchId: String = ""
    private var title: String = ""

    // Paging data from the latest successful response; still null before the first success.
    private var meta: MetaBean? = null
    private var adapter: SearchResultAdapter? = null

    companion object {
        fun newInstance(type: String): SearchFragment {
            val fragment = SearchFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // newInstance always stores "type", so the value is present whenever the fragment
            // comes from it.
            type = bundle.getString("type")!!
        }
        presenter = SearchPresenter(context,this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
         return inflater.inflate(R.layout.fragment_search,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    // Shows the empty state until results come in, then runs the stored query. Values that search
    // received before this point are requested again here.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadingLayout.setStatus(LoadingLayout.EMPTY)
        loadingLayout.setErrorText("暂无数据")
        search(true, 1, categoriesId, categoryId, batchId, title)
    }

    private fun initViews() {
        // load the next page
        refreshLayout.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // The next page comes from the last response's meta. For example, currentPage 2
                // requests page 3. meta is set only in onSuccess, so without one page 1 is asked for.
                search(false, (meta?.currentPage ?: 0)+1, categoriesId, categoryId, batchId, title)
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        adapter  = SearchResultAdapter(items)
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val data = this@SearchFragment.adapter?.data
                data?.run{
                    // position indexes the adapter's data, the same list as items, to get the id
                    // of the building to open.
                    BuildingDetailActivity.Launcher.start(_mActivity,data[position].id)
                }
            }

        })
    }

    // The parameters are stored before the empty check. Load-more and reload therefore reuse them
    // even when this call sends nothing.
    fun search(refresh: Boolean, page: Int, categoriesId: String, categoryId: String, batchId: String, title: String){
        this.categoriesId = categoriesId
        this.categoryId = categoryId
        this.batchId = batchId
        this.title = title
        // With no keyword and no filter, nothing is requested, the list keeps its current
        // contents and a running load-more ends.
        if(TextUtils.isEmpty(categoriesId)
            && TextUtils.isEmpty(categoryId)
            && TextUtils.isEmpty(batchId)
            && TextUtils.isEmpty(title)) {
            refreshLayout?.finishLoadMore()
            return
        }
        // type tells the presenter which field the keyword is matched against.
        presenter?.search(refresh,type,categoriesId,categoryId,batchId,title,page)
    }

    override fun onReload(v: View?) {
        // The error view's reload starts again at page 1 with the stored query.
        search(true, 1, categoriesId, categoryId, batchId, title)
    }

    override fun onSuccess(refresh: Boolean, response: SearchListResponse) {
        // Only a refresh with no items shows not-found. For example, an empty page 3 from
        // load-more keeps the success state and the list already shown.
        if(refresh && response.items.isEmpty()){
            showNotFound()
        }else{
            loadingLayout.setStatus(LoadingLayout.SUCCESS)
        }
        // Replaced on every success, so the next load-more asks for the page after this one.
        meta = response._meta
        if(refresh){
            // A refresh replaces the list, and a later page is appended after the existing items.
            items.clear()
        }
        items.addAll(response.items)
        adapter?.notifyDataSetChanged()
        refreshLayout.finishLoadMore()
    }

    // Shows the not-found state on any failure, refresh or load-more. The loaded items stay in the
    // list.
    override fun onFailed() {
        showNotFound()
        refreshLayout.finishLoadMore()
    }

    private fun showNotFound() {
        loadingLayout.setEmptyText("未查到搜索内容，请重新输入")
        loadingLayout.setStatus(LoadingLayout.EMPTY)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
