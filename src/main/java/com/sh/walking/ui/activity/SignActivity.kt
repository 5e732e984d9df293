/*
 * Shows a paged list of sign-up items and lets the user open one or go to the form for their
 * sign-up details. SignListPresenter loads each page and reports back through onSuccess or
 * onFailed, passing the same isRefresh flag the request used. The flag decides two things: whether
 * the page replaces or extends items, and which pull indicator is closed. The items list is held
 * both here and by the adapter. meta keeps the last page's paging data for the next load-more.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.sh.walking.R
import com.sh.walking.inerface.SignListView
import com.sh.walking.presenter.SignListPresenter
import com.sh.walking.base.BaseActivity
import com.sh.walking.response.MetaBean
import com.sh.walking.response.SignItemBean
import com.sh.walking.response.SignListResponse
import com.sh.walking.ui.adapter.SignListAdapter
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.activity_sign.*

/**
 * 功能：报名页
 */

class SignActivity : BaseActivity(), SignListView, LoadingLayout.OnReloadListener {
    companion object {
        fun start(activity: FragmentActivity) {
            val intent = Intent(activity, SignActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private var presenter: SignListPresenter? = null

    private var adapter: SignListAdapter? = null

    // Null until the first page arrives; onFailed leaves it alone, so a failed load-more asks for
    // the same page number next time.
    private var meta: MetaBean? = null

    // The adapter and item clicks use this same list, so it is changed in place and then followed
    // by notifyDataSetChanged.
    private val items = ArrayList<SignItemBean>()

    override fun setContentView() {
        setContentView(R.layout.activity_sign)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar()
        initRecyclerView()

        // The views and listeners are set up before the first request, because the callbacks touch
        // refreshLayout, loadingLayout and the adapter.
        presenter = SignListPresenter(this, this)
        requestData(true, 1)
    }

    private fun initTitleBar() {
        val titleBar = findViewById<CommonTitleBar>(R.id.titleBar)
        titleBar.setListener { v, action, extra ->
            when(action){
                CommonTitleBar.ACTION_LEFT_BUTTON ->{
                    onBackPressed()
                }
                CommonTitleBar.ACTION_RIGHT_TEXT ->{
                    SignInfoActivity.start(this)
                }
            }
        }
    }

    private fun initRecyclerView() {
        signListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val drawable = ContextCompat.getDrawable(this, R.drawable.line_f8f8f8_1_5)
        signListView.addItemDecoration(DividerDecoration(drawable))

        adapter = SignListAdapter(items)
        signListView.adapter = adapter
        // position indexes items directly, which works because the adapter was built on that same
        // list.
        adapter?.setOnItemClickListener { adapter, view, position ->
            SignDetailActivity.launch(this, items[position].id)
        }

        // pull to refresh reloads the first page
        refreshLayout.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener { requestData(true, 1) })
        // loading more requests the page after the current one
        refreshLayout.setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            // Load-more requests nothing and only ends its indicator until a page has arrived,
            // because the next page number comes from the last response's meta.
            if (meta != null) {
                requestData(false, meta!!.currentPage + 1)
            } else finishRefresh(false)
        })
    }

    private fun requestData(isRefresh: Boolean, page: Int) {
        presenter?.loadSignList(isRefresh, page)
    }

    // A refresh clears items before adding the page, and a load-more only appends it. For example,
    // with meta at page 2 of 3, load-more asks for page 3. After it arrives, updateLoadMoreState
    // computes 3 < 3, which is false, and switches load-more off.
    override fun onSuccess(isRefresh: Boolean, signListResponse: SignListResponse) {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)

        meta = signListResponse.get_meta()
        if (isRefresh) {
            items.clear()
        }
        items.addAll(signListResponse.items)
        adapter?.notifyDataSetChanged()

        finishRefresh(isRefresh)
        updateLoadMoreState()
    }

    override fun onFailed(isRefresh: Boolean) {
        // Failure also sets SUCCESS, so the loading layout leaves its loading state even though no
        // data changed.
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        finishRefresh(isRefresh)
    }

    private fun finishRefresh(isRefresh: Boolean) {
        if (isRefresh) {
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }
    }

    private fun updateLoadMoreState() {
        // Without paging data the current load-more setting stays as it is.
        if (meta == null) {
            return
        }

        // loading more stays possible while further pages remain
        refreshLayout.setEnableLoadMore(meta!!.currentPage < meta!!.pageCount)
    }

    override fun onTokenInvalidate() {

    }

    override fun onReload(v: View?) {

    }
}
