// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant): the states a header or
// footer is told about.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /**
     * SmartRefreshLayout also has states such as RefreshReleased and LoadReleased; this stub has
     * none of them.
     */
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish
}
