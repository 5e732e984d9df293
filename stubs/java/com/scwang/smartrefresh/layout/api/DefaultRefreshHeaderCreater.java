// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api): builds the header of every new
// SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreater {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
