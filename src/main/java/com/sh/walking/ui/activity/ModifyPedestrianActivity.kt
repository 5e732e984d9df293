package com.sh.walking.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpUtils
import com.sh.walking.network.subscriber.SubscriberTokenListener
import com.sh.walking.network.subscriber.TokenSubscriber
import com.sh.walking.response.CodeResponse
import com.sh.walking.response.PedestrianListResponse
import com.sh.walking.ui.dialog.OnGenderListener
import com.sh.walking.ui.dialog.OnTextListener
import com.sh.walking.ui.dialog.SingleChoiceDialog
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.rallavex.commonwidget.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_modify_pedestrian.*

class ModifyPedestrianActivity : BaseActivity() {
    private var sexDialog: SingleChoiceDialog? = null
    private var typeDialog: SingleChoiceDialog? = null
    private var pedestrian: PedestrianListResponse.ItemsBean? = null

    override fun setContentView() {
        setContentView(R.layout.activity_modify_pedestrian)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read under the same "bean" key that start() writes. If it is null, the form stays blank
        // and neither delete nor save sends a request.
        pedestrian = intent.getSerializableExtra("bean") as PedestrianListResponse.ItemsBean?
        setupListeners()
        fillForm()
    }

    private fun setupListeners() {
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                // 2 is the back button, 3 the right-hand text that deletes the entry
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    onBackPressed()
                } else if (action == CommonTitleBar.ACTION_RIGHT_TEXT) {
                    // Delete runs only when the entry and its id are present. It is sent at once,
                    // with no confirmation step here.
                    pedestrian?.id?.let { deletePedestrian(it) }
                }
            }
        })

        ll_sex.setOnClickListener { showSexDialog() }
        ll_type.setOnClickListener { showTypeDialog() }

        // Fields are checked in form order. The first empty or unselected one shows its toast and
        // stops the save.
        tv_confirm.setOnClickListener {
            val name = edt_name.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtil.show("请填写姓名")
                return@setOnClickListener
            }
            val sex = sexTextView.text.toString().trim()
            // The dialog prompt text is treated the same as an empty selection.
            if (sex.isEmpty() || sex == "请选择性别") {
                ToastUtil.show("请选择性别")
                return@setOnClickListener
            }
            val mobile = edt_mobile.text.toString().trim()
            if (mobile.isEmpty()) {
                ToastUtil.show("请填写手机号")
                return@setOnClickListener
            }
            val idCard = edt_idCard.text.toString().trim()
            if (idCard.isEmpty()) {
                ToastUtil.show("请填写身份证号码")
                return@setOnClickListener
            }
            val type = typeTextView.text.toString().trim()
            if (type.isEmpty() || type == "请选择游客类型") {
                ToastUtil.show("请选择游客类型")
                return@setOnClickListener
            }
            // Anything other than "男" is sent as "female". fillForm reverses this, so the two
            // mappings must change together.
            val gender = if ("男" == sex) "male" else "female"
            pedestrian?.id?.let { updatePedestrian(it, name, gender, mobile, idCard, type) }
        }
    }

    private fun fillForm() {
        val item = pedestrian ?: return
        edt_name.setText(item.name)
        // Any gender other than "male", including null, is shown as "女".
        if ("male" == item.gender) {
            sexTextView.text = "男"
        } else {
            sexTextView.text = "女"
        }
        edt_mobile.setText(item.cellphone)
        edt_idCard.setText(item.id_card)
        typeTextView.text = item.tourist_type
    }

    private fun showSexDialog() {
        // Each dialog is built once and reused. Its listener is attached only at creation.
        if (sexDialog == null) {
            sexDialog = SingleChoiceDialog.newInstance(1, "请选择性别")
            sexDialog?.setOnGenderListener(object : OnGenderListener {
                override fun onGenderSelected(sex: String) {
                    sexTextView.text = sex
                }
            })
        }
        sexDialog?.show(supportFragmentManager, "dialog_sex_fragment")
    }

    private fun showTypeDialog() {
        if (typeDialog == null) {
            typeDialog = SingleChoiceDialog.newInstance(2, "请选择游客类型")
            typeDialog?.setOnTypeEnteredListener(object : OnTextListener {
                override fun onTextEntered(type: String) {
                    typeTextView.text = type
                }
            })
        }
        typeDialog?.show(supportFragmentManager, "dialog_type_fragment")
    }

    /**
     * These keys match the ItemsBean fields that fillForm reads: name, gender, cellphone, id_card
     * and tourist_type.
     */
    private fun updatePedestrian(id: Int, name: String, gender: String, mobile: String, idCard: String, type: String) {
        val queryMap = HashMap<String, String>()
        queryMap["name"] = name
        queryMap["gender"] = gender
        queryMap["cellphone"] = mobile
        queryMap["id_card"] = idCard
        queryMap["tourist_type"] = type

        HttpUtils.getInstance().apiService
            .modifyPedestrian(id, PrefsUtil.getAccessToken(this), queryMap)
            .compose(BasePresenter.getTransformer())
            .subscribe(TokenSubscriber(object : SubscriberTokenListener<Any>() {
                override fun onSuccess(o: Any?) {
                    // The response body is not inspected. Any success callback counts as a
                    // completed edit.
                    onModified(o as CodeResponse?)
                }

                fun onModified(response: CodeResponse?) {
                    ToastUtil.show("修改成功")
                    // The caller started this screen with startActivityForResult. Edit and delete
                    // both return RESULT_OK to it.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailure(msg: String?, code: Int) {
                    ToastUtil.show("修改失败")
                }

                // An expired token shows a dialog, and confirming opens login. This screen stays
                // in the back stack.
                override fun onTokenInvalidate(msg: String?) {
                    showTokenDialog(object : TokenInvalidateDialog.TokenListener {
                        override fun onConfirm() {
                            LoginActivity.start(this@ModifyPedestrianActivity)
                        }
                    })
                }
            }))
    }

    /**
     * This mirrors updatePedestrian: success sets RESULT_OK and closes the screen, and failure
     * only toasts.
     */
    fun deletePedestrian(id: Int) {
        HttpUtils.getInstance().apiService
            .deletePedestrian(id, PrefsUtil.getAccessToken(this))
            .compose(BasePresenter.getTransformer())
            .subscribe(TokenSubscriber(object : SubscriberTokenListener<Any>() {
                override fun onSuccess(o: Any?) {
                    onDeleted(o as CodeResponse?)
                }

                fun onDeleted(response: CodeResponse?) {
                    ToastUtil.show("删除成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailure(msg: String?, code: Int) {
                    ToastUtil.show("删除失败")
                }

                override fun onTokenInvalidate(msg: String?) {
                    showTokenDialog(object : TokenInvalidateDialog.TokenListener {
                        override fun onConfirm() {
                            LoginActivity.start(this@ModifyPedestrianActivity)
                        }
                    })
                }
            }))
    }

    companion object {
        fun start(activity: FragmentActivity, bean: PedestrianListResponse.ItemsBean, requestCode: Int) {
            val intent = Intent(activity, ModifyPedestrianActivity::class.java)
            intent.putExtra("bean", bean)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
