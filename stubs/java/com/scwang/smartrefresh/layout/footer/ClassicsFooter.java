// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.footer): the default footer, a text
// line that follows the pull and a spinner while loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsFooter extends InternalClassics implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context, "上拉加载更多");
    }

    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case PullUpToLoad:
                show("上拉加载更多", false);
                break;
            case ReleaseToLoad:
                show("松开加载", false);
                break;
            case Loading:
                show("正在加载…", true);
                break;
            case LoadFinish:
                show("加载完成", false);
                break;
            default:
                break;
        }
    }
}
