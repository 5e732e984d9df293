/*
 * Click handler for the profile row when a video is attached. It opens VideoDetailActivity with
 * the title shown in the profile text view at click time, plus the first full file URLs parsed
 * from the response's video and video_thumb fields.
 */
package com.sh.walking.ui.activity

import android.view.View
import android.widget.TextView
import com.sh.walking.R
import com.sh.walking.response.SignDetailResponse
import com.sh.walking.util.ImageUrlUtils

internal class VideoClickListener(
    private val response: SignDetailResponse,
    private val activity: SignDetailActivity,
    private val showDetails: Boolean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        VideoDetailActivity.start(
            activity,
            activity.findViewById<TextView>(R.id.tv_profile).text.toString(),
            ImageUrlUtils.parseFirstFullUrl(response.video, "file"),
            ImageUrlUtils.parseFirstFullUrl(response.video_thumb, "file")
        )
    }
}
