/*
 * Shows a paged list of RouteBean routes for one cid, fetched through RoutePresenter, whose
 * onSuccess and onFailed update the list, the loading layout and the refresh widget. Page 1 is
 * requested on lazy init and on pull-to-refresh, and load-more asks for the page after
 * meta.currentPage. An empty first page switches the loading layout to its empty state instead of
 * showing rows. The routes list is the adapter's data, and ItemState events from EventBus update
 * matching rows while the fragment is registered between onCreate and onDestroy.
 */
package com.sh.walking

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sh.walking.base.BaseFragment
import com.sh.walking.event.ItemState
import com.sh.walking.inerface.RouteView
import com.sh.walking.presenter.RoutePresenter
import com.sh.walking.response.MetaBean
import com.sh.walking.response.RouteBean
import com.sh.walking.response.RouteListResponse
import com.sh.walking.ui.activity.RouteDetailActivity
import com.sh.walking.ui.adapter.RouteListAdapter
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.fragment_route.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RouteFragment : BaseFragment(), RouteView, LoadingLayout.OnReloadListener {

    companion object {

        /**
         * The cid is stored under "cid", the key onCreate reads.
         */
        fun newInstance(cid: String): RouteFragment {
            val args = Bundle()
            args.putString("cid", cid)
            val fragment = RouteFragment()
            fragment.setArguments(args)
            return fragment
        }

    }

    private var presenter: RoutePresenter? = null
    private var adapter: RouteListAdapter? = null
    private var meta: MetaBean? = null
    /**
     * Kept only without arguments; arguments lacking "cid" make getString return null, which
     * replaces it.
     */
    private var cid: String? = "188"

    /**
     * Shared with RouteListAdapter, so it is cleared and appended in place.
     */
    private val routes = ArrayList<RouteBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for updateBuilding to receive events; undone in onDestroy.
        EventBus.getDefault().register(this)
        presenter = RoutePresenter(context, this)
        arguments?.let {
            cid = it.getString("cid")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_route, null);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // No loading status is set before this first request; the layout keeps whatever state it
        // starts in until onSuccess or onFailed.
        loadRoutes(true, 1)
    }

    private fun loadRoutes(refresh: Boolean, page: Int) {
        presenter?.loadRoutes(refresh, cid, page)
    }

    private fun initViews() {
        titleBar.visibility = View.VISIBLE

        // A vertical list in normal top-to-bottom order.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val lineDrawable = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5)
        recyclerView.addItemDecoration(DividerDecoration(lineDrawable))
        adapter = RouteListAdapter(routes)
        recyclerView.adapter = adapter
        adapter?.apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    // Opens route detail with the id of the tapped row from the adapter's data.
                    RouteDetailActivity.start(_mActivity, adapter?.data?.get(position)!!.id)
                }
            })
        }
        refreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                // Page 1 with refresh true, so the list is replaced on success.
                loadRoutes(true, 1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                // Load-more needs the meta from the last successful page. Before any success,
                // nothing is requested and the indicator only ends. With currentPage 2, page 3 is
                // asked for.
                meta?.let {
                    loadRoutes(false, meta!!.currentPage + 1)
                } ?: finishRefresh()
            }
        })
    }

    override fun onReload(view: View?) {

    }

    override fun onBackPressedSupport(): Boolean {
        // Sends the whole task to the background without finishing the activity; returning true
        // marks the back press as handled.
        _mActivity.moveTaskToBack(true)
        return true
    }

    override fun onSuccess(refresh: Boolean, routeListResponse: RouteListResponse) {
        // Stored even for an empty page, so updatePageState still sees the latest page counts.
        meta = routeListResponse._meta
        if (refresh) routes.clear()
        // Only an empty refresh shows the empty state. An empty load-more page goes to the else
        // branch, adds nothing and keeps the rows already shown.
        if (refresh && routeListResponse.items.isEmpty()) {
            // empty state
            loadingLayout.setStatus(LoadingLayout.EMPTY)
            loadingLayout.setEmptyText("暂无数据")
        } else {
            // content state
            loadingLayout.setStatus(LoadingLayout.SUCCESS)
            routes.addAll(routeListResponse.items)
            adapter?.notifyDataSetChanged()
        }
        // Called on both paths, so whichever indicator is running is ended.
        finishRefresh()
        updatePageState()
    }

    override fun onFailed() {
        // Sets SUCCESS so a loading view is dismissed and the existing rows stay; meta is
        // unchanged, so load-more asks for the same next page again.
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        finishRefresh()
    }

    override fun onTokenInvalidate() {

    }

    // Ends a refresh and a load-more alike; both call it.
    private fun finishRefresh() {
        refreshLayout.finishRefresh().finishLoadMore()
    }

    private fun updatePageState() {
        meta?.let {
            // With currentPage 1 of 4 load-more stays on; at 4 of 4 it is turned off.
            refreshLayout.setEnableLoadMore(meta!!.currentPage < meta!!.pageCount)
        }
    }

    /**
     * Delivered on the main thread, so the beans and the adapter are changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBuilding(buildingEvent: ItemState) {
        for (bean in routes) {
            // Rows match by id compared as text with the event's id. Only the first match is
            // updated.
            if (bean.id.toString() == buildingEvent.id) {
                // Flags and counts are replaced with the event's values, not incremented.
                bean._userRelations.isPraise = buildingEvent.isPraised
                bean._userRelations.isCollection = buildingEvent.isCollected
                bean.count_user_relations.zan = buildingEvent.praiseCount
                bean.count_user_relations.collection = buildingEvent.collectionCount
                adapter?.notifyDataSetChanged()
                break
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
