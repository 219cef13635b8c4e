package com.quavidex.wifiaudio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the lit dot follows the pager as it scrolls.
 */
public class PagerIndicator extends View {

	// Number of pages; the screen sets it before the indicator is shown.
	public static int count = 0;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private float mPosition = 0;

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp, which is 6 px on a density-2 screen; dots sit 4 radii (12 dp) apart,
		// centre to centre.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
	}

	/** Moves the lit dot to the page at position plus the fraction of the next page scrolled in. */
	public void move(int position, float positionOffset) {
		mPosition = position + positionOffset;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view asks for four radii of height unless the parent fixes it.
		int height = resolveSize((int) (mRadius * 4), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One page or none shows no dots.
		if (count <= 1) {
			return;
		}
		float gap = mRadius * 4;
		// This centres the row. Width 300, radius 6 and three pages give gap 24 and start 126, so
		// the dots fall at 126, 150 and 174.
		float start = (getWidth() - gap * (count - 1)) / 2;
		float y = getHeight() / 2f;
		mPaint.setColor(Color.GRAY);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(start + gap * i, y, mRadius, mPaint);
		}
		mPaint.setColor(Color.WHITE);
		// mPosition may be fractional, so the lit dot slides between the grey ones.
		canvas.drawCircle(start + gap * mPosition, y, mRadius, mPaint);
	}
}
