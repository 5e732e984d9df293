/*
 * Callback contract that delivers one entered text string to its receiver.
 */
package com.sh.walking.ui.dialog

interface OnTextListener {
    fun onTextEntered(text: String)
}
