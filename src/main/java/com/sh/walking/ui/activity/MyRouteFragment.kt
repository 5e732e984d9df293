/*
 * Lists the user's orders in a paged, pull-to-refresh list, optionally filtered by a status string
 * from the arguments, and lets a row open its details or act on its order. requestData sends the
 * status, access token and page to MyRoutePresenter, and the results come back through
 * onGetDataSuccess or onGetDataFailed. Those callbacks fill the items list shared with the adapter
 * and keep meta for paging. OrderPresenter cancels orders, and a successful cancel posts an
 * OrderEvent on EventBus. Every registered instance, this one included, answers that event by
 * reloading page 1. The fragment is registered on the bus from onCreate until onDestroy.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.event.OrderEvent
import com.sh.walking.event.OrderStatusChangedEvent
import com.sh.walking.inerface.MyRouteView
import com.sh.walking.inerface.OrderView
import com.sh.walking.presenter.MyRoutePresenter
import com.sh.walking.presenter.OrderPresenter
import com.sh.walking.response.MetaBean
import com.sh.walking.response.MyRouteListResponse
import com.sh.walking.ui.adapter.MyRouteAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.util.ImageUrlUtils
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.fragment_sub_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

public class MyRouteFragment: BaseFragment(), MyRouteView,OrderView,
    LoadingLayout.OnReloadListener {
    /**
     * On token expiry the loading layout is set to SUCCESS, and confirming the dialog starts
     * LoginActivity and finishes the host activity.
     */
    override fun onTokenInvalidate() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        showTokenDialog(object : TokenInvalidateDialog.TokenListener{
            override fun onConfirm() {
                LoginActivity.start(_mActivity)
                _mActivity.finish()
            }

        })
    }

    /**
     * Status filter for the request; when it is null or empty, no filter parameter is sent.
     */
    private var status: String? = null
    private var presenter: MyRoutePresenter? = null
    private var adapter: MyRouteAdapter?=null
    /**
     * Paging info of the most recent successful response; it stays null until the first one
     * arrives.
     */
    private var meta: MetaBean?=null
    private var orderPresenter: OrderPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the bus holds this fragment only between the
        // two calls.
        EventBus.getDefault().register(this)
        arguments?.let {
            status=it.getString("status")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderEvent(orderEvent: OrderEvent){
        // Any OrderEvent reloads from page 1, including the one this fragment posts after its own
        // cancel, so changed statuses show.
        requestData(true,1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderStatusChanged(event: OrderStatusChangedEvent){
        // Posted by OrderDetailActivity after a cancel there.
        requestData(true,1)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sub_layout,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both presenters report back to this fragment, through MyRouteView and OrderView
        // respectively.
        presenter= MyRoutePresenter(context, this)
        orderPresenter= OrderPresenter(context, this)
        initRecyclerView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        requestData(true,1)
    }

    /**
     * For example, status "1" and page 2 give searches[status]=1, access-token and page=2; with an
     * empty status the searches key is left out.
     */
    private fun requestData(refresh:Boolean, page:Int){
        val params=HashMap<String,String>()
        if (!TextUtils.isEmpty(status)){
            // The !! cannot fail here, because TextUtils.isEmpty is true for null.
            params["searches[status]"]=status!!
        }
        // The token is read from preferences on every request rather than kept in a field.
        val accessToken = PrefsUtil.getAccessToken(context)
        params["access-token"] = accessToken
        params.put("page",page.toString())
        presenter?.loadMyRoutes(refresh,params)
    }

    private fun initRecyclerView(){
        recyclerView.layoutManager= LinearLayoutManager(context)
        val drawable= ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5)
        recyclerView.addItemDecoration(DividerDecoration(drawable))
        adapter= MyRouteAdapter(items)
        recyclerView.adapter=adapter

        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // adapter.data is the same items list passed to the adapter, so the position
                // indexes the orders shown.
                OrderDetailActivity.start(_mActivity, adapter?.data!![position])
            }

        })
        adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                val order = adapter?.data!![position]
                when(view.id){
                    // Only taps on tv_action are handled, and that id comes from com.modu.app.R
                    // rather than this module's R.
                    com.modu.app.R.id.tv_action->{
                        // status 4 opens the comment page, statuses 0 and 1 cancel the order
                        if (order.status==4){

                            // Passes the first full URL that ImageUrlUtils parses from the thumb,
                            // the two titles, the fixed "190" and the order id.
                            CommentActivity.startWithCommentFlag(_mActivity, true, ImageUrlUtils.parseFirstFullUrl(order.itinerary.thumb,"file"), order.itinerary.title, order.itinerary.s_title, "190", order.id)
                        }else if (order.status==0||order.status==1){
                            // The outcome arrives through onCancelSuccess, onCancelFailed or
                            // onCancelInvalidate; a tap on an order with any other status does
                            // nothing.
                            orderPresenter?.cancelOrder(order.id)
                        }
                    }
                }
            }

        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override
            fun onRefresh(refreshlayout: RefreshLayout?) {
                requestData(true,1)
            }

        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override
            fun onLoadMore(refreshlayout: RefreshLayout?) {
                // Before a first page has set meta there is nothing to continue: the indicator
                // only ends.
                meta?.let {
                    requestData(false,it.currentPage+1)
                } ?: finishRefresh(false)
            }

        })
    }
    private val items=ArrayList<MyRouteListResponse.ItemsBean>()
    override fun onGetDataSuccess(refresh: Boolean, response: MyRouteListResponse) {
        if (refresh){
            // The list is cleared before the emptiness check, so an empty refresh leaves no rows
            // behind.
            items.clear()
        }
        meta=response._meta
        // A refresh with zero items shows the empty state, while a load-more page with zero items
        // takes the else branch and adds nothing.
        if (refresh&&response.items.isEmpty()){
            loadingLayout.setStatus(LoadingLayout.EMPTY)
            loadingLayout.setEmptyText("暂无内容")
        }else{
            loadingLayout.setStatus(LoadingLayout.SUCCESS)
            items.addAll(response.items)
            adapter?.notifyDataSetChanged()
        }
        // Runs in both branches, so the indicator always ends and load-more follows the new meta.
        finishRefresh(refresh)
        updateLoadMoreState()
    }

    override fun onGetDataFailed(refresh: Boolean) {
        // On failure the content state is shown with whatever rows were already loaded.
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        finishRefresh(refresh)
    }

    override fun onReload(view: View?) {
        // The reload action starts again from page 1.
        requestData(true,1)
    }

    private fun finishRefresh(refresh: Boolean){
        if (refresh){
            refreshLayout.finishRefresh()
        }else{
            refreshLayout.finishLoadMore()
        }
    }

    private fun updateLoadMoreState(){
        meta?.let {
            // With currentPage 3 of pageCount 3 load-more is turned off; with 2 of 3 it stays on.
            refreshLayout.setEnableLoadMore(it.currentPage<it.pageCount)
        }
    }
    private fun showTokenDialog(listener: TokenInvalidateDialog.TokenListener){
        // The dialog is built once; each call gives it the listener of its own case, token
        // expiry or cancel expiry.
        if (mTokenInvalidateDialog==null){
            mTokenInvalidateDialog= TokenInvalidateDialog()
        }
        mTokenInvalidateDialog?.setListener(listener)
        mTokenInvalidateDialog?.show(childFragmentManager,"fragment_token_invalidate")
    }

    override fun onCancelInvalidate(){
        // Reuses the token dialog, but confirming only starts LoginActivity; unlike
        // onTokenInvalidate, it leaves the host activity running.
        showTokenDialog(object : TokenInvalidateDialog.TokenListener{
            override fun onConfirm() {
                LoginActivity.start(_mActivity)
            }

        })
    }

    override fun onCancelSuccess() {
        ToastUtil.show("操作成功")
        // Posting on the bus instead of reloading directly lets every registered list refresh,
        // this one included through onOrderEvent.
        EventBus.getDefault().post(OrderEvent())
    }

    override fun onCancelFailed() {
        ToastUtil.show("操作失败")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory{
        fun newInstance(status: String): MyRouteFragment {
            val args = Bundle()
            // The status travels in the arguments bundle, which onCreate reads back.
            args.putString("status",status)
            val fragment = MyRouteFragment()
            fragment.arguments=args
            return fragment
        }
    }
}
