/*
 * Loads one page of routes for a tour mode with the stored access token and gives the result, with
 * the isRefresh flag, to a RouteView.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.RouteView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.response.RouteListResponse;

import rx.Subscriber;
import rx.Subscription;

public class RoutePresenter extends BasePresenter {
    private RouteView routeView;

    public RoutePresenter(Context context, RouteView routeView) {
        super(context);
        this.routeView = routeView;
    }

    /**
     * tourMode and page go to the server unchanged. Failure calls onFailed without the isRefresh
     * flag, so the view is not told whether a refresh or a next-page load failed.
     */
    public void loadRoutes(boolean isRefresh, String tourMode, int page) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getRouteList(tourMode, page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    // A plain Subscriber is used, so a token error is not told apart from any
                    // other error.
                    @Override
                    public void onError(Throwable e) {
                        if (routeView != null) {
                            routeView.onFailed();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        RouteListResponse response = (RouteListResponse) o;
                        handleSuccess(response);
                    }

                    public void handleSuccess(RouteListResponse response) {
                        if (routeView != null) {
                            routeView.onSuccess(isRefresh, response);
                        }
                    }
                });
        addSubscriber(subscription);
    }
}
