/*
 * Loads one page of the user's comments for a category with the stored access token and reports
 * the result to a MyCommentView. The TokenSubscriber listener has separate success, failure and
 * token-invalid callbacks, and each one checks the view for null before calling it.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.MyCommentView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.response.MyCommentListResponse;

import rx.Subscription;

public class MyCommentPresenter extends BasePresenter {
    private MyCommentView commentView;

    public MyCommentPresenter(Context context, MyCommentView commentView) {
        super(context);
        this.commentView = commentView;
    }

    /**
     * categoryId and page go to the server unchanged, with no range check. isRefresh only comes back
     * to the view so it can tell a refresh from a next-page load.
     */
    public void loadComments(boolean isRefresh, int categoryId, int page) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getMyCommentList(categoryId, page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new TokenSubscriber(new SubscriberTokenListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The cast relies on getMyCommentList producing a MyCommentListResponse.
                        MyCommentListResponse response = (MyCommentListResponse) o;
                        handleSuccess(response);
                    }

                    // message and code are dropped; the view learns only which kind of load
                    // failed, through isRefresh.
                    @Override
                    public void onFailure(String message, int code) {
                        if (commentView != null) {
                            commentView.onFailed(isRefresh);
                        }
                    }

                    // This is kept apart from onFailure, so the view can handle an invalid token
                    // differently from an ordinary load error.
                    @Override
                    public void onTokenInvalidate(String message) {
                        if (commentView != null) {
                            commentView.onTokenInvalidate();
                        }
                    }

                    public void handleSuccess(MyCommentListResponse response) {
                        if (commentView != null) {
                            commentView.onSuccess(isRefresh, response);
                        }
                    }
                }));
        addSubscriber(subscription);
    }
}
