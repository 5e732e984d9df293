/*
 * Shows a full-width bottom dialog with a wheel of four fixed unit labels. Confirm passes the
 * current label to listener, and cancel only dismisses. loadUnits fills unitList and resets
 * selectedUnit to the first label, matching the wheel's selectedIndex of 0. Confirming without
 * scrolling therefore returns the first label. The wheel's select callback indexes into unitList,
 * so the wheel and the list must hold the same items in the same order.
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
import com.sh.walking.R
import com.sh.walking.base.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_single_choose.*

class UnitPickerDialog : BaseDialogFragment() {
    // The same instance is given to the wheel, so a wheel index maps straight into this list.
    private val unitList= ArrayList<String>()

    // Set by loadUnits before the wheel appears, so confirm sends a label from the list.
    private var selectedUnit=""
    var listener: OnInputListener? = null

    companion object Factory {
        fun newInstance(): UnitPickerDialog {
            return UnitPickerDialog()
        }

    }

    // Full width, content height, anchored to the bottom with a transparent window background.
    override fun onStart() {
        super.onStart()
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        activity?.windowManager?.defaultDisplay?.getMetrics(DisplayMetrics())
        val layoutParams = window?.attributes
        window?.attributes?.gravity = Gravity.BOTTOM
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_single_choose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title.text = "单位类别"
        // loadUnits runs before selectedIndex is set, so selectedUnit already matches index 0.
        wheelView.setItems(loadUnits())
        wheelView.setCycleDisable(true)
        wheelView.selectedIndex = 0
        wheelView.setTextPadding(5)
        wheelView.setTextSize(18f)
        wheelView.setUseWeight(true)//均分宽度
        wheelView.setGravity(Gravity.CENTER_HORIZONTAL)// 居中显示
        //未选中项文字颜色,选中项文字颜色
        wheelView.setTextColor(
                ContextCompat.getColor(context!!, R.color.c_999999),
                ContextCompat.getColor(context!!, R.color.c_333333)
        )
        wheelView.setDividerColor(ContextCompat.getColor(context!!, R.color.c_999999))//分隔线颜色
        wheelView.setTextSizeAutoFit(true)//自动适配
        wheelView.setOnItemSelectListener {
            // For example, index 2 selects the third label added in loadUnits.
            selectedUnit = unitList[it]
        }
        cancel.setOnClickListener {
            dismiss()
        }
        confirm.setOnClickListener {
            // With no listener set, confirm only dismisses.
            listener?.onInputEntered(selectedUnit)
            dismiss()
        }
    }

    private fun loadUnits(): ArrayList<String> {
        // Clearing first stops a recreated view from doubling the list to eight labels.
        unitList.clear()
        unitList.add("设计单位")
        unitList.add("施工单位")
        unitList.add("监理单位")
        unitList.add("管理部门")
        // Must equal unitList[0] to agree with the wheel's initial index.
        selectedUnit = "设计单位"
        return unitList
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
