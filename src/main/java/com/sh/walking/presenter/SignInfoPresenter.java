/*
 * Presenter that only stores its Context and SignInfoView; it defines no requests of its own.
 */
package com.sh.walking.presenter;

import android.content.Context;

import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.SignInfoView;

public class SignInfoPresenter extends BasePresenter
{
    private SignInfoView signInfoView;
    
    public SignInfoPresenter(Context context, SignInfoView signInfoView)
    {
        super(context);
        this.signInfoView = signInfoView;
    }
}
