/*
 * Spaces and draws dividers in a grid spanCount items wide. getItemOffsets gives every item a
 * bottom gap and a right gap, except the last item in a row. onDraw paints the column drawable at
 * each child's right edge and the row drawable along its bottom.
 */
package com.sh.walking.view.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：列之间留出第一个分割线的宽度，行之间留出第二个分割线的高度
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable columnDivider;
    private final Drawable rowDivider;
    private final int spanCount;

    public GridDividerDecoration(Drawable columnDivider, Drawable rowDivider, int spanCount) {
        this.columnDivider = columnDivider;
        this.rowDivider = rowDivider;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last column is found from the adapter position. With spanCount 3, positions 2, 5 and
        // 8 get no right gap, which holds when each item takes one span. spanCount must be above
        // 0. A view with no adapter position (-1) also counts as last.
        boolean lastColumn = (position + 1) % spanCount == 0;
        // A null drawable reserves no space on its side.
        outRect.set(0, 0, lastColumn || columnDivider == null ? 0 : columnDivider.getIntrinsicWidth(),
                rowDivider == null ? 0 : rowDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (columnDivider != null) {
                columnDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + columnDivider.getIntrinsicWidth(), child.getBottom());
                columnDivider.draw(c);
            }
            if (rowDivider != null) {
                rowDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + rowDivider.getIntrinsicHeight());
                rowDivider.draw(c);
            }
        }
    }
}
