/*
 * Builds a GridLayoutManager from span count, orientation and reverse flag, passing all four
 * arguments straight to the superclass.
 */
package com.sh.walking.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 高度随内容展开的网格布局
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
