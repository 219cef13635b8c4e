/*
 * Shows artist categories as swipeable pages, one fragment per entry of a string-array resource,
 * with a tab strip kept in step through the page-change callbacks. A foldable tag grid lists the
 * same categories. Picking one jumps the pager to that page and folds the grid away.
 * mPresetPageIndex is the current page index shared by page selection, grid clicks and
 * setCurrentTab, and it is used to highlight the grid. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, starts or stops the play-state animation in the title
 * bar.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.TagGridViewAdapter;
import com.quavidex.wifiaudio.fragment.CloudXiamiArtistWordBookFragment;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ViewPagerTabs;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;

public class XiamiArtistActivity extends BaseActivity implements OnPageChangeListener {
	private static final String TAG = XiamiArtistActivity.class.getSimpleName();
	private ViewPagerTabs mViewPagerTabs;
	private ViewPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	/**
	 * Labels shown on tabs, in the grid and as the fragment "name"; mTagNameList is a parallel
	 * list read at the same index, so the type array must be at least as long as the label array
	 * or getItem throws.
	 */
	private ArrayList<String> mTagList = new ArrayList<String>();
	private ArrayList<String> mTagNameList = new ArrayList<String>();

	private Context mContext;

	private PlaylistReceiver receiver;
	/**
	 * Last known playback state; set from Constants.IS_PLAYING at start, then from each
	 * play-status broadcast.
	 */
	private boolean playState;

	/**
	 * Index of the page the user is on; it doubles as the grid item to highlight when the grid
	 * opens.
	 */
	private int mPresetPageIndex = 0;
	private int mScreenWidth = 0;

	private LinearLayout mLayoutTitle;
	private TextView tvTitle;
	private ImageView imgSearch;
	private ImageView imgPlayList;
	private RelativeLayout layPlaystate;
	private AnimationDrawable animation;
	private ImageView imgBack;

	private LinearLayout mLayoutSubtitle;
	private RelativeLayout mLayoutMore;
	private RelativeLayout mLayoutTag;
	private ScrollView mLayoutTagDetail;
	private RelativeLayout mLayoutFold;
	private GridScrollView mGridViewTag;
	private TagGridViewAdapter mTagAdapter;
	RelativeLayout mLayoutColumn;
	private ImageView imgMore;

	/**
	 * Must run after initUI has looked up every view, since each listener is attached to a field
	 * filled there; initUI calls it last.
	 */
	private void setClickListener() {
		// Back
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layPlaystate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(mContext, PlayActivity.class);
				startActivity(intent);
			}
		});

		// More layout click: show the tag grid
		mLayoutMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the pager area for the tag grid; the Fold and grid-item handlers below
				// undo exactly these four visibility changes.
				mLayoutSubtitle.setVisibility(View.GONE);
				mViewPager.setVisibility(View.GONE);
				mLayoutTag.setVisibility(View.VISIBLE);
				mLayoutTagDetail.setVisibility(View.VISIBLE);
				// Highlights the grid cell of the current page, so the grid opens on the tab the
				// user is viewing.
				mTagAdapter.setSelectedPosition(mPresetPageIndex);
				mTagAdapter.notifyDataSetChanged();
			}
		});

		// Fold layout: back to the pager
		mLayoutFold.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLayoutSubtitle.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
				mLayoutTag.setVisibility(View.GONE);
				mLayoutTagDetail.setVisibility(View.GONE);
			}
		});

		mGridViewTag.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
				// Grid positions equal page indexes because the grid adapter and the pager adapter
				// both read mTagList.
				mPresetPageIndex = position;
				setCurrentTab(mPresetPageIndex);
				mLayoutSubtitle.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
				mLayoutTag.setVisibility(View.GONE);
				mLayoutTagDetail.setVisibility(View.GONE);
			}
		});
	}

	OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	OnClickListener playListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_xiami_album);
		super.onCreate(savedInstanceState);
		// initVariables must come before initUI because the pager and grid adapters read the
		// filled lists; regReceiver comes last because its receiver drives the animation that
		// initUI creates.
		mContext = this;
		initVariables();
		initUI();
		regReceiver();
	}

	private void initVariables() {
		String[] category = mContext.getResources().getStringArray(R.array.xiami_artist_category);
		log("category:" + category);
		for (int i = 0; i < category.length; i++) {
			mTagList.add(category[i]);
		}
		String[] categoryType = mContext.getResources().getStringArray(R.array.xiami_artist_category_type);
		for (int i = 0; i < categoryType.length; i++) {
			mTagNameList.add(categoryType[i]);
		}

	}

	private void initUI() {
		// Title layout
		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);

		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.cloud_category_artist));
		tvTitle.setVisibility(View.VISIBLE);

		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		// The cast holds only because the background was just set to the animation resource on the
		// line above.
		animation = (AnimationDrawable) imgPlayList.getBackground();
		// Starts from the shared flag so the icon is right before any broadcast arrives.
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}

		imgBack = (ImageView) findViewById(R.id.img_left);

		// Subtitle
		mLayoutSubtitle = (LinearLayout) findViewById(R.id.layout_subtitle);
		mLayoutMore = (RelativeLayout) findViewById(R.id.layout_more);
		mLayoutTag = (RelativeLayout) findViewById(R.id.layout_tag);
		mLayoutTagDetail = (ScrollView) findViewById(R.id.layout_tag_detail);
		mLayoutFold = (RelativeLayout) findViewById(R.id.layout_fold);
		mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);
		mLayoutColumn = (RelativeLayout) findViewById(R.id.layout_column);
		imgMore = (ImageView) findViewById(R.id.img_more);

		// ViewPager
		mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
		mScreenWidth = getWindowsWidth(this);
		// Gives each tab a third of the width left after 70dp is reserved. For example, at 1080px
		// wide and density 3, 70dp is 210px, so each tab is (1080 - 210) / 3 = 290px.
		mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70)) / 3);
		mViewPager.setOnPageChangeListener(this);
		mViewPagerTabs.setViewPager(mViewPager);

		setCurrentTab(mPresetPageIndex);

		// Tag
		imgMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		// Initial mode: pager shown and tag grid hidden, the same state the Fold handler restores.
		mLayoutSubtitle.setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.VISIBLE);
		mLayoutTag.setVisibility(View.GONE);
		mLayoutTagDetail.setVisibility(View.GONE);

		mTagAdapter = new TagGridViewAdapter(mContext, mTagList);
		mGridViewTag.setAdapter(mTagAdapter);

		setClickListener();
	}

	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		// Must match the action string the sender broadcasts, or no play-status updates reach this
		// screen.
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	class PlaylistReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.quavidex.wifiaudio.playstatus")) {
				// A broadcast without the extra counts as not playing and stops the animation.
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}

	/**
	 * Serves one CloudXiamiArtistWordBookFragment per category and overrides instantiateItem to
	 * name and reuse fragments by category label.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Positions past the label list yield null; getCount keeps the pager inside that
			// range.
			if (position < mTagList.size()) {
				Bundle arguments = new Bundle();
				arguments.putString("name", mTagList.get(position));
				arguments.putString("list", mTagNameList.get(position));
				fragment = new CloudXiamiArtistWordBookFragment();
				fragment.setArguments(arguments);
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			String name = container.getId() + ":" + mTagList.get(position);
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
			if (fragment != null) {
				fragmentTransaction.attach(fragment);
			} else {
				fragment = getItem(position);
				fragmentTransaction.add(container.getId(), fragment, name);
			}
			// Each page commits its own transaction right away. commitAllowingStateLoss lets this
			// run even after the activity state is saved, without throwing.
			fragmentTransaction.commitAllowingStateLoss();
			return fragment;
		}

		@Override
		public int getCount() {
			return mTagList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTagList.get(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		mViewPagerTabs.onPageScrollStateChanged(arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		mViewPagerTabs.onPageScrolled(arg0, arg1, arg2);
	}

	@Override
	public void onPageSelected(int arg0) {
		// Records the new page so the tag grid highlights it the next time it opens.
		mViewPagerTabs.onPageSelected(arg0);
		mPresetPageIndex = arg0;
	}

	/**
	 * An index of -1 shows page 0 but stores -1 as the current index, so the grid then highlights
	 * no valid cell. Pages change without a scroll animation.
	 */
	private void setCurrentTab(int index) {
		if (index == -1) {
			mViewPager.setCurrentItem(0, false);
		} else {
			mViewPager.setCurrentItem(index, false);
		}
		mPresetPageIndex = index;
	}

	public static final int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation. For example,
	 * 70dp at density 2.75 gives 192.5 + 0.5 = 193px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void showNetworkErrorToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in regReceiver, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void log(String str) {
		// Writes every message at error level under the class name.
		Log.e(TAG, str);
	}
}
