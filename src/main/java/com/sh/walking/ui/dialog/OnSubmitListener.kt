package com.sh.walking.ui.dialog

interface OnSubmitListener {
    /**
     * Only pid may be null; id and name are always given.
     */
    fun onSubmit(id: String, pid: String?, name: String)
}
