/*
 * Fetches content lists, popular rankings, category types, areas, buildings and map points, each
 * for a matching view interface. Each of the five constructors sets one view field and leaves the
 * rest null. Each load method reports only to its own view, so an unsupplied view means the result
 * is discarded. loadAreas and loadBuildings both report to areaView through separate callbacks, so
 * one AreaView presenter can drive both. loadTypes and loadAreas send no access token; the others
 * read it from PrefsUtil at call time.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.AreaView;
import com.sh.walking.inerface.HomeView;
import com.sh.walking.inerface.MapListView;
import com.sh.walking.inerface.PopularView;
import com.sh.walking.inerface.TypeView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.response.AreaListResponse;
import com.sh.walking.response.BuildingListResponse;
import com.sh.walking.response.ContentListResponse;
import com.sh.walking.response.PopularListResponse;
import com.sh.walking.response.TypeListResponse;

import rx.Subscriber;

/**
 * 获取内容列表
 * 获取分类列表
 * 获取热门楼宇排行列表
 */
public class ListPresenter extends BasePresenter {
    /**
     * Only the field set by the chosen constructor is non-null; the callbacks null-check it before
     * use.
     */
    private HomeView homeView;
    private TypeView typeView;
    private PopularView popularView;
    private AreaView areaView;
    private MapListView mapListView;

    /**
     * The overload is picked from the argument's static type at compile time. A view implementing
     * several of these interfaces needs a cast to choose one.
     */
    public ListPresenter(Context context, HomeView view) {
        super(context);
        this.homeView = view;
    }

    public ListPresenter(Context context, TypeView view) {
        super(context);
        this.typeView = view;
    }

    public ListPresenter(Context context, PopularView view) {
        super(context);
        this.popularView = view;
    }

    public ListPresenter(Context context, AreaView view) {
        super(context);
        this.areaView = view;
    }

    public ListPresenter(Context context, MapListView view) {
        super(context);
        this.mapListView = view;
    }

    /**
     * refresh is final so the anonymous subscriber can capture it; it is passed back unchanged to
     * both callbacks.
     */
    public void loadContents(final boolean refresh, String site, int page) {
         addSubscriber(
                 HttpUtils.getInstance().getApiService().getContentList(site, page, PrefsUtil.getAccessToken(context))
                 .compose(BasePresenter.getTransformer())
                 .subscribe(new Subscriber() {
                     @Override
                     public void onNext(Object response) {
                         handleResponse((ContentListResponse) response);
                     }

                     @Override
                     public void onError(Throwable e) {
                         if (homeView != null) {
                             homeView.onFailed(refresh);
                         }
                     }

                     public void handleResponse(ContentListResponse data) {
                         if (homeView != null) {
                             homeView.onSuccess(refresh, data);
                         }
                     }

                     @Override
                     public void onCompleted() {

                     }
                 })
         );
    }

    public void loadPopular(final boolean refresh, String site, int page) {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getPopularList(site, page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (popularView != null) {
                            popularView.onFailed(refresh);
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((PopularListResponse) response);
                    }

                    public void handleResponse(PopularListResponse data) {
                        if (popularView != null) {
                            popularView.onSuccess(refresh, data);
                        }
                    }
                })
        );
    }

    /**
     * The request takes no token. On failure, typeView.onFailed drops the refresh flag, while
     * onSuccess keeps it.
     */
    public void loadTypes(final boolean refresh, String site, int page) {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getTypeList(site, page)
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (typeView != null) {
                            typeView.onFailed();
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((TypeListResponse) response);
                    }

                    public void handleResponse(TypeListResponse data) {
                        if (typeView != null) {
                            typeView.onSuccess(refresh, data);
                        }
                    }
                })
        );
    }

    /**
     * Takes only site: no page, no token and no refresh flag in either callback.
     */
    public void loadAreas(String site) {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getAreaList(site)
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (areaView != null) {
                            areaView.onAreaFailed();
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((AreaListResponse) response);
                    }

                    public void handleResponse(AreaListResponse data) {
                        if (areaView != null) {
                            areaView.onAreaSuccess(data);
                        }
                    }
                })
        );
    }

    /**
     * category, region and page are forwarded in that order with the token.
     */
    public void loadBuildings(final boolean refresh, final String category, String region, int page) {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getBuildingList(category, region, page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shares areaView with loadAreas but uses building-specific callbacks, so
                        // area and building results stay apart.
                        if (areaView != null) {
                            areaView.onBuildingFailed(refresh);
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((BuildingListResponse) response);
                    }

                    public void handleResponse(BuildingListResponse data) {
                        if (areaView != null) {
                            areaView.onBuildingSuccess(refresh, data);
                        }
                    }
                })
        );
    }

    /**
     * Longitude, latitude and distance are sent as strings. They are not
     * parsed or checked here, so their format must suit the server.
     */
    public void loadMap(String site, String lng, String lat, String distance) {
        // The response type is BuildingListResponse, as in loadBuildings, but it goes to
        // mapListView with no refresh flag.
        addSubscriber(
                HttpUtils.getInstance().getApiService().getMapList(site, lng, lat, distance, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mapListView != null) {
                            // onFailed takes no arguments, so the cause of the error is not passed
                            // to the map view.
                            mapListView.onFailed();
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((BuildingListResponse) response);
                    }

                    public void handleResponse(BuildingListResponse data) {
                        if (mapListView != null) {
                            mapListView.onSuccess(data);
                        }
                    }
                })
        );
    }
}
