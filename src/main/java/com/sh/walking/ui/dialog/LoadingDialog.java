/*
 * Shows a loading animation as a BaseDialog content view, with a transparent scrim and gravity 2.
 * By default an outside tap dismisses it and the back key does not. It keeps its own copies of the
 * two dismissal flags and pushes them into the base class in onCreate, so values set before the
 * fragment is created still reach the base.
 */
package com.sh.walking.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sh.walking.R;

/**
 * @des 加载Dialog
 */
public class LoadingDialog extends BaseDialog {
    private boolean canceledOnTouchOutside = true;
    private boolean backDismissEnabled = false;
    private Context context;

    @Override
    public BaseDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        return withCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These run after super.onCreate, so they override anything the base just restored from
        // saved state with this class's own values.
        super.setScrimColor(Color.parseColor("#00000000"));
        super.setGravity(2);
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        super.setBackDismissEnabled(backDismissEnabled);
        context = getContext();
    }

    @Override
    public void setBackDismissEnabled(boolean backDismissEnabled) {
        super.setBackDismissEnabled(backDismissEnabled);
        this.backDismissEnabled = backDismissEnabled;
    }

    /**
     * Updates both the base flag and this class's copy, which onCreate applies again.
     * setCanceledOnTouchOutside delegates here, so that call also returns this LoadingDialog.
     */
    public LoadingDialog withCanceledOnTouchOutside(boolean val) {
        super.setCanceledOnTouchOutside(val);
        this.canceledOnTouchOutside = val;
        return this;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_loading, parent, false);
        ImageView imageView = view.findViewById(com.modu.app.R.id.image);
        RequestOptions options = new RequestOptions()
                .centerInside()
                .priority(Priority.HIGH)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Uses the context captured in onCreate. The drawable is cached on disk as a decoded
        // resource, and memory caching stays enabled.
        Glide.with(context)
                .load(R.drawable.loading)
                .apply(options)
                .into(imageView);
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded() && !isVisible() && !isRemoving()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
