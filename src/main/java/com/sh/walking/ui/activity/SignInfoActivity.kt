/*
 * Fills in and submits a user's sign-up details: name, unit type, unit name and contact phone. On
 * creation it fetches the profile with the stored access token and prefills the form. The unit
 * type comes from a picker dialog. Each edit of the unit name queries a unit search, and the
 * results appear in a list under the field. Two fields tie the text watcher to the code that
 * writes the unit name: searchEnabled and searchSubscription. Submitting checks the fields in a
 * fixed order, posts them and, on success, sets a stored flag and closes the page.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.sh.walking.PrefsManager
import com.sh.walking.R
import com.sh.walking.presenter.SignInfoPresenter
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.inerface.SignInfoView
import com.sh.walking.network.HttpUtils
import com.sh.walking.response.CodeResponse
import com.sh.walking.response.UnitListResponse
import com.sh.walking.response.UnitSearchResponse
import com.sh.walking.response.UserInfoResponse
import com.sh.walking.ui.adapter.UnitSearchAdapter
import com.sh.walking.ui.dialog.OnInputListener
import com.sh.walking.ui.dialog.UnitPickerDialog
import com.sh.walking.view.decoration.DividerDecoration
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_sign_info.*
import rx.Subscriber
import rx.Subscription

/**
 * 功能：报名填写资料页
 */

