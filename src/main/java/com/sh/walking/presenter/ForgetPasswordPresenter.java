/*
 * Runs the password-reset flow in two calls. sendSmsCode asks the server for a code of type
 * "reset" sent to the given mobile. resetPassword then sends the mobile, that code and the new
 * password. Each call builds its request in a private helper that returns an Observable already
 * through the shared transformer, then subscribes and reports success messages or bare failures to
 * the ForgetView. Nothing here enforces that sendSmsCode ran before resetPassword.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.ForgetView;
import com.sh.walking.network.HttpResponse;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.request.RegisterBody;
import com.sh.walking.request.SmsCodeBody;
import com.sh.walking.response.RegisterResponse;

import rx.Observable;
import rx.Subscriber;

public class ForgetPasswordPresenter extends BasePresenter {
    private ForgetView view;

    public ForgetPasswordPresenter(Context context, ForgetView view) {
        super(context);
        this.view = view;
    }

    public void sendSmsCode(String mobile) {
        addSubscriber(
                buildSmsRequest(mobile)
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (view != null) {
                                    // Failure callbacks take no argument, so the view cannot show
                                    // the server's reason.
                                    view.onSmsFailed();
                                }
                            }

                            @Override
                            public void onNext(Object response) {
                                // The cast checks only that the object is an HttpResponse; the
                                // String type argument is erased at runtime.
                                handleResponse((HttpResponse<String>) response);
                            }

                            public void handleResponse(HttpResponse<String> data) {
                                if (view != null) {
                                    // Only the server's message text reaches the view; no other
                                    // field of the response is read.
                                    view.onSmsSuccess(data.message);
                                }
                            }
                        })
        );
    }

    private Observable<HttpResponse<String>> buildSmsRequest(String mobile) {
        SmsCodeBody body = new SmsCodeBody();
        body.type = "reset";
        // Both request bodies use the same fixed "0086" country code alongside the account.
        body.cellphone_code = "0086";
        body.account = mobile;

        return HttpUtils.getInstance().getApiService()
                .getSmsCode(body)
                .compose(BasePresenter.getTransformer());
    }

    /**
     * smsCode goes into the captcha field unchanged; nothing here checks that any argument is
     * non-empty.
     */
    public void resetPassword(String mobile, String smsCode, String pwd) {
        addSubscriber(
                buildResetPasswordRequest(mobile, smsCode, pwd)
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (view != null) {
                                    view.updatePwdFailed();
                                }
                            }

                            @Override
                            public void onNext(Object response) {
                                // The cast checks only the HttpResponse type; RegisterResponse is
                                // erased, and only message is read afterwards.
                                handleResponse((HttpResponse<RegisterResponse>) response);
                            }

                            public void handleResponse(HttpResponse<RegisterResponse> data) {
                                if (view != null) {
                                    view.updatePwdSuccess(data.message);
                                }
                            }
                        })
        );
    }

    private Observable<HttpResponse<RegisterResponse>> buildResetPasswordRequest(String mobile, String smsCode, String pwd) {
        RegisterBody body = new RegisterBody();
        body.account = mobile;
        body.cellphone_code = "0086";
        body.captcha = smsCode;
        body.password = pwd;
        // password_repeat is filled from the same pwd. Any check that the user typed the password
        // twice identically must happen before this call.
        body.password_repeat = pwd;

        return HttpUtils.getInstance().getApiService()
                .forgetPwd(body)
                .compose(BasePresenter.getTransformer());
    }
}
