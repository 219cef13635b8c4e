/*
 * Stands for the outside column-bar widget (com.horizontalscrollview.library): a HorizontalScrollView holding a
 * row of columns, with a shade at each side shown while more columns lie beyond that side.
 */
package com.horizontalscrollview.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View mContent;
    private ImageView mLeftShade;
    private ImageView mRightShade;
    private int mScreenWidth;

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the bar the views it works with: the row of columns, the left and right shades; the "more
     * columns" view and the whole bar are taken as the app passes them.
     */
    public void setParam(Activity activity, int screenWidth, View content, ImageView leftShade,
            ImageView rightShade, View moreColumns, View columnBar) {
        mScreenWidth = screenWidth;
        mContent = content;
        mLeftShade = leftShade;
        mRightShade = rightShade;
        updateShades(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
    }

    private void updateShades(int scrollX) {
        if (mContent == null || mLeftShade == null || mRightShade == null) {
            return;
        }
        int visibleWidth = getWidth() > 0 ? getWidth() : mScreenWidth;
        mLeftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        mRightShade.setVisibility(mContent.getWidth() > scrollX + visibleWidth ? View.VISIBLE : View.GONE);
    }
}
