/*
 * Turns ShareSDK share callbacks into short toasts for success, cancellation and failure.
 * ShareDialog attaches a new instance before each share to a WeChat chat or to Moments.
 */
package com.sh.walking.ui.dialog

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import com.common.module.util.ToastUtil

import java.util.HashMap

class ShareCallbackListener : PlatformActionListener {
    override fun onComplete(platform: Platform?, i: Int, stringObjectHashMap: HashMap<String?, Any?>?) {
        // 回调信息，此处为成功回调
        ToastUtil.show("分享成功");
    }

    override fun onCancel(platform: Platform?, i: Int) {
        ToastUtil.show("取消分享");
    }

    override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
        ToastUtil.show("分享失败");
    }
}
