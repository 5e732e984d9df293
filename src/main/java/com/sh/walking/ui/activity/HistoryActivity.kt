/*
 * Shows the user's browsing history as a two-column grid. HistoryPresenter loads the data and
 * reports back through onSuccess, onFailed or onTokenInvalidate. onSuccess flattens the grouped
 * response into the `buildings` list that the adapter also holds, padding odd-sized groups with an
 * empty entry so each group fills whole rows. The title bar's right text asks for confirmation,
 * then clears history by calling the API directly and emptying the list. Pull-to-refresh reloads
 * the data, and load-more is turned off.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.common.module.util.PrefsUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.inerface.HistoryView
import com.sh.walking.network.HttpUtils
import com.sh.walking.network.subscriber.SubscriberTokenListener
import com.sh.walking.network.subscriber.TokenSubscriber
import com.sh.walking.presenter.HistoryPresenter
import com.sh.walking.response.CodeResponse
import com.sh.walking.response.HistoryBuildingBean
import com.sh.walking.response.HistoryListResponse
import com.sh.walking.ui.adapter.HistoryAdapter
import com.sh.walking.ui.dialog.ConfirmDialog2
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity : BaseActivity(), HistoryView {

    companion object {
        fun start(activity: FragmentActivity) {
            val intent = Intent(activity, HistoryActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private val buildings = ArrayList<HistoryBuildingBean>()

    private var adapter: HistoryAdapter? = null
    private var presenter: HistoryPresenter? = null
    private var confirmDialog: ConfirmDialog2? = null

    // Sets the status to SUCCESS so the loading view is replaced before the token dialog appears;
    // confirming opens login and finishes this screen.
    override fun onTokenInvalidate() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                LoginActivity.start(this@HistoryActivity)
                finish()
            }
        })
    }

    override fun setContentView() {
        setContentView(R.layout.activity_history)
    }

    // The presenter is built before loadHistory because loadHistory calls it through `?.` and
    // would silently do nothing while it is null.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        presenter = HistoryPresenter(this, this)
        loadHistory()
        loadingLayout.setStatus(LoadingLayout.LOADING)
    }

    private fun initViews() {
        titleBar.setListener({ view, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> onBackPressed()
                CommonTitleBar.ACTION_RIGHT_TEXT -> showConfirmDialog()
            }
        })

        recyclerView.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)

        // The adapter shares the same `buildings` instance, so onSuccess and clearHistory change
        // this list in place and then call notifyDataSetChanged.
        adapter = HistoryAdapter(buildings)
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener(com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val building = buildings[position]
            // model_id picks the detail screen: 10 is a building, 11 is a route (id converted to
            // Int) and 13 is an article; any other value ignores the tap.
            when(building.model_id) {
                10 -> BuildingDetailActivity.start(this@HistoryActivity, building.id)
                11 -> RouteDetailActivity.start(this@HistoryActivity, building.id.toInt())
                13 -> ArticleDetailActivity.launch(this@HistoryActivity, building.id)
            }
        })

        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener { refreshLayout -> loadHistory() })
    }

    private fun loadHistory() {
        presenter?.loadHistory()
    }

    override fun onSuccess(response: HistoryListResponse?) {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)

        response?.let {
            val newBuildings = ArrayList<HistoryBuildingBean>()
            // Each response item is a group with a create_time and a list, which must be non-null
            // and non-empty. For a group of 3: entry 0 gets titleTime, all three get hideTime
            // true, entry 1 is reset to false, and one blank bean is added, giving 4 cells (two
            // full rows). A group of 1 gives 2 cells.
            it.items.forEach { item ->
                val buildingList = item.items as ArrayList<HistoryBuildingBean>?
                buildingList!![0].titleTime = item.create_time
                buildingList.forEach { building ->
                    building.hideTime = true
                }
                // Entries 0 and 1 of a group share its first grid row, so only the second cell of
                // that row has hideTime cleared.
                if (buildingList.size >= 2) buildingList[1].hideTime = false
                newBuildings.addAll(buildingList)
                if (buildingList.size % 2 == 1) {
                    newBuildings.add(HistoryBuildingBean())
                }
            }
            // The visible list is replaced only after every group is built; a null response leaves
            // it unchanged but still notifies the adapter and ends the refresh.
            buildings.clear()
            buildings.addAll(newBuildings)
        }

        adapter?.notifyDataSetChanged()
        finishRefresh()
    }

    // On failure the old items stay; only the loading view and the refresh spinner are reset.
    override fun onFailed() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS)
        finishRefresh()
    }

    private fun finishRefresh() {
        refreshLayout.finishRefresh()
    }

    private fun clearHistory() {
        // Bypasses the presenter and sends the stored access token; on success the local list is
        // emptied without reloading. Failures are ignored, and an invalid token opens login
        // without finishing this screen.
        HttpUtils.getInstance().getApiService().clearHistory(PrefsUtil.getAccessToken(this))
                .compose(BasePresenter.getTransformer())
                .subscribe(TokenSubscriber(object : SubscriberTokenListener<Any>() {
                    override fun onSuccess(t: Any?) {
                        val response: CodeResponse = t as CodeResponse

                        buildings.clear()
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onFailure(msg: String?, code: Int) {

                    }

                    override fun onTokenInvalidate(msg: String?) {
                        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
                            override fun onConfirm() {
                                LoginActivity.start(this@HistoryActivity)
                            }
                        })
                    }
                }))
    }

    private fun showConfirmDialog() {
        // The dialog and its listener are created once, then reused on later taps.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog2.newInstance("确定要删除我的足迹吗?")
            confirmDialog?.listener = object : ConfirmDialog2.OnConfirmListener {
                override fun onConfirm() {
                    clearHistory()
                }
            }
        }

        confirmDialog?.let {
            it.show(supportFragmentManager, "dialog_confirm")
        }

    }
}
