/*
 * Shows a radio browsing screen built from live radio categories. onCreate registers a play-status
 * receiver, sets up the title bar with its play-state animation and attaches a fragment pager.
 * loadData then shows a progress dialog and asks QtingLiveCategory to fetch categories, which
 * reply through mHandler. On the category reply, the first group becomes the city list paged by
 * the ViewPager and the other groups fill the grid. mTagIdList and mTagList are kept parallel to
 * the grid for click lookup. If a token is needed, the handler asks Authorization for one and
 * reruns loadData once a token arrives.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.QtingCityGridViewAdapter;
import com.quavidex.wifiaudio.base.QtingLiveSubCategoriesResult;
import com.quavidex.wifiaudio.entity.QtingCategoriesEntity;
import com.quavidex.wifiaudio.fragment.QtingLiveFragment;
import com.quavidex.wifiaudio.qingting.http.Authorization;
import com.quavidex.wifiaudio.qingting.http.QtingLiveCategory;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.PagerIndicator;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class QtingRaidoActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = QtingRaidoActivity.class.getSimpleName();
    /**
     * Message code that showDialog posts with a 10000 ms delay, so the progress dialog closes even
     * when no reply arrives.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    /**
     * Number of cities per pager page; initPage divides the city count by it and rounds up to get
     * the page count.
     */
    private final static int FRAGMENT_COUNT = 9;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private TextView tvTitle;
    private LinearLayout laySinggle, layDouble;
    private GridScrollView gvCategory;
    private ArrayList<String> mTagList = new ArrayList<>();
    private QtingCityGridViewAdapter mCategoryGviewAdpter;
    private List<QtingCategoriesEntity> mCategoryList = new ArrayList<>();
    private List<QtingCategoriesEntity> mCityList = new ArrayList<>();
    /**
     * Category ids in grid order, parallel to mTagList; both are appended in the same loop, so one
     * position indexes both.
     */
    private ArrayList<Integer> mTagIdList = new ArrayList<>();
    private int mCategoryId;
    private String mTagName;
    private PlaylistReceiver receiver;
    private AnimationDrawable animation;
    private boolean playState;
    private ViewPager viewPager;
    private PagerIndicator pagerIndicator;
    private cityPagerAdapter cityAdapter;
    /**
     * Page count set by initPage and returned by cityPagerAdapter.getCount; it stays 0 until
     * categories arrive, so the pager starts with no pages.
     */
    private int num = 0;
    private boolean isTouch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so BaseActivity's onCreate already runs with
        // the content view in place.
        setContentView(R.layout.activity_qting_raido);
        super.onCreate(savedInstanceState);
        mContext = this;
        regReceiver();
        initTitle();
        initUI();
        loadData();
    }

    private void initTitle() {
        laySinggle = (LinearLayout) findViewById(R.id.single_title);
        laySinggle.setVisibility(View.VISIBLE);
        layDouble = (LinearLayout) findViewById(R.id.double_title);
        layDouble.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.title_radio));
        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
        ImageView imgRight = (ImageView) findViewById(R.id.img_right);
        imgRight.setBackgroundResource(R.drawable.anim_playstate);
        imgRight.setOnClickListener(this);
        animation = (AnimationDrawable) imgRight.getBackground();
        // The starting animation state comes from the shared Constants.IS_PLAYING flag;
        // PlaylistReceiver keeps it current afterwards.
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
    }

    private void initUI() {
        gvCategory = (GridScrollView) findViewById(R.id.gview_category);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        FragmentManager manager = getSupportFragmentManager();
        cityAdapter = new cityPagerAdapter(manager);
        viewPager.setAdapter(cityAdapter);
    }

    private void initPage() {
        // Rounds the page count up: 20 cities give 20 / 9 = 2 with remainder 2, so 3 pages; 18
        // cities give exactly 2; an empty city list gives 0 pages.
        if (mCityList.size() % FRAGMENT_COUNT == 0) {
            num = mCityList.size() / FRAGMENT_COUNT;
        } else {
            num = mCityList.size() / FRAGMENT_COUNT + 1;
        }
        // Notifies the adapter so the ViewPager picks up the new count from getCount.
        cityAdapter.notifyDataSetChanged();
        // The indicator's page count is a static field on PagerIndicator, so it is assigned on the
        // class rather than on the view found below.
        PagerIndicator.count = num;
        pagerIndicator = (PagerIndicator) findViewById(R.id.pagerIndicator);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.e("isEmpty", "onPageSelected");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the current page and scroll fraction to the indicator while the user
                // swipes.
                pagerIndicator.move(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("isEmpty", "onPageScrollStateChanged");
            }
        });
    }

    private void loadData() {
        // Showing the dialog also queues the 10-second timeout message; the request's result
        // arrives later on mHandler.
        showDialog();
        try {
            QtingLiveCategory.getInstance(mContext, mHandler).getQTCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with regReceiver in onCreate, so the receiver is not left registered after the
        // activity is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
        // With the context nulled after super.onDestroy, mHandler ignores replies and the delayed
        // timeout that arrive once the activity is destroyed.
        mContext = null;
    }

    private void updateUI() {
        // A new adapter is built over mCategoryList on every category reply, and the item listener
        // is attached again with it.
        mCategoryGviewAdpter = new QtingCityGridViewAdapter(mContext, mCategoryList);
        gvCategory.setAdapter(mCategoryGviewAdpter);
        gvCategory.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.img_right:
                startActivity(new Intent(mContext, PlayActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread where
     * the views may be touched; every case is skipped once mContext is null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext != null) {
                Bundle bundle;
                switch (msg.what) {
                    case MSG_CLOSE_DIALOG:
                        log("MSG_GET_TOKEN_FAIL");
                        dismissDialog();
                        break;
                    case 22002:
                        log("MSG_NEED_REQUEST_TOKEN");
                        try {
                            // Asks Authorization for a token and passes this handler so the
                            // request can report back here.
                            Authorization.getInstance(mContext, mHandler).getToken();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dismissDialog();
                        break;
                    case 22000:
                        log("MSG_GET_TOKEN_SUCC");
                        dismissDialog();
                        // Once a token is obtained, the category request is issued again, and it
                        // shows a fresh dialog.
                        loadData();
                        break;
                    case 22001:
                        log("MSG_GET_TOKEN_FAIL");
                        dismissDialog();
                        break;
                    case 20065:
                        log("MSG_GET_CATEGORY_SUCC");
                        bundle = msg.getData();
                        // Both lists are cleared first, so a repeated reply replaces their
                        // contents instead of adding to them.
                        mCategoryList.clear();
                        mCityList.clear();
                        List<QtingLiveSubCategoriesResult> categoryList = (ArrayList<QtingLiveSubCategoriesResult>) bundle.getSerializable("list");

                        // the first group holds the cities, the others the categories
                        for (int i = 0; i < categoryList.size(); i++) {
                            // Example: groups of 5, 4 and 6 entries give 5 cities and 4 + 6 = 10
                            // categories.
                            if (i == 0) {
                                mCityList.addAll(categoryList.get(i).getValues());
                            } else {
                                mCategoryList.addAll(categoryList.get(i).getValues());
                            }
                        }
                        log("mCategoryALLList sizeof:" + mCategoryList.size());
                        // Ids and names are appended in the same order as mCategoryList, so a grid
                        // position selects the matching entry in all three lists.
                        for (int i = 0; i < mCategoryList.size(); i++) {
                            mTagIdList.add(mCategoryList.get(i).getId());
                            mTagList.add(mCategoryList.get(i).getName());
                        }
                        log("" + String.valueOf(mCategoryList));
                        log("mCategoryALLList sizeof:" + mCategoryList.size());
                        dismissDialog();
                        // The grid is filled before the pages are counted; both read the lists
                        // filled above.
                        updateUI();
                        initPage();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent intent = new Intent(mContext, QtingLiveAlbumActivity.class);
            // position comes from the grid, whose adapter wraps mCategoryList, so it picks the
            // matching id and name from the parallel lists.
            intent.putExtra("live_id", mTagIdList.get(position));
            intent.putExtra("live_name", mTagList.get(position));
            startActivity(intent);
        }
    };

    private void showDialog() {
        // Indeterminate dialog with an empty title; the delayed message below closes it after
        // 10000 ms if no reply has dismissed it first.
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000);
    }

    private void dismissDialog() {
        // The null check and reset make repeated calls harmless, since the timeout can fire after
        // a reply has already closed the dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    class PlaylistReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The play state is read from the Constants.SHARE_PLAYING extra; a missing extra
            // counts as not playing and stops the animation.
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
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
     * num sets the page count, and each page gets the whole city list, its own page index, the
     * pager and the page count.
     */
    private final class cityPagerAdapter extends FragmentPagerAdapter {
        private cityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return num;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment
            // for that position, so pages already created are reused, not rebuilt, after
            // notifyDataSetChanged.
            return new QtingLiveFragment(mCityList, position, viewPager, num);
        }
    }
}
