/*
 * Callbacks for ProgressSubscriber: onSuccess and onFailure must be implemented, while onError is
 * an optional no-op.
 */
package com.sh.walking.network.subscriber;

public abstract class SubscriberOnNextListener<T> {
    public abstract void  onSuccess(T t, int status);
    public abstract void  onFailure(String msg, int status);



    public void onError(Throwable e) {
    }
}
