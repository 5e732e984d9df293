/*
 * Runs the account network calls (SMS code request, registration, login, user info fetch and login
 * check) and passes each outcome to whichever view callbacks were supplied at construction. Each
 * public method builds a request from a body object or the stored access token, composes it with
 * BasePresenter.getTransformer(), subscribes, and hands the Subscription to addSubscriber. The
 * constructor chosen decides which view fields are set, and every callback checks its view for
 * null, so a call whose view was not given still runs but reports to nothing. No field is written
 * after construction, so the calls are independent and need no particular order.
 */
package com.sh.walking.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.LoginView;
import com.sh.walking.inerface.RegisterView;
import com.sh.walking.inerface.UserInfoView;
import com.sh.walking.network.HttpResponse;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.ProgressSubscriber;
import com.sh.walking.network.subscriber.SubscriberOnNextListener;
import com.sh.walking.request.LoginBody;
import com.sh.walking.request.RegisterBody;
import com.sh.walking.request.SmsCodeBody;
import com.sh.walking.response.LoginResponse;
import com.sh.walking.response.RegisterResponse;
import com.sh.walking.response.UserInfoResponse;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class AccountPresenter extends BasePresenter {
    /**
     * Set only by the first constructor; sendSmsCode and register report to it.
     */
    private RegisterView registerView;
    /**
     * Set only by the second constructor; only login reports to it.
     */
    private LoginView loginView;
    /**
     * Set by all three constructors; fetchUserInfo and checkLogin report to it.
     */
    private UserInfoView userInfoView;

    /**
     * Register screen. loginView stays null, so results from login reach no view.
     */
    public AccountPresenter(Context context, RegisterView registerView, UserInfoView userInfoView) {
        super(context);
        this.registerView = registerView;
        this.userInfoView = userInfoView;
    }

    /**
     * Login screen: registerView stays null, so SMS and register results reach no view.
     */
    public AccountPresenter(Context context, LoginView loginView, UserInfoView userInfoView) {
        super(context);
        this.loginView = loginView;
        this.userInfoView = userInfoView;
    }

    /**
     * Only userInfoView is set, so only fetchUserInfo and checkLogin can reach a view from a
     * presenter built this way.
     */
    public AccountPresenter(Context context, UserInfoView userInfoView) {
        super(context);
        this.userInfoView = userInfoView;
    }

    /**
     * The request goes through ProgressSubscriber, built with the flag true, whose listener below
     * is the only path to the view. Both success and failure go to registerView alone, so with the
     * login or user-info constructor the code is still requested but nothing is told.
     */
    public void sendSmsCode(String phoneNum) {
        Observable<HttpResponse<String>> smsCodeObservable = createSmsCodeObservable(phoneNum);
        Subscription subscription = smsCodeObservable.subscribe(new ProgressSubscriber(new SubscriberOnNextListener<String>() {
            @Override
            public void onSuccess(String data, int status) {
                handleSmsSuccess(data, status);
            }

            @Override
            public void onFailure(String str, int status) {
                if (registerView != null) {
                    registerView.onSmsFailed(str);
                }
            }

            // An empty or null message is replaced by a fixed default text, so the view always
            // gets a non-empty string; for example "" gives the default, while "sent" is passed
            // through unchanged.
            public void handleSmsSuccess(String message, int status) {
                if (registerView != null) {
                    if (TextUtils.isEmpty(message)) {
                        registerView.onSmsSuccess("获取验证码成功");
                    } else {
                        registerView.onSmsSuccess(message);
                    }
                }
            }
        }, true));
        addSubscriber(subscription);
    }

    /**
     * type is fixed to "register" and cellphone_code is a fixed value, so this call asks for a
     * registration code whichever screen uses it.
     */
    private Observable<HttpResponse<String>> createSmsCodeObservable(String phoneNum) {
        SmsCodeBody body = new SmsCodeBody();
        body.type = "register";
        body.cellphone_code = "0086";
        body.account = phoneNum;
        return HttpUtils.getInstance().getApiService().getSmsCode(body)
                .compose(BasePresenter.getTransformer());
    }

    /**
     * Only onError counts as failure; any emitted response, whatever its status, goes to
     * registerSuccess with the server's message.
     */
    public void register(String account, String verificationCode, String password) {
        Observable<HttpResponse<RegisterResponse>> observable = createRegisterObservable(account, verificationCode, password);
        Subscription subscription = observable.subscribe(new Subscriber() {
            @Override
            public void onError(Throwable throwable) {
                if (registerView != null) {
                    registerView.registerFailed();
                }
            }

            @Override
            public void onNext(Object o) {
                // The raw Subscriber receives Object, so the cast relies on the observable's
                // declared item type.
                HttpResponse<RegisterResponse> response = (HttpResponse<RegisterResponse>) o;
                handleRegisterResponse(response);
            }

            public void handleRegisterResponse(HttpResponse<RegisterResponse> response) {
                if (registerView != null) {
                    registerView.registerSuccess(response.message);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscriber(subscription);
    }

    /**
     * password fills both password and password_repeat, so the repeat always matches; comparing a
     * second entry typed by the user is left to the caller.
     */
    private Observable<HttpResponse<RegisterResponse>> createRegisterObservable(String account, String verificationCode,
                                                                                String password) {
        RegisterBody body = new RegisterBody();
        body.account = account;
        body.cellphone_code = "0086";
        body.captcha = verificationCode;
        body.password = password;
        body.password_repeat = password;

        return HttpUtils.getInstance().getApiService().register(body)
                .compose(BasePresenter.getTransformer());
    }

    /**
     * As in register, any emitted response counts as success and only onError counts as failure.
     */
    public void login(String account, String password) {
        Observable<HttpResponse<LoginResponse>> observable = createLoginObservable(account, password);
        Subscription subscription = observable.subscribe(new Subscriber() {
            @Override
            public void onError(Throwable throwable) {
                if (loginView != null) {
                    loginView.onLoginFailed();
                }
            }

            @Override
            public void onNext(Object o) {
                HttpResponse<LoginResponse> response = (HttpResponse<LoginResponse>) o;
                handleLoginResponse(response);
            }

            public void handleLoginResponse(HttpResponse<LoginResponse> response) {
                if (loginView != null) {
                    loginView.onLoginSuccess(response.message);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscriber(subscription);
    }

    /**
     * Uses the same fixed cellphone_code as register and the SMS request; no captcha is sent for
     * login.
     */
    private Observable<HttpResponse<LoginResponse>> createLoginObservable(String account, String password) {
        LoginBody body = new LoginBody();
        body.account = account;
        body.cellphone_code = "0086";
        body.password = password;
        return HttpUtils.getInstance().getApiService().login(body)
                .compose(BasePresenter.getTransformer());
    }

    /**
     * Reads the access token from PrefsUtil at call time, so a token saved after this presenter
     * was built is still used. The response is a bare UserInfoResponse, not wrapped in
     * HttpResponse, and is passed whole to the view.
     */
    public void fetchUserInfo() {
        Observable<UserInfoResponse> observable
                = HttpUtils.getInstance().getApiService().getUserInfo(PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer());
        Subscription subscription = observable.subscribe(new Subscriber() {
            @Override
            public void onError(Throwable throwable) {
                if (userInfoView != null) {
                    userInfoView.getInfoFailed();
                }
            }

            @Override
            public void onNext(Object o) {
                UserInfoResponse response = (UserInfoResponse) o;
                handleUserInfoResponse(response);
            }

            public void handleUserInfoResponse(UserInfoResponse response) {
                if (userInfoView != null) {
                    userInfoView.getInfoSuccess(response);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscriber(subscription);
    }

    /**
     * The answer maps to a boolean: status 1 means logged in, and any other status (for example 0)
     * means not. A network or stream error also reports false, so the view cannot tell an error
     * from a logged-out state.
     */
    public void checkLogin() {
        Subscription subscription = HttpUtils.getInstance().getApiService().checkLogin(PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (userInfoView != null) {
                            userInfoView.isLogin(false);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        HttpResponse response = (HttpResponse) o;
                        handleCheckLoginResponse(response);
                    }

                    public void handleCheckLoginResponse(HttpResponse response) {
                        if (userInfoView != null) {
                            userInfoView.isLogin(response.status == 1);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
        addSubscriber(subscription);
    }
}
