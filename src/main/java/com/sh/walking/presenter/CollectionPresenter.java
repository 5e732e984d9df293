/*
 * Loads the user's collected popular items, routes, notices and articles, one page at a time, each
 * for its own view type. Each constructor sets exactly one of the four view fields and leaves the
 * others null. Each load method reports only to its matching view, so calling a loader whose view
 * was not supplied still sends the request, but the result goes nowhere. loadCollectionList uses
 * TokenSubscriber, which gives token invalidation its own callback. The other three use plain
 * Subscribers, where any error counts as a failure.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.HomeView;
import com.sh.walking.inerface.NoticeView;
import com.sh.walking.inerface.PopularView;
import com.sh.walking.inerface.RouteView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.response.ContentListResponse;
import com.sh.walking.response.PopularListResponse;
import com.sh.walking.response.RouteListResponse;
import com.sh.walking.ui.model.NoticeListResponse;

import rx.Subscriber;

public class CollectionPresenter extends BasePresenter {
    /**
     * Only the field set by the chosen constructor is non-null; the null checks in every callback
     * depend on this.
     */
    private PopularView popularView;
    private RouteView routeView;
    private NoticeView noticeView;
    private HomeView homeView;

    /**
     * The overload is chosen at compile time from the argument's static type. An object
     * implementing more than one of these view interfaces would make the call ambiguous without a
     * cast.
     */
    public CollectionPresenter(Context context, PopularView view) {
        super(context);
        this.popularView = view;
    }

    public CollectionPresenter(Context context, RouteView routeView) {
        super(context);
        this.routeView = routeView;
    }

    public CollectionPresenter(Context context, NoticeView noticeView) {
        super(context);
        this.noticeView = noticeView;
    }

    public CollectionPresenter(Context context, HomeView homeView) {
        super(context);
        this.homeView = homeView;
    }

    /**
     * The page is passed straight to the API and the refresh flag is passed back unchanged. For
     * example, (true, 1) yields popularView.onSuccess(true, data).
     */
    public void loadCollectionList(final boolean refresh, int page) {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getCollectionList(page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new TokenSubscriber(new SubscriberTokenListener() {
                    @Override
                    public void onSuccess(Object popularListResponse) {
                        handleResponse((PopularListResponse) popularListResponse);
                    }

                    public void handleResponse(PopularListResponse data) {
                        if (popularView != null) {
                            popularView.onSuccess(refresh, data);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, int messageCode) {
                        if (popularView != null) {
                            popularView.onFailed(refresh);
                        }
                    }

                    @Override
                    public void onTokenInvalidate(String tokenMessage) {
                        if (popularView != null) {
                            popularView.onTokenInvalidate();
                        }
                    }
                }))
        );
    }

    /**
     * Unlike the other three loaders, its failure callback routeView.onFailed takes no refresh
     * flag.
     */
    public void loadCollectionRoutes(final boolean refresh, int page) {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getCollectionRouteList(page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (routeView != null) {
                            routeView.onFailed();
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((RouteListResponse) response);
                    }

                    public void handleResponse(RouteListResponse data) {
                        if (routeView != null) {
                            routeView.onSuccess(refresh, data);
                        }
                    }
                })
        );
    }

    /**
     * Errors and results both carry the refresh flag to noticeView.
     */
    public void loadCollectionNotices(final boolean refresh, int page) {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getCollectionNoticeList(page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (noticeView != null) {
                            noticeView.onFailed(refresh);
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((NoticeListResponse) response);
                    }

                    public void handleResponse(NoticeListResponse data) {
                        if (noticeView != null) {
                            noticeView.onSuccess(refresh, data);
                        }
                    }
                })
        );
    }

    /**
     * Articles arrive as ContentListResponse and go to a HomeView, the same pairing that
     * ListPresenter.loadContents uses.
     */
    public void loadCollectionArticles(final boolean refresh, int page) {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getCollectionArticleList(page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (homeView != null) {
                            homeView.onFailed(refresh);
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((ContentListResponse) response);
                    }

                    public void handleResponse(ContentListResponse data) {
                        if (homeView != null) {
                            homeView.onSuccess(refresh, data);
                        }
                    }
                })
        );
    }
}
