/*
 * Callback that GenderDialog invokes on confirm with the wheel's chosen entry.
 */
package com.sh.walking.ui.dialog

interface OnGenderListener {
    fun onGenderSelected(sex: String)
}
