package com.sh.walking.base

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction

open class BaseDialogFragment : DialogFragment() {




    override fun show(manager: FragmentManager, tag: String) {
        // Skip when already added, visible or being removed, so repeated taps never add this
        // fragment twice. The add runs at once, so a second call right after sees it added.
        if(!isAdded && !isVisible && !isRemoving) {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitNowAllowingStateLoss()
        }
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
