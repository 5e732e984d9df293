/*
 * Shows a two-column grid of buildings for one category, loaded page by page through ListPresenter
 * and driven by pull-to-refresh and load-more. The category comes from the "cid" argument that
 * Factory.newInstance stores, replacing the default id. The first request waits for
 * onLazyInitView. Results return through onSuccess and onFailed, which fill the buildings list
 * shown by the adapter, keep the paging meta and stop the matching indicator. While the fragment
 * lives between onCreate and onDestroy, ItemState events from EventBus patch one building's praise
 * and collection state in place.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.event.ItemState
import com.sh.walking.inerface.PopularView
import com.sh.walking.presenter.ListPresenter
import com.sh.walking.response.BuildingBean
import com.sh.walking.response.MetaBean
import com.sh.walking.response.PopularListResponse
import com.sh.walking.ui.adapter.PopularAdapter
import com.sh.walking.view.decoration.GridDividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PopularFragment : BaseFragment(), PopularView, LoadingLayout.OnReloadListener {

    /**
     * Created in initViews, so it is null until the view exists; every use goes through ?. and
     * earlier calls do nothing.
     */
    private var adapter: PopularAdapter? = null
    private var presenter: ListPresenter? = null
    /**
     * Paging info from the last successful response; it stays null until the first success, and
     * both the next page number and whether load-more is enabled come from it.
     */
    private var meta: MetaBean? = null
    /**
     * Replaced in onCreate whenever arguments exist; if they lack "cid", Bundle.getString returns
     * null and that null is sent to the presenter.
     */
    private var categoryId: String? = "187"

    companion object {
        val factory = Factory()
    }

    /**
     * One list shared by reference with PopularAdapter, so it is mutated in place and the adapter
     * is notified afterwards; the item click handler also indexes it by position.
     */
    private val buildings: ArrayList<BuildingBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so events are received for the fragment's whole
        // life, even while its view is not shown.
        EventBus.getDefault().register(this)
        // Created before any view exists, but its callbacks use requireView, so responses must
        // arrive after onViewCreated.
        presenter = ListPresenter(context, this)
        val arguments = arguments
        if (arguments != null) {
            categoryId = arguments.getString("cid")
        }
    }

    /**
     * MAIN delivery keeps the list mutation and adapter notification on the UI thread, whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBuilding(buildingEvent: ItemState) {
        // ItemState carries the building id with its praise and collection flags and counts.
        // Only the first matching id is updated; no match changes nothing.
        for (building in buildings) {
            if (building.id == buildingEvent.id) {
                building._userRelations.isPraise = buildingEvent.isPraised
                building._userRelations.isCollection = buildingEvent.isCollected
                building.count_user_relations.zan = buildingEvent.praiseCount
                building.count_user_relations.collection = buildingEvent.collectionCount
                // The whole set is refreshed because the changed item's position is not tracked.
                adapter?.notifyDataSetChanged()
                break
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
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
        // Sets up the layout manager, decoration, adapter and listeners before onLazyInitView
        // issues the first request.
        initViews()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The loading state stays until onSuccess or onFailed changes it.
        val loadingLayout: LoadingLayout = requireView().findViewById(R.id.loadingLayout)
        loadingLayout.setStatus(LoadingLayout.LOADING)

        // Page 1 with refresh=true, so a success clears the list and ends the refresh indicator.
        requestPopular(true, 1)
    }

    private fun requestPopular(refresh: Boolean, page: Int) {
        // The refresh flag comes back in onSuccess or onFailed, where it decides between replacing
        // and appending and which indicator to stop.
        presenter?.loadPopular(refresh, categoryId, page)
    }

    private fun initViews() {

        // The span count of 2 here must match the 2 passed to GridDividerDecoration.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)


        val horizontalDrawable = ContextCompat.getDrawable(context!!, R.drawable.line_transparent_bg_5_1)
        val verticalDrawable = ContextCompat.getDrawable(context!!, R.drawable.line_transparent_bg_1_5)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridDividerDecoration(
                horizontalDrawable,
                verticalDrawable,
                2
            )
        )
        // The adapter wraps the same buildings list, so later changes to that list show up after a
        // notify call.
        adapter = PopularAdapter(buildings)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            BuildingDetailActivity.Launcher.start(_mActivity, buildings[position].id)
        })

        // A pull always reloads page 1, and on success that page replaces the whole list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            requestPopular(
                true,
                1
            )
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            // Load-more requests nothing until a first page has succeeded and set meta, and only
            // ends its indicator. Example: currentPage 3 requests page 4.
            meta?.let {
                requestPopular(
                    false,
                    it.currentPage + 1
                )
            } ?: finishLoading(false)
        })
    }

    /**
     * meta is stored before updateLoadMoreState reads it. Example: refresh=false with 10 items
     * appends them after the current ones, and refresh=true clears the list first.
     */
    override fun onSuccess(refresh: Boolean, popularListResponse: PopularListResponse) {
        val loadingLayout: LoadingLayout = requireView().findViewById(R.id.loadingLayout)
        loadingLayout.setStatus(LoadingLayout.SUCCESS)

        meta = popularListResponse._meta
        if (refresh) {
            buildings.clear()
        }
        buildings.addAll(popularListResponse.items)
        adapter?.notifyDataSetChanged()
        finishLoading(refresh)
        updateLoadMoreState()
    }

    /**
     * meta and the list stay unchanged, so the next load-more asks for the same page again, for
     * example page 4 again while currentPage is 3.
     */
    override fun onFailed(refresh: Boolean) {
        val loadingLayout: LoadingLayout = requireView().findViewById(R.id.loadingLayout)
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        finishLoading(refresh)
    }

    /**
     * true ends the pull-to-refresh indicator and false ends the load-more one.
     */
    private fun finishLoading(refresh: Boolean) {
        if (refresh) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    /**
     * Example: currentPage 1 of pageCount 3 enables load-more, and 3 of 3 disables it. Without
     * meta, the setting is left as it is.
     */
    private fun updateLoadMoreState() {
        meta?.let {
            val canLoadingMore = it.currentPage < it.pageCount
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(
                canLoadingMore
            )
        }
    }

    /**
     * The internal constructor limits creation to this module; callers use the companion's factory
     * instance.
     */
    class Factory internal constructor() {
        fun newInstance(cid: String): PopularFragment {
            val args = Bundle()
            args.putString("cid", cid)
            val fragment = PopularFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onReload(view: View?) {
    }

    override fun onTokenInvalidate() {
    }


}
