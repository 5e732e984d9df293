/*
 * Shows and saves a signed-in user's sign-up details: name, unit type, unit name and contact
 * phone. onCreate wires the listeners and then requests the stored profile, and fillProfile copies
 * it into the fields. Typing a unit name sends a keyword search, and the results appear in a
 * dropdown list; choosing a result writes its title back into the field. The searchEnabled flag
 * lets that write happen without starting another search. The unit type comes from a picker
 * dialog. Submitting checks each field in turn, then posts them, stores a flag and closes the
 * screen.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.PrefsManager
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.inerface.SignInfoView
import com.sh.walking.network.HttpUtils
import com.sh.walking.presenter.SignInfoPresenter
import com.sh.walking.response.CodeResponse
import com.sh.walking.response.UnitListResponse
import com.sh.walking.response.UnitSearchResponse
import com.sh.walking.response.UserInfoResponse
import com.sh.walking.ui.adapter.UnitSearchAdapter
import com.sh.walking.ui.dialog.OnInputListener
import com.sh.walking.ui.dialog.UnitPickerDialog
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.CommonTitleBar
import rx.Subscriber

/**
 * The presenter is only constructed here; the profile, search and save requests call the API
 * service directly, and the presenter reaches this class through the SignInfoView callbacks.
 */
class CommitSignInfoActivity : BaseActivity(), SignInfoView {
    private var presenter: SignInfoPresenter? = null
    /**
     * Built on the first showUnitDialog call and reused afterwards, so its listener is attached
     * only once.
     */
    private var unitDialog: UnitPickerDialog? = null
    // False while the unit name is set from code: the next text change only re-enables the search
    private var searchEnabled = false

    /**
     * Created on the first non-empty search result; later results replace its data instead of
     * building a new adapter.
     */
    private var unitAdapter: UnitSearchAdapter? = null


    companion object {

        /**
         * Starts the screen with no extras; all initial values come from the profile request.
         */
        fun start(activity: FragmentActivity) {

            activity.startActivity(Intent(activity, CommitSignInfoActivity::class.java))
        }
    }

    override fun setContentView() {

        setContentView(R.layout.activity_commit_sign_info)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        presenter = SignInfoPresenter(this, this)
        bindListeners()
        loadUserInfo()

    }

