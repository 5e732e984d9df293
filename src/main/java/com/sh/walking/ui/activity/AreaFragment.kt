/*
 * Shows a three-column grid of buildings for one area, with a header that lets the user switch
 * areas from a drop-down list. After lazy init the presenter loads areas, and onAreaSuccess fills
 * the header and requests page 1 of buildings for the first area. Each building response either
 * replaces or extends buildingList, the one list the adapter renders. Pull-to-refresh and area
 * selection always reload page 1, while load-more asks for the page after meta's current page. The
 * refresh flag travels from request to callback, so only a refresh clears the list, and it also
 * picks which indicator is stopped.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.AreaView
import com.sh.walking.presenter.ListPresenter
import com.sh.walking.response.AreaBean
import com.sh.walking.response.AreaListResponse
import com.sh.walking.response.BuildingBean
import com.sh.walking.response.BuildingListResponse
import com.sh.walking.response.MetaBean
import com.sh.walking.ui.adapter.BuildingAdapter
import com.sh.walking.ui.area.AreaPopupWindow
import com.sh.walking.view.decoration.GridDividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.fragment_area.*

/**
 * 楼盘页面
 */
class AreaFragment : BaseFragment(), AreaView, LoadingLayout.OnReloadListener {

    // Replaced by each area response, and the popup and its item clicks index into it by position.
    private var areaList = arrayListOf<AreaBean>()
    //当前选中的片区
    private var selectedArea: AreaBean? = null
    private var areaPresenter: ListPresenter? = null
    // Paging state from the latest building response; it stays null until a first page arrives,
    // and load-more checks it.
    private var meta: MetaBean? = null
    private var buildingAdapter: BuildingAdapter? = null
    private var areaDialog: AreaPopupWindow? = null

    // Replaced in onCreate by the "cid" argument when arguments exist, and sent with every
    // building request.
    private var cid: String? = "187"
    // This is the same list object the adapter was given, so it is changed in place and never
    // reassigned, and notifyDataSetChanged then redraws it.
    private val buildingList = arrayListOf<BuildingBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        areaPresenter = ListPresenter(context, this)
        val bundle = arguments
        if (bundle != null) {
            // newInstance always puts "cid", so a fragment built through it takes that value here.
            cid = bundle.getString("cid")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_area, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
    }

    /**
     * 填充头部
     */
    private fun setupHeader() {
        // The header starts on the first area, matching the selection that onAreaSuccess makes
        // right after.
        textView1.text = areaList[0].title
        textView2.text = String.format(context.getString(R.string.zhuang), areaList[0].building_count)
        // A new popup is built on every area response, bound to the current list and the shared
        // item listener.
        areaDialog = AreaPopupWindow(context, areaList, onItemClickListener)
        layout.setOnClickListener { areaDialog?.showAsDropDown(layout) }
    }

    private val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        areaDialog?.dismiss()
        // The position indexes areaList, the same list the popup was built from.
        selectedArea = areaList[position]
        textView1.text = selectedArea?.title
        textView2.text = String.format(context.getString(R.string.zhuang), selectedArea?.building_count)
        // A newly chosen area restarts from page 1 as a refresh, so onBuildingSuccess drops the
        // previous area's buildings.
        requestBuildings(true, selectedArea?.id, 1)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The layout stays in the loading state until a building callback sets SUCCESS.
        loadingLayout.status = LoadingLayout.LOADING
        areaPresenter?.loadAreas("189")
    }

    override fun onReload(v: View?) {

    }

    override fun onAreaSuccess(areaListResponse: AreaListResponse?) {
        // Keeps the response's own list object as areaList.
        areaList = areaListResponse?.items as ArrayList<AreaBean>
        setupHeader()
        // Buildings are requested only when at least one area came back.
        if (areaListResponse?.items != null && (areaListResponse?.items?.size ?: 0) > 0) {
            selectedArea = areaListResponse?.items!![0]
            requestBuildings(true, selectedArea?.id, 1)
        }
    }

    override fun onAreaFailed() {
        //加载失败
    }

    /**
     * 加载楼盘列表
     */
    private fun requestBuildings(refresh: Boolean, area: String?, page: Int) {
        areaPresenter?.loadBuildings(refresh, cid, area, page)
    }

    override fun onBuildingSuccess(refresh: Boolean, buildingListResponse: BuildingListResponse) {
        loadingLayout.status = LoadingLayout.SUCCESS
        meta = buildingListResponse._meta
        // A refresh drops earlier pages and load-more appends, so page 2 with 20 items after a
        // first page of 20 gives 40.
        if (refresh) {
            buildingList.clear()
        }
        buildingList.addAll(buildingListResponse.items)
        buildingAdapter?.notifyDataSetChanged()

        // The refresh flag picks finishRefresh or finishLoadMore, ending whichever indicator
        // started the request.
        finishLoading(refresh)
        updateLoadMoreState()
    }

    private fun setupList() {
        // Three columns, the same count given to the divider decoration.
        recyclerView.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(GridDividerDecoration(ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_5_1),
                ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5), 3))
        buildingAdapter = BuildingAdapter(buildingList)
        recyclerView.adapter = buildingAdapter
        buildingAdapter?.setOnItemClickListener(object : com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The position maps straight into buildingList because the adapter renders that
                // list.
                BuildingDetailActivity.start(_mActivity, buildingList[position].id)
            }
        })

        refreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshlayout: com.scwang.smartrefresh.layout.api.RefreshLayout?) {
                requestBuildings(true, selectedArea?.id, 1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: com.scwang.smartrefresh.layout.api.RefreshLayout?) {
                // Before a first page has set meta there is nothing to continue: the indicator
                // only ends.
                if (meta != null) {
                    // The next page number comes from meta, so currentPage 2 requests page 3 for
                    // the selected area.
                    requestBuildings(false, selectedArea?.id, meta?.currentPage!! + 1)
                } else {
                    finishLoading(false)
                }
            }
        })
    }

    override fun onBuildingFailed(refresh: Boolean) {
        // A failure also leaves the loading state, so the list area is shown again.
        loadingLayout.status = LoadingLayout.SUCCESS
        finishLoading(refresh)
    }

    private fun finishLoading(refresh: Boolean) {
        if (refresh) {
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }
    }

    private fun updateLoadMoreState() {
        if (meta != null) {
            // Load-more stays on while pages remain: currentPage 2 of pageCount 3 keeps it on, and
            // 3 of 3 turns it off.
            refreshLayout.setEnableLoadMore(meta?.currentPage!! < meta?.pageCount!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The cid goes in through the arguments Bundle, which onCreate reads back.
         */
        fun newInstance(cid: String): AreaFragment {
            val bundle = Bundle()
            bundle.putString("cid", cid)
            val areaFragment = AreaFragment()
            areaFragment.arguments = bundle
            return areaFragment
        }
    }
}
