/*
 * Stand-in for PictureSelector's DebugUtil (com.luck.picture.lib.tools): an info log line.
 */
package com.luck.picture.lib.tools;

import android.util.Log;

public final class DebugUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