    private fun bindListeners() {

        findViewById<CommonTitleBar>(R.id.titleBar).setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View, action: Int, extra: String?) {

                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    onBackPressed()
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_unit).setOnClickListener {

            showUnitDialog()
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {

            submitInfo()
        }
        // Only afterTextChanged does any work, so a search runs once per completed edit.
        findViewById<EditText>(R.id.edt_unit_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {


                // Each edit sends its own request with no delay between them; typing "ab" sends
                // searches for "a" and then "ab".
                if (searchEnabled) {
                    searchUnits(s.toString().trim())
                } else {
                    searchEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Tapping the background hides the result list without changing the unit name.
        findViewById<LinearLayout>(R.id.root).setOnClickListener {

            findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
        }
    }

    /**
     * The response content is unused; a successful unit load just opens the picker.
     */
    override fun onUnitSuccess(unitListResponse: UnitListResponse) {

        showUnitDialog()

    }

    private fun showUnitDialog() {

        if (unitDialog == null) {

            unitDialog = UnitPickerDialog.newInstance()
            unitDialog?.listener = object : OnInputListener {
                override fun onInputEntered(input: String) {

                    // The chosen string becomes the unit type that submitInfo later reads back
                    // from this TextView.
                    findViewById<TextView>(R.id.tv_unit_type).text = input
                }
            }
        }
        unitDialog?.show(supportFragmentManager, "show_unit_dialog")
    }

    /**
     * Called from loadUserInfo's onNext; with no userProfile it leaves every field as it is.
     */
    fun fillProfile(response: UserInfoResponse) {

        if (null == response.userProfile) return

        findViewById<EditText>(R.id.edt_name).setText(response.userProfile.name)
        findViewById<TextView>(R.id.tv_unit_type).text = response.userProfile.organization_type
        // searchEnabled starts false, so this programmatic change only sets the flag and does not
        // start a search.
        findViewById<EditText>(R.id.edt_unit_name).setText(response.userProfile.organization_title)
        findViewById<EditText>(R.id.edt_phone).setText(response.userProfile.contact_phone)

    }

    /**
     * Fields are checked in screen order, and the first empty one shows a toast and stops the
     * submit.
     */
    private fun submitInfo() {

        val name = findViewById<EditText>(R.id.edt_name).text.toString().trim()

        if (TextUtils.isEmpty(name)) {

            ToastUtil.show("请输入您的姓名")
            return
        }

        // The text is not trimmed here because it is set by the picker or the profile, not typed
        // by the user.
        val unitType = findViewById<TextView>(R.id.tv_unit_type).text.toString()

        // The placeholder shown before any choice counts as no selection, just like empty text.
        if (TextUtils.isEmpty(unitType) || unitType == "请选择") {

            ToastUtil.show("请选择单位类型")
            return
        }

        val unitName = findViewById<EditText>(R.id.edt_unit_name).text.toString().trim()

        if (TextUtils.isEmpty(unitName)) {

            ToastUtil.show("请输入单位名称")
            return
        }

        val phone = findViewById<EditText>(R.id.edt_phone).text.toString().trim()

        if (TextUtils.isEmpty(phone)) {

            ToastUtil.show("请输入联系电话")
            return
        }


        // The map keys match the profile fields that fillProfile reads back.
        val requestMap = HashMap<String, String>()
        requestMap["name"] = name
        requestMap["organization_type"] = unitType
        requestMap["organization_title"] = unitName
        requestMap["contact_phone"] = phone

        // The token is read again at submit time, and the generic Any result is cast to
        // CodeResponse in onNext.
        HttpUtils.getInstance().apiService.setSignUserInfo(PrefsUtil.getAccessToken(this), requestMap).compose(BasePresenter.getTransformer<Any>()).subscribe(object : Subscriber<Any>() {
            override fun onNext(t: Any?) {

                onSuccess(t as CodeResponse)

            }

            fun onSuccess(response: CodeResponse) {

                ToastUtil.show("保存成功")
                // Records that sign info was saved, so other screens can check the flag later.
                PrefsManager.getInstance().setFlag("KEY_SIGN_INFO", true)
                finish()
            }

            override fun onError(e: Throwable) {

                // The screen stays open with the entered values, so the user can retry.
                ToastUtil.show("保存失败")
            }

            override fun onCompleted() {

            }

        })

    }

    /**
     * Without a token no request is made and the fields stay empty.
     */
    private fun loadUserInfo() {

        val accessToken = PrefsUtil.getAccessToken(this)
        if (TextUtils.isEmpty(accessToken)) {
            return
        }

        HttpUtils.getInstance().apiService.getUserInfo(accessToken).compose(BasePresenter.getTransformer<Any>()).subscribe(object : Subscriber<Any>() {
            override fun onNext(t: Any?) {

                fillProfile(t as UserInfoResponse)
            }

            // Errors are ignored, so a failed load leaves the form blank for manual entry.
            override fun onError(e: Throwable) {


            }

            override fun onCompleted() {

            }

        })

    }


    override fun onTokenInvalidate() {

    }

    override fun onFailed() {

    }

    /**
     * The keyword is trimmed by the caller, so clearing the field sends an empty keyword.
     */
    private fun searchUnits(keyword: String) {

        HttpUtils.getInstance()
                .apiService.getUnitSearch(keyword, 30, PrefsUtil.getAccessToken(this))
                .compose(BasePresenter.getTransformer<Any>()).subscribe(object : Subscriber<Any>() {
                    override fun onNext(t: Any?) {

                        showUnitResults(t as UnitSearchResponse)

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onCompleted() {

                    }

                })
    }

    private fun showUnitResults(unit: UnitSearchResponse) {

        // A null or empty list hides the dropdown rather than showing an empty one.
        if (unit.items == null || unit.items.isEmpty()) {

            findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
        } else {

            // The layout manager and divider are set up only once, because adding the decoration
            // again would stack dividers.
            if (unitAdapter == null) {

                findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
                val divider = ContextCompat.getDrawable(this, R.drawable.line_transparent_bg_1_1)
                findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(DividerDecoration(divider))
                unitAdapter = UnitSearchAdapter(unit.items)
                findViewById<RecyclerView>(R.id.rv_list).adapter = unitAdapter

                unitAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                        // The flag is cleared before setText, so the watcher uses up this change
                        // instead of searching for the chosen title.
                        searchEnabled = false
                        // The adapter's current data is read at click time, so the position refers
                        // to the latest results set by setNewData.
                        val item = adapter.getData().get(position) as UnitSearchResponse.ItemsBean
                        findViewById<EditText>(R.id.edt_unit_name).setText(item.title)

                        findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
                    }

                })
            } else {

                unitAdapter?.setNewData(unit.items)
            }

            // Reached on every non-empty result, including refreshes, so the list reappears after
            // being hidden.
            findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
        }
    }
}
