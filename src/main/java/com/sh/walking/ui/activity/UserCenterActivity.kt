/*
 * Lets the user edit their profile and send it to the server. The starting profile arrives as a
 * serializable intent extra and fills the nickname, gender, three location and signature views.
 * From then on those views are the only working copy: the gender dialog and the address picker
 * write into them, and saving reads them back, maps the gender label to a server value and posts
 * the whole set with the stored access token. A successful reply closes the screen, while a
 * failure leaves it open with a toast.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpUtils
import com.sh.walking.response.UpdateUserResponse
import com.sh.walking.response.UserProfile
import com.sh.walking.ui.dialog.GenderDialog
import com.sh.walking.ui.dialog.OnGenderListener
import com.sh.walking.view.picker.AddressPickerDialog
import com.rallavex.commonwidget.widget.CommonTitleBar
import rx.Subscriber

class UserCenterActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_user_center)
    }

    companion object {
        /**
         * Callers open the screen through this so the profile travels under the extra key that
         * onCreate reads; a null profile still opens it, with blank fields and gender showing the
         * private label.
         */
        fun start(activity: FragmentActivity, userProfile: UserProfile?) {
            val intent = Intent(activity, UserCenterActivity::class.java)
            intent.putExtra("key_user_profile", userProfile)
            activity.startActivity(intent)
        }
    }

    /**
     * Created on first use and then reused, so the listener is attached once and later taps show
     * the same dialog.
     */
    private var sexDialog: GenderDialog? = null
    private var profile: UserProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be read before fillUserInfo, which copies every field from it.
        profile = intent.getSerializableExtra("key_user_profile") as UserProfile?
        bindListeners()
        fillUserInfo()
    }

    private fun bindListeners() {
        // The right text on the title bar is the save action; the left button goes back without
        // saving.
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { v, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    onBackPressed()
                }
                CommonTitleBar.ACTION_RIGHT_TEXT -> {
                    saveUserInfo()
                }
            }
        }
        val rl_sex = findViewById<RelativeLayout>(R.id.rl_sex)
        rl_sex.setOnClickListener {
            showSexDialog()
        }
        val rl_location = findViewById<RelativeLayout>(R.id.rl_location)
        rl_location.setOnClickListener {
            showAddressPicker()
        }
    }

    /**
     * 性别选择
     */
    private fun showSexDialog() {
        if (sexDialog == null) {
            sexDialog = GenderDialog.newInstance()
            sexDialog?.listener = object : OnGenderListener {
                // The chosen label goes straight into the gender view, which saveUserInfo later
                // reads and maps back to a server value.
                override fun onGenderSelected(gender: String) {
                    val tv_sex_value = findViewById<TextView>(R.id.tv_sex_value)
                    tv_sex_value.text = gender
                }
            }
        }
        sexDialog?.show(supportFragmentManager, "dialog_sex_fragment")
    }

    private fun fillUserInfo() {
        val edt_nickname = findViewById<EditText>(R.id.edt_nickname)
        edt_nickname.setText(profile?.nickname)
        // Server values map to display labels; anything other than male or female, including a
        // null profile, shows the private label, so the gender view is never empty after this.
        when(profile?.gender) {
            "male" -> {
                val tv_sex_value = findViewById<TextView>(R.id.tv_sex_value)
                tv_sex_value.text = "男"
            }
            "female" -> {
                val tv_sex_value = findViewById<TextView>(R.id.tv_sex_value)
                tv_sex_value.text = "女"
            }
            else -> {
                val tv_sex_value = findViewById<TextView>(R.id.tv_sex_value)
                tv_sex_value.text = "保密"
            }
        }
        val tv_location1 = findViewById<TextView>(R.id.tv_location1)
        tv_location1.text = profile?.province
        val tv_location2 = findViewById<TextView>(R.id.tv_location2)
        tv_location2.text = profile?.city
        val tv_location3 = findViewById<TextView>(R.id.tv_location3)
        tv_location3.text = profile?.area
        val edt_signature = findViewById<EditText>(R.id.edt_signature)
        edt_signature.setText(profile?.signature)
    }

    /**
     * 地区选择
     */
    private fun showAddressPicker() {
        val addressPicker = AddressPickerDialog(this)
        // With city and county disabled the listener can receive a null county, and it handles
        // that by clearing the third location view.
        addressPicker.setCountyEnabled(false)
        addressPicker.setCityEnabled(false)
        addressPicker.setOnAddressSelectedListener(object : AddressPickerDialog.OnAddressSelectedListener {
            override fun onDataInitFailed() {
                ToastUtil.show("数据初始化失败")
            }

            override fun onAddressSelected(province: Province, city: City, county: County?) {
                if (county == null) {
                    val tv_location1 = findViewById<TextView>(R.id.tv_location1)
                    tv_location1.text = province.areaName
                    val tv_location2 = findViewById<TextView>(R.id.tv_location2)
                    tv_location2.text = city.areaName
                    // Clearing here keeps an earlier county from being saved with a newly chosen
                    // province and city.
                    findViewById<TextView>(R.id.tv_location3).text = ""
                } else {
                    val tv_location1 = findViewById<TextView>(R.id.tv_location1)
                    tv_location1.text = province.areaName
                    val tv_location2 = findViewById<TextView>(R.id.tv_location2)
                    tv_location2.text = city.areaName
                    val tv_location3 = findViewById<TextView>(R.id.tv_location3)
                    tv_location3.text = county.areaName
                }
            }
        })
        // Invoked last, once the enabled levels and the listener are configured.
        addressPicker.execute("上海", "上海", "黄浦")
    }

    /**
     * 保存用户信息到服务器
     */
    private fun saveUserInfo() {
        // The nickname is trimmed, so whitespace alone counts as empty and blocks the save.
        val nickname = findViewById<EditText>(R.id.edt_nickname).text.toString().trim()
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show("请输入昵称")
            return
        }
        var genderValue = "secrecy"
        val genderStr = findViewById<TextView>(R.id.tv_sex_value).text
        if (TextUtils.isEmpty(genderStr)) {
            ToastUtil.show("请设置性别")
            return
        }
        // Maps display labels back to server values, e.g. 女 becomes female; any other text keeps
        // the default secrecy.
        when(genderStr){
            "男" -> genderValue = "male"
            "女" -> genderValue = "female"
            "保密" -> genderValue = "secrecy"
        }
        val provinceStr = findViewById<TextView>(R.id.tv_location1).text
        val cityStr = findViewById<TextView>(R.id.tv_location2).text
        val countyStr = findViewById<TextView>(R.id.tv_location3).text
        val signature = findViewById<EditText>(R.id.edt_signature).text.toString().trim()
        val paramsMap = HashMap<String, String>()
        paramsMap["nickname"] = nickname
        paramsMap["gender"] = genderValue
        // Location text is sent as shown, so a cleared county goes out as an empty area value
        // rather than being left out.
        paramsMap["province"] = provinceStr.toString()
        paramsMap["city"] = cityStr.toString()
        paramsMap["area"] = countyStr.toString()
        paramsMap["signature"] = signature
        val api = HttpUtils.getInstance().getApiService()
        // The token is read from preferences at save time, and the shared transformer is applied
        // before subscribing.
        api.setUserInfo(PrefsUtil.getAccessToken(this), paramsMap)
                .compose(BasePresenter.getTransformer())
                .subscribe(object : Subscriber<Any>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        ToastUtil.show("设置失败")
                    }

                    override fun onNext(t: Any?) {
                        // The reply is cast to UpdateUserResponse; only this path shows the
                        // success toast and closes the screen, while errors keep the edits on
                        // screen.
                        onSuccess(t as UpdateUserResponse)
                    }

                    private fun onSuccess(response: UpdateUserResponse) {
                        ToastUtil.show("设置成功")
                        finish()
                    }
                })
    }
}
