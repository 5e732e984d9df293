/*
 * Loads one page of notices of a given type and reports to a NoticeView. It uses a plain
 * Subscriber instead of TokenSubscriber, so there is no separate token-invalid path and every
 * error goes to onFailed.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.NoticeView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.ui.model.NoticeListResponse;

import rx.Subscriber;
import rx.Subscription;

public class NoticePresenter extends BasePresenter {
    private NoticeView noticeView;

    public NoticePresenter(Context context, NoticeView noticeView) {
        super(context);
        this.noticeView = noticeView;
    }

    /**
     * type, page and the stored token go to the server unchanged; isRefresh only comes back to the
     * view.
     */
    public void loadNotices(boolean isRefresh, String type, int page) {
        Subscription subscription = HttpUtils.getInstance().getApiService()
                .getNoticeList(type, page, PrefsUtil.getAccessToken(context))
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onError(Throwable e) {
                        if (noticeView != null) {
                            noticeView.onFailed(isRefresh);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives Object, so the cast relies on
                        // getNoticeList's declared item type.
                        NoticeListResponse response = (NoticeListResponse) o;
                        handleSuccess(response);
                    }

                    public void handleSuccess(NoticeListResponse response) {
                        if (noticeView != null) {
                            noticeView.onSuccess(isRefresh, response);
                        }
                    }
                });
        addSubscriber(subscription);
    }
}
