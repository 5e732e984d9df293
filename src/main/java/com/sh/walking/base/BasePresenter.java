/*
 * Base presenter that holds a Context and collects the RxJava subscriptions its subclasses start.
 * It also supplies a transformer that runs the work on the io scheduler and delivers the results
 * on the Android main thread. Subclasses wrap each request with getTransformer() and register the
 * resulting Subscription through addSubscriber.
 */
package com.sh.walking.base;

import android.content.Context;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

public class BasePresenter
{
    public Context context;
    
    private SubscriptionList subscriptionList;
    
    public BasePresenter(Context context)
    {
        this.context = context;
    }
    
    public void addSubscriber(Subscription subscriber)
    {
        // The list is built on the first add, so getSubscriptionList() returns null until then;
        // null subscriptions are skipped.
        if (subscriptionList == null)
        {
            subscriptionList = new SubscriptionList();
        }
        if (null != subscriber)
        {
            subscriptionList.add(subscriber);
        }
    }
    
    public SubscriptionList getSubscriptionList()
    {
        return subscriptionList;
    }
    
    public static <T> Observable.Transformer<T, T> getTransformer()
    {
        return new Observable.Transformer<T, T>()
        {
            @Override
            public Observable<T> call(Observable<T> observable)
            {
                return observable.subscribeOn(Schedulers.io())
                                 .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
