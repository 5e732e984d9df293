/*
 * Passes each emitted result of an RxJava 1 request straight to a SubscriberTokenListener, with no
 * dialog and no HttpResponse unwrapping. onStart only warns when offline, and onCompleted does
 * nothing. onError sends HTTP 401 to onTokenInvalidate and every other failure to onFailure with
 * status 0. It adds a toast only for timeouts and unrecognized exceptions.
 */
package com.sh.walking.network.subscriber;

import android.content.Context;
import android.util.Log;

import retrofit2.HttpException;

import com.common.module.util.AppContextHolder;
import com.common.module.util.NetworkUtil;
import com.common.module.util.ToastUtil;
import com.sh.walking.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import rx.Subscriber;

public class TokenSubscriber<T> extends Subscriber<T> {

    /**
     * Fixed text passed to onTokenInvalidate whenever code() returns 401.
     */
    public static final String TOKEN_ERROR = "登录过期，请重新登录";
    public Context context;
    private SubscriberTokenListener<T> mSubscribeTokenListener;

    public TokenSubscriber(Context context, SubscriberTokenListener<T> mSubscribeTokenListener) {
        this.context = context;
        this.mSubscribeTokenListener = mSubscribeTokenListener;
    }

    public TokenSubscriber(SubscriberTokenListener<T> mSubscribeTokenListener) {
        this.mSubscribeTokenListener = mSubscribeTokenListener;
    }

    @Override
    public void onStart() {
        // The request still proceeds when offline; only the toast is shown.
        if (!NetworkUtil.isConnected()) {
            ToastUtil.show(AppContextHolder.getContext().getResources().getString(R.string.network_error));
        }
    }

    @Override
    public void onNext(T result) {
        mSubscribeTokenListener.onSuccess(result);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Log.i("httpError", e.toString());
        if (e instanceof ConnectException) {
            // Connection failures and non-401 HttpException cases call onFailure with status 0 and
            // show no toast.
            mSubscribeTokenListener.onFailure(e.getMessage(), 0);
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int code = httpException.code();
            if (code == 401) {
                mSubscribeTokenListener.onTokenInvalidate(TOKEN_ERROR);
            } else {
                // onFailure gets the exception text, not the HTTP code, and the status is fixed at
                // 0, so a 500 arrives as status 0.
                mSubscribeTokenListener.onFailure(e.getMessage(), 0);
            }
        } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
            // Unlike the branches above, timeouts and other exceptions also show the network_error
            // toast.
            mSubscribeTokenListener.onFailure(e.getMessage(), 0);
            ToastUtil.show(AppContextHolder.getContext().getResources().getString(R.string.network_error));
        } else {
            mSubscribeTokenListener.onFailure(e.getMessage(), 0);
            ToastUtil.show(AppContextHolder.getContext().getResources().getString(R.string.network_error));

        }
    }
}
