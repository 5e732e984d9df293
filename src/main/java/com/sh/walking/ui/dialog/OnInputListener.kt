/*
 * Callback contract that hands one entered text string to its receiver.
 */
package com.sh.walking.ui.dialog

interface OnInputListener {
    fun onInputEntered(text: String)
}
