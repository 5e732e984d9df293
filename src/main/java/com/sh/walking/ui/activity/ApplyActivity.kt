/*
 * Shows a route's images and team counts, and collects an application for it: a travel time, an
 * emergency contact, a list of pedestrians, a remark and agreement to the user protocol. onCreate
 * reads the route and the time list from the extras that start puts on the intent, wires the click
 * handlers, then binds the route. Picking a contact and adding a pedestrian go out through
 * startActivityForResult with codes 1000 and 3001; onActivityResult then fills the contact fields
 * or the pedestrians list. submit checks the inputs in a fixed order and, once all pass and a
 * route is present, hands everything to ApplyDetailActivity.
 */
package com.sh.walking.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import com.common.module.util.ToastUtil
import com.mitabex.statusbarlib.StatusBarCompat
import com.sh.walking.R
import com.sh.walking.SchemeUtils
import com.sh.walking.base.BaseActivity
import com.sh.walking.response.PedestrianListResponse
import com.sh.walking.response.RouteDetailResponse
import com.sh.walking.response.TimeListResponse
import com.sh.walking.ui.adapter.PersonAdapter
import com.sh.walking.ui.dialog.ItemListDialog
import com.sh.walking.ui.dialog.OnTimeItemListener
import com.sh.walking.ui.image.ImagePagerActivity
import com.sh.walking.util.GlideImageLoader
import com.sh.walking.util.ImageUrlUtils
import com.rallavex.banner.listener.OnBannerClickListener
import kotlinx.android.synthetic.main.activity_apply.*
import java.util.ArrayList

class ApplyActivity : BaseActivity() {

    /**
     * Null when the intent carries no route extra; bindRouteDetail and submit then skip their
     * route work.
     */
    private var routeDetail: RouteDetailResponse? = null
    private var imageUrls: List<String>? = null
    private var personAdapter: PersonAdapter? = null
    private var times: ArrayList<TimeListResponse.ItemsBean>? = null
    private var timeDialog: ItemListDialog? = null
    /**
     * Set only by the time dialog's listener; submit refuses to go on while it is null.
     */
    private var selectedTime: TimeListResponse.ItemsBean? = null

    /**
     * Filled from PedestrianActivity results, trimmed by the delete button in the list, and passed
     * both to PedestrianActivity and to the submit step.
     */
    private val pedestrians: ArrayList<PedestrianListResponse.ItemsBean> = arrayListOf()

    override fun setContentView() {
        setContentView(R.layout.activity_apply)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(this, false, false)
        // The keys "routeDetail" and "times" must match the ones used in start.
        routeDetail = intent.getSerializableExtra("routeDetail") as RouteDetailResponse?
        // start takes a null time list; times then stays null.
        val timeResponse = intent.getSerializableExtra("times") as TimeListResponse?
        times = timeResponse?.items as ArrayList<TimeListResponse.ItemsBean>?
        initListeners()
        bindRouteDetail()
    }

