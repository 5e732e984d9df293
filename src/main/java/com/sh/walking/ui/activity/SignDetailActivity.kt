/*
 * Shows one training node's check-in page and submits enter and leave check-ins. onCreate requests
 * coarse location; the first fix stores the coordinates and asks the presenter to load the detail,
 * and onSuccess stores that detail and runs a full bind. A full bind parses the enter and leave
 * windows and the server time into shared fields, then picks a layout by comparing that time with
 * the windows. A clock view writes a new time into the field on each tick and rebinds lightly, so
 * the page changes phase without reloading. The sign button checks the login token and the profile
 * flag, then submits using the same boundaries.
 */
package com.sh.walking.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.PrefsManager
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.inerface.SignDetailView
import com.sh.walking.presenter.SignDetailPresenter
import com.sh.walking.response.SignDetailResponse
import com.sh.walking.response.SignResponse
import com.sh.walking.ui.dialog.SignAlertDialog
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.ui.location.LocationHelper
import com.sh.walking.util.DateUtils
import com.sh.walking.util.ImageUrlUtils
import com.sh.walking.view.HMSView
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionRequester

/**
 * 签到详情界面
 *
 */
class SignDetailActivity : BaseActivity(), SignDetailView {

    /**
     * Set once in onCreate. loadSignDetail is called after a location fix and after a successful
     * check-in; submitSign is called from the sign button.
     */
    private var presenter: SignDetailPresenter? = null
    /**
     * Created by showSignDialog the first time it is needed, then reused for later shows.
     */
    private var signDialog: SignAlertDialog? = null

    /**
     * Read from the launch intent and sent with every detail load.
     */
    private var nodeId: String? = null
    /**
     * Null until the first onSuccess. While it is null, no content is bound and the sign button
     * does nothing after its login and profile checks.
     */
    private var signDetail: SignDetailResponse? = null

    /**
     * Both stay 0.0 until the first location fix. Loads send them as strings; check-ins send them
     * as doubles.
     */
    private var longitude = 0.0
    private var latitude = 0.0
    /**
     * Current time in milliseconds. Each full bind sets it to the server's seconds timestamp times
     * 1000, and every clock tick then replaces it. The layout phases and the sign button both
     * compare it against the four window fields.
     */
    private var serverTime = 0L

    /**
     * Window boundaries in milliseconds, parsed from the detail's time strings only when
     * bindContent runs with showDialog true. Tick rebinds reuse them, so they must be set before
     * any phase comparison runs.
     */
    private var enterStart = 0L
    private var enterEnd = 0L
    private var leaveStart = 0L
    private var leaveEnd = 0L

    override fun setContentView() {
        setContentView(R.layout.activity_sign_detail)
    }

