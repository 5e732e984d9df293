/*
 * Presenter that loads one page of the sign list for a SignListView, using the access token from
 * preferences and the base class's io-to-main-thread transformer. Each outcome goes to the view's
 * onSuccess or onFailed, tagged with the caller's refresh flag.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.SignListView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.response.SignListResponse;

import rx.Subscriber;

public class SignListPresenter extends BasePresenter
{
    private SignListView signListView;
    
    public SignListPresenter(Context context, SignListView signListView)
    {
        super(context);
        this.signListView = signListView;
    }
    
    /**
     * Only pager goes to the server; refresh is passed back unchanged to the view. For example,
     * loadSignList(true, 1) ends in either onSuccess(true, response) or onFailed(true).
     */
    public void loadSignList(boolean refresh, int pager)
    {
        addSubscriber(
        HttpUtils.getInstance().getApiService().getSignList(pager, PrefsUtil.getAccessToken(context))
                 .compose(getTransformer())
                 .subscribe(new Subscriber()
                 {
                     @Override
                     public void onCompleted()
                     {
                     
                     }
                     
                     @Override
                     public void onError(Throwable e)
                     {
                         if (signListView != null)
                         {
                             signListView.onFailed(refresh);
                         }
                     }
                     
                     @Override
                     public void onNext(Object o)
                     {
                         // The raw Subscriber receives Object, so this cast relies on the service
                         // call emitting a SignListResponse.
                         handleSuccess((SignListResponse) o);
                     }
                     
                     public void handleSuccess(SignListResponse response)
                     {
                         if (signListView != null)
                         {
                             signListView.onSuccess(refresh, response);
                         }
                     }
                 })
        );
    }
}
