/*
 * Loads a route's detail, its time list and its building list, and reports each to its own success
 * and failure callbacks on one RouteDetailView. Each request is composed with
 * BasePresenter.getTransformer(), and its Subscription is handed to addSubscriber. Loading the
 * detail also fires a history-recording request for the same route id, whose outcome reaches no
 * view. The three load methods are otherwise independent and can be called in any order.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.RouteDetailView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.response.CodeResponse;
import com.sh.walking.response.RouteBuildingResponse;
import com.sh.walking.response.RouteDetailResponse;
import com.sh.walking.response.TimeListResponse;

import rx.Subscriber;
import rx.Subscription;

public class RouteDetailPresenter extends BasePresenter {
    private RouteDetailView routeDetailView;

    public RouteDetailPresenter(Context context, RouteDetailView routeDetailView) {
        super(context);
        this.routeDetailView = routeDetailView;
    }

    /**
     * One call sends two requests and adds two subscriptions: the detail load, then recordHistory.
     * routeId becomes the tag id as a decimal string, so 42 becomes "42".
     */
    public void loadRouteDetail(int routeId) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getRouteDetail(routeId, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onError(Throwable e) {
                        if (routeDetailView != null) {
                            routeDetailView.onFailed();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        RouteDetailResponse response = (RouteDetailResponse) o;
                        handleSuccess(response);
                    }

                    public void handleSuccess(RouteDetailResponse response) {
                        if (routeDetailView != null) {
                            routeDetailView.onSuccess(response);
                        }
                    }
                });
        addSubscriber(subscription);

        // This request does not wait for the detail request, so it is sent whether or not the
        // detail load succeeds.
        recordHistory(String.valueOf(routeId));
    }

    /**
     * No access token is sent for the time list. itineraryId and startTime go to the server as given,
     * so the caller sets their format.
     */
    public void loadTimeList(String itineraryId, String startTime) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getTimeList(itineraryId, startTime)
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    // Errors go to onTimeFailed instead of onFailed, so the view can tell a failed
                    // time list from a failed detail load.
                    @Override
                    public void onError(Throwable e) {
                        if (routeDetailView != null) {
                            routeDetailView.onTimeFailed();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        TimeListResponse response = (TimeListResponse) o;
                        handleSuccess(response);
                    }

                    public void handleSuccess(TimeListResponse response) {
                        if (routeDetailView != null) {
                            routeDetailView.onTimeSuccess(response);
                        }
                    }
                });
        addSubscriber(subscription);
    }

    /**
     * Takes the same routeId as loadRouteDetail but is not called by it; the caller must trigger
     * it separately.
     */
    public void loadRouteBuildings(int routeId) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getRouteBuildingList(routeId, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onError(Throwable e) {
                        // Uses its own failure callback, so a failed building list does not report
                        // the whole detail as failed.
                        if (routeDetailView != null) {
                            routeDetailView.onBuildingFailed();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        RouteBuildingResponse response = (RouteBuildingResponse) o;
                        handleSuccess(response);
                    }

                    public void handleSuccess(RouteBuildingResponse response) {
                        if (routeDetailView != null) {
                            routeDetailView.onBuildingSuccess(response);
                        }
                    }
                });
        addSubscriber(subscription);
    }

    /**
     * Sends the stored token, the fixed second argument "190" and tag_id. Both errors and
     * responses are ignored, so this request never changes what the view shows.
     */
    private void recordHistory(String tag_id) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .recordHistory(PrefsUtil.getAccessToken(context), "190", tag_id)
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        CodeResponse response = (CodeResponse) o;
                        handleSuccess(response);
                    }

                    public void handleSuccess(CodeResponse response) {
                    }
                });
        addSubscriber(subscription);
    }
}