    /**
     * Order matters here: the presenter must exist before the location request, because the first
     * fix calls it to load the detail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This key must match the one written by launch in the companion object.
        nodeId = intent.getStringExtra("KEY_NODE_ID")

        presenter = SignDetailPresenter(this, this)

        bindListeners()
        requestLocationPermission()
    }

    private fun bindListeners() {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                // The back button goes back and the right text opens the sign info page.
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    onBackPressed()
                } else if (action == CommonTitleBar.ACTION_RIGHT_TEXT) {
                    SignInfoActivity.start(this@SignDetailActivity)
                }
            }

        })
        // The sign button passes three gates in order: the login token, then the profile flag,
        // then the time windows.
        findViewById<View>(R.id.fl_sign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty token means the user is not logged in. The dialog offers to open the
                // login page, and nothing is submitted.
                if (TextUtils.isEmpty(PrefsUtil.getAccessToken(this@SignDetailActivity))) {
                    showTokenDialog(object : TokenInvalidateDialog.TokenListener {
                        override fun onConfirm() {
                            LoginActivity.start(this@SignDetailActivity)
                        }
                    })
                    return
                }
                // Until the KEY_SIGN_INFO flag is set, the user is sent to fill in sign info
                // instead of checking in.
                if (!PrefsManager.getInstance().getFlag("KEY_SIGN_INFO")) {
                    CommitSignInfoActivity.start(this@SignDetailActivity)
                    return
                }
                // These are the same boundaries as bindSignState: enterEnd is inclusive and
                // leaveEnd is exclusive. With enterStart 9:00, enterEnd 9:30, leaveStart 17:00 and
                // leaveEnd 17:30, a serverTime of exactly 9:30 submits enter, 12:00 shows the
                // not-yet toast, and exactly 17:30 shows ended.
                signDetail?.let { signDetail ->
                    if (serverTime < enterStart) {//未进入签到时间
                        ToastUtil.show("未到签到时间，请稍后再试~")
                    } else if (serverTime <= enterEnd) {//签到进入时间
                        presenter?.submitSign(signDetail.id, "enter", longitude, latitude)
                    } else if (serverTime < leaveStart) {//未进入退出签到时间
                        ToastUtil.show("未到签到时间，请稍后再试~")
                    } else if (serverTime < leaveEnd) {
                        presenter?.submitSign(signDetail.id, "leave", longitude, latitude)
                    } else {
                        ToastUtil.show("已结束~")
                    }
                }

            }

        })
    }

    /**
     * Binds the page from signDetail. With showDialog true (only from onSuccess), it also fills
     * the static texts and resets the windows and serverTime from the response. With false (from
     * clock ticks), it keeps those fields and only re-runs the phase layout, which also stops the
     * out-of-range dialog from reopening on each tick.
     */
    @SuppressLint("SetTextI18n")
    private fun bindContent(showDialog: Boolean) {
        signDetail?.let { sign ->
            val visibility =
                if (sign.pdf.isNullOrEmpty()) if (sign.video.isNullOrEmpty()) View.GONE else View.VISIBLE else View.VISIBLE
            // The profile row shows when either a PDF or a video is attached, and is hidden only
            // when both are empty.
            findViewById<LinearLayout>(R.id.ll_profile).visibility = visibility
            if (!sign.pdf.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_profile).text = ImageUrlUtils.parseFirstValue(sign.pdf, "title")
                findViewById<LinearLayout>(R.id.ll_profile).setOnClickListener(PdfClickListener(sign, this, showDialog))
            }
            // This runs after the PDF block, so when both are attached the video icon, title and
            // click listener replace the PDF ones.
            if (!sign.video.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.iv_profile).setImageResource(R.mipmap.ic_video)
                findViewById<TextView>(R.id.tv_profile).text = ImageUrlUtils.parseFirstValue(sign.video, "title")
                findViewById<LinearLayout>(R.id.ll_profile).setOnClickListener(VideoClickListener(sign, this, showDialog))
            }

