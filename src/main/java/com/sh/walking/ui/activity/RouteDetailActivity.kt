/*
 * Shows the details of one walking route, found by the node id in the launch intent, and lets the
 * user praise, collect, comment on, share, apply for and map it. Loading is a chain of presenter
 * callbacks. The detail response binds the banner, texts, counters and itinerary lists, then
 * requests the time list. The time-list response fills the slot list and team counts, then
 * requests the route's buildings. routeDetail is shared state: the click handlers read it to
 * choose "relation" or "unRelation", and onOperationSuccess changes its flags and counts before
 * refreshing the views and posting an ItemState event.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.sh.walking.R
import com.sh.walking.presenter.OperationPresenter
import com.sh.walking.presenter.RouteDetailPresenter
import com.sh.walking.base.BaseActivity
import com.sh.walking.event.ItemState
import com.sh.walking.inerface.OperationType
import com.sh.walking.inerface.OperationView
import com.sh.walking.inerface.RouteDetailView
import com.sh.walking.response.BuildingBean
import com.sh.walking.response.RouteBuildingResponse
import com.sh.walking.response.RouteDetailResponse
import com.sh.walking.response.TimeListResponse
import com.sh.walking.ui.adapter.TourIntroduceAdapter
import com.sh.walking.ui.adapter.TipsAdapter
import com.sh.walking.ui.adapter.RouteBuildingAdapter
import com.sh.walking.ui.adapter.RouteTimeAdapter
import com.sh.walking.ui.dialog.ShareDialog
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.util.HtmlLoader
import com.sh.walking.util.GlideImageLoader
import com.sh.walking.util.ImageUrlUtils
import com.sh.walking.view.decoration.DividerDecoration
import com.common.module.util.ToastUtil
import com.mitabex.statusbarlib.StatusBarCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.banner.Banner
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.activity_route_detail.*
import org.greenrobot.eventbus.EventBus

class RouteDetailActivity : BaseActivity(), OperationView, RouteDetailView {

    private var operationPresenter: OperationPresenter? = null
    private var routePresenter: RouteDetailPresenter? = null
    /**
     * Read from the "nodeId" extra in onCreate, or 0 when the extra is absent, and reused for both
     * the detail request and the building request.
     */
    private var nodeId: Int? = null
    private var routeDetail: RouteDetailResponse? = null
    /**
     * Full banner image URLs parsed in bindRouteDetail; the comment button passes the first one,
     * or "" when the list is null or empty.
     */
    private var imageUrls: List<String>? = null
    private var tourAdapter: TourIntroduceAdapter? = null
    private var tipsAdapter: TipsAdapter? = null
    /**
     * Stays null until onBuildingSuccess; until then the map button converts nothing and
     * MapActivity receives an empty list.
     */
    private var buildingResponse: RouteBuildingResponse? = null
    /**
     * Set by onTimeSuccess; the join button ignores taps until it holds at least one item.
     */
    private var timeListResponse: TimeListResponse? = null
    /**
     * Created on the first share and then reused, so later shares show the title, text, URL and
     * image taken at that first call.
     */
    private var shareDialog: ShareDialog? = null

    /**
     * When a presenter reports an invalid token, a dialog is shown whose confirm button opens the
     * login screen.
     */
    override fun onTokenInvalidate() {
        showTokenDialog(object : TokenInvalidateDialog.TokenListener{
            override fun onConfirm() {
                LoginActivity.start(this@RouteDetailActivity)
            }
        })
    }

    override fun setContentView() {
        setContentView(R.layout.activity_route_detail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarCompat.setLightStatusBar(this, false, false)
        nodeId = intent.getIntExtra("nodeId", 0)

        // Both presenters get this activity as context and as callback view, so their results
        // arrive in the OperationView and RouteDetailView overrides below.
        operationPresenter = OperationPresenter(this, this)
        routePresenter = RouteDetailPresenter(this, this)
        // Listeners are wired before any data arrives, so each handler copes with missing data by
        // returning early or passing null or empty values.
        initListeners()

        // The !! cannot throw here, because getIntExtra returns the default 0 rather than null.
        routePresenter?.loadRouteDetail(nodeId!!)

        val loadingLayout = findViewById<LoadingLayout>(R.id.loadingLayout)
        // The layout stays LOADING until the detail request returns. Both onSuccess and
        // onFailed reset it to SUCCESS.
        loadingLayout.setStatus(LoadingLayout.LOADING)
    }

    private fun initListeners() {
        // The introduction WebView is configured here, before bindRouteDetail loads HTML into it.
        HtmlLoader.initWebView(findViewById<WebView>(R.id.wv_introduce))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.comment).setOnClickListener {
            // Title, subtitle and id are read by safe calls, so a tap before the detail loads
            // passes them as null.
            CommentActivity.startWithCommentFlag(
                    this@RouteDetailActivity,
                    false,
                    if (imageUrls != null) (if (imageUrls!!.isEmpty()) ""
                    else imageUrls!![0]) else "",
                    routeDetail?.title,
                    routeDetail?.s_title,
                    "190",
                    routeDetail?.id)
        }

        findViewById<TextView>(R.id.tv_join).setOnClickListener {
            // Both a time list with at least one slot and a loaded detail are required; otherwise
            // the tap does nothing.
            if (timeListResponse != null && timeListResponse?.items != null
                    && timeListResponse?.items!!.size > 0) {
                if (routeDetail != null) {
                    ApplyActivity.start(this@RouteDetailActivity, routeDetail!!, timeListResponse)
                }
            }
        }

        findViewById<ImageView>(R.id.iv_share).setOnClickListener{
            showShareDialog()
        }

        findViewById<TextView>(R.id.view_building).setOnClickListener {
            // The list is rebuilt on every tap, so it reflects whatever building response is held
            // at that moment.
            MapActivity.start(this@RouteDetailActivity, buildBuildingBeans())
        }
    }

    /**
     * Copies each building entry field by field into a BuildingBean for the map screen; returns an
     * empty list when the response or its list is null or empty.
     */
    private fun buildBuildingBeans(): ArrayList<BuildingBean> {
        val beans = ArrayList<BuildingBean>()

        if (buildingResponse != null) {
            val buildingsList = buildingResponse?.buildingsList

            if (buildingsList != null && !buildingsList.isEmpty()) {
                for (buildingsListBean in buildingsList) {
                    val bean = BuildingBean()
                    bean.id = buildingsListBean.id
                    bean.title = buildingsListBean.title
                    bean.s_title = buildingsListBean.s_title
                    bean.atlas = buildingsListBean.atlas
                    bean.lng = buildingsListBean.lng
                    bean.lat = buildingsListBean.lat
                    bean.score = buildingsListBean.score
                    bean.thumb = buildingsListBean.thumb
                    beans.add(bean)
                }
            }
        }

        return beans
    }

    /**
     * First link of the loading chain, reached after loadRouteDetail in onCreate.
     */
    override fun onSuccess(response: RouteDetailResponse) {
        val loadingLayout = findViewById<LoadingLayout>(R.id.loadingLayout)
        loadingLayout.setStatus(LoadingLayout.SUCCESS)

        this.routeDetail = response
        bindRouteDetail()

        //加载可选时间列表
        routePresenter?.loadTimeList(response.id, System.currentTimeMillis().toString())
    }

    override fun onTimeSuccess(response: TimeListResponse) {
        this.timeListResponse = response
        initTimeList()

        //加载当前路线相关建筑列表
        routePresenter?.loadRouteBuildings(nodeId!!)
    }

    override fun onBuildingSuccess(response: RouteBuildingResponse) {
        this.buildingResponse = response
        // A new adapter is attached on each success, replacing any earlier building list.
        initBuildingList(response.buildingsList)
    }

    /**
     * Empty, so a failed time list leaves the slot list and team count unset, and the building
     * request is never sent.
     */
    override fun onTimeFailed() {

    }

    override fun onFailed() {
        val loadingLayout = findViewById<LoadingLayout>(R.id.loadingLayout)
        loadingLayout.setStatus(LoadingLayout.SUCCESS)

        findViewById<LoadingLayout>(R.id.loadingLayout).setErrorText("")
    }

    /**
     * Empty, so after a failed building request the horizontal list has no adapter and the map
     * button sends an empty list.
     */
    override fun onBuildingFailed() {
    }

    /**
     * Copies the loaded detail into the views and attaches the praise and collection handlers; it
     * is called only from onSuccess, after routeDetail has been set.
     */
    private fun bindRouteDetail() {
        if (routeDetail == null) {
            return
        }

        // The atlas field is parsed into full URLs with "file" as the second argument; the result
        // feeds the banner and is kept for the comment button.
        imageUrls = ImageUrlUtils.parseAllFullUrls(
                routeDetail!!.atlas, "file")
        findViewById<Banner>(R.id.banner).setImages(imageUrls)
                .setImageLoader(GlideImageLoader()).setBannerStyle(2)
                .setDelayTime(3000).start()
        findViewById<TextView>(R.id.tv_title).text = routeDetail!!.title
        findViewById<TextView>(R.id.tv_sub_title).text = routeDetail!!.s_title
        // Distance and team size are formatted through string resources, so their surrounding text
        // comes from those resources.
        findViewById<TextView>(R.id.tv_distance).text = String.format(getString(R.string.distance), routeDetail!!.distance)
        findViewById<TextView>(R.id.end_place).text = routeDetail!!.end_place
        findViewById<TextView>(R.id.team_number).text = String.format(getString(R.string.person), routeDetail!!.team_number)
        findViewById<TextView>(R.id.tv_introduce).text = routeDetail!!.introduce
        val introduce = routeDetail!!.introduce
        // The introduction is shown twice: as plain text in tv_introduce and as HTML in the
        // WebView, passed through HtmlLoader.formatHtml and loaded as UTF-8 with no base URL.
        findViewById<WebView>(R.id.wv_introduce).loadDataWithBaseURL(null, HtmlLoader.formatHtml(introduce), "text/html", "utf-8", "")
        findViewById<TextView>(R.id.tv_remark).text = routeDetail!!.remark

        findViewById<TextView>(R.id.praise).text = routeDetail!!.count_user_relations.zan.toString()
        updatePraiseState(routeDetail!!._userRelations.isPraise)

        val commentCount = routeDetail!!.commentCount
        // When commentCount is null, the comment label keeps the text it already had.
        if (commentCount != null) {
            findViewById<TextView>(R.id.comment).text = commentCount
        }

        //路线收藏数
        findViewById<TextView>(R.id.like).text = routeDetail!!.count_user_relations.collection.toString()
        updateCollectionState(routeDetail!!._userRelations.isCollection)

        // The handler reads routeDetail at tap time, so after a successful operation the next tap
        // sends the opposite method. Example: isPraise true sends "unRelation"; after success
        // isPraise is false and the next tap sends "relation".
        findViewById<TextView>(R.id.praise).setOnClickListener {
            if (routeDetail == null || routeDetail!!._userRelations == null) {
                return@setOnClickListener
            }

            val userRelationBean = routeDetail!!._userRelations
            val method = if (userRelationBean.isPraise) "unRelation" else "relation"
            operationPresenter?.performOperation(OperationType.LINE_ZAN, method, routeDetail!!.id)
        }

        findViewById<TextView>(R.id.like).setOnClickListener {
            if (routeDetail == null || routeDetail!!._userRelations == null) {
                return@setOnClickListener
            }

            val userRelationBean = routeDetail!!._userRelations
            val method = if (userRelationBean.isCollection) "unRelation" else "relation"
            operationPresenter?.performOperation(OperationType.LINE_COLLECTION, method, routeDetail!!.id)
        }

        // The itinerary and tips lists from the detail are handed to initTourList for the two
        // vertical lists.
        val tourItineraryBeans = routeDetail!!.tour_itinerary
        val tipsBeans = routeDetail!!.tips

        initTourList(tourItineraryBeans, tipsBeans)
    }

    private fun initTimeList() {
        if (timeListResponse != null) {
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            layoutManager.isSmoothScrollbarEnabled = true
            timeListView.layoutManager = layoutManager
            timeListView.isNestedScrollingEnabled = false

            // The adapter shows every slot, but only items[0] feeds the team count below.
            val timeAdapter = RouteTimeAdapter(timeListResponse!!.items)
            timeListView.adapter = timeAdapter
            timeListView.setHasFixedSize(true)
        }

        // Filled once the time list is in: with a first slot of number 20 and number_surplus 5,
        // the arguments are 5, 20 and 15; without a slot they are 0, 0, 0.
        if (timeListResponse != null && !timeListResponse!!.items.isEmpty()) {
            val itemBean = timeListResponse!!.items[0]
            findViewById<TextView>(R.id.route_team_num).text = String.format(
                    getString(R.string.route_team_number),
                    itemBean.number_surplus,
                    itemBean.number,
                    itemBean.number - itemBean.number_surplus)
        } else {
            findViewById<TextView>(R.id.route_team_num).text = String.format(
                    getString(R.string.route_team_number), 0, 0, 0)
        }
    }

    private fun initBuildingList(buildingsList: List<RouteBuildingResponse.BuildingsListBean>) {
        // Buildings scroll horizontally, unlike the vertical time, itinerary and tips lists.
        buildListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val routeBuildingAdapter = RouteBuildingAdapter(buildingsList)
        buildListView.adapter = routeBuildingAdapter

        routeBuildingAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Position indexes the adapter's data, which is the list passed in; that entry's
                // id opens the building detail.
                val responseData = routeBuildingAdapter.data[position]
                BuildingDetailActivity.Launcher.start(this@RouteDetailActivity, responseData.id)
            }

        })
    }

    /**
     * Sets up the itinerary and tips lists, each with a new adapter stored in a field; only the
     * tips list gets a divider built from line_transparent_bg_1_20.
     */
    private fun initTourList(list: List<RouteDetailResponse.TourItineraryBean>, tipList: List<RouteDetailResponse.TipsBean>) {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        layoutManager.isSmoothScrollbarEnabled = true
        recycleViewTour.layoutManager = layoutManager
        recycleViewTour.isNestedScrollingEnabled = false

        tourAdapter = TourIntroduceAdapter(list)
        recycleViewTour.adapter = tourAdapter
        recycleViewTour.setHasFixedSize(true)

        val tipsLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        tipsLayoutManager.isSmoothScrollbarEnabled = true
        recycleViewAttention.layoutManager = tipsLayoutManager
        recycleViewAttention.isNestedScrollingEnabled = false

        val drawable = ContextCompat.getDrawable(this, R.drawable.line_transparent_bg_1_20)
        recycleViewAttention.addItemDecoration(DividerDecoration(drawable))

        tipsAdapter = TipsAdapter(tipList)
        recycleViewAttention.adapter = tipsAdapter
        recycleViewAttention.setHasFixedSize(true)
    }

    /**
     * Runs after a praise or collection change is accepted: it sets the matching flag on
     * routeDetail, moves the count by one, refreshes the icon and number, and shows a toast.
     * Example: collection 7 with "relation" gives isCollection true, count 8 and the focused icon;
     * "unRelation" from 8 gives 7. Any method other than "relation" counts as a removal.
     */
    override fun onOperationSuccess(type: OperationType?, method: String?) {
        when (type) {
            OperationType.LINE_COLLECTION -> if (method == "relation") {
                if (routeDetail != null && routeDetail!!._userRelations != null) {
                    routeDetail!!._userRelations.isCollection = true
                }

                val countUserRelationBean = routeDetail?.count_user_relations!!
                ++countUserRelationBean.collection
                updateCollectionState(true)
                ToastUtil.show("收藏成功")
            } else {
                if (routeDetail != null && routeDetail!!._userRelations != null) {
                    routeDetail!!._userRelations.isCollection = false
                }

                val countUserRelationBean = routeDetail?.count_user_relations!!
                --countUserRelationBean.collection
                updateCollectionState(false)
                ToastUtil.show("取消收藏")
            }
            OperationType.LINE_ZAN -> if (method == "relation") {
                if (routeDetail != null && routeDetail!!._userRelations != null) {
                    routeDetail!!._userRelations.isPraise = true
                }

                val countUserRelationBean = routeDetail?.count_user_relations!!
                ++countUserRelationBean.zan
                updatePraiseState(true)
                ToastUtil.show("点赞成功")
            } else {
                if (routeDetail != null && routeDetail!!._userRelations != null) {
                    routeDetail!!._userRelations.isPraise = false
                }

                val countUserRelationBean = routeDetail?.count_user_relations!!
                --countUserRelationBean.zan
                updatePraiseState(false)
                ToastUtil.show("取消点赞")
            }
            else -> {
            }
        }

        // Posted after every call, including types that no branch matches; subscribers get the
        // route id with both current flags and both counts.
        EventBus.getDefault().post(ItemState(
                routeDetail?.id,
                routeDetail?._userRelations!!.isPraise, routeDetail?.count_user_relations!!.zan,
                routeDetail?._userRelations!!.isCollection, routeDetail?.count_user_relations!!.collection))
    }

    /**
     * Switches the like label's left icon between focused and plain and rewrites its text from
     * routeDetail's collection count, so callers must update that count before calling.
     */
    private fun updateCollectionState(isFavorite: Boolean) {
        if (isFavorite) {
            findViewById<TextView>(R.id.like)
                    .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like_focus, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.like)
                    .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like, 0, 0, 0)
        }

        if (routeDetail != null) {
            findViewById<TextView>(R.id.like).text = routeDetail!!.count_user_relations.collection.toString()
        }
    }

    /**
     * Same pattern as updateCollectionState, for the praise label and the zan count.
     */
    private fun updatePraiseState(isPraise: Boolean) {
        if (isPraise) {
            findViewById<TextView>(R.id.praise)
                    .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_focus, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.praise)
                    .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0)
        }

        if (routeDetail != null) {
            findViewById<TextView>(R.id.praise).text = routeDetail!!.count_user_relations.zan.toString()
        }
    }

    private fun showShareDialog() {
        if (routeDetail == null) return

        // The dialog is built lazily, on the first tap once the detail has loaded.
        if (shareDialog == null) {
            var url = ""
            // The share URL falls back to "" when _links or its self entry is null.
            if (routeDetail!!._links != null && routeDetail!!._links.self != null) {
                url = routeDetail!!._links.self.href
            }

            // The share image is the first full URL parsed from the thumbnail field, not the
            // banner atlas.
            val img = ImageUrlUtils.parseFirstFullUrl(routeDetail!!.thumb, "file")
            shareDialog = ShareDialog.newInstance(routeDetail!!.title, routeDetail!!.introduce, url, img)
        }

        shareDialog?.let {
            val manager = supportFragmentManager
            // The dialog is shown through the support fragment manager under the tag
            // "dialog_share".
            it.show(manager, "dialog_share")
        }
    }

    companion object {

        /**
         * Launch helper; it stores nodeId under "nodeId", the key that onCreate reads.
         */
        fun start(activity: FragmentActivity, nodeId: Int) {
            val intent = Intent(activity, RouteDetailActivity::class.java)
            intent.putExtra("nodeId", nodeId)
            activity.startActivity(intent)
        }
    }
}
