/*
 * Builds a search query map from the given filters and a page number, sends it with the stored
 * access token, and passes the result and isRefresh to a SearchView.
 */
package com.sh.walking.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.SearchView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.response.SearchListResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

public class SearchPresenter extends BasePresenter {
    private SearchView searchView;

    public SearchPresenter(Context context, SearchView searchView) {
        super(context);
        this.searchView = searchView;
    }

    public void search(boolean isRefresh, String labKey, String categoriesIds, String
            categoryIds, String batch, String key, int page) {
        // Empty or null filters are left out of the map, so the server only sees the filters that
        // were set; access-token and page are always present.
        Map<String, String> map = new HashMap<>();
        map.put("access-token", PrefsUtil.getAccessToken(context));
        if (!TextUtils.isEmpty(categoriesIds)) {
            // Drops a single leading comma, so ",3,7" becomes "3,7"; only the first one is
            // removed, so ",,3" becomes ",3".
            if (categoriesIds.startsWith(",")) {
                categoriesIds = categoriesIds.substring(1);
            }
            map.put("searches[buildingcategories_id]", categoriesIds);
        }
        if (!TextUtils.isEmpty(categoryIds)) {
            // Same single-comma trim as above, applied to the single-category filter.
            if (categoryIds.startsWith(",")) {
                categoryIds = categoryIds.substring(1);
            }
            map.put("searches[buildingcategory_id]", categoryIds);
        }
        if (!TextUtils.isEmpty(batch)) {
            map.put("searches[batch]", batch);
        }
        // labKey is used as the map key itself, so the caller chooses which search field key
        // fills; when key is empty, labKey is not used.
        if (!TextUtils.isEmpty(key)) {
            map.put(labKey, key);
        }
        // page is sent as its decimal string, so 2 becomes "2".
        map.put("page", String.valueOf(page));
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getSearchList(map)
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors call onFailed without isRefresh, so the view cannot tell which
                        // kind of load failed.
                        if (searchView != null) {
                            searchView.onFailed();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        SearchListResponse response = (SearchListResponse) o;
                        handleSuccess(response);
                    }

                    public void handleSuccess(SearchListResponse response) {
                        if (searchView != null) {
                            searchView.onSuccess(isRefresh, response);
                        }
                    }
                });
        addSubscriber(subscription);
    }
}
