/*
 * Cancels one order by uid with the stored access token and tells an OrderView whether the cancel
 * succeeded, failed in the ordinary way or hit an invalid token. The three outcomes arrive through
 * the TokenSubscriber listener, and each checks the view for null.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.OrderView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.response.CodeResponse;

import rx.Subscription;

public class OrderPresenter extends BasePresenter {
    private OrderView orderView;

    public OrderPresenter(Context context, OrderView orderView) {
        super(context);
        this.orderView = orderView;
    }

    /**
     * uid goes to the server unchanged. The CodeResponse is cast but its contents are not read, so
     * any successful response calls onCancelSuccess.
     */
    public void cancelOrder(String uid) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .cancelOrder(PrefsUtil.getAccessToken(context), uid)
                .compose(BasePresenter.getTransformer())
                .subscribe(new TokenSubscriber(new SubscriberTokenListener() {
                    @Override
                    public void onSuccess(Object o) {
                        CodeResponse response = (CodeResponse) o;
                        handleSuccess(response);
                    }

                    // An invalid token has its own view callback, separate from onCancelFailed.
                    @Override
                    public void onTokenInvalidate(String message) {
                    if (orderView != null) {
                        orderView.onCancelInvalidate();
                    }
                    }

                    // message and code are dropped; the view only learns that the cancel failed.
                    @Override
                    public void onFailure(String message, int code) {
                    if (orderView != null) {
                        orderView.onCancelFailed();
                    }
                    }

                public void handleSuccess(CodeResponse response) {
                    if (orderView != null) {
                        orderView.onCancelSuccess();
                    }
                }
                }));
        addSubscriber(subscription);
    }
}
