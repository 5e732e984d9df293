/*
 * Shows a centered yes/no dialog whose message is passed in through newInstance. The message
 * travels in the fragment arguments bundle, is read back in onCreate and placed in the view in
 * onViewCreated, and onStart then sizes the window. Cancel only dismisses, while confirm first
 * calls the optional listener and then dismisses.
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
import com.sh.walking.R
import com.sh.walking.base.BaseDialogFragment

class ConfirmDialog2 : BaseDialogFragment() {
    companion object {
        /**
         * The message goes into the arguments rather than a constructor parameter, so it is still
         * present when the system recreates the fragment.
         */
        fun newInstance(content: String): ConfirmDialog2 {
            val args = Bundle()
            args.putString("content", content)
            val fragment = ConfirmDialog2()
            fragment.arguments = args
            return fragment
        }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var content: String? = null
    /**
     * The caller sets this after construction. It is not part of the arguments, so a recreated
     * instance has none, and confirm then only dismisses.
     */
    var listener: OnConfirmListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = arguments?.getString("content")
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        // The transparent window background lets the inflated layout define the visible shape.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val params = window?.attributes
        window?.attributes?.gravity = Gravity.CENTER
        params?.gravity = Gravity.CENTER
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        tvContent.text = content
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
