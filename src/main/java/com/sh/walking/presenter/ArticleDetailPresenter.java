/*
 * Loads one article's detail for an ArticleDetailView and, in the same call, reports a history
 * record for that article to the server. Both requests read the access token from PrefsUtil at
 * call time and pass through BasePresenter's shared transformer. Both are then registered with
 * addSubscriber. Detail results reach the view only while the view reference is non-null; the
 * history request's result and errors are ignored.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.ArticleDetailView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.response.ArticleDetailResponse;
import com.sh.walking.response.CodeResponse;

import rx.Subscriber;

public class ArticleDetailPresenter extends BasePresenter {
    private ArticleDetailView view;

    public ArticleDetailPresenter(Context context, ArticleDetailView view) {
        super(context);
        this.view = view;
    }

    /**
     * The detail request and the history record are two separate subscriptions. recordHistory
     * runs whether or not the detail load later succeeds.
     */
    public void loadArticleDetail(String id) {
        addSubscriber(
                HttpUtils.getInstance().getApiService().getArticleDetail(id, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    // Completion does nothing; the view hears only through onNext or onError.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // onDetailFailed takes no arguments, so the view learns nothing about the
                        // cause.
                        if (view != null) {
                            view.onDetailFailed();
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((ArticleDetailResponse) response);
                    }

                    public void handleResponse(ArticleDetailResponse data) {
                        if (view != null) {
                            view.onDetailSuccess(data);
                        }
                    }
                })
        );

        recordHistory(id);
    }

    private void recordHistory(String id) {
        // The fixed "187"-style second argument here is "192", passed with the token and article
        // id; BuildingDetailPresenter passes "187" in the same position.
        addSubscriber(
                HttpUtils.getInstance().getApiService().recordHistory(PrefsUtil.getAccessToken(context), "192", id)
                        .compose(BasePresenter.getTransformer())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            // Errors are swallowed, so the view is never told whether the history
                            // record failed.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object response) {
                                handleResponse((CodeResponse) response);
                            }

                            // The response is cast to CodeResponse and then discarded.
                            public void handleResponse(CodeResponse data) {

                            }
                        })
        );
    }
}
