/*
 * Shows a bottom wheel picker with one of two fixed two-item lists and passes the chosen item to a
 * caller-supplied listener on confirm. newInstance stores a type and a title in the arguments;
 * onCreate reads them, and onViewCreated fills the wheel, tracks the current item in a field and
 * wires confirm and cancel. A type of 1 picks the gender list and OnGenderListener. Any other
 * type, including a null type when no arguments were set, picks the student list and
 * OnTextListener. Listeners must be set on this instance before confirm is tapped.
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

import android.support.v4.content.ContextCompat

import cn.qqtheme.framework.widget.WheelView

import com.sh.walking.R
import com.sh.walking.base.BaseDialogFragment

class SingleChoiceDialog : BaseDialogFragment() {
    private var title: String? = null
    private var type: Int? = null

    /**
     * Only the listener matching the type is called on confirm; the other may stay null, and a
     * null listener just means confirm closes the dialog silently.
     */
    var sexListener: OnGenderListener? = null
        private set
    var typeListener: OnTextListener? = null
        private set

    /**
     * The same list objects are handed to the wheel, so an index from its select callback maps
     * straight into them.
     */
    private val sexList = ArrayList<String>()
    private val typeList = ArrayList<String>()
    /**
     * These hold the item reported on confirm. The load methods set them to the first item, so
     * confirming without scrolling reports that first item, which matches setSelectedIndex(0).
     */
    private var selectedSex: String = ""
    private var selectedType: String = ""

    fun setOnGenderListener(listener: OnGenderListener) {
        this.sexListener = listener
    }

    fun setOnTypeEnteredListener(listener: OnTextListener) {
        this.typeListener = listener
    }

    companion object {
        fun newInstance(type: Int, titleValue: String): SingleChoiceDialog {
            val fragment = SingleChoiceDialog()
            val args = Bundle()
            args.putString("titleValue", titleValue)
            args.putInt("typeValue", type)
            fragment.arguments = args
            return fragment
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

        // -1 为 MATCH_PARENT，-2 为 WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT

        height = ViewGroup.LayoutParams.WRAP_CONTENT
        gravity = Gravity.BOTTOM

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lp = window?.attributes

        window?.attributes?.gravity = gravity
        lp?.gravity = gravity

        lp?.width = width
        lp?.height = height
        window?.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            title = args.getString("titleValue")
            // A bundle without typeValue yields 1, which selects the gender list.
            type = args.getInt("typeValue",1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_single_choose, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleText: TextView = view.findViewById(R.id.title)
        titleText.text = title

        // Only one list is loaded per dialog, so only the matching selected field ever changes.
        if(type==1){
            view.findViewById<WheelView>(R.id.wheelView).setItems(loadSexItems())
        }else{
            view.findViewById<WheelView>(R.id.wheelView).setItems(loadTypeItems())
        }

        view.findViewById<WheelView>(R.id.wheelView).setCycleDisable(true)
        view.findViewById<WheelView>(R.id.wheelView).setSelectedIndex(0)
        view.findViewById<WheelView>(R.id.wheelView).setTextPadding(5)
        view.findViewById<WheelView>(R.id.wheelView).setTextSize(18f)
        view.findViewById<WheelView>(R.id.wheelView).setUseWeight(true)
        view.findViewById<WheelView>(R.id.wheelView).setGravity(Gravity.CENTER_HORIZONTAL)
        view.findViewById<WheelView>(R.id.wheelView).setTextColor(ContextCompat.getColor(context!!, R.color.c_999999), ContextCompat.getColor(context!!, R.color.c_333333))
        view.findViewById<WheelView>(R.id.wheelView).setDividerColor(ContextCompat.getColor(context!!, R.color.c_999999))
        view.findViewById<WheelView>(R.id.wheelView).setTextSizeAutoFit(true)
        // Each scroll overwrites the selection with the item at the reported index; for example,
        // index 1 in the gender list sets selectedSex to the second entry.
        view.findViewById<WheelView>(R.id.wheelView).setOnItemSelectListener {
            selectedIndex: Int ->
            if(type==1){
                selectedSex = sexList[selectedIndex]
            }else{
                selectedType = typeList[selectedIndex]
            }
        }

        val cancel: TextView = view.findViewById(R.id.cancel)
        cancel.setOnClickListener{
            dismiss()
        }

        val confirm: TextView = view.findViewById(R.id.confirm)
        confirm.setOnClickListener{
            // The type picks which listener hears the selection, and the dialog closes either way.
            if(type==1){
                sexListener?.onGenderSelected(selectedSex)
            } else{
                typeListener?.onTextEntered(selectedType)
            }
            dismiss()
        }
    }

    /**
     * clear() runs first so a recreated view does not append a second pair of items to the reused
     * list.
     */
    private fun loadSexItems(): ArrayList<String> {
        sexList.clear()
        sexList.add("男")
        sexList.add("女")
        selectedSex = "男"
        return sexList
    }

    private fun loadTypeItems(): ArrayList<String> {
        typeList.clear()
        typeList.add("学生")
        typeList.add("非学生")
        selectedType = "学生"
        return typeList
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
