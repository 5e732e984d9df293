/*
 * Presenter for a sign detail screen that sends two requests through the shared API service and
 * reports their outcomes to a SignDetailView. Each call reads the access token from preferences,
 * applies the io-to-main-thread transformer and registers its subscription with the base class.
 * The detail request uses a plain Subscriber, so every error ends in onFailed. The sign submission
 * goes through TokenSubscriber, whose listener has separate callbacks for success, failure and an
 * invalid token. Every callback checks the view for null before using it.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.common.module.util.PrefsUtil;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.SignDetailView;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.request.SignBody;
import com.sh.walking.response.SignDetailResponse;
import com.sh.walking.response.SignResponse;

import rx.Subscriber;

public class SignDetailPresenter extends BasePresenter
{
    /**
     * May be null; every callback checks it before use.
     */
    private SignDetailView signDetailView;
    
    public SignDetailPresenter(Context context, SignDetailView signDetailView)
    {
        super(context);
        this.signDetailView = signDetailView;
    }
    
    public void loadSignDetail(String nodeId, String lng, String lat)
    {
        // Coordinates are sent as strings here, whereas submitSign takes them as doubles.
        addSubscriber(
        HttpUtils.getInstance().getApiService().getSignDetail(nodeId,
                                                              PrefsUtil.getAccessToken(context),
                                                              lng,
                                                              lat)
                 .compose(getTransformer())
                 .subscribe(new Subscriber()
                 {
                     @Override
                     public void onCompleted() { }
                     
                     @Override
                     public void onError(Throwable e)
                     {
                         if (signDetailView != null)
                         {
                             // Every error reaches the view as a bare onFailed call, and the
                             // Throwable itself is dropped.
                             signDetailView.onFailed();
                         }
                     }
                     
                     @Override
                     public void onNext(Object o)
                     {
                         // The raw Subscriber receives Object, so this cast relies on the service
                         // call emitting a SignDetailResponse.
                         handleSuccess((SignDetailResponse) o);
                     }
                     
                     public void handleSuccess(SignDetailResponse response)
                     {
                         if (signDetailView != null)
                         {
                             signDetailView.onSuccess(response);
                         }
                     }
                 })
        );
    }
    
    public void submitSign(int training_id, String action, double lng, double lat)
    {
        // The request body is filled field by field from the arguments, which are sent as given.
        SignBody body = new SignBody();
        body.training_id = training_id;
        body.action = action;
        body.lng = lng;
        body.lat = lat;
        addSubscriber(HttpUtils.getInstance().getApiService().sign(body, PrefsUtil.getAccessToken(context))
                               .compose(getTransformer())
                               .subscribe(new TokenSubscriber(new SubscriberTokenListener()
                               {
                                   @Override
                                   public void onSuccess(Object obj)
                                   {
                                       // The listener receives Object, so this cast relies on the
                                       // sign call emitting a SignResponse.
                                       handleSignSuccess((SignResponse) obj);
                                   }
                                   
                                   public void handleSignSuccess(SignResponse response)
                                   {
                                       if (signDetailView != null)
                                       {
                                           signDetailView.onSignSuccess(response);
                                       }
                                   }
                                   
                                   @Override
                                   public void onFailure(String msg, int code)
                                   {
                                       if (signDetailView != null)
                                       {
                                           // The message and code are dropped; the view only
                                           // learns that the sign failed.
                                           signDetailView.onFailed();
                                       }
                                   }
                                   
                                   @Override
                                   public void onTokenInvalidate(String msg)
                                   {
                                       if (signDetailView != null)
                                       {
                                           // Reported apart from onFailed, so the view can treat
                                           // an invalid token differently from other failures.
                                           signDetailView.onTokenInvalidate();
                                       }
                                   }
                               }))
        );
    }
}
