/*
 * Shows a list of categories from the starting intent as swipeable pages, with one
 * CloudzhuBoFragment per category, a tab strip above them and a folding grid of the category
 * titles. onCreate reads the list, copies the titles into mZhuboTagList, measures the screen and
 * then calls initUI, which wires up the pager, the tabs, the grid and the click handlers. The
 * screen toggles between two states: pager mode (subtitle and pager shown) and tag mode (grid
 * panel shown). mPresetPageIndex is the state that both modes share: swipes update it, grid taps
 * set it, and entering tag mode highlights it.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.TagGridViewAdapter;
import com.quavidex.wifiaudio.entity.ZhuBoCategoriesEntity;
import com.quavidex.wifiaudio.fragment.CloudzhuBoFragment;
import com.quavidex.wifiaudio.utils.ViewPagerTabs;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;

public class XmlyZhuBoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = XmlyZhuBoActivity.class.getSimpleName();

	private Context mContext;

	private LinearLayout mLayoutTitle;
	private ImageView imgSearch;
	private TextView tvTitle;
	private ImageView imgPlayList;
	private RelativeLayout layPlaystate;
	private ImageView imgBack;
	private LinearLayout mLayoutSubtitle;
	private RelativeLayout mLayoutMore;
	private RelativeLayout mLayoutTag;
	private RelativeLayout mLayoutTagDetail;
	private RelativeLayout mLayoutFold;
	private GridScrollView mGridViewTag;
	RelativeLayout mLayoutColumn;
	private ImageView imgMore;
	private ViewPager mViewPager;
	private ViewPagerTabs     mViewPagerTabs;
	private ViewPagerAdapter  mPagerAdapter;
	
	private TagGridViewAdapter mTagAdapter;
	
	/**
	 * Categories passed in the starting intent under "list". Each one becomes one pager page and
	 * one grid tag, in the same order, so a page index and a tag position always name the same
	 * category.
	 */
	private ArrayList<ZhuBoCategoriesEntity> mZhuBoCategoryList;
	/**
	 * Titles of mZhuBoCategoryList, filled by getTag before initUI hands this same instance to the
	 * tag grid adapter.
	 */
	private ArrayList<String> mZhuboTagList =new ArrayList<String>();

	/**
	 * Index of the category currently shown. onPageSelected and setCurrentTab write it, and the
	 * "more" handler reads it to mark the selected tag.
	 */
	private int mPresetPageIndex = 0;
	private int mScreenWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_zhubo);
		super.onCreate(savedInstanceState);
		mContext = this;

		// The list has to be present: getTag, the log line below and the pager adapter all call
		// size() on it.
		mZhuBoCategoryList = (ArrayList<ZhuBoCategoriesEntity>) getIntent().getSerializableExtra("list");
		getTag();
		
		log("onCreate:  mZhuBoCategoryList size:" + mZhuBoCategoryList.size());
		
		mScreenWidth = getWindowsWidth(this);
		log("onCreate: mScreenWidth:" + mScreenWidth);

		initUI();
	}

	private void initUI() {
		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);

		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.cloud_zhubo));
		tvTitle.setVisibility(View.VISIBLE);

		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setImageResource(R.drawable.icon_playinterface);

		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

		imgBack = (ImageView) findViewById(R.id.img_left);

		mLayoutSubtitle = (LinearLayout) findViewById(R.id.layout_subtitle);

		mLayoutMore = (RelativeLayout) findViewById(R.id.layout_more);

		mLayoutTag = (RelativeLayout) findViewById(R.id.layout_tag);
		mLayoutTagDetail = (RelativeLayout) findViewById(R.id.layout_tag_detail);
		mLayoutFold = (RelativeLayout) findViewById(R.id.layout_fold);
		mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);
		mLayoutColumn = (RelativeLayout) findViewById(R.id.layout_column);
		imgMore = (ImageView) findViewById(R.id.img_more);

		mViewPager = (ViewPager)findViewById(R.id.viewpager_content);
		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		
		mViewPagerTabs = (ViewPagerTabs)findViewById(R.id.PagerTab_tag);

		// Each tab gets a third of the screen width that is left after 70 dp. On a 1080 px screen
		// at density 3.0 that is (1080 - 210) / 3 = 290 px.
		mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70.0f))/3);
		// The activity receives page changes itself and forwards each one to the tab strip in the
		// onPage* methods below, which keeps the tabs in step with swipes.
		mViewPager.setOnPageChangeListener(this);
		mViewPagerTabs.setViewPager(mViewPager);
		// Opens the pager on the preset page without animation, which with the default of 0 is the
		// first category.
		setCurrentTab(mPresetPageIndex);

		imgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		// Start in pager mode. The more, fold and grid-item handlers switch between this state and
		// the tag panel.
		mLayoutSubtitle.setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.VISIBLE);
		mLayoutTag.setVisibility(View.GONE);
		mLayoutTagDetail.setVisibility(View.GONE);
		
		mTagAdapter = new TagGridViewAdapter(mContext, mZhuboTagList);
		mGridViewTag.setAdapter(mTagAdapter);

		setClickListener();
	}
	
	/**
	 * Clears the list first, so calling this again does not duplicate tags. An empty category list
	 * gives an empty grid.
	 */
	private void getTag() {
		mZhuboTagList.clear();
		for (int j = 0; j < mZhuBoCategoryList.size(); j++) {
			mZhuboTagList.add(mZhuBoCategoryList.get(j).getTitle());
		}
	}

	private void setClickListener() {

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CloudSearchActivity.class);
				startActivity(intent);
			}
		});

		layPlaystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PlayActivity.class);
				startActivity(intent);
			}
		});

		mLayoutMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enter tag mode and mark the tag of the page being shown, then
				// notifyDataSetChanged redraws the grid with that highlight.
				mLayoutSubtitle.setVisibility(View.GONE);
				mViewPager.setVisibility(View.GONE);
				mLayoutTag.setVisibility(View.VISIBLE);
				mLayoutTagDetail.setVisibility(View.VISIBLE);
				mTagAdapter.setSelectedPosition(mPresetPageIndex);
				mTagAdapter.notifyDataSetChanged();
			}
		});
		
		mLayoutFold.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLayoutSubtitle.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
				mLayoutTag.setVisibility(View.GONE);
				mLayoutTagDetail.setVisibility(View.GONE);

			}
		});
		
		mGridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				log("mGridViewTag onItemClick  position:"+position+"  id:"+id);
				
				// Grid positions and page indexes share one order, so the tapped position is used
				// directly as the page to open before returning to pager mode.
				mPresetPageIndex = position;
				setCurrentTab(mPresetPageIndex);
				mLayoutSubtitle.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
				mLayoutTag.setVisibility(View.GONE);
				mLayoutTagDetail.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mViewPagerTabs.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mViewPagerTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// The tab strip is told first, then the index is recorded so that the next time the tag
		// panel opens it highlights this page.
		mViewPagerTabs.onPageSelected(position);
		mPresetPageIndex = position;
	}
	
	private void setCurrentTab(int index) {
		// -1 opens page 0 in the pager, while mPresetPageIndex still records -1.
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
	
	public static int dip2px(Context context, float dpValue) {
		// Converts dp to pixels by rounding to the nearest pixel: 70 dp at density 2.625 gives
		// 183.75 + 0.5 = 184.25, which is truncated to 184.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void log(String str) {
		Log.e(TAG, str);
	}
	
	/**
	 * Supplies the pages, one per category. Each fragment carries its category title as "name" and
	 * its id as "id" in its arguments.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

	    public ViewPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public long getItemId(int position) {
	        // Ids equal positions. Fragments are found by the title-based tag in instantiateItem
	        // rather than by this id.
	        return position;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	
	        Fragment mFragment = null;
	        // Positions past the end of the category list give null. getCount keeps the pager
	        // within the list.
	        if(position < mZhuBoCategoryList.size()){
	        	Bundle data = new Bundle();
	        	data.putString("name", mZhuBoCategoryList.get(position).getTitle());
	        	data.putInt("id", mZhuBoCategoryList.get(position).getId());
	        	mFragment = new CloudzhuBoFragment();
	        	mFragment.setArguments(data);
	        }
	        return mFragment;
	    }

	    // Fragments are tagged by container id and category title, so a page is reattached instead of recreated
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

	        String fragmentTag = container.getId() + ":" + mZhuBoCategoryList.get(position).getTitle();
	        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
	        if (fragment != null) {
	            ft.attach(fragment);
	        } else {
	            fragment = getItem(position);
	            ft.add(container.getId(), fragment, fragmentTag);
	        }
	        // commitAllowingStateLoss lets the transaction go ahead even after the activity has
	        // saved its state, where a plain commit would throw.
	        ft.commitAllowingStateLoss();
	        return fragment;
	    }

	    @Override
	    public int getCount() {
	        return mZhuBoCategoryList.size();
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
        	return mZhuBoCategoryList.get(position).getTitle();
	    }
	}

}
