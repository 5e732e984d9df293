/*
 * Subclasses the JzvdStd player so that each reported video size sets the orientation it uses when
 * it goes fullscreen.
 */
package com.sh.walking.view

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import cn.jzvd.JzvdStd

class CustomJzvd @JvmOverloads constructor(context: Context,attrs: AttributeSet?=null) : JzvdStd(context, attrs) {


    /**
     * Equal sides, such as 720x720, fail the w < h test and pick sensor landscape.
     */
    override fun onVideoSizeChanged(w: Int, h: Int) {
        super.onVideoSizeChanged(w, h)
        // Portrait for tall videos, sensor landscape otherwise
        FULLSCREEN_ORIENTATION = if (w < h){
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }else{
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }
}
