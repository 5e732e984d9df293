/*
 * Shows the privacy consent dialog: a body text with clickable agreement and privacy links, plus
 * agree and finish buttons, all reporting to a PrivacyListener. setupPrivacyText builds the text
 * and the handlers once the view exists, and link colors come from the context saved in onAttach.
 * The dialog never dismisses itself on agree or finish, so the listener must react to those.
 */
package com.sh.walking.ui.dialog

import android.content.Context
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.sh.walking.R

/**
 * 隐私弹窗
 */
class PrivacyDialog : DialogFragment() {
    private var mContext: Context? = null
    private var listener: PrivacyListener? = null
    /**
     * Returns this so the call can be chained after construction. The listener is a plain field
     * and is not restored if the fragment is recreated.
     */
    fun setListener(listener: PrivacyListener): PrivacyDialog {
        this.listener = listener
        return this
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A window feature must be requested before content is set, and DialogFragment sets the
        // content only after onCreateView returns.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_privacy_secret, null)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A back press closes the dialog without calling any listener method.
        isCancelable = true
        setupPrivacyText()
    }

    private fun setupPrivacyText() {
        //隐私弹窗  感谢您使用漫步之城APP。为了保护您的个人信息安全，我们将依据漫步之城的《用户协议》和《隐私政策》来帮助您了解：我们如何收集个人信息、如何使用及储存个人信息，以及您享有的相关权利。在您使用漫步之城APP的服务前，请务必仔细阅读《用户协议》和《隐私政策》以了解详细内容。如您同意，请点击“同意并继续”并开始使用我们的服务。
        val tv = view!!.findViewById<TextView>(R.id.tv_content)
        SpanUtils.with(tv)
            .append("感谢您使用漫步之城APP。为了保护您的个人信息安全，我们将依据漫步之城的")
            .append("《用户协议》")
            .setClickSpan(getColor(R.color.black), false) {
                listener?.onUserAgreementClick()
            }
            .append("和")
            .append("《隐私政策》")
            .setClickSpan(getColor(R.color.black), false) {
                listener?.onPrivacyClick()
            }
            .append("来帮助您了解：我们如何收集个人信息、如何使用及储存个人信息，以及您享有的相关权利。\n在您使用漫步之城APP的服务前，请务必仔细阅读")
            .append("《用户协议》")
            .setClickSpan(getColor(R.color.black), false) {
                listener?.onUserAgreementClick()
            }
            .append("和")
            .append("《隐私政策》")
            .setClickSpan(getColor(R.color.black), false) {
                listener?.onPrivacyClick()
            }
            .append("以了解详细内容。如您同意，请点击“同意并继续”并开始使用我们的服务。")
            .create()
        view!!.findViewById<AppCompatButton>(R.id.btn_go_on).setOnClickListener {
            listener?.onAgreeClick()
        }
        view!!.findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            listener?.onFinishClick()
        }
    }

    fun getColor(@ColorRes color: Int): Int {
        // Falls back to 0 when no context was attached, which as an ARGB value is fully
        // transparent.
        return mContext?.let { ContextCompat.getColor(it, color) } ?: 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface PrivacyListener {
        fun onUserAgreementClick();
        fun onPrivacyClick();
        fun onAgreeClick();
        fun onFinishClick()
    }

}