    private fun initListeners() {

        iv_back.setOnClickListener {
            finish()
        }

        // The result comes back in onActivityResult under request code 3001.
        add_person.setOnClickListener {
            PedestrianActivity.startForResult(
                this,
                true,
                pedestrians,
                3001
            )
        }

        val style = SpannableString("已阅读并同意《用户协议》")
        // In the 12-character text, "《" is at index 6 and "》" at index 11, so the span from 7 to
        // 11 (end exclusive) colours just the four characters of the agreement title.
        style.setSpan(ForegroundColorSpan(Color.parseColor("#6A9CE4")), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_protocol.text = style

        tv_protocol.setOnClickListener {
            SchemeUtils.openScheme(
                this,
                "用户协议",
                "http://app.example/api/html5/index.html?sid=1989&category_id=193"
            )
        }

        tv_contact.setOnClickListener {
            // 获得联系人的URI
            val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            // ACTION_PICK on the phone content URI returns the chosen phone row's URI, which
            // onActivityResult reads under code 1000.
            val intent = Intent(Intent.ACTION_PICK, uri)
            startActivityForResult(intent, 1000)
        }

        iv_calendar.setOnClickListener {
            // With no time list from the intent, the calendar button does nothing.
            val timeItems = times ?: return@setOnClickListener
            // The dialog is built once and reused, so later clicks show the same list and the same
            // listener.
            if (timeDialog == null) {
                timeDialog = ItemListDialog.newInstance(timeItems)
                timeDialog?.listener = object : OnTimeItemListener {
                    override fun onTimeSelected(time: TimeListResponse.ItemsBean) {
                        selectedTime = time
                        tv_date.text = time.title
                    }
                }
            }
            timeDialog?.show(supportFragmentManager, "dialog_time")

        }

        rl_bottom.setOnClickListener {
            submit()
        }

    }

    private fun bindRouteDetail() {
        if (routeDetail != null) {
            // imageUrls is kept in a field so the banner click can open the pager at the tapped
            // position.
            imageUrls = ImageUrlUtils.parseAllFullUrls(routeDetail!!.atlas, "file")
            banner.setOnBannerLoadViewListener(object : OnBannerClickListener {
                override fun onBannerClick(position: Int) {
                    ImagePagerActivity.start(this@ApplyActivity, imageUrls as ArrayList<String>?, position)
                }

            })
            // Images rotate every 3000 ms.
            banner.setImages(imageUrls).setImageLoader(GlideImageLoader()).setBannerStyle(2).setDelayTime(3000).start()
            tv_title.text = routeDetail!!.title
            // Arguments in order are total_number, team_number and their difference; with
            // team_number 20 and total_number 5 they are 5, 20 and 15.
            tv_team_number.text =
                String.format(
                    getString(R.string.route_team_number2),
                    routeDetail!!.total_number, routeDetail!!.team_number, routeDetail!!.team_number - routeDetail!!.total_number
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or missing data leaves every field unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1000) {
                val uri = data.data
                uri?.let {
                    val contact = readContact(uri)
                    // readContact gives null when no row is found, and then both fields keep their
                    // old text.
                    contact?.let {
                        val userName = contact[0]
                        val phoneNumber = contact[1]
                        edt_username.setText(userName)
                        ect_mobile.setText(phoneNumber)
                    }
                }
            } else if (requestCode == 3001) {
                val bean = data.getSerializableExtra("bean") as PedestrianListResponse.ItemsBean
                // contains relies on ItemsBean equality, so a bean that equals one already in the
                // list is not added again.
                if (!pedestrians.contains(bean)) {
                    pedestrians.add(bean)
                    // Each added pedestrian rebuilds the layout manager and the adapter around the
                    // same list.
                    initPersonList()
                }
            }
        }
    }

    private fun initPersonList() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        personRecyclerView.layoutManager = layoutManager
        personAdapter = PersonAdapter(pedestrians)
        personRecyclerView.adapter = personAdapter
        personAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.delete) {
                // The row is removed from pedestrians by value, taken from the adapter's data at
                // the clicked position.
                pedestrians.remove(personAdapter?.data!![position])
                personAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns a two-slot array, name first and number second, or null when the query gives no
     * cursor or no row.
     */
    private fun readContact(uri: Uri): Array<String?>? {
        val contact = arrayOfNulls<String>(2)
        val cursor = contentResolver.query(uri, null, null, null, null)
        // use closes the cursor on every way out: a row read, no row, or a read that throws.
        cursor.use {
            // query may return null, so both the null check and moveToFirst guard the reads.
            if (cursor != null && cursor.moveToFirst()) {
                //取得联系人名字
                val nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)
                contact[0] = cursor.getString(nameFieldColumnIndex)
                //取得电话号码
                contact[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1))
                Log.i("contacts", contact[0])
                Log.i("contactsUsername", contact[1])
                return contact
            } else {
                return null
            }
        }
    }


    /**
     * 提交订单
     */
    fun submit() {

        // Checks run in this order: time, name, phone, pedestrians, agreement; only the first
        // failing one shows its toast.
        if (selectedTime == null) {
            ToastUtil.show("请填写出行时间")
            return
        }

        val myContactName = edt_username.text.toString()
        if (TextUtils.isEmpty(myContactName)) {
            ToastUtil.show("请填写紧急联系人真实姓名")
            return
        }

        val myContactPhone = ect_mobile.text.toString()
        if (TextUtils.isEmpty(myContactPhone)) {
            ToastUtil.show("请填写紧急联系人手机号码")
            return
        }

        if (pedestrians.size == 0) {
            ToastUtil.show("请添加出行信息")
            return
        }

        if (!radioButton.isChecked) {
            ToastUtil.show("请阅读并同意用户协议")
            return
        }

        // If every check passes but there is no route, submit ends without any message.
        if (routeDetail != null) {
            ApplyDetailActivity.starter.start(
                this,
                routeDetail as RouteDetailResponse,
                selectedTime!!,
                myContactName,
                myContactPhone,
                pedestrians,
                remark.text.toString()
            )
        }

    }

    companion object {

        /**
         * times may be null, in which case the calendar button stays inert.
         */
        fun start(
            activity: FragmentActivity, routeDetail: RouteDetailResponse, times: TimeListResponse?
        ) {
            val intent = Intent(activity, ApplyActivity::class.java)
            intent.putExtra("routeDetail", routeDetail)
            intent.putExtra("times", times)
            activity.startActivity(intent)
        }

    }

}