            if (showDialog) {
                findViewById<TextView>(R.id.tv_title).text = sign.getTitle()
                findViewById<TextView>(R.id.tv_address).text = sign.getAddress()
                // Both ends are parsed to milliseconds and shown as a start date-time plus an end
                // clock time only, so the range reads as a single day.
                val startTime = DateUtils.parseToMillis(sign.getTraining_start_time(), "yyyy-MM-dd HH:mm:ss")
                val endTime = DateUtils.parseToMillis(sign.getTraining_end_time(), "yyyy-MM-dd HH:mm:ss")
                findViewById<TextView>(R.id.tv_time).text =
                    String.format(
                        getString(R.string.time_split),
                        DateUtils.formatMillis(startTime, "yyyy.MM.dd HH:mm"),
                        DateUtils.formatMillis(endTime, "HH:mm")
                    )
                findViewById<TextView>(R.id.tv_content).text = sign.getContent()
                // formatSeconds takes the raw seconds stamp, while the weekday lookup is given the
                // same stamp converted to milliseconds.
                findViewById<TextView>(R.id.tv_date).text =
                    DateUtils.formatSeconds(sign.getServerTimeStamp(), "yyyy-MM-dd") + "  " + DateUtils.getWeekdayName(
                        sign.getServerTimeStamp() * 1000L
                    )

                // These are set here, before the branch below, because bindEndedState and
                // bindSignState both compare and format these fields.
                enterStart = DateUtils.parseToMillis(sign.getEnter_start_time(), "yyyy-MM-dd HH:mm:ss")
                enterEnd = DateUtils.parseToMillis(sign.getEnter_end_time(), "yyyy-MM-dd HH:mm:ss")
                leaveStart = DateUtils.parseToMillis(sign.getLeave_start_time(), "yyyy-MM-dd HH:mm:ss")
                leaveEnd = DateUtils.parseToMillis(sign.getLeave_end_time(), "yyyy-MM-dd HH:mm:ss")
                // The server stamp is in seconds: 1,700 becomes 1,700,000 ms, which matches the
                // scale of the parsed window values.
                serverTime = sign.getServerTimeStamp() * 1000L

                findViewById<TextView>(R.id.tv_enter_content).text = String.format(
                    getString(R.string.sign_enter_hint),
                    DateUtils.formatMillis(enterStart, "HH:mm"),
                    DateUtils.formatMillis(enterEnd, "HH:mm")
                )
            }
            // The server's ended flag wins over the clock. Once it is set, the time windows are
            // not consulted to choose the layout.
            if (sign.isIsEnd()) {
                bindEndedState(sign)
            } else {
                bindSignState(showDialog, sign)
            }
        }

    }

    /**
     * Final layout: both rows are shown and the sign button is hidden. Each row shows its recorded
     * time when the user relation says the step was done and sign info exists; otherwise it shows
     * the no-sign text and its hint.
     */
    private fun bindEndedState(response: SignDetailResponse) {
        findViewById<TextView>(R.id.tv_isEnd).visibility = View.VISIBLE
        findViewById<View>(R.id.view_sign_line).visibility = View.VISIBLE
        findViewById<View>(R.id.view_sign_dot).visibility = View.VISIBLE
        findViewById<View>(R.id.fl_sign).visibility = View.GONE
        findViewById<View>(R.id.ll_enter).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_leave).visibility = View.VISIBLE

        val user = response.get_userRelations()
        //进入培训
        if (user.isEnterTraining() && response.getSignInfo() != null) {
            findViewById<TextView>(R.id.tv_enter_hint).visibility = View.GONE
            val signInfo = response.getSignInfo()
            val enterTime = DateUtils.parseToMillis(signInfo.getEnter_time(), "yyyy-MM-dd HH:mm:ss")
            findViewById<TextView>(R.id.tv_enter_time).text =
                String.format(getString(R.string.sign_enter_time), DateUtils.formatMillis(enterTime, "HH:mm"))
        } else {
            findViewById<TextView>(R.id.tv_enter_time).text = getString(R.string.no_sign)
            findViewById<TextView>(R.id.tv_enter_hint).visibility = View.VISIBLE
        }
        // leaveStart and leaveEnd were set earlier in the same full bind, so they come from this
        // same response.
        findViewById<TextView>(R.id.tv_leave_content).text = String.format(
            getString(R.string.sign_leave_hint),
            DateUtils.formatMillis(leaveStart, "HH:mm"),
            DateUtils.formatMillis(leaveEnd, "HH:mm")
        )
        // 退出培训
        if (user.isLeaveTraining() && response.getSignInfo() != null) {
            findViewById<TextView>(R.id.tv_leave_hint).visibility = View.GONE
            val signInfo = response.getSignInfo()
            val leaveTime = DateUtils.parseToMillis(signInfo.getLeave_time(), "yyyy-MM-dd HH:mm:ss")
            findViewById<TextView>(R.id.tv_leave_time).text =
                String.format(getString(R.string.sign_leave_time), DateUtils.formatMillis(leaveTime, "HH:mm"))
        } else {
            findViewById<TextView>(R.id.tv_leave_time).text = getString(R.string.no_sign)
            findViewById<TextView>(R.id.tv_leave_hint).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the sign button with a status text and background. State 0 (out of range) and state 1
     * (not started) use the grey dot, state 2 (in progress) uses the light dot, and state 3 hides
     * the button again. It also restarts the clock from the serverTime field.
     */
    private fun showSignStatus(state: Int, serverTime: Long) {
        findViewById<View>(R.id.fl_sign).visibility = View.VISIBLE
        // Each tick writes the ticking value into serverTime and rebinds without the dialog. Each
        // call restarts the clock from the ticking serverTime field (millis), so it keeps running.
        findViewById<HMSView>(R.id.hmsView).start(this.serverTime, object : HMSView.TimeListener {
            override fun onTick(sec: Long) {
                this@SignDetailActivity.serverTime = sec
                bindContent(false)
            }

        })
        when (state) {
            0 -> {
                findViewById<TextView>(R.id.tv_sign_status).text = getString(R.string.not_in_sign_range)
                findViewById<View>(R.id.fl_sign).setBackgroundResource(R.drawable.dot_grey)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_sign_status).text = getString(R.string.sign_no_start)
                findViewById<View>(R.id.fl_sign).setBackgroundResource(R.drawable.dot_grey)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_sign_status).text = getString(R.string.sign_starting)
                findViewById<View>(R.id.fl_sign).setBackgroundResource(R.drawable.dot_light)
            }
            3 -> {
                findViewById<View>(R.id.fl_sign).visibility = View.GONE
            }
        }

    }

    /**
     * Chooses one of five phases by comparing serverTime with the windows, using the same order
     * and boundaries as the sign button so that the shown state and the submitted action agree.
     * Each phase sets the enter row, leave row, timeline line and dot, and the button status.
     */
    private fun bindSignState(showDialog: Boolean, response: SignDetailResponse) {
        findViewById<TextView>(R.id.tv_isEnd).visibility = View.GONE
        when {
            // Before the enter window opens, only the not-started button shows; both rows and the
            // timeline are hidden.
            serverTime < enterStart -> {//未进入签到时间
                findViewById<View>(R.id.ll_enter).visibility = View.GONE

                showSignStatus(1, response.getServerTimeStamp())
                findViewById<View>(R.id.view_sign_line).visibility = View.GONE
                findViewById<View>(R.id.view_sign_dot).visibility = View.GONE
                findViewById<View>(R.id.ll_enter).visibility = View.GONE

                findViewById<TextView>(R.id.tv_leave_content).visibility = View.GONE
                findViewById<View>(R.id.ll_leave).visibility = View.GONE
            }
            // During the enter window, everything below the button is hidden first. Parts are then
            // shown again depending on the range check and on whether the user has already
            // entered.
            serverTime <= enterEnd -> { //签到进入时间
                //隐藏退出时间
                findViewById<View>(R.id.view_sign_line).visibility = View.GONE
                findViewById<View>(R.id.view_sign_dot).visibility = View.GONE
                findViewById<View>(R.id.ll_enter).visibility = View.GONE

                findViewById<TextView>(R.id.tv_leave_content).visibility = View.GONE
                findViewById<View>(R.id.ll_leave).visibility = View.GONE

                // This is the server's range flag; inside the range, the result depends on whether
                // the user has already entered.
                if (response.isInSignRange()) {//在签到范围内
                    //进入,退出 状态
                    val user = response.get_userRelations()
                    // If the user has already entered, the button switches to not-started for the
                    // coming leave window, and the timeline and leave hint appear.
                    if (user.isEnterTraining()) {
                        findViewById<View>(R.id.view_sign_line).visibility = View.VISIBLE
                        findViewById<View>(R.id.view_sign_dot).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_leave_content).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_leave_content).text =
                            String.format(
                                getString(R.string.sign_leave_hint),
                                DateUtils.formatMillis(leaveStart, "HH:mm"),
                                DateUtils.formatMillis(leaveEnd, "HH:mm")
                            )
                        showSignStatus(1, response.getServerTimeStamp())
                    } else {
                        showSignStatus(2, response.getServerTimeStamp())
                    }
                } else {//不在签到范围内
                    // Out of range: the status turns grey, and the alert dialog appears only on a
                    // full bind, so ticks do not reopen it.
                    showSignStatus(0, response.getServerTimeStamp())
                    if (showDialog) {
                        showSignDialog()
                    }
                }
                //是否签到
                if (response.getSignInfo() != null && response.getSignInfo().is_enter == "是") {
                    // The enter row reappears only when sign info's is_enter equals "是". Its time
                    // is reparsed and shown as HH:mm.
                    findViewById<LinearLayout>(R.id.ll_enter).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_enter_hint).visibility = View.GONE

                    val enterTime =
                        DateUtils.parseToMillis(response.getSignInfo().enter_time, "yyyy-MM-dd HH:mm:ss")
                    findViewById<TextView>(R.id.tv_enter_time).text = "已签到 " + String.format(
                        getString(R.string.sign_enter_time),
                        DateUtils.formatMillis(enterTime, "HH:mm")
                    )
                } else {
                    findViewById<View>(R.id.ll_enter).visibility = View.GONE
                }
            }
            // Between the two windows, the enter row shows the recorded entry or the no-sign text,
            // the leave row stays hidden, and the button shows not started.
            serverTime < leaveStart -> {//未进入退出签到时间
                findViewById<View>(R.id.ll_enter).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_leave).visibility = View.GONE

                findViewById<View>(R.id.view_sign_line).visibility = View.VISIBLE
                findViewById<View>(R.id.view_sign_dot).visibility = View.VISIBLE
                showSignStatus(1, response.getServerTimeStamp())

                if (response.getSignInfo() != null && response.getSignInfo().is_enter == "是") {
                    val enterTime =
                        DateUtils.parseToMillis(response.getSignInfo().enter_time, "yyyy-MM-dd HH:mm:ss")
                    findViewById<TextView>(R.id.tv_enter_time).text = "已签到 " + String.format(
                        getString(R.string.sign_enter_time),
                        DateUtils.formatMillis(enterTime, "HH:mm")
                    )
                    findViewById<TextView>(R.id.tv_enter_hint).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_enter_time).text = getString(R.string.no_sign)
                    findViewById<TextView>(R.id.tv_enter_hint).visibility = View.VISIBLE
                }

                findViewById<TextView>(R.id.tv_leave_content).text = String.format(
                    getString(R.string.sign_leave_hint),
                    DateUtils.formatMillis(leaveStart, "HH:mm"),
                    DateUtils.formatMillis(leaveEnd, "HH:mm")
                )
            }
            // During the leave window, the leave row appears only once sign info marks the leave.
            // Inside the range, a user who has already left gets state 3, which hides the button.
            serverTime < leaveEnd -> { //在退出签到之间
                findViewById<View>(R.id.ll_enter).visibility = View.VISIBLE
                findViewById<View>(R.id.fl_sign).visibility = View.VISIBLE
                findViewById<View>(R.id.view_sign_line).visibility = View.VISIBLE
                findViewById<View>(R.id.view_sign_dot).visibility = View.VISIBLE
                if (response.isInSignRange()) {//在签到范围内
                    val user = response.get_userRelations()
                    if (user.isLeaveTraining()) {
                        showSignStatus(3, response.getServerTimeStamp())
                    } else {
                        showSignStatus(2, response.getServerTimeStamp())
                    }
                } else {//不在签到范围内
                    showSignStatus(0, response.getServerTimeStamp())
                    if (showDialog) {
                        showSignDialog()
                    }
                }

                if (response.getSignInfo() != null && response.getSignInfo().is_enter == "是") {
                    val enterTime =
                        DateUtils.parseToMillis(response.getSignInfo().enter_time, "yyyy-MM-dd HH:mm:ss")
                    findViewById<TextView>(R.id.tv_enter_time).text = "已签到 " + String.format(
                        getString(R.string.sign_enter_time),
                        DateUtils.formatMillis(enterTime, "HH:mm")
                    )
                    findViewById<TextView>(R.id.tv_enter_hint).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_enter_time).text = getString(R.string.no_sign)
                    findViewById<TextView>(R.id.tv_enter_hint).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tv_leave_content).text = String.format(
                    getString(R.string.sign_leave_hint),
                    DateUtils.formatMillis(leaveStart, "HH:mm"),
                    DateUtils.formatMillis(leaveEnd, "HH:mm")
                )

                // The leave row uses the same marker test on is_leave that the enter row uses on
                // is_enter.
                if (response.getSignInfo() != null && response.getSignInfo().is_leave == "是") {
                    findViewById<View>(R.id.ll_leave).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_leave_hint).visibility = View.GONE
                    val leaveTime =
                        DateUtils.parseToMillis(response.getSignInfo().leave_time, "yyyy-MM-dd HH:mm:ss")

                    findViewById<TextView>(R.id.tv_leave_time).text = "已签到 " + String.format(
                        getString(R.string.sign_leave_time),
                        DateUtils.formatMillis(leaveTime, "HH:mm")
                    )
                } else {
                    findViewById<View>(R.id.ll_leave).visibility = View.GONE
                }
            }
            else -> {//已结束
                // After leaveEnd without the ended flag, this mirrors bindEndedState. The
                // difference is that recorded times here get the same check-in prefix used in the
                // other phases.
                findViewById<View>(R.id.ll_enter).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_leave).visibility = View.VISIBLE
                findViewById<View>(R.id.fl_sign).visibility = View.GONE

                findViewById<View>(R.id.view_sign_line).visibility = View.VISIBLE
                findViewById<View>(R.id.view_sign_dot).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_leave_content).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leave_content).text =
                    String.format(
                        getString(R.string.sign_leave_hint),
                        DateUtils.formatMillis(leaveStart, "HH:mm"),
                        DateUtils.formatMillis(leaveEnd, "HH:mm")
                    )
                // Unlike the earlier phases, which test sign info's is_enter and is_leave, this
                // phase tests the user relation flags.
                val user = response.get_userRelations()
                //进入培训
                if (user.isEnterTraining() && response.getSignInfo() != null) {
                    findViewById<TextView>(R.id.tv_enter_hint).visibility = View.GONE
                    val enterTime =
                        DateUtils.parseToMillis(response.getSignInfo().enter_time, "yyyy-MM-dd HH:mm:ss")
                    findViewById<TextView>(R.id.tv_enter_time).text = "已签到 " + String.format(
                        getString(R.string.sign_enter_time),
                        DateUtils.formatMillis(enterTime, "HH:mm")
                    )
                } else {
                    findViewById<TextView>(R.id.tv_enter_time).text = getString(R.string.no_sign)
                    findViewById<TextView>(R.id.tv_enter_hint).visibility = View.VISIBLE
                }
                //退出培训
                if (user.isLeaveTraining() && response.getSignInfo() != null) {
                    findViewById<TextView>(R.id.tv_leave_hint).visibility = View.GONE
                    val leaveTime =
                        DateUtils.parseToMillis(response.getSignInfo().leave_time, "yyyy-MM-dd HH:mm:ss")
                    findViewById<TextView>(R.id.tv_leave_time).text = "已签到 " + String.format(
                        getString(R.string.sign_leave_time),
                        DateUtils.formatMillis(leaveTime, "HH:mm")
                    )
                } else {
                    findViewById<TextView>(R.id.tv_leave_time).text = getString(R.string.no_sign)
                    findViewById<TextView>(R.id.tv_leave_hint).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Only coarse location is requested. If it is already granted, the location helper starts at
     * once; otherwise it starts from the grant callback.
     */
    private fun requestLocationPermission() {
        if (PermissionRequester.hasPermissions(this, *arrayOf("android.permission.ACCESS_COARSE_LOCATION"))) {
            LocationHelper.getInstance().start(this, locationReceiver)
        } else {
            PermissionRequester.request(
                this@SignDetailActivity,
                object : PermissionCallback {
                    override fun onPermissionsGranted(permissions: Array<out String>) {
                        LocationHelper.getInstance().start(this@SignDetailActivity, locationReceiver)
                    }

                    override fun onPermissionsDenied(permissions: Array<out String>) {

                    }

                },
                "android.permission.ACCESS_COARSE_LOCATION"
            )
        }
    }

    /**
     * Called when the token is rejected. Confirming the dialog opens the login page, as in the
     * sign button's first gate.
     */
    override fun onTokenInvalidate() {
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                LoginActivity.start(this@SignDetailActivity)
            }

        })
    }

    /**
     * Each loaded detail replaces the stored one and runs a full bind, which resets the windows
     * and serverTime from the new response.
     */
    override fun onSuccess(response: SignDetailResponse) {
        signDetail = response
        bindContent(true)
    }

    override fun onFailed() {

    }

    /**
     * Reloads with the last stored coordinates so the page shows the new check-in. The full bind
     * that follows can show the out-of-range dialog again.
     */
    override fun onSignSuccess(response: SignResponse) {
        presenter?.loadSignDetail(nodeId, longitude.toString(), latitude.toString())
        ToastUtil.show("签到成功")
    }

    /**
     * A single dialog instance is kept and re-shown under a fixed tag.
     */
    private fun showSignDialog() {
        if (signDialog == null) {
            signDialog = SignAlertDialog.newInstance()
        }
        signDialog?.show(supportFragmentManager, "show_alert_dialog")
    }

    /**
     * This is built during construction, so it already exists when onCreate passes it to the
     * helper.
     */
    private val locationReceiver = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            longitude = location.longitude
            latitude = location.latitude
            presenter?.loadSignDetail(nodeId, longitude.toString(), latitude.toString())
            // Stopped after the first fix, so each start produces one detail load; later loads
            // reuse these coordinates.
            LocationHelper.getInstance().stop(this)
        }
    }

    companion object {
        /**
         * Passes the node id under the key read in onCreate; a null id is passed through
         * unchanged.
         */
        fun launch(activity: FragmentActivity, nodeId: String?) {
            val intent = Intent(activity, SignDetailActivity::class.java)
            intent.putExtra("KEY_NODE_ID", nodeId)
            activity.startActivity(intent)
        }
    }
}
