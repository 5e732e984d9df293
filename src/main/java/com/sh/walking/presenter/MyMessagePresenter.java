/*
 * Loads one page of the user's messages with the stored access token and reports the outcome to a
 * MyMessageView. isRefresh is handed back unchanged on both success and failure, so the view can
 * tell a refresh from a next-page load.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.MyMessageView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.response.MessageListResponse;

import rx.Subscription;

public class MyMessagePresenter extends BasePresenter {
    private MyMessageView messageView;

    public MyMessagePresenter(Context context, MyMessageView messageView) {
        super(context);
        this.messageView = messageView;
    }

    /**
     * page goes to the server unchanged, with no range check. The token is read from PrefsUtil on
     * each call.
     */
    public void loadMessages(boolean isRefresh, int page) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getMyMessageList(page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new TokenSubscriber(new SubscriberTokenListener() {
                    @Override
                    public void onSuccess(Object o) {
                        MessageListResponse response = (MessageListResponse) o;
                        handleSuccess(response);
                    }

                    // The whole response goes to the view; it is not checked for empty here.
                    public void handleSuccess(MessageListResponse response) {
                        if (messageView != null) {
                            messageView.onSuccess(isRefresh, response);
                        }
                    }

                    // message and code are not passed on; only isRefresh reaches the view.
                    @Override
                    public void onFailure(String message, int code) {
                        if (messageView != null) {
                            messageView.onFailed(isRefresh);
                        }
                    }

                    // Token problems get their own view call and are not reported through
                    // onFailed.
                    @Override
                    public void onTokenInvalidate(String message) {
                        if (messageView != null) {
                            messageView.onTokenInvalidate();
                        }
                    }
                }));
        addSubscriber(subscription);
    }
}
