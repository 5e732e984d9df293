/*
 * Opens a building's dazhongdianping value through SchemeUtils.openScheme with an empty title when
 * the tv_dazhong entry is tapped, using the detail captured at render time.
 */
package com.sh.walking.ui.activity

import android.view.View
import com.sh.walking.SchemeUtils
import com.sh.walking.response.BuildingDetailResponse

/**
 * 功能：大众点评点击
 */
internal class DazhongClickListener : View.OnClickListener {
    val detail: BuildingDetailResponse
    val activity: BuildingDetailActivity

    constructor(detail: BuildingDetailResponse, activity: BuildingDetailActivity) {
        this.detail = detail
        this.activity = activity
    }

    override fun onClick(v: View?) {
        SchemeUtils.openScheme(activity, "", detail.dazhongdianping)
    }
}
