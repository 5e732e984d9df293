/*
 * Callback that delivers one chosen TimeListResponse.ItemsBean item to its receiver.
 */
package com.sh.walking.ui.dialog

import com.sh.walking.response.TimeListResponse

interface OnTimeItemListener {
    fun onTimeSelected(item: TimeListResponse.ItemsBean)
}
