/*
 * Fetches the loading page content through HttpUtils2.getHttpApi(), not the HttpUtils service the
 * other presenters use, and sends no access token. The result is passed to a LoadingView as a
 * String.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.LoadingView;
import com.sh.walking.network.HttpUtils2;

import rx.Subscriber;

public class LoadingPresenter extends BasePresenter {
    private LoadingView view;

    public LoadingPresenter(Context context, LoadingView view) {
        super(context);
        this.view = view;
    }

    public void loadLoadingPage() {
        addSubscriber(
                HttpUtils2.getInstance().getHttpApi().loadingPage()
                .compose(BasePresenter.getTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view is told of failure with no cause.
                        if (view != null) {
                            view.onLoadingFailed();
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        // The response is cast to String, so the API must emit the body as text.
                        handleResponse((String) response);
                    }

                    public void handleResponse(String data) {
                        if (view != null) {
                            view.onLoadingSuccess(data);
                        }
                    }
                })
        );
    }
}
