/*
 * Runs the cloud search screen: a text box, a grid of saved search history, and a two-page pager
 * of track and album results. Typing switches the right-hand button between cancel and done
 * labels. Pressing it with text, or tapping a history entry, hides the keyboard and hands the
 * query to both result fragments. It then swaps the history panel for the pager and jumps to the
 * first page; focusing the box again brings the history back. mContentLen and isCancelStatus,
 * shared by the text watcher, focus listener and button, decide whether the button searches or
 * closes the screen.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.adapter.SearchTagAdapter;
import com.quavidex.wifiaudio.fragment.CloudAlbumSearchFragment;
import com.quavidex.wifiaudio.fragment.CloudTrackSearchFragment;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.utils.ViewPagerTabs;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲搜索界面
 */

@SuppressLint("ResourceAsColor")
public class CloudSearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = "CloudSearchActivity";
	private Context mContext;
	private LinearLayout mLayoutTitle;
	private RelativeLayout mLayoutRecord;
	private ScrollView mLayoutTag;
	private GridScrollView mGridViewTag;
	private EditText etSearch;
	private TextView tvCancel;
	private TextView tvClean;
	private ViewPagerTabs mViewPagerTabs;
	private ViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ViewPagerAdapter mPagerAdapter;
	private CloudTrackSearchFragment mTrackFragment = new CloudTrackSearchFragment();
	private CloudAlbumSearchFragment mAlbumFragment = new CloudAlbumSearchFragment();
	private List<String> mTagList = new ArrayList<String>();
	private SearchTagAdapter mTagAdapter;
	private ArrayList<String> mSearchHistoryList = new ArrayList<String>();
	/**
	 * True once a search has run and the button reads cancel; while true the button closes the
	 * screen even if the box still holds text. Regaining focus with text clears it.
	 */
	private boolean isCancelStatus = false;
	/**
	 * Length of the box contents, kept current by the text watcher; zero makes the button close
	 * the screen.
	 */
	private int mContentLen = 0;
	/**
	 * Last page set through setCurrentTab or picked by the user.
	 */
	private int mPresetPageIndex = 0;
	/**
	 * Screen width in pixels, used to size the pager tabs.
	 */
	private int mScreenWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_search);
		super.onCreate(savedInstanceState);

		mContext = this;

		initVariable();
		initUI();
	}

	private void initVariable() {

		mScreenWidth = getWindowsWidth(this);
		log("onCreate: mScreenWidth:" + mScreenWidth);

		// Both lists must stay in the same order (index 0 tracks, index 1 albums): the pager takes
		// its count and titles from mTagList and its pages from mFragments.
		mTagList.clear();
		mTagList.add(getResources().getString(R.string.cloud_track));
		mTagList.add(getResources().getString(R.string.cloud_album));

		mFragments.clear();
		mFragments.add(mTrackFragment);
		mFragments.add(mAlbumFragment);
		
		// Fills the history list in place; it must run before initUI, which reads it for the clean
		// button state and the tag adapter.
		SqlUtil.queryHistory(mContext, mSearchHistoryList);
		log("mSearchHistoryList size:" + mSearchHistoryList.size());

	}

	private void initUI() {
		etSearch = (EditText) findViewById(R.id.search_src_text);
		etSearch.addTextChangedListener(textWatcher);
		// Reads tvCancel, mTagAdapter and the layouts, which are only assigned further down. It
		// works because focus is first requested at the end of initUI.
		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// With text present, go back to done mode so the button runs a new search
					// instead of closing.
					if (mContentLen > 0) {
						isCancelStatus = false;
						tvCancel.setText(R.string.done);
					}

					// Reload the tag grid so searches added since it was last shown appear.
					mTagAdapter.SearchTagRefresh(mSearchHistoryList);
					mTagAdapter.notifyDataSetChanged();

					if (mSearchHistoryList.size() > 0) {
						tvClean.setTextColor(getResources().getColor(R.color.white));
						tvClean.setEnabled(true);
					}
					else {
						tvClean.setTextColor(getResources().getColor(R.color.gray));
						tvClean.setEnabled(false);
					}

					mLayoutRecord.setVisibility(View.VISIBLE);
					mLayoutTag.setVisibility(View.VISIBLE);
					mLayoutTitle.setVisibility(View.GONE);
					mViewPager.setVisibility(View.GONE);
				}
			}
		});
		tvCancel = (TextView) findViewById(R.id.tv_cancle);
		tvClean = (TextView) findViewById(R.id.tv_clean);
		// Clean is enabled, in white, only while there is history to delete.
		if (mSearchHistoryList.size() > 0) {
			tvClean.setTextColor(getResources().getColor(R.color.white));
			tvClean.setEnabled(true);
		}
		else {
			tvClean.setTextColor(getResources().getColor(R.color.gray));
			tvClean.setEnabled(false);
		}
		mLayoutTitle = (LinearLayout) findViewById(R.id.layout_subtitle);
		mLayoutRecord = (RelativeLayout) findViewById(R.id.layout_record);
		mLayoutTag = (ScrollView) findViewById(R.id.layout_tag_history);
		mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_content);

		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
		// Each tab is half of the width left after 70dp. On a 1080 px screen at density 3, 70dp is
		// 210 px, so each tab gets (1080 - 210) / 2 = 435 px.
		mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70)) / 2);
		mViewPager.setOnPageChangeListener(this);
		mViewPagerTabs.setViewPager(mViewPager);

		setCurrentTab(mPresetPageIndex);

		mTagAdapter = new SearchTagAdapter(mContext, mSearchHistoryList);
		mGridViewTag.setAdapter(mTagAdapter);

		setClickListener();
		
		// Comes last because gaining focus runs the listener above, which needs every view found
		// earlier in this method.
		etSearch.requestFocus();
	}

	private void setClickListener() {
		tvClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears history in memory, in the grid and in storage, then greys out the button
				// since nothing is left to clear.
				mSearchHistoryList.clear();
				mTagAdapter.SearchTagRefresh(mSearchHistoryList);
				mTagAdapter.notifyDataSetChanged();
				SqlUtil.deleteHistory(mContext);
				tvClean.setEnabled(false);
				tvClean.setTextColor(getResources().getColor(R.color.gray));
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Searches only when there is text and the last search has not already been shown;
				// in every other case the screen closes.
				if (mContentLen != 0 && !isCancelStatus) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					etSearch.clearFocus();
					String tag = etSearch.getText().toString();
					tvCancel.setText(R.string.cancel);
					isCancelStatus = true;
					mTrackFragment.refresh(tag);
					mAlbumFragment.refresh(tag);
					mLayoutRecord.setVisibility(View.GONE);
					mLayoutTag.setVisibility(View.GONE);
					mLayoutTitle.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.VISIBLE);
					
					// The in-memory list gains an entry for each typed search, even a repeated
					// one.
					mSearchHistoryList.add(tag);
					SqlUtil.insertHistory(mContext, tag);
					
					setCurrentTab(0);
				} else {
					finish();
				}
			}
		});

		// A tapped tag reruns that search without adding it to history again.
		mGridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				etSearch.clearFocus();
				
				// The item id is taken as the index into the history list.
				String tag = mSearchHistoryList.get((int) id);
				// setText fires the text watcher, which sets the button to done, so the cancel
				// label must be set after this line.
				etSearch.setText(tag);
				tvCancel.setText(R.string.cancel);
				isCancelStatus = true;
				mTrackFragment.refresh(tag);
				mAlbumFragment.refresh(tag);
				
				mLayoutRecord.setVisibility(View.GONE);
				mLayoutTag.setVisibility(View.GONE);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
				
				setCurrentTab(0);
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Only the label changes here; isCancelStatus is left as it was.
			String content = etSearch.getText().toString();
			mContentLen = content.length();

			if (content.isEmpty() || mContentLen == 0) {
				tvCancel.setText(R.string.cancel);
			} else {
				tvCancel.setText(R.string.done);
			}
		}
	};

	private void loadData() {

	}
	
	/**
	 * Its instantiateItem looks for an existing fragment by tag before adding a page from
	 * mFragments. The tag is the container id, a colon and the page title. If a fragment with that
	 * tag exists it is reattached, otherwise this page is added under it.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final int viewid = container.getId();
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			String mName = viewid + ":" + mTagList.get(position);
			Fragment mFragment = (Fragment) getSupportFragmentManager().findFragmentByTag(mName);
			if (mFragment != null) {
				tran.attach(mFragment);
			} else {
				mFragment = this.getItem(position);
				tran.add(viewid, mFragment, mName);
			}
			// Commits even if the activity state has already been saved, so the transaction is not
			// rejected then.
			tran.commitAllowingStateLoss();
			return mFragment;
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
	public void onPageScrollStateChanged(int state) {
		mViewPagerTabs.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mViewPagerTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mViewPagerTabs.onPageSelected(position);
		// Keeps the stored page in step with swipes, not only with setCurrentTab.
		mPresetPageIndex = position;
	}

	private void setCurrentTab(int tabIndex) {
		// -1 shows the first page, yet mPresetPageIndex still records -1.
		if (tabIndex == -1) {
			mViewPager.setCurrentItem(0, false);
		} else {
			mViewPager.setCurrentItem(tabIndex, false);
		}
		mPresetPageIndex = tabIndex;
	}

	public static final int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 70dp at density 2.75 gives 192.5 + 0.5 = 193.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void log(String str) {
		// Every message is written at error level.
		Log.e(TAG, str);
	}
}