class SignInfoActivity : BaseActivity(), SignInfoView {
    companion object {
        fun start(activity: FragmentActivity){
            val intent = Intent(activity, SignInfoActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private var presenter: SignInfoPresenter? = null

    /**
     * Built on first use and then reused. Its listener writes the chosen text into tv_unit_type,
     * which submit later reads as the unit type.
     */
    private var unitTypeDialog: UnitPickerDialog? = null

    /**
     * When false, the next edit of the unit name runs no search and switches searching back on. The
     * prefill in fillUserInfo and picking a suggestion clear it, so the text they write is skipped.
     */
    private var searchEnabled:Boolean = true

    /** The latest unit search; a new keyword drops the one before. */
    private var searchSubscription: Subscription? = null

    /**
     * Created with the first non-empty result, along with the list's layout manager and divider.
     * Later results only swap its data, so the divider is added once.
     */
    private var unitSearchAdapter: UnitSearchAdapter? = null

    override fun setContentView() {
        setContentView(R.layout.activity_sign_info)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = SignInfoPresenter(this, this)

        initListeners()
        loadUserInfo()
    }

    private fun initListeners(){
        val titleBar = findViewById<CommonTitleBar>(R.id.titleBar)
        titleBar.setListener { _, action, _ ->
            when(action){
                CommonTitleBar.ACTION_LEFT_BUTTON -> onBackPressed()
                CommonTitleBar.ACTION_RIGHT_TEXT -> {
                    // Submitting needs a login; a successful save then sets the KEY_SIGN_INFO flag.
                    if (!TextUtils.isEmpty(PrefsUtil.getAccessToken(this))) {
                        submit()
                    } else {
                        ToastUtil.show("请先登录")
                    }
                }
            }
        }
        // Tapping the unit-type row opens the same picker dialog that onUnitSuccess opens.
        findViewById<LinearLayout>(R.id.ll_unit).setOnClickListener{ showUnitDialog() }

        findViewById<EditText>(R.id.edt_unit_name).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Every edit sends its own request, including one with an empty trimmed keyword.
                // It drops the request before it, so the list shows the latest keyword's result.
                if(searchEnabled){
                    var keyword = s.toString()
                    keyword = keyword.trim()
                    searchUnit(keyword)
                }else {
                    searchEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // A tap on the page background hides the suggestion list without clearing it.
        root.setOnClickListener {
            rv_list.visibility = View.GONE
        }
    }

    /**
     * The returned unit list is not read here. The response only triggers the picker dialog.
     */
    override fun onUnitSuccess(unitListResponse: UnitListResponse) {
        showUnitDialog()
    }

    private fun showUnitDialog() {
        if (unitTypeDialog == null) {
            unitTypeDialog = UnitPickerDialog.newInstance()
            unitTypeDialog?.listener = object : OnInputListener {
                override fun onInputEntered(data: String) {
                    val tv_unit_type = findViewById<TextView>(R.id.tv_unit_type)
                    tv_unit_type.text = data
                }
            }
        }
        // The same dialog instance and tag are used each time the row or onUnitSuccess asks for
        // it.
        unitTypeDialog?.show(supportFragmentManager, "show_unit_dialog")
    }

    override fun onFailed() {

    }

    override fun onTokenInvalidate() {

    }

    fun fillUserInfo(userInfoResponse: UserInfoResponse) {
        // A response without a profile leaves every field as it was.
        if (userInfoResponse.userProfile == null) {
            return
        }
        findViewById<EditText>(R.id.edt_name).setText(userInfoResponse.userProfile.name)
        findViewById<TextView>(R.id.tv_unit_type).setText(userInfoResponse.userProfile.organization_type)
        // This setText fires the unit-name watcher, which skips it and switches searching back on.
        searchEnabled = false
        findViewById<EditText>(R.id.edt_unit_name).setText(userInfoResponse.userProfile.organization_title)
        findViewById<EditText>(R.id.edt_phone).setText(userInfoResponse.userProfile.contact_phone)
    }

    /**
     * Fields are checked in order: name, unit type, unit name, then phone. The first one that
     * fails shows its toast and stops the submit. Only the name is trimmed. The unit name and
     * phone are checked and sent exactly as typed.
     */
    private fun submit() {
        var name = findViewById<EditText>(R.id.edt_name).text.toString()
        name = name.trim()
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("请输入您的姓名")
            return
        }
        val type = findViewById<TextView>(R.id.tv_unit_type).text.toString()
        // The unit type also fails when it still shows the picker's placeholder text.
        if (TextUtils.isEmpty(type) || type == "请选择") {
            ToastUtil.show("请选择单位类型")
            return
        }
        val title = findViewById<EditText>(R.id.edt_unit_name).text.toString()
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show("请输入单位名称")
            return
        }
        val phone = findViewById<EditText>(R.id.edt_phone).text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入联系电话")
            return
        }
        // The map keys match the field names that fillUserInfo reads back from the profile.
        val data = HashMap<String, String>()
        data["name"] = name
        data["organization_type"] = type
        data["organization_title"] = title
        data["contact_phone"] = phone

        HttpUtils.getInstance() .apiService
            .setSignUserInfo(PrefsUtil.getAccessToken(this), data)
            .compose(BasePresenter.getTransformer<CodeResponse>())
            .subscribe(object : Subscriber<CodeResponse>() {
                override fun onCompleted() {

                }

                // On failure the page stays open and the stored flag is not set, so the user can
                // submit again.
                override fun onError(e: Throwable) {
                    ToastUtil.show("保存失败")
                }

                override fun onNext(codeResponse: CodeResponse) {
                    ToastUtil.show("保存成功")
                    // The flag is written before finish, so it is already set when the previous
                    // screen regains focus.
                    PrefsManager.getInstance().setFlag("KEY_SIGN_INFO", true)
                    finish()
                }
            })
    }

    /**
     * Without a token the form stays empty. Request errors are ignored, which also leaves it
     * empty.
     */
    private fun loadUserInfo() {
        val token = PrefsUtil.getAccessToken(this@SignInfoActivity)
        if (TextUtils.isEmpty(token)) {
            return
        }
        HttpUtils.getInstance() .apiService.getUserInfo(token)
            .compose(BasePresenter.getTransformer<UserInfoResponse>())
            .subscribe(object : Subscriber<UserInfoResponse>() {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(userInfoResponse: UserInfoResponse) {
                    fillUserInfo(userInfoResponse)
                }
            })
    }

    private fun searchUnit(keyword: String){
        // Cancelling the previous search first stops its late reply from replacing the list for
        // the current keyword.
        searchSubscription?.unsubscribe()
        searchSubscription = HttpUtils.getInstance().getApiService().getUnitSearch(keyword, 30, PrefsUtil.getAccessToken(this))
            .compose(BasePresenter.getTransformer<UnitSearchResponse>())
            .subscribe(object : Subscriber<UnitSearchResponse>() {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(unitSearchResponse: UnitSearchResponse) {
                    showSearchResults(unitSearchResponse)
                }
            })
    }

    private fun showSearchResults(unitSearchResponse: UnitSearchResponse){
        // A null or empty result hides the list instead of showing an empty one.
        if(unitSearchResponse.items != null && !unitSearchResponse.items.isEmpty()){
            if(unitSearchAdapter == null){
                rv_list.layoutManager = LinearLayoutManager(this)
                val drawable = ContextCompat.getDrawable(this, R.drawable.line_transparent_bg_1_1)
                rv_list.addItemDecoration(DividerDecoration(drawable))
                unitSearchAdapter = UnitSearchAdapter(unitSearchResponse.items)
                rv_list.adapter = unitSearchAdapter

                unitSearchAdapter?.setOnItemClickListener { adapter, view, position ->
                    searchEnabled = false
                    val item = adapter.data[position] as UnitSearchResponse.ItemsBean
                    edt_unit_name.setText(item.title)
                    rv_list.visibility = View.GONE
                }
            }else {
                unitSearchAdapter?.setNewData(unitSearchResponse.items)
            }
            // The list is shown again after each non-empty result, even if a background tap hid it
            // earlier.
            rv_list.visibility = View.VISIBLE
        }else{
            rv_list.visibility = View.GONE
        }
    }
}
