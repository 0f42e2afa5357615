/*
 * Lays out collage display views as a row of equal squares. setCollageDisplayViews sizes each
 * square from the screen width, spaces the squares by a quarter of that size, and gives the first
 * one a left margin that centres the row.
 */
package com.ixvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brarovan.managers.DisplayManager;
import com.brarovan.views.shapes.CollageLayoutDisplayView;

public class MultipleCollageDisplayLayout extends LinearLayout {

    public MultipleCollageDisplayLayout(Context context) {
        super(context);

    }

    public MultipleCollageDisplayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleCollageDisplayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCollageDisplayViews(CollageLayoutDisplayView[] collageDisplayViews, int maxCollageNumber) {
        float screenWidth = DisplayManager.getScreenWidth();
        // Two thirds of the screen width is shared among maxCollageNumber squares: a width of 1080
        // with 3 collages gives 2160 / 9 = 240.
        int minDim = (int) ((screenWidth * 2) / (3 * maxCollageNumber));
        int maxDim = DisplayManager.one_dp * 84;
        // The cap is skipped when maxDim is not positive.
        if (minDim > maxDim && maxDim > 0)
            minDim = maxDim;
        // This is integer division, so a size of 241 gives a margin of 60.
        float margin = minDim / 4;
        int totalSpacing = (int) (margin * (collageDisplayViews.length - 1));
        float leftMargin = (screenWidth - collageDisplayViews.length * minDim - totalSpacing) / 2;

        for (int i = 0; i < collageDisplayViews.length; i++) {
            CollageLayoutDisplayView collageDisplayView = collageDisplayViews[i];
            LayoutParams layoutParams = new LinearLayout.LayoutParams(minDim, minDim);

            if (i == 0)
                layoutParams.setMargins((int) leftMargin, 0, 0, 0);
            else
                layoutParams.setMargins((int) margin, 0, 0, 0);

            collageDisplayView.setLayoutParams(layoutParams);
            addView(collageDisplayView);
        }

        setPadding(0, 0, 0, (int) margin);
    }
}
