/*
 * RecyclerView asks for each child's offsets. The column is the adapter position modulo spanCount,
 * and the left and right insets are worked out from the column. With edges, each cell gives up
 * spacing*(spanCount+1)/spanCount; without them it gives up spacing*(spanCount-1)/spanCount. For 4
 * columns and 8 px that is 10 and 6. Integer division can make a cell one pixel wider or narrower
 * when spacing does not divide evenly.
 */
package com.brarovan.stickers;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a grid of spanCount columns. Each column gives up the same width, so all cells stay
 * equal while the gaps between columns are spacing wide. With includeEdge the outer edges get a
 * spacing-wide gap too; without it the outer cells touch the edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;
    private int mSpacing;
    private boolean mIncludeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacingPx, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = spacingPx;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;

        if (mIncludeEdge) {
            // Example: 4 columns, 8 px: left/right are 8/2, 6/4, 4/6, 2/8.
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            // Only the first row gets a top inset, and every row's bottom inset makes the gap
            // below it, so rows are spacing apart with spacing at both grid edges.
            if (position < mSpanCount) {
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
        } else {
            // Example: 4 columns, 8 px: left/right are 0/6, 2/4, 4/2, 6/0.
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            // The gap between rows sits above each row after the first, so the grid has no space
            // at its top or bottom.
            if (position >= mSpanCount) {
                outRect.top = mSpacing;
            }
        }
    }
}
