/*
 * Lists and deletes pedestrian entries for the signed-in user, with each request carrying the
 * access token read from PrefsUtil, and reports results to a PedestrianView. Both calls use
 * TokenSubscriber, whose listener separates success, ordinary failure and token-invalid outcomes.
 * The two methods are independent: a delete does not reload the list, so loadPedestrians must be
 * called again to show the change.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.PedestrianView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.response.CodeResponse;
import com.sh.walking.response.PedestrianListResponse;

import rx.Subscription;

public class PedestrianPresenter extends BasePresenter {
    private PedestrianView pedestrianView;

    public PedestrianPresenter(Context context, PedestrianView pedestrianView) {
        super(context);
        this.pedestrianView = pedestrianView;
    }

    /**
     * Takes no paging arguments; the whole response is handed to onGetSuccess.
     */
    public void loadPedestrians() {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getPedestrian(PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new TokenSubscriber(new SubscriberTokenListener() {
                    @Override
                    public void onSuccess(Object o) {
                        PedestrianListResponse response = (PedestrianListResponse) o;
                        handleSuccess(response);
                    }

                    public void handleSuccess(PedestrianListResponse response) {
                        if (pedestrianView != null) {
                            pedestrianView.onGetSuccess(response);
                        }
                    }

                    // message and code are dropped.
                    @Override
                    public void onFailure(String message, int code) {
                        if (pedestrianView != null) {
                            pedestrianView.onGetFailed();
                        }
                    }

                    // An invalid token is reported apart from onGetFailed.
                    @Override
                    public void onTokenInvalidate(String message) {
                        if (pedestrianView != null) {
                            pedestrianView.onTokenInvalidate();
                        }
                    }
                }));
        addSubscriber(subscription);
    }

    /**
     * aid is passed to the server as given. Only success and ordinary failure reach the view, and
     * the CodeResponse contents are not read.
     */
    public void deletePedestrian(int aid) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .deletePedestrian(aid, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new TokenSubscriber(new SubscriberTokenListener() {
                    @Override
                    public void onSuccess(Object o) {
                        CodeResponse response = (CodeResponse) o;
                        handleSuccess(response);
                    }

                    public void handleSuccess(CodeResponse response) {
                        if (pedestrianView != null) {
                            pedestrianView.onDeleteSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        if (pedestrianView != null) {
                            pedestrianView.onDeleteFailed();
                        }
                    }

                    @Override
                    public void onTokenInvalidate(String message) {

                    }
                }));
        addSubscriber(subscription);
    }
}
