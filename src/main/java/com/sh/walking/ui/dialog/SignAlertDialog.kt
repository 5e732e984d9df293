/*
 * Shows a centered, fixed-width alert whose confirm and cancel buttons both just close it. onStart
 * sizes the window to 275dp converted to pixels, lets the height follow the content and sets a
 * transparent background, and onViewCreated wires the two buttons.
 */
package com.sh.walking.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.common.module.util.DensityUtil
import com.sh.walking.R
import com.sh.walking.base.BaseDialogFragment

class SignAlertDialog : BaseDialogFragment() {

    companion object {
        /**
         * Builds the dialog without an arguments bundle; nothing in the fragment reads one.
         */
        fun newInstance(): SignAlertDialog {
            return SignAlertDialog()
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()

        val width: Int
        val height: Int
        val gravity: Int

        // 获取屏幕密度宽高度
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)

        // 宽度固定为 275dp，-2 为 WRAP_CONTENT
        width = DensityUtil.dp2px(context, 275f).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        gravity = Gravity.CENTER

        // The dialog is read only from onStart, once the fragment has created it; the transparent
        // drawable replaces the window background so only the inflated layout is drawn.
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lp = window?.attributes

        window?.attributes?.gravity = gravity
        lp?.gravity = gravity

        lp?.width = width
        lp?.height = height
        window?.attributes = lp
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_sign_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Confirm does nothing but dismiss, the same as cancel; no result is passed back to the
        // caller.
        val tvConfirm: TextView = view.findViewById(R.id.tv_confirm)
        tvConfirm.setOnClickListener{
            dismiss()
        }
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener{
            dismiss()
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
