/*
 * Shows a toast for each ShareDialog share to Sina Weibo, reporting success, cancellation or
 * failure. None of the callback arguments, including any error, is read.
 */
package com.sh.walking.ui.dialog

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import com.common.module.util.ToastUtil

import java.util.HashMap

class SinaShareListener() : PlatformActionListener {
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
