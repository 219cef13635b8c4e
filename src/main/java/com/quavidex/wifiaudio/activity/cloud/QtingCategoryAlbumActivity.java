/*
 * Shows one category's albums as swipeable pages, one per tag, each a QtingAlbumFragment built
 * from the category id and that tag's name and id from the launching intent. onCreate registers a
 * play-status receiver, reads the extras, measures the screen and calls initUI to wire the
 * ViewPager, its tab strip and a tag grid. The pager and the grid are two views of the same tag
 * list, switched by visibility. mPresetPageIndex carries the current page between them. The
 * receiver and the title icon share one AnimationDrawable, which runs while playback is reported
 * as playing, and onDestroy unregisters the receiver.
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
import com.quavidex.wifiaudio.fragment.QtingAlbumFragment;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ViewPagerTabs;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;
import java.util.List;

public class QtingCategoryAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = QtingCategoryAlbumActivity.class.getSimpleName();
    private Context mContext;

    private LinearLayout mLayoutTitle, mLayoutSubtitle;
    private RelativeLayout mLayoutMore, mLayoutFold, mLayoutTag;
    RelativeLayout mLayoutColumn;
    private ScrollView mLayoutTagDetail;

    private ImageView imgPlayList, imgSearch, imgBack, imgMore, imgFold;
    private RelativeLayout layPlaystate;
    private AnimationDrawable animation;
    private boolean playState;
    private PlaylistReceiver receiver;
    private TextView tvTitle;

    private ViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private ViewPagerTabs mViewPagerTabs;

    private GridScrollView mGridViewTag;
    private TagGridViewAdapter mTagAdapter;

    private int mCategoryId;
    private int mPresetPageIndex = 0;
    private int mScreenWidth = 0;
    private String mTagName;
    private ArrayList<String> mTagList;
    private ArrayList<Integer> mTagIdList;
    private int mCategoryTagId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_album);
        super.onCreate(savedInstanceState);

        mContext = this;
        receiver = new PlaylistReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one compared in PlaylistReceiver.onReceive, or status
        // broadcasts are ignored.
        intentFilter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, intentFilter);

        Intent intent = getIntent();
        // Missing int extras default to 0, and the list extras come back null, so the caller must
        // supply "list" and "taglist", with at least as many tag ids as tag names.
        mCategoryId = intent.getIntExtra("id", 0);
        mCategoryTagId = intent.getIntExtra("tagid", 0);
        mTagName = intent.getStringExtra("name");
        mTagList = intent.getStringArrayListExtra("list");
        mTagIdList = intent.getIntegerArrayListExtra("taglist");

        // size() is called on mTagList here, so an intent without a "list" extra fails at this
        // point.
        log("onCreate: mTagName:" + mTagName + "  mTagList size:" + mTagList.size());

        mScreenWidth = getWindowsWidth(this);
        log("onCreate: mScreenWidth:" + mScreenWidth);
        initUI();
    }

    private void initUI() {

        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);

        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.INVISIBLE);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mTagName);
        tvTitle.setVisibility(View.VISIBLE);

        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        animation = (AnimationDrawable) imgPlayList.getBackground();
        // The icon is seeded from the shared Constants flag so it shows the right state before any
        // broadcast arrives.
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
        imgFold = (ImageView) findViewById(R.id.img_fold);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
        // Each tab gets a third of the width left after 70dp; for example, 1080 px at density 3
        // gives dip2px 210, so each tab is (1080 - 210) / 3 = 290 px.
        mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70)) / 3);
        mViewPager.setOnPageChangeListener(this);
        mViewPagerTabs.setViewPager(mViewPager);

        // mPresetPageIndex is still 0 here, so the pager opens on the first tag.
        setCurrentTab(mPresetPageIndex);

        imgMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Starts in pager mode: the subtitle and pager are shown, and the tag header and grid are
        // hidden.
        mLayoutSubtitle.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mLayoutTag.setVisibility(View.GONE);
        mLayoutTagDetail.setVisibility(View.GONE);

        // The grid uses the same mTagList as the pager, so grid position i is pager page i, and
        // onItemClick can pass its position straight to setCurrentTab.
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
        // Recorded so that opening the grid can highlight the page currently shown.
        mPresetPageIndex = position;
    }

    /**
     * Jumps without smooth scrolling. The pager maps -1 to page 0, but the stored index keeps the
     * argument as passed.
     */
    private void setCurrentTab(int currentTabIndex) {
        if (currentTabIndex == -1) {
            mViewPager.setCurrentItem(0, false);
        } else {
            mViewPager.setCurrentItem(currentTabIndex, false);
        }
        mPresetPageIndex = currentTabIndex;
    }

    private void setClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QtingCategoryAlbumActivity.this.finish();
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
        // Switches to grid mode by hiding the pager and subtitle and showing the tag header and
        // grid.
        mLayoutMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mLayoutSubtitle.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.VISIBLE);
                mLayoutTagDetail.setVisibility(View.VISIBLE);

                // The grid highlights the current page's tag, and notifyDataSetChanged redraws the
                // cells so the highlight appears.
                mTagAdapter.setSelectedPosition(mPresetPageIndex);
                mTagAdapter.notifyDataSetChanged();

            }
        });

        // Returns to pager mode without changing the page.
        mLayoutFold.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mLayoutSubtitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTagDetail.setVisibility(View.GONE);
            }
        });

        // Choosing a tag moves the pager to that page, then switches back to pager mode.
        mGridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                mPresetPageIndex = position;
                setCurrentTab(mPresetPageIndex);

                mLayoutSubtitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTagDetail.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Builds one page per entry in mTagList, and each page's fragment gets its arguments from the
     * parallel lists at the same index.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids stay stable only while the tag list
            // keeps its order.
            return position;
        }

        @Override
        public Fragment getItem(int i) {

            Fragment fmt = null;
            Bundle data = null;
            // Positions past the tag list yield null. The pager never asks for them because
            // getCount is the list size.
            if (i < mTagList.size()) {

                data = new Bundle();

                data.putString("name", mTagList.get(i));
                data.putInt("id", mCategoryId);
                // Reads the tag id at the same index as the name, which relies on mTagIdList being
                // at least as long as mTagList.
                data.putInt("tagid", mTagIdList.get(i));
                fmt = new QtingAlbumFragment();
                fmt.setArguments(data);
            }
            return fmt;
        }

        // Reuses an existing fragment tagged with the container id and tag name, otherwise adds a new one
        public Object instantiateItem(ViewGroup container, int position) {
            FragmentManager manager = null;
            FragmentTransaction ft = null;

            // The adapter is overridden to use the activity's support FragmentManager and its own
            // transaction for each item.
            manager = getSupportFragmentManager();
            ft = manager.beginTransaction();

            // The tag joins the container id and the tag name; for example, container id 42 and
            // tag "News" give "42:News". Two tags with the same name would therefore resolve to
            // the same fragment.
            final String name = container.getId() + ":" + mTagList.get(position);

            Fragment fmt = manager.findFragmentByTag(name);
            if (fmt != null) {
                // A fragment found by tag was detached when its page left the pager's range, so
                // attaching it restores its view instead of building a new one.
                ft.attach(fmt);
            } else {
                fmt = getItem(position);
                ft.add(container.getId(), fmt, name);
            }

            // Each item is committed at once instead of in finishUpdate, and
            // commitAllowingStateLoss lets the commit run even after the activity state has been
            // saved.
            ft.commitAllowingStateLoss();
            return fmt;
        }

        @Override
        public int getCount() {
            // The page count follows the tag list, which also bounds the indexes used in getItem
            // and getPageTitle.
            return mTagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tag name is the title the tab strip shows for that page.
            return mTagList.get(position);
        }
    }


    /**
     * Returns the default display's width in pixels, read from a fresh DisplayMetrics.
     */
    public static final int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 70dp at density
        // 2.75 gives 192.5 + 0.5 = 193.
        return (int) (dpValue * scale + 0.5f);
    }

    private void log(String msg) {
        // Every message in this class is logged at error level under the class's simple name.
        Log.e(TAG, msg);
    }

    /**
     * Keeps playState and the title animation in step with playback broadcasts while the activity
     * is registered.
     */
    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.quavidex.wifiaudio.playstatus")) {
                // When the extra is absent it defaults to false, which stops the animation.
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
        // Pairs with the registerReceiver call in onCreate, so the receiver is not kept after the
        // activity is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
