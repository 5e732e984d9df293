/*
 * Single callback whose ProgressSubscriber implementation cancels the running request by
 * unsubscribing.
 */
package com.sh.walking.network.subscriber;

public interface ProgressCancelListener {
    //取消请求
    void onCancelProgress();
}
