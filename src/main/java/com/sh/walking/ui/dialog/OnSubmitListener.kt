package com.sh.walking.ui.dialog

interface OnSubmitListener {
    /**
     * Only typeIds may be null; areaIds and patchIds are always given.
     */
    fun onSubmit(areaIds: String, typeIds: String?, patchIds: String)
}
