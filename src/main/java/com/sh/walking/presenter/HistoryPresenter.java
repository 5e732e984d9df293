/*
 * Loads the user's browsing history with the stored access token and reports to a HistoryView. It
 * goes through TokenSubscriber, which separates token invalidation from other failures. The
 * request takes only the token, so there is no paging and no refresh flag to pass back.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.HistoryView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.response.HistoryListResponse;

public class HistoryPresenter extends BasePresenter {
    private HistoryView view;

    public HistoryPresenter(Context context, HistoryView view) {
        super(context);
        this.view = view;
    }

    public void loadHistory() {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getHistoryList(PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new TokenSubscriber(new SubscriberTokenListener() {
                    // The response is cast to HistoryListResponse before it is handed to the view.
                    @Override
                    public void onSuccess(Object historyListResponse) {
                        handleResponse((HistoryListResponse) historyListResponse);
                    }

                    public void handleResponse(HistoryListResponse data) {
                        if (view != null) {
                            view.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, int messageCode) {
                        if (view != null) {
                            view.onFailed();
                        }
                    }

                    @Override
                    public void onTokenInvalidate(String tokenMessage) {
                        if (view != null) {
                            view.onTokenInvalidate();
                        }
                    }
                }))
        );
    }
}
