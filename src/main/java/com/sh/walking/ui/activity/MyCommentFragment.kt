/*
 * Shows a paged, pull-to-refresh list of the user's comments for one category, which newInstance
 * passes in through the arguments bundle. onCreate creates the presenter and reads categoryId,
 * onViewCreated wires the list and its listeners, and onLazyInitView asks for the first page.
 * Refresh and load-more both go through requestData to the presenter, which answers through
 * onSuccess or onFailed. The adapter shares the items list with the fragment, and meta from the
 * latest response decides the next page number and whether load-more stays enabled.
 */
package com.sh.walking.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.MyCommentView
import com.sh.walking.presenter.MyCommentPresenter
import com.sh.walking.response.MetaBean
import com.sh.walking.response.MyCommentListResponse
import com.sh.walking.ui.adapter.MyCommentAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.fragment_sub_layout.*

class MyCommentFragment:BaseFragment(),
    MyCommentView, LoadingLayout.OnReloadListener {

    // Null until initRecyclerView builds it, so every call on it goes through ?.
    private var commentAdapter: MyCommentAdapter?=null
    private var presenter: MyCommentPresenter? = null
    // On token expiry the loading layout is set to SUCCESS so it stops showing a loading state,
    // and confirming the dialog starts LoginActivity and finishes the host activity.
    override fun onTokenInvalidate() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        showTokenDialog(object : TokenInvalidateDialog.TokenListener{
            override fun onConfirm() {
                LoginActivity.start(_mActivity)
                _mActivity.finish()
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter= MyCommentPresenter(context,this)
        arguments?.let {
            // Read here because onViewCreated runs later and needs it for the adapter flag and the
            // click routing; with no arguments the default of 187 stays.
            categoryId = it.getInt("categoryId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sub_layout,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // refresh is true, so onSuccess replaces the list instead of appending to it.
        requestData(true,1)
    }

    private fun requestData(refresh:Boolean,page: Int){
        // With no presenter nothing is requested and no indicator is ended.
        presenter?.loadComments(refresh,categoryId,page)
    }
    private fun initRecyclerView(){
        recyclerView.layoutManager= LinearLayoutManager(context)
        // The adapter holds the same list that onSuccess fills, so notifyDataSetChanged is enough
        // to show new rows; the boolean is true only when categoryId equals 187.
        commentAdapter= MyCommentAdapter(items,categoryId==187)
        recyclerView.adapter=commentAdapter
        commentAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The position indexes items directly, which works because the adapter holds that
                // same list. The tab's type decides the screen that shows the commented item.
                when (categoryId) {
                    // Only this branch converts the id with toInt before passing it on.
                    190 -> RouteDetailActivity.start(_mActivity, items[position].dataDetail.id.toInt())
                    186 -> ArticleDetailActivity.launch(_mActivity, items[position].dataDetail.id)
                    else -> BuildingDetailActivity.start(_mActivity,items[position].dataDetail.id)
                }
            }

        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override
            fun onRefresh(refreshlayout: RefreshLayout?) {
                // A pull-to-refresh always starts again at page 1.
                requestData(true,1)
            }

        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override


            fun onLoadMore(refreshlayout: RefreshLayout?) {
                // Nothing is requested until one response has set meta; the indicator only ends.
                // With currentPage 2, the next request asks for page 3.
                meta?.let {
                    requestData(false,it.currentPage+1)
                } ?: finishRefresh(false)
            }
        })
    }
    // Ends whichever indicator the request started: the refresh header for page-1 loads, the
    // load-more footer otherwise.
    private fun finishRefresh(refresh: Boolean){
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        if (refresh){
            refreshLayout.finishRefresh()
        }else{
            refreshLayout.finishLoadMore()
        }
    }

    private fun updateLoadMoreState(){
        meta?.let {
            // With currentPage 3 of pageCount 3 load-more is turned off; with 2 of 3 it stays on.
            // Without meta the setting is left as it was.
            refreshLayout.setEnableLoadMore(it.currentPage<it.pageCount)
        }
    }

    // Paging info of the most recent successful response; it stays null until the first one
    // arrives.
    private var meta:MetaBean?=null

    private var categoryId:Int=187

    override fun onSuccess(refresh: Boolean, response: MyCommentListResponse) {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        // Replaced on every page, so currentPage follows the last page fetched.
        meta = response._meta
        if (refresh){
            // Clearing before addAll makes a refresh replace the rows, while a load-more page
            // appends to them.
            items.clear()
        }
        items.addAll(response.items)
        commentAdapter?.notifyDataSetChanged()
        finishRefresh(refresh)
        updateLoadMoreState()
    }

    override fun onFailed(refresh: Boolean) {
        // The rows and meta stay as they were; only the indicator ends.
        finishRefresh(refresh)
    }

    // A val, so the reference the adapter holds stays valid; it is only cleared and appended to.
    private val items=ArrayList<MyCommentListResponse.ItemsBean>()
    private fun showTokenDialog(listener: TokenInvalidateDialog.TokenListener){
        // The listener is set only when the dialog is first built; later calls show the same
        // dialog with that first listener.
        if (mTokenInvalidateDialog==null){
            mTokenInvalidateDialog= TokenInvalidateDialog()
            mTokenInvalidateDialog?.setListener(listener)
        }
        mTokenInvalidateDialog?.show(childFragmentManager,"fragment_token_invalidate")
    }

    override fun onReload(view: View?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory{
        /**
         * categoryId travels in the arguments bundle, which onCreate reads back.
         */
        fun newInstance(categoryId: Int): MyCommentFragment {
            val args = Bundle()
            args.putInt("categoryId",categoryId)
            val fragment = MyCommentFragment()
            fragment.arguments=args
            return fragment
        }
    }
}
