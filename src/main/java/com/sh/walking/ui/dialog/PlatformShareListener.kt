/*
 * Reports the outcome of a ShareSDK share as a toast for success, cancellation or failure; the
 * platform, action code, result map and error are all ignored.
 */
package com.sh.walking.ui.dialog

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import com.common.module.util.ToastUtil

import java.util.HashMap

class PlatformShareListener() : PlatformActionListener {
    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        ToastUtil.show("分享成功");

    }

    override fun onCancel(platform: Platform?, i: Int) {
        ToastUtil.show("取消分享");

    }

    override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
        ToastUtil.show("分享失败");

    }

}
