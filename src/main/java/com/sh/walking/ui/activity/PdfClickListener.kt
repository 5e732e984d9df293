/*
 * Click handler for the profile row when a PDF is attached. It opens PDFDetailActivity with the
 * title shown in the profile text view at click time and the first full file URL parsed from the
 * response's pdf field.
 */
package com.sh.walking.ui.activity

import android.view.View
import android.widget.TextView
import com.sh.walking.R
import com.sh.walking.response.SignDetailResponse
import com.sh.walking.util.ImageUrlUtils

internal class PdfClickListener(
    private val response: SignDetailResponse,
    private val activity: SignDetailActivity,
    private val showDetails: Boolean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        PDFDetailActivity.start(
            activity,
            activity.findViewById<TextView>(R.id.tv_profile).text.toString(),
            ImageUrlUtils.parseFirstFullUrl(response.pdf, "file")
        )
    }
}
