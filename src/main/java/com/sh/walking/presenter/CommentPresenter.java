/*
 * Loads one page of comments for a content item and hands them to a CommentView with the refresh
 * flag unchanged.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.CommentView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.response.CommentListResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class CommentPresenter extends BasePresenter {
    private CommentView view;

    public CommentPresenter(Context context, CommentView view) {
        super(context);
        this.view = view;
    }

    /**
     * sort is used as a map key whose value is always "desc", so the caller supplies the whole
     * parameter name. If sort equals a later key such as "page", that later put overwrites it.
     */
    public void loadComments(final boolean refresh, String sort, String contentId, String type, int page) {
        Map<String,String> map = new HashMap<>();
        map.put(sort, "desc");
        // contentId and type fill the bracketed searches[...] keys, which filter by data id and
        // category id.
        map.put("searches[data_id]", contentId);
        map.put("searches[category_id]", type);
        map.put("access-token", PrefsUtil.getAccessToken(context));
        // The page goes in as its decimal string; for example, 2 becomes "2".
        map.put("page", String.valueOf(page));

        addSubscriber(
                HttpUtils.getInstance().getApiService().getCommentListByTime(map)
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error reaches onFailed with only the refresh flag; the cause is not
                        // passed on.
                        if (view != null) {
                            view.onFailed(refresh);
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((CommentListResponse) response);
                    }

                    public void handleResponse(CommentListResponse data) {
                        if (view != null) {
                            view.onSuccess(refresh, data);
                        }
                    }
                })
        );
    }
}
