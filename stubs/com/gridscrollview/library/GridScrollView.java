/*
 * Stands for the outside grid-in-a-scroll-view widget (com.gridscrollview.library): a GridView that does not
 * scroll itself but grows to show all its cells, so it can sit inside a ScrollView.
 */
package com.gridscrollview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridScrollView extends GridView {

    public GridScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as all the rows need: the enclosing ScrollView does the scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
