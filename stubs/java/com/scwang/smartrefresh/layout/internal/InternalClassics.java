// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.internal): the row shared by
// ClassicsHeader and ClassicsFooter, a spinner beside a line of text.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public abstract class InternalClassics extends LinearLayout {
    protected SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    private final ProgressBar progressView;
    private final TextView titleView;

    protected InternalClassics(Context context, String title) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
        progressView = new ProgressBar(context);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = size / 2;
        addView(progressView, params);
        titleView = new TextView(context);
        titleView.setTextColor(Color.GRAY);
        addView(titleView);
        show(title, false);
    }

    public View getView() {
        return this;
    }

    protected void show(String title, boolean busy) {
        titleView.setText(title);
        progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
