/*
 * Shows a centred dialog listing time items in a vertical RecyclerView, and reports the tapped
 * item back to the caller. newInstance stores the list in the arguments bundle under "data".
 * onCreate reads that key back into items, and onViewCreated then calls initList, which builds the
 * list only when items is non-null. A tap hands the item to listener and then dismisses the
 * dialog. If listener is unset, a tap only closes the dialog.
 */
package com.sh.walking.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sh.walking.R
import com.sh.walking.base.BaseDialogFragment
import com.sh.walking.response.TimeListResponse
import com.sh.walking.ui.adapter.TimeAdapter
import kotlinx.android.synthetic.main.recycler_layout.*

class ItemListDialog : BaseDialogFragment() {

    // Stays null when the arguments hold no "data" entry, and initList then sets up nothing.
    private var items: ArrayList<TimeListResponse.ItemsBean>? = null
    var listener: OnTimeItemListener? = null

    companion object Factory {
        /**
         * Keeping the list in the arguments rather than a field lets the fragment be recreated
         * with its data; the key must match the one read in onCreate.
         */
        fun newInstance(data: ArrayList<TimeListResponse.ItemsBean>): ItemListDialog {
            val args = Bundle()
            args.putSerializable("data", data)
            val fragment = ItemListDialog()
            fragment.arguments = args
            return fragment
        }
    }

    // Sizing is done here because the dialog window exists by onStart: it wraps content both ways,
    // is centred, and has its default background replaced by a transparent one.
    override fun onStart() {
        super.onStart()
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        activity?.windowManager?.defaultDisplay?.getMetrics(DisplayMetrics())
        val layoutParams = window?.attributes
        window?.attributes?.gravity = Gravity.CENTER
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning attributes back is what applies the edited params to the window.
        window?.attributes = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // An unchecked cast; a wrong value type under "data" would fail here.
            items = it.getSerializable("data") as ArrayList<TimeListResponse.ItemsBean>?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recycler_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initList()
    }

    private fun initList() {
        items?.let { list ->
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            layoutManager.isSmoothScrollbarEnabled = true
            recyclerView.layoutManager = layoutManager
            recyclerView.isNestedScrollingEnabled = false
            val adapter = TimeAdapter(list)
            recyclerView.adapter = adapter
            // Tells RecyclerView that adapter changes do not resize the view itself.
            recyclerView.setHasFixedSize(true)
            // Hand the tapped item to the listener, then close
            adapter.setOnItemClickListener(com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                listener?.onTimeSelected(adapter.getItem(position) as TimeListResponse.ItemsBean)
                // Called after the listener, so the callback runs while the dialog is still
                // attached.
                dismiss()
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
