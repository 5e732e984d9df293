/*
 * Collects a visitor's name, gender, phone number, ID number and visitor type, checks that each
 * one is filled in, then posts them to the server and returns RESULT_OK to the caller that opened
 * this screen for a result. Gender and type come from two SingleChoiceDialog instances, which are
 * created on first tap and then reused. These dialogs write the picked text straight into the
 * layout's text views. The confirm handler later reads those same views back, so the views are the
 * only state shared between the dialogs and the submit step. A rejected token leads to a dialog
 * that offers to log in.
 */
package com.sh.walking.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpUtils
import com.sh.walking.network.subscriber.SubscriberTokenListener
import com.sh.walking.network.subscriber.TokenSubscriber
import com.sh.walking.response.CodeResponse
import com.sh.walking.ui.dialog.OnGenderListener
import com.sh.walking.ui.dialog.OnTextListener
import com.sh.walking.ui.dialog.SingleChoiceDialog
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.rallavex.commonwidget.widget.CommonTitleBar

/**
 *  添加 游客界面
 */
class AddPedestrianActivity : BaseActivity() {

    companion object {
        /**
         * The requestCode comes back in the caller's onActivityResult. Only a successful add sets
         * RESULT_OK; leaving with back keeps the default canceled result.
         */
        fun start(activity: FragmentActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AddPedestrianActivity::class.java), requestCode)
        }
    }

    /**
     * Kept after first creation, so reopening shows the same dialog and listener instead of
     * building a new one on each tap.
     */
    private var sexDialog: SingleChoiceDialog? = null
    private var typeDialog: SingleChoiceDialog? = null

    override fun setContentView() {
        setContentView(R.layout.activity_add_pedestrian)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(view: View?, action: Int, s: String?) {
                // 2：返回按钮
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    onBackPressed()
                }
            }

        })

        // 选择性别
        findViewById<RelativeLayout>(R.id.ll_sex).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSexDialog()
            }
        })

        // 选择游客类型
        findViewById<RelativeLayout>(R.id.ll_type).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showTypeDialog()
            }
        })

        // 确认添加
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            // Checks run in field order and stop at the first problem, so only one toast appears.
            // For example, an empty name with no gender picked shows only the name prompt.
            override fun onClick(v: View?) {
                // 姓名
                val name = findViewById<EditText>(R.id.edt_name).text.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show("请填写姓名")
                    return
                }

                // 性别
                val sex = findViewById<TextView>(R.id.sexTextView).text.toString().trim()
                // If the text view still holds its placeholder prompt, nothing was picked yet, so
                // the placeholder counts the same as an empty value.
                if (TextUtils.isEmpty(sex) || sex == "请选择性别") {
                    ToastUtil.show("请选择性别")
                    return
                }

                // 手机号
                val mobile = findViewById<EditText>(R.id.edt_mobile).text.toString().trim()
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show("请填写手机号")
                    return
                }

                // 身份证号码
                val idCard = findViewById<EditText>(R.id.edt_idCard).text.toString().trim()
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtil.show("请填写身份证号码")
                    return
                }

                // 游客类型
                val type = findViewById<TextView>(R.id.typeTextView).text.toString().trim()
                if (TextUtils.isEmpty(type) || type == "请选择游客类型") {
                    ToastUtil.show("请选择游客类型")
                    return
                }

                // Any text other than exactly 男 is sent as female, so the dialog's gender texts
                // must match this literal. The type is sent as its displayed text, unchanged.
                postPedestrian(name, if (sex == "男") "male" else "female", mobile, idCard, type)
            }
        })
    }

    /**
     * 选择性别
     */
    private fun showSexDialog() {
        if (sexDialog == null) {
            sexDialog = SingleChoiceDialog.newInstance(1, "请选择性别")
            sexDialog?.setOnGenderListener(object : OnGenderListener {
                override fun onGenderSelected(text: String) {
                    findViewById<TextView>(R.id.sexTextView).text = text
                }
            });
        }
        sexDialog?.show(supportFragmentManager, "dialog_sex_fragment")
    }

    /**
     * 选择游客类型
     */
    private fun showTypeDialog() {
        if (typeDialog == null) {
            // Mode 2 is paired with the type listener here, while mode 1 is paired with the gender
            // listener; each mode needs its matching listener to fill the right view.
            typeDialog = SingleChoiceDialog.newInstance(2, "请选择游客类型")
            typeDialog?.setOnTypeEnteredListener(object : OnTextListener {
                override fun onTextEntered(text: String) {
                    findViewById<TextView>(R.id.typeTextView).text = text
                }
            })
        }
        typeDialog?.show(supportFragmentManager, "dialog_type_fragment")
    }

    /**
     * 添加游客
     */
    private fun postPedestrian(name: String, sex: String, mobile: String, idCard: String, type: String) {
        // Keys are the server's field names, and the values are the trimmed strings taken from the
        // form.
        val params: MutableMap<String, String> = HashMap()
        params.put("name", name)
        params.put("gender", sex)
        params.put("cellphone", mobile)
        params.put("id_card", idCard)
        params.put("tourist_type", type)

        // The access token is read from preferences for each request. The shared transformer is
        // applied before subscribing, and TokenSubscriber passes the outcome to the callbacks
        // below.
        HttpUtils.getInstance().apiService.addPedestrian(PrefsUtil.getAccessToken(this), params)
                .compose(BasePresenter.getTransformer())
                .subscribe(TokenSubscriber(object : SubscriberTokenListener<CodeResponse>() {
                    override fun onSuccess(response: CodeResponse?) {
                        // The result is set before finish so the caller's onActivityResult sees
                        // RESULT_OK. No intent data is attached.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onTokenInvalidate(message: String?) {
                        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
                            // This only opens the login screen; this activity is not finished
                            // here.
                            override fun onConfirm() {
                                LoginActivity.start(this@AddPedestrianActivity)
                            }
                        })
                    }

                    override fun onFailure(msg: String?, requestCode: Int) {
                        // The failure message and code are ignored: the user sees a generic toast,
                        // and the form stays filled in for another try.
                        ToastUtil.show("添加失败")
                    }

                }));
    }
}
