/*
 * Shows a paged list of ContentBean rows for one cid, fetched through ListPresenter, which reports
 * back through onSuccess or onFailed. The first page is requested in onLazyInitView and again on
 * pull-to-refresh, and load-more asks for the page after meta.currentPage. The contents list is
 * the adapter's own data, so it is changed in place and followed by notifyDataSetChanged.
 * ItemState events from EventBus update the like and collect state of a matching row, between
 * registration in onCreate and unregistration in onDestroy.
 */
package com.sh.walking

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sh.walking.base.BaseFragment
import com.sh.walking.event.ItemState
import com.sh.walking.inerface.HomeView
import com.sh.walking.presenter.ListPresenter
import com.sh.walking.response.ContentBean
import com.sh.walking.response.ContentListResponse
import com.sh.walking.response.MetaBean
import com.sh.walking.ui.activity.ArticleDetailActivity
import com.sh.walking.ui.adapter.ContentAdapter
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.fragment_sub_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContentFragment : BaseFragment(), HomeView, LoadingLayout.OnReloadListener {

    companion object {
        /**
         * The cid goes into the arguments under "cid", and onCreate reads it back under that key.
         */
        fun newInstance(cid: String): ContentFragment {
            val args = Bundle()
            args.putString("cid", cid)
            val fragment = ContentFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    private var presenter: ListPresenter? = null
    private var adapter: ContentAdapter? = null
    private var meta: MetaBean? = null
    /**
     * Kept only when the fragment has no arguments; if the arguments lack "cid", getString gives
     * null and replaces it.
     */
    private var cid: String? = "186"

    /**
     * The same list instance is given to ContentAdapter, so it must be cleared and appended, not
     * reassigned.
     */
    private val contents = ArrayList<ContentBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Built before any load; loadContents uses a safe call, so with no presenter a request is
        // silently skipped.
        presenter = ListPresenter(context, this)
        arguments?.let {
            cid = it.getString("cid")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sub_layout, null);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up here because the synthetic view properties resolve only once
        // onCreateView has returned a view.
        initViews()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // loading state
        loadingLayout.setStatus(LoadingLayout.LOADING)
        // refresh is true, so a successful result replaces the list instead of appending to it.
        loadContents(true, 1)
    }

    private fun loadContents(refresh: Boolean, page: Int) {
        // The presenter is expected to answer with the same refresh flag, which picks
        // clear-or-append and which indicator to end.
        presenter?.loadContents(refresh, cid, page)
    }

    private fun initViews() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        val lineDrawable = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5)
        recyclerView.addItemDecoration(DividerDecoration(lineDrawable))
        adapter = ContentAdapter(contents)
        recyclerView.adapter = adapter
        adapter?.apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    // position indexes the adapter's data, which is the contents list.
                    val vtourId = adapter?.data?.get(position)?.vtour_id

                    // 全景
                    if (!TextUtils.isEmpty(vtourId)) {
                        // TextUtils.isEmpty is true for both null and "", so only a row with a
                        // non-empty vtour_id takes this branch; its id becomes part of the opened
                        // address.
                        SchemeUtils.openScheme(context, "全景漫游", "http://walk.example/vtour/${adapter?.data?.get(position)?.vtour_id}.html")
                    } else {
                        // Rows without a vtour_id open the article detail screen with the row's
                        // id.
                        ArticleDetailActivity.launch(_mActivity, adapter?.data?.get(position)?.id)
                    }
                }
            })
        }

        refreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                loadContents(true, 1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                meta?.let {
                    // Load-more needs the meta from the last successful page, so before one arrives
                    // nothing is requested and the indicator only ends. With currentPage 2, page 3
                    // is asked for.
                    loadContents(false, meta!!.currentPage + 1)
                } ?: finishRefresh(false)
            }
        })
    }

    override fun onReload(view: View?) {
        TODO("not implemented")
    }

    /**
     * meta is replaced on every success. On refresh the list is cleared first, so 10 shown rows
     * plus a 10-item load-more page give 20, while a refresh giving 10 leaves 10.
     */
    override fun onSuccess(refresh: Boolean, contentListResponse: ContentListResponse) {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        meta = contentListResponse.meta
        if (refresh) contents.clear()

        contents.addAll(contentListResponse.items)

        adapter?.notifyDataSetChanged()
        finishRefresh(refresh)
        updatePageState()
    }

    override fun onFailed(refresh: Boolean) {
        // Sets SUCCESS too, so the loading view from the first request is dismissed and existing
        // rows stay; meta is unchanged, so the next load-more asks for the same page again.
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        finishRefresh(refresh)
    }

    /**
     * true ends the pull-to-refresh indicator and false ends the load-more one; load-more without
     * meta passes false.
     */
    private fun finishRefresh(refresh: Boolean) {
        if (refresh) {
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }
    }

    private fun updatePageState() {
        meta?.let {
            // Load-more stays on only while pages remain: currentPage 2 of 3 keeps it, 3 of 3
            // turns it off.
            refreshLayout.setEnableLoadMore(meta!!.currentPage < meta!!.pageCount)
        }
    }


    /**
     * Delivered on the main thread, so the beans and the adapter are changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBuilding(buildingEvent: ItemState) {
        for (bean in contents) {
            // Rows match by id compared as text with the event's id. Only the first match is
            // updated.
            if (bean.id.toString() == buildingEvent.id) {
                // Flags and counts are overwritten from the event rather than adjusted.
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
