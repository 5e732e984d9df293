/*
 * Changes the password by building a ResetPwdBody from the old and new password and sending it
 * with an access token supplied by the caller. Whether the call failed is then reported to a
 * ResetPwdView. Unlike the other presenters here, this one does not read the token from PrefsUtil.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.ResetPwdView;
import com.sh.walking.network.HttpResponse;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.request.ResetPwdBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class ResetPwdPresenter extends BasePresenter {
    private ResetPwdView resetPwdView;

    public ResetPwdPresenter(Context context, ResetPwdView resetPwdView) {
        super(context);
        this.resetPwdView = resetPwdView;
    }

    /**
     * Any emitted response counts as success and only onError counts as failure; the server's
     * status and message are not checked.
     */
    public void resetPassword(String accessToken, String oldPassword, String password) {
        Observable<HttpResponse> observable = createResetPwdObservable(accessToken, oldPassword, password);
        Subscription subscription = observable.subscribe(new Subscriber() {
            @Override
            public void onError(Throwable throwable) {
                if (resetPwdView != null) {
                    resetPwdView.onResetPwdFailed();
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Object o) {
                HttpResponse response = (HttpResponse) o;
                handleSuccess(response);
            }

            public void handleSuccess(HttpResponse response) {
                if (resetPwdView != null) {
                    resetPwdView.onResetPwdSuccess();
                }
            }
        });
        addSubscriber(subscription);
    }

    /**
     * The new password fills both password and password_repeat, so the repeat always matches;
     * comparing a second entry is left to the caller.
     */
    private Observable<HttpResponse> createResetPwdObservable(String accessToken, String oldPassword, String password) {
        ResetPwdBody body = new ResetPwdBody();
        body.password_old = oldPassword;
        body.password = password;
        body.password_repeat = password;
        return HttpUtils.getInstance().getApiService()
                .resetPwd(accessToken, body)
                .compose(BasePresenter.getTransformer());
    }
}
