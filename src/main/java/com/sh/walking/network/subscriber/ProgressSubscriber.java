/*
 * Bridges an RxJava 1 request returning HttpResponse<T> to a SubscriberOnNextListener while
 * driving a progress dialog. onStart checks connectivity and, if isShowDialog is set, asks
 * mProgressDialogHandler to show the dialog. onCompleted or onError asks it to dismiss. onNext
 * routes each response by its status field. onError reports exceptions through onError with a
 * network-error toast, apart from HTTP 401, and onCancelProgress cancels by unsubscribing.
 */
package com.sh.walking.network.subscriber;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import retrofit2.HttpException;

import com.common.module.util.AppContextHolder;
import com.common.module.util.NetworkUtil;
import com.common.module.util.ToastUtil;
import com.sh.walking.R;
import com.sh.walking.network.HttpResponse;
import com.sh.walking.ui.activity.LoginActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import rx.Subscriber;

public class ProgressSubscriber<T> extends Subscriber<HttpResponse<T>> implements ProgressCancelListener {

    /**
     * Receives every outcome and is called without a null check, so each constructor needs a
     * non-null listener.
     */
    private SubscriberOnNextListener<T> mSubscriberOnNextListener;

    /**
     * Becomes null after the first dismissal, after which show and dismiss send nothing.
     */
    private ProgressDialogHandler mProgressDialogHandler;
    public Context context;
    public boolean isShowDialog = true;

    public ProgressSubscriber(Context context, SubscriberOnNextListener<T> mSubscriberOnNextListener) {
        this.context = context;
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        mProgressDialogHandler = new ProgressDialogHandler(context, this, true);
    }

    /**
     * The handler is built even when isShowD is false; only the flag keeps it from being used.
     */
    public ProgressSubscriber(Context context, SubscriberOnNextListener<T> mSubscriberOnNextListener, boolean isShowD) {
        this.context = context;
        this.isShowDialog = isShowD;
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        mProgressDialogHandler = new ProgressDialogHandler(context, this, true);
    }

    /**
     * Leaves context null, so the 401 branch of onError matches no AppCompatActivity and calls
     * nothing for subscribers built here.
     */
    public ProgressSubscriber(SubscriberOnNextListener<T> mSubscriberOnNextListener, boolean isShowD) {
        this.isShowDialog = isShowD;
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        mProgressDialogHandler = new ProgressDialogHandler(this, true);
    }

    @Override
    public void onStart() {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.show(AppContextHolder.getContext().getResources().getString(R.string.network_error));
            return;
        }
        if (isShowDialog) {
            showProgressDialog();
        }
    }

    @Override
    public void onCompleted() {
        if (isShowDialog) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onNext(HttpResponse<T> tHttpResponse) {
        if (tHttpResponse.status == 1) {
            mSubscriberOnNextListener.onSuccess(tHttpResponse.message, tHttpResponse.status);
        } else {
            // The cast requires a failed response's message to be a String; any other type throws
            // ClassCastException here.
            mSubscriberOnNextListener.onFailure((String) tHttpResponse.message, tHttpResponse.status);
        }

    }

    @Override
    public void onError(Throwable e) {
        Log.i("httperror", e.toString());
        // Dismissal comes first so the dialog is gone before any listener runs or login opens.
        if (isShowDialog) {
            dismissProgressDialog();
        }
        if (e instanceof ConnectException) {
            mSubscriberOnNextListener.onError(e);
            ToastUtil.show(AppContextHolder.getContext().getResources().getString(R.string.network_error));
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int code = httpException.code();
            // When code() returns 401, onFailure is called and login opens, but only if context is an
            // AppCompatActivity. There is no onError and no toast. Any other value calls onError
            // and shows a toast.
            if (code == 401) {
                if (context instanceof AppCompatActivity) {
                    mSubscriberOnNextListener.onFailure(httpException.message(), httpException.code());
                    LoginActivity.Companion.start((FragmentActivity) context);
                }
            } else {
                mSubscriberOnNextListener.onError(e);
                ToastUtil.show(AppContextHolder.getContext().getResources().getString(R.string.network_error));
            }
        } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
            mSubscriberOnNextListener.onError(e);
            ToastUtil.show(AppContextHolder.getContext().getResources().getString(R.string.network_error));

        } else {
            mSubscriberOnNextListener.onError(e);
            ToastUtil.show(AppContextHolder.getContext().getResources().getString(R.string.network_error));

        }
    }

    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            // Clearing the reference makes any further dismiss or show call a no-op.
            mProgressDialogHandler = null;
        }
    }

    @Override
    public void onCancelProgress() {
        // The check keeps a repeated cancel from unsubscribing twice; the listener is not told
        // about the cancel.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }

}
