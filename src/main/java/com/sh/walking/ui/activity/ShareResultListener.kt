/*
 * Turns a share platform's callback into a short toast: one message when sharing completes, one
 * when the user cancels and one on error, ignoring the platform, action and result arguments.
 */
package com.sh.walking.ui.activity

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.common.module.util.ToastUtil
import java.util.HashMap

class ShareResultListener : PlatformActionListener {
    override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
        ToastUtil.show("分享成功")
    }

    override fun onCancel(platform: Platform?, action: Int) {
        ToastUtil.show("取消分享")
    }

    override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
        ToastUtil.show("分享失败")
    }

}
