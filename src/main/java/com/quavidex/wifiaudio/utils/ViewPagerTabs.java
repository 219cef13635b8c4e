package com.quavidex.wifiaudio.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row over a ViewPager: one title per page (the adapter's page titles); a click on a tab shows its
 * page, and the pager's page changes (passed on by the screen) mark the current tab and scroll it into view.
 */
public class ViewPagerTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mTabStrip;
	private ViewPager mViewPager;
	// Width of one tab in pixels; 0 lets each tab take the width of its title.
	private int mPagerWidth = 0;

	public ViewPagerTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabStrip = new LinearLayout(context);
		mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
		// The strip wraps its tabs, so it can grow wider than this view and be scrolled.
		addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setPagerWidth(int width) {
		mPagerWidth = width;
	}

	/** (Re)builds the tabs from the pager's adapter and marks the pager's current page. */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// The strip is cleared first so a second call rebuilds the tabs instead of adding to them.
		// With no adapter the row stays empty.
		mTabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = ColumnTab.initTextView(getContext(), i);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			// This final copy lets each click listener open its own page.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mPagerWidth > 0 ? mPagerWidth : LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mTabStrip.addView(tab, params);
		}
		// This marks the current tab right away, not only after the next page change.
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// getChildAt gives null for a position with no tab, and that position is skipped.
		View tab = mTabStrip.getChildAt(position);
		if (tab != null) {
			// The scroll follows the swipe: tab left 200, width 120 and offset 0.5 scroll to 260.
			scrollTo(tab.getLeft() + (int) (tab.getWidth() * positionOffset), 0);
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			// Only the selected tab is activated; the tab's look follows that state.
			mTabStrip.getChildAt(i).setActivated(i == position);
		}
		View tab = mTabStrip.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft(), 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
