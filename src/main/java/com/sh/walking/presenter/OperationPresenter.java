package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.OperationType;
import com.sh.walking.inerface.OperationView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.response.CodeResponse;

import rx.Subscription;

/**
 * Sends the action of one operation type for the item or items named by id, along with the stored
 * access token.
 */
public class OperationPresenter extends BasePresenter {
    private OperationView operationView;

    public OperationPresenter(Context context, OperationView operationView) {
        super(context);
        this.operationView = operationView;
    }

    /**
     * action, such as "relation" or "unRelation", comes from the caller. It comes back in
     * onOperationSuccess so the view can tell which action succeeded.
     */
    public void performOperation(OperationType operationType, String action, String id) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .associateOperation(PrefsUtil.getAccessToken(context), operationType.getValue(), action, id)
                .compose(BasePresenter.getTransformer())
                .subscribe(new TokenSubscriber(new SubscriberTokenListener() {
                    @Override
                    public void onSuccess(Object o) {
                        CodeResponse response = (CodeResponse) o;
                        handleSuccess(response);
                    }

                    // On failure the view gets no callback, so it cannot tell a failure from a
                    // reply that never came.
                    @Override
                    public void onFailure(String message, int code) {

                    }

                    @Override
                    public void onTokenInvalidate(String message) {
                        if (operationView != null) {
                            operationView.onTokenInvalidate();
                        }
                    }

                    public void handleSuccess(CodeResponse response) {
                        if (operationView != null) {
                            operationView.onOperationSuccess(operationType, action);
                        }
                    }
                }));
        addSubscriber(subscription);
    }
}
