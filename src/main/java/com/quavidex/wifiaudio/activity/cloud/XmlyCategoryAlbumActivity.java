/*
 * Shows one category's albums as swipeable pages, one per tag name in the launching intent's
 * "list" extra. Each page is a CloudAlbumFragment that receives its tag name and the category id.
 * Pager events are forwarded to ViewPagerTabs so the tab strip follows swipes. A "more" area swaps
 * the tabs and pager for a grid of the same tags, and picking a grid item jumps to that page and
 * swaps back. A broadcast receiver, registered in onCreate and unregistered in onDestroy, starts
 * or stops the play-state animation in the title bar.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.TagGridViewAdapter;
import com.quavidex.wifiaudio.fragment.CloudAlbumFragment;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ViewPagerTabs;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;

public class XmlyCategoryAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = XmlyCategoryAlbumActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private ViewPagerTabs mViewPagerTabs;
    private int mPresetPageIndex = 0;

    private ImageView imgMore;

    private TextView tv_title;

    private ImageView imgSearch;

    private ArrayList<String> mTagList;


    private LinearLayout mLayoutSubtitle;
    private RelativeLayout mLayoutMore;
    private RelativeLayout mLayoutTag;
    private RelativeLayout mLayoutFold;
    private GridScrollView mGridViewTag;
    private TagGridViewAdapter mTagAdapter;
    RelativeLayout mLayoutColumn;
    private int mScreenWidth = 0;
    private Context mContext;
    private int mCategoryId;
    private String mTagName;

    private ImageView imgPlayList;

    private AnimationDrawable animation;

    private boolean playState;

    private PlaylistReceiver receiver;

    private LinearLayout mLayoutTitle;
    private ImageView imgBack;
    private RelativeLayout layPlaystate;
    private ScrollView mLayoutTagDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_album);
        super.onCreate(savedInstanceState);
        mContext = this;

        // Registered here and removed in onDestroy, so the receiver lives exactly as long as this
        // activity.
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);

        Intent intent = getIntent();
        // A missing id falls back to 0; the value is handed unchanged to every page fragment.
        mCategoryId = intent.getIntExtra("id", 0);
        mTagName = intent.getStringExtra("name");
        // The list must be present, since its size is logged right below and both adapters index
        // into it.
        mTagList = intent.getStringArrayListExtra("list");

        log("onCreate: mTagName:" + mTagName + "  mTagList size:" + mTagList.size());
        // Width in raw pixels; the tab-width calculation in initUI depends on it.
        mScreenWidth = getWindowsWidth(this);

        log("onCreate: mScreenWidth:" + mScreenWidth);
        initUI();
    }

    private void initUI() {
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);

        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.GONE);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mTagName);
        tv_title.setVisibility(View.VISIBLE);

        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);

        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

        // Read only after setBackgroundResource above, because the background must already be the
        // animation drawable for the cast to succeed.
        animation = (AnimationDrawable) imgPlayList.getBackground();

        // The initial state comes from the shared flag; later changes arrive through
        // PlaylistReceiver.
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }

        imgBack = (ImageView) findViewById(R.id.img_left);
        mLayoutSubtitle = (LinearLayout) findViewById(R.id.layout_subtitle);

        mLayoutMore = (RelativeLayout) findViewById(R.id.layout_more);
        mLayoutTag = (RelativeLayout) findViewById(R.id.layout_tag);
        mLayoutTagDetail = (ScrollView) findViewById(R.id.layout_tag_detail);

        mLayoutFold = (RelativeLayout) findViewById(R.id.layout_fold);
        mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);
        mLayoutColumn = (RelativeLayout) findViewById(R.id.layout_column);
        imgMore = (ImageView) findViewById(R.id.img_more);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Example: on a 1080px-wide screen with density 3, 70dp becomes 210px, so each tab is
        // (1080 - 210) / 3 = 290px wide.
        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
        // Three tabs share the screen width minus the 70dp "more" area
        mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70)) / 3);
        mViewPager.setOnPageChangeListener(this);
        mViewPagerTabs.setViewPager(mViewPager);
        // mPresetPageIndex starts at 0, so the first tag is shown without animation.
        setCurrentTab(mPresetPageIndex);
        imgMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Starts in pager mode, with the tag grid and its scroll container hidden.
        mLayoutSubtitle.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mLayoutTag.setVisibility(View.GONE);
        mLayoutTagDetail.setVisibility(View.GONE);
        // The grid uses the same list as the pager, so a grid position equals a page index.
        mTagAdapter = new TagGridViewAdapter(mContext, mTagList);
        mGridViewTag.setAdapter(mTagAdapter);
        setClickListener();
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
        // Keeps the visible page index so the grid can highlight it when opened.
        mPresetPageIndex = position;
    }

    private void setCurrentTab(int index) {
        // An index of -1 shows page 0, but mPresetPageIndex still records -1 afterwards.
        if (index == -1) {
            mViewPager.setCurrentItem(0, false);
        } else {
            mViewPager.setCurrentItem(index, false);
        }
        mPresetPageIndex = index;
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
                // Switches to grid mode, the reverse of the fold handler below.
                mLayoutSubtitle.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.VISIBLE);
                mLayoutTagDetail.setVisibility(View.VISIBLE);
                // Marks the tag of the current page as selected; notifyDataSetChanged makes the
                // grid redraw with that selection.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                // Because the grid and pager share mTagList, the grid position maps directly to
                // the page to show.
                mPresetPageIndex = position;
                setCurrentTab(mPresetPageIndex);
                // After choosing a tag, the grid closes and the pager is shown again, the same as
                // folding.
                mLayoutSubtitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTagDetail.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Reads the pixel width of the default display into a fresh DisplayMetrics.
     */
    public static final int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 70dp at density 2.625 is
        // 183.75, which becomes 184.25 and truncates to 184.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds one CloudAlbumFragment per tag. instantiateItem is overridden to reuse fragments by
     * tag name.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int index) {
            // The position is used as the item id, so ids stay stable only while the list order
            // stays the same.
            return index;
        }

        @Override
        public Fragment getItem(int index) {
            // Returns null for an index past the list. The pager only asks for positions below
            // getCount, which is the list size.
            Fragment frag = null;
            if (index < mTagList.size()) {
                Bundle bn = new Bundle();
                bn.putString("name", mTagList.get(index));
                bn.putInt("id", mCategoryId);
                frag = new CloudAlbumFragment();

                frag.setArguments(bn);
            }
            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Replaces the default instantiation so fragments are looked up by the name built
            // below.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Fragments are tagged by container id and tag name so they can be reattached
            String name = container.getId() + ":" + mTagList.get(position);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment != null) {
                // An existing fragment is reattached rather than rebuilt, which keeps its state.
                ft.attach(fragment);
            } else {
                fragment = getItem(position);
                ft.add(container.getId(), fragment, name);
            }
            // Commits at once, even if the activity state has already been saved, instead of
            // throwing.
            ft.commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per tag, so an empty list yields a pager with no pages.
            return mTagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the tag name itself.
            return mTagList.get(position);
        }
    }

    private void log(String string) {
        // Logs at error level so these messages show under any log filter.
        Log.e(TAG, string);
    }

    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Checks the same action string that the filter in onCreate registers.
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A missing extra counts as not playing, which stops the animation.
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
