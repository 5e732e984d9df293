/*
 * Presents a picker with three gender entries on a WheelView and reports the chosen entry through
 * OnGenderListener. onStart anchors the window to the bottom at full width. onViewCreated fills
 * and styles the wheel through loadSexList, which also resets the default choice. The wheel's
 * select callback keeps selectedSex in step with the visible item, and confirm passes that value
 * on before dismissing.
 */
package com.sh.walking.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.qqtheme.framework.widget.WheelView
import com.sh.walking.R
import com.sh.walking.base.BaseDialogFragment
import java.util.ArrayList

class GenderDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(): GenderDialog {
            return GenderDialog()
        }
    }

    var listener: OnGenderListener? = null
    private val sexList = ArrayList<String>()
    /**
     * Holds the entry that confirm will report. loadSexList sets it to the first entry so that it
     * matches the wheel's initial index 0.
     */
    private var selectedSex = ""

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val params = window?.attributes
        window?.attributes?.gravity = Gravity.BOTTOM
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Reassigning the attributes applies the bottom gravity, full width and content height to
        // the window.
        window?.attributes = params
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_single_choose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title).text = "性别"
        view.findViewById<WheelView>(R.id.wheelView).setItems(loadSexList())
        view.findViewById<WheelView>(R.id.wheelView).setCycleDisable(true)
        // Index 0 pairs with the default selectedSex set in loadSexList, so confirming without
        // scrolling reports the first entry.
        view.findViewById<WheelView>(R.id.wheelView).setSelectedIndex(0)
        view.findViewById<WheelView>(R.id.wheelView).setTextPadding(5)
        view.findViewById<WheelView>(R.id.wheelView).setTextSize(18f)
        view.findViewById<WheelView>(R.id.wheelView).setUseWeight(true)
        view.findViewById<WheelView>(R.id.wheelView).setGravity(Gravity.CENTER_HORIZONTAL)
        // The !! holds here because onViewCreated runs only while the fragment is attached to a
        // context.
        view.findViewById<WheelView>(R.id.wheelView).setTextColor(ContextCompat.getColor(context!!, R.color.c_999999), ContextCompat.getColor(context!!, R.color.c_333333))
        view.findViewById<WheelView>(R.id.wheelView).setDividerColor(ContextCompat.getColor(context!!, R.color.c_999999))
        view.findViewById<WheelView>(R.id.wheelView).setTextSizeAutoFit(true)
        // The wheel reports a position, which sexList turns into the string. Positions run from 0
        // to 2 for the three entries.
        view.findViewById<WheelView>(R.id.wheelView).setOnItemSelectListener { index -> selectedSex = sexList[index] }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            listener?.onGenderSelected(selectedSex)
            dismiss()
        }
    }

    /**
     * The list is cleared first, so building the view a second time yields three entries instead
     * of six.
     */
    private fun loadSexList(): ArrayList<String> {
        sexList.clear()
        sexList.add("男")
        sexList.add("女")
        sexList.add("保密")
        // 设置默认选中的性别
        selectedSex = "男"
        return sexList
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
