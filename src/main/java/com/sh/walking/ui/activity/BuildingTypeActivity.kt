/*
 * Shows a paged, three-column grid of buildings for one type, whose id and title arrive as intent
 * extras. The first load, pull-to-refresh and onReload all fetch page 1 and replace the list,
 * while load-more appends the next page. Each response updates pageMeta, which picks the next page
 * number and decides whether load-more stays enabled. The adapter wraps the same buildings list
 * that the requests fill, so notifyDataSetChanged is enough to show new items. Tapping a cell
 * opens that building's detail screen by its id.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.common.module.util.PrefsUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpUtils
import com.sh.walking.response.BuildingBean
import com.sh.walking.response.BuildingListResponse
import com.sh.walking.response.MetaBean
import com.sh.walking.ui.adapter.BuildingAdapter
import com.sh.walking.view.decoration.GridDividerDecoration
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.activity_building_type.*
import rx.Subscriber

class BuildingTypeActivity: BaseActivity(), LoadingLayout.OnReloadListener{

    /**
     * This list is shared by reference with the adapter. It is changed in place and never
     * reassigned, which is what lets notifyDataSetChanged show new items.
     */
    private val buildings = arrayListOf<BuildingBean>()
    private var adapter: BuildingAdapter? = null

    override fun setContentView() {
        setContentView(R.layout.activity_building_type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before initViews and the first request because requestBuildings sends typeId. If
        // the extra is missing, typeId is null and null is sent.
        typeId = intent.getStringExtra("id")
        titleBar.centerTextView.text = intent.getStringExtra("title")
        titleBar.setListener { _, action, _ ->
            // action 2 is the title bar's back button
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON){
                onBackPressed()
            }
        }

        initViews()
        requestBuildings(true, 1)
    }

    private var typeId: String? = null

    private fun initViews(){
        with(recyclerView){
            // The span count of 3 here is the same column count that is passed to
            // GridDividerDecoration below.
            layoutManager = GridLayoutManager(this@BuildingTypeActivity, 3, LinearLayoutManager.VERTICAL, false)
            val columnDrawable= ContextCompat.getDrawable(this@BuildingTypeActivity,
                    R.drawable.line_transparent_bg_5_1)
            val rowDrawable=ContextCompat.getDrawable(this@BuildingTypeActivity,
                    R.drawable.line_transparent_bg_1_5)
            addItemDecoration(GridDividerDecoration(columnDrawable, rowDrawable, 3))
            this@BuildingTypeActivity.adapter = BuildingAdapter(buildings)
            recyclerView.adapter = this@BuildingTypeActivity.adapter
            // Looks the item up by position in the adapter's data at click time. If the adapter or
            // the id is null, null is passed to BuildingDetailActivity.start.
            this@BuildingTypeActivity.adapter?.setOnItemClickListener(object: com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<Any, com.chad.library.adapter.base.BaseViewHolder>?, view: View?, position: Int) {
                    BuildingDetailActivity.start(this@BuildingTypeActivity,
                            this@BuildingTypeActivity.adapter?.getData()?.get(position)?.id)
                }
            })
        }
        with(refreshLayout){
            this.setOnRefreshListener(object: OnRefreshListener{
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    requestBuildings(true, 1)
                }

            })
            // Load-more asks for the page after the last one received; for example, after page 2
            // it requests page 3. Until a first response has set pageMeta, nothing is requested and
            // the indicator only ends.
            this.setOnLoadMoreListener(object: OnLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    pageMeta?.let {
                        requestBuildings(false, it.currentPage+1)
                    } ?: finishRefresh(false)
                }
            })
        }
    }

    /**
     * LoadingLayout's reload callback does the same page-1 refresh as pull-to-refresh.
     */
    override fun onReload(view: View?) {
        requestBuildings(true, 1)
    }

    /**
     * Null until the first successful response. After an error it still holds the last received
     * page, so a retried load-more asks for the same next page again.
     */
    private var pageMeta: MetaBean? = null

    /**
     * isRefresh decides whether the list is cleared and which indicator finishRefresh stops. Pages
     * count from 1, as the first load sends 1.
     */
    private fun requestBuildings(isRefresh: Boolean, page: Int){

        HttpUtils.getInstance()
                .apiService
                .getTypeDetailList(typeId, PrefsUtil.getAccessToken(this), page)
                .compose(BasePresenter.getTransformer())
                .subscribe(object: Subscriber<BuildingListResponse>(){

                    override fun onNext(t: BuildingListResponse) {
                        onBuildingsResponse(t)
                    }

                    override fun onCompleted() {

                    }

                    // Stops only the matching indicator; the list and pageMeta keep their previous
                    // values.
                    override fun onError(e: Throwable) {
                        finishRefresh(isRefresh)
                    }

                    private fun onBuildingsResponse(listResponse: BuildingListResponse){
                        // Every response sets pageMeta, so after a refresh it points back at page
                        // 1 and load-more starts again from page 2.
                        pageMeta = listResponse._meta
                        // The list is cleared only once new data has arrived, so the old items
                        // stay on screen while a refresh is in flight and after it fails.
                        if (isRefresh){
                            buildings.clear()
                        }
                        buildings.addAll(listResponse.items)
                        adapter?.notifyDataSetChanged()
                        finishRefresh(isRefresh)
                        // Runs after finishRefresh so the load-more switch reflects the page just
                        // received.
                        updateRefreshState()
                    }
                })
    }

    private fun finishRefresh(isRefresh: Boolean){
        if (isRefresh){
            refreshLayout.finishRefresh()
        }else{
            refreshLayout.finishLoadMore()
        }
    }

    private fun updateRefreshState(){
        pageMeta?.run {
            // For example, with pageCount 4, pages 1 to 3 leave load-more on and page 4 turns it
            // off. A refresh back to page 1 turns it on again.
            refreshLayout.setEnableLoadMore(currentPage < pageCount)
        }
    }

    companion object {

        /**
         * Either extra may be null; onCreate reads them back under the same id and title keys.
         */
        fun start(activity: FragmentActivity, id: String?, title: String?){
            val intent = Intent(activity, BuildingTypeActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }
}
