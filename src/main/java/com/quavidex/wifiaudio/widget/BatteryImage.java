/*
 * Draws a battery gauge. setBatteryPercent stores the charge as a fraction and, once the view has
 * a parent, picks red, orange or green drawables for this fill view and for the parent's outline.
 * onMeasure then sizes the fill as a share of the parent background's minimum width at its full
 * minimum height, so the parent background must exist before measuring.
 */
package com.quavidex.wifiaudio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavidex.wifiaudio.R;

/**
 * 可自定义大小图标
 */

@SuppressLint("NewApi")
public class BatteryImage extends ImageView {
	/**
	 * Charge fraction set by setBatteryPercent; a percent of 45 is stored as 0.45.
	 */
	private float mPercent = 0.0f;

	public BatteryImage(Context context) {
		super(context);
	}

	public BatteryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BatteryImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BatteryImage(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fractions above 0.01 and up to 0.05 skip the custom size and use the default
		// measurement.
		if (mPercent > 0.05f || mPercent <= 0.01f) {
			ViewGroup mViewGroup = (ViewGroup) this.getParent();
			if (mViewGroup != null && mViewGroup.getBackground() != null) {
				int mWidth = mViewGroup.getBackground().getMinimumWidth();
				int mHeight = mViewGroup.getBackground().getMinimumHeight();
				float fWidth;
				// Low and middle levels are padded and high levels trimmed: with a 100 px
				// background, 20 percent gives 35 px, 50 gives 60 and 90 gives 80.
				if (mPercent <= 0.3f) {
					fWidth = mWidth * (mPercent + 0.15f);
				} else if (mPercent <= 0.7f) {
					fWidth = mWidth * (mPercent + 0.1f);
				} else {
					fWidth = mWidth * (mPercent - 0.1f);
				}
				this.setMeasuredDimension((int) fWidth, mHeight);
				return;
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setBatteryPercent(int percent) {
		mPercent = ((float) percent) / 100;
		ViewGroup mViewGroup = (ViewGroup) this.getParent();
		// Without a parent only the fraction is stored; the colours are not applied.
		if (null != mViewGroup) {
			if(percent < 30){
				this.setBackgroundResource(R.drawable.ic_red_percent);
				mViewGroup.setBackgroundResource(R.drawable.ic_battary_red);
			}else if(percent <60){
				this.setBackgroundResource(R.drawable.ic_orange_percent);
				mViewGroup.setBackgroundResource(R.drawable.ic_battary_orange);
			}else{
				this.setBackgroundResource(R.drawable.ic_green_percent);
				mViewGroup.setBackgroundResource(R.drawable.ic_battary_green);
			}
			this.invalidate();
		}
	}

}
