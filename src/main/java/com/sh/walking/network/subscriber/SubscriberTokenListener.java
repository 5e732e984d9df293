package com.sh.walking.network.subscriber;

/**
 * Token
 */
public abstract class SubscriberTokenListener<T> {
    public abstract void  onSuccess(T t);
    public abstract void  onFailure(String msg, int status);
    /**
     * Called instead of onFailure when code() returns 401. It receives TOKEN_ERROR.
     */
    public abstract void  onTokenInvalidate(String msg);
}
