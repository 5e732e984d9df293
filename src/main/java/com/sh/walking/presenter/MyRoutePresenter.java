/*
 * Loads the user's routes from a parameter map built by the caller and passes the outcome, with
 * the isRefresh flag, to a MyRouteView through the three TokenSubscriber callbacks.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.MyRouteView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.response.MyRouteListResponse;

import java.util.Map;

import rx.Subscription;

public class MyRoutePresenter extends BasePresenter {
    private MyRouteView myRouteView;

    public MyRoutePresenter(Context context, MyRouteView myRouteView) {
        super(context);
        this.myRouteView = myRouteView;
    }

    /**
     * Unlike the other list presenters, this method adds no access token or page: params goes to
     * getMyRouteList as given, so the caller must put every needed key in it.
     */
    public void loadMyRoutes(boolean isRefresh, Map<String, String> params) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getMyRouteList(params)
                .compose(BasePresenter.getTransformer())
                .subscribe(new TokenSubscriber(new SubscriberTokenListener() {
                    @Override
                    public void onSuccess(Object o) {
                        MyRouteListResponse response = (MyRouteListResponse) o;
                        handleSuccess(response);
                    }

                    // message and code are dropped; only isRefresh reaches the view.
                    @Override
                    public void onFailure(String message, int code) {
                        if (myRouteView != null) {
                            myRouteView.onGetDataFailed(isRefresh);
                        }
                    }

                    // Reported separately from onGetDataFailed, so an invalid token is not shown
                    // as a load failure.
                    @Override
                    public void onTokenInvalidate(String message) {
                        if (myRouteView != null) {
                            myRouteView.onTokenInvalidate();
                        }
                    }

                    public void handleSuccess(MyRouteListResponse response) {
                        if (myRouteView != null) {
                            myRouteView.onGetDataSuccess(isRefresh, response);
                        }
                    }
                }));
        addSubscriber(subscription);
    }
}
