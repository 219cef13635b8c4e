/*
 * Shows the iHeart start screen: a title bar, a list of categories from
 * CloudIheartCategoryAdapter, and a play-state icon whose animation follows playback. onCreate
 * builds the views in initUI and then registers PlaylistReceiver. That receiver restarts or stops
 * the same AnimationDrawable whenever a play-status broadcast arrives. A tapped row's id is mapped
 * in goToStartNextContext to the genres or country activity. The search icon opens
 * CloudSearchActivity and the play-state area opens PlayActivity.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudIheartCategoryAdapter;
import com.quavidex.wifiaudio.utils.Constants;

public class IheartMainActivity extends BaseActivity {

    private static final String TAG = IheartMainActivity.class.getSimpleName();
    // -----------------Fields--------------

    private Context mContext = null;

    /**
     * Matched against the clicked row's id in goToStartNextContext: 0 opens the genres screen and
     * 1 opens the country screen.
     */
    private static final int CATEGORY_GENRES = 0;
    private static final int CATEGORY_COUNTRY = 1;
    // -----------------Fields End--------------

    // -----------------Views--------------

    private LinearLayout mLayoutTitle = null;
    private ImageView imgSearch = null;
    private TextView tvTitle = null;
    private ImageView imgPlayList = null;

    private ImageView imgBack = null;
    private ListView mLvCategory = null;

    private RelativeLayout layPlaystate = null;

    // -----------------Views--------------

    // -----------------Adapter--------------
    private CloudIheartCategoryAdapter mCategroyAdapter;

    // -----------------Adapter end--------------

    // -----------------Listeners Add Action--------------

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener playListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, PlayActivity.class));
        }
    };

    // -----------------Listeners Add Action--------------

    // -----------------listener---------------
    private boolean playState;
    /**
     * Taken from imgPlayList's background in initUI. It is then started or stopped both there and
     * in PlaylistReceiver, so it must be set before the receiver is registered.
     */
    private AnimationDrawable animation;

    private void setClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setClass(mContext, CloudSearchActivity.class);
            	startActivity(intent);
            }
        });

    }
    // -----------------listener end---------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_iheart_main);
        super.onCreate(savedInstanceState);

        mContext = this;
        // initUI runs before regReceiver because the receiver's onReceive uses animation, which
        // initUI assigns.
        initUI();
        regReceiver();
    }

    private void initUI() {
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);

        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.VISIBLE);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The title string is upper-cased with the default locale before display.
        tvTitle.setText(getResources().getString(R.string.title_iheart).toUpperCase());
        tvTitle.setVisibility(View.VISIBLE);

        imgPlayList = (ImageView) findViewById(R.id.img_right);
        // Setting anim_playstate as the background is what lets the cast of getBackground() to
        // AnimationDrawable below succeed.
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);

        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

        //动画
        animation = (AnimationDrawable) imgPlayList.getBackground();
        // The initial state comes from the shared Constants.IS_PLAYING flag. Later changes arrive
        // only through the play-status broadcast.
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }

        imgBack = (ImageView) findViewById(R.id.img_left);
        mLvCategory = (ListView) findViewById(R.id.lv_category);
        mCategroyAdapter = new CloudIheartCategoryAdapter(this);
        mLvCategory.setAdapter(mCategroyAdapter);
        mLvCategory.setClickable(true);
        // The listener passes the row id, not the position, to goToStartNextContext, so the
        // adapter's ids decide which screen opens.
        mLvCategory.setOnItemClickListener(mItemClickListener);

        setClickListener();
    }

    /**
     * The receiver registered here listens for the play-status action and is unregistered in
     * onDestroy, pairing one registration with each created activity.
     */
    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    // -----------------Listenter List--------------
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
            // The long row id is narrowed to int. For example, an id of 1 becomes case
            // CATEGORY_COUNTRY.
            goToStartNextContext((int) arg3);
        }

    };

    // -----------------Listenter List--------------

    // -----------------Methods--------------

    // go to next context
    public void goToStartNextContext(int mPosition) {

        log("goToStartNextContext");

        Intent intentNextContext = new Intent();
        // Worked case: mPosition 0 sets IheartGenresCategoryActivity as the target and mPosition 1
        // sets IheartCountryCategoryActivity. Any other value leaves the Intent with no class set
        // before startActivity.
        switch (mPosition) {

            case CATEGORY_GENRES: {
                intentNextContext.setClass(mContext, IheartGenresCategoryActivity.class);
                break;
            }
            case CATEGORY_COUNTRY: {
                intentNextContext.setClass(mContext, IheartCountryCategoryActivity.class);
                break;
            }

            default:
                break;
        }
        startActivity(intentNextContext);
    }

    // -----------------Methods End--------------

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in regReceiver before the base class tears the activity
        // down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A broadcast without the SHARE_PLAYING extra reads as false and stops the
                // animation.
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }
    }

    private PlaylistReceiver receiver;
}
