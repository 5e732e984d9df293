/*
 * Shows a confirmation screen for a route application and, once the user confirms, submits it and
 * opens the result screen. Starter.start packs the route detail, chosen time, contact, traveller
 * list and remark into intent extras, and onCreate reads them back under the same keys. initViews
 * and initRecycler then fill the screen from those fields, so the extras must be read before
 * either runs. The confirm button builds a form map in sendApplyRequest; a network error hands
 * code 1 and that map to ApplyResultActivity so it can resend, while status 1 hands over code 0
 * without a map.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpUtils
import com.sh.walking.response.ApplyResponse
import com.sh.walking.response.PedestrianListResponse
import com.sh.walking.response.RouteDetailResponse
import com.sh.walking.response.TimeListResponse
import com.sh.walking.ui.adapter.PedestrianAdapter
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.CommonTitleBar
import rx.Subscriber

class ApplyDetailActivity : BaseActivity() {

    private lateinit var routeDetail: RouteDetailResponse
    private lateinit var time: TimeListResponse.ItemsBean
    private lateinit var contactName: String
    private lateinit var contactMobile: String
    private lateinit var personList: ArrayList<PedestrianListResponse.ItemsBean>
    private lateinit var remark: String

    private lateinit var adapter: PedestrianAdapter

    override fun setContentView() {
        setContentView(R.layout.activity_apply_detail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every extra must be present: a missing key makes the cast or the non-null string
        // assignment throw here.
        routeDetail = intent.getSerializableExtra("routeDetail") as RouteDetailResponse
        time = intent.getSerializableExtra("time") as TimeListResponse.ItemsBean
        contactName = intent.getStringExtra("contactName")
        contactMobile = intent.getStringExtra("contactMobile")
        personList = intent.getSerializableExtra("personList") as ArrayList<PedestrianListResponse.ItemsBean>
        remark = intent.getStringExtra("remark")
        initViews()
        initRecycler()
    }

    private fun initViews() {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            // 2: left (back) button
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            }
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            showLoadingDialog()
            sendApplyRequest()
        }

        findViewById<TextView>(R.id.tv_title).text = routeDetail.title
        findViewById<TextView>(R.id.tv_date).text = time.title
        // The third format argument is team_number minus total_number, e.g. team_number 20 and
        // total_number 5 give 15.
        findViewById<TextView>(R.id.tv_number).text = String.format(getString(R.string.route_team_number2), routeDetail.total_number, routeDetail.team_number, routeDetail.team_number - routeDetail.total_number)
        findViewById<TextView>(R.id.tv_contact).text = contactName
        findViewById<TextView>(R.id.tv_mobile).text = contactMobile
        findViewById<TextView>(R.id.tv_remark).text = remark
    }

    private fun initRecycler() {
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val drawable = ContextCompat.getDrawable(this, R.drawable.line_transparent_bg_1_5)
        findViewById<RecyclerView>(R.id.recycleView).addItemDecoration(DividerDecoration(drawable))
        // The adapter gets the same list that sendApplyRequest later reads ids from.
        adapter = PedestrianAdapter(personList)
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
    }

    private fun sendApplyRequest() {
        // Each id is prefixed with a comma, e.g. ids 3 and 7 give ",3,7", and the leading comma is
        // then cut to leave "3,7"; an empty list leaves "".
        var members = ""
        personList.forEach {
            members += ",${it.id}"
        }
        if (members.startsWith(",")) {
            members = members.substring(1)
        }
        val map = HashMap<String, String>()
        // Name and mobile are sent as one comma-joined value, e.g. "Li,138…" style "name,mobile".
        map["contact"] = "$contactName,$contactMobile"
        map["traveling_person"] = members
        map["traveltime_id"] = time.id.toString()
        // The access token comes from preferences; the !! throws if applyRoute returns null
        // instead of an observable.
        HttpUtils.getInstance().apiService.applyRoute(PrefsUtil.getAccessToken(this), map)!!
                .compose(BasePresenter.getTransformer())
                .subscribe(object : Subscriber<Any>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        ToastUtil.show("报名失败")
                        // The map is passed on so the result screen can resend the identical form
                        // without rebuilding it.
                        ApplyResultActivity.starter.start(this@ApplyDetailActivity,1,map)
                        dismissLoadingDialog()
                    }

                    override fun onNext(response: Any) {
                        onResponse(response as ApplyResponse)
                    }

                    private fun onResponse(response: ApplyResponse) {
                        // Only status 1 counts as success; any other status shows a toast and
                        // stays on this screen without opening the result screen.
                        if (response.status == 1) {
                            ToastUtil.show("报名成功")
                            ApplyResultActivity.starter.start(this@ApplyDetailActivity,0)
                        } else {
                            ToastUtil.show("报名失败")
                        }
                        dismissLoadingDialog()
                    }
                })
    }

    /**
     * The extra keys used here must match the ones onCreate reads.
     */
    class Starter {

        /*
         * 跳转报名详情
         */
        fun start(activity: FragmentActivity, routeDetail: RouteDetailResponse, time: TimeListResponse.ItemsBean, contactName: String, contactMobile: String, personList: ArrayList<PedestrianListResponse.ItemsBean>, remark: String) {
            val intent = Intent(activity, ApplyDetailActivity::class.java)
            intent.putExtra("routeDetail", routeDetail)
            intent.putExtra("time", time)
            intent.putExtra("contactName", contactName)
            intent.putExtra("contactMobile", contactMobile)
            intent.putExtra("personList", personList)
            intent.putExtra("remark", remark)
            activity.startActivity(intent)
        }

    }

    /**
     * A single shared Starter lets callers write ApplyDetailActivity.starter.start(...).
     */
    companion object {
        val starter = Starter()
    }
}
