/*
 * A pager whose swiping can be switched off: while scrollEnabled is false both touch hooks return
 * false without calling the parent, so drags are neither taken from child views nor handled as
 * page changes.
 */
package com.common.module.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean scrollEnabled = true;


    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setScrollEnabled(boolean enable) {
        this.scrollEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.scrollEnabled && super.onTouchEvent(ev);
    }
}
