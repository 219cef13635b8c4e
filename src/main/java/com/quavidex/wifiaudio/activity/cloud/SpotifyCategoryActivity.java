/*
 * Lists Spotify categories and opens a playlist screen for the one chosen. onCreate builds the
 * title bar, the play-state animation and a list adapter over mCategoryList, registers a
 * play-status receiver, then calls loadData. loadData shows a progress dialog and asks a
 * SpotifyCategory instance to fetch categories, which report back through mHandler. The handler
 * appends results on success and shows a network error on failure or after a 15-second timeout. On
 * the token-needed code it clears the app's Spotify token. Nulling mContext in onDestroy makes the
 * handler ignore anything that arrives later.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudSpotifyCategoryAdapter;
import com.quavidex.wifiaudio.base.SpotifyCategoryItem;
import com.quavidex.wifiaudio.spotify.http.SpotifyCategory;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SpotifyCategoryActivity extends BaseActivity {
    private final static String TAG = SpotifyCategoryActivity.class.getSimpleName();
    private static final int MSG_CLOSE_DIALOG = 10000;
    /**
     * 1000 * 15 = 15000 ms before the timeout message closes a dialog that is still showing.
     */
    private static final int TIME_DELAY = 1000 * 15;
    private CloudSpotifyCategoryAdapter mCategoryAdapter;
    private ListView mLvCategory;
    private Context mContext;
    private int mTotal;
    private ProgressDialog mProgressDialog;
    private ImageView imgSearch, imgBack, imgPlayList;
    private TextView tvTitle;
    private LinearLayout mLayoutTitle;
    private RelativeLayout layPlaystate;
    private boolean playState;
    private PlaylistReceiver receiver;
    private AnimationDrawable animation;
    private List<SpotifyCategoryItem> mCategoryList = new ArrayList<>();
    /**
     * Created by loadData on first use and reused for later requests, always bound to mHandler.
     */
    private SpotifyCategory spotifyCategory = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_spotify_category);
        // The layout is set before super.onCreate, so BaseActivity's onCreate already runs with
        // the content view in place.
        super.onCreate(savedInstanceState);
        mContext = this;
        // initUI must run first because it creates the animation the receiver toggles and the
        // adapter the handler refreshes.
        initUI();
        regReceiver();
        loadData();
    }

    private void initUI() {
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.title_spotify).toUpperCase());
        tvTitle.setVisibility(View.VISIBLE);
        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        // Clicks on this whole layout, not only the image, open the player (see setClickListener).
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        animation = (AnimationDrawable) imgPlayList.getBackground();
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
        imgBack = (ImageView) findViewById(R.id.img_left);
        mLvCategory = (ListView) findViewById(R.id.lv_category);
        // The adapter is given mCategoryList; the handler also passes each new batch to its
        // refresh method before updateUI notifies it.
        mCategoryAdapter = new CloudSpotifyCategoryAdapter(this, mCategoryList);
        mLvCategory.setAdapter(mCategoryAdapter);
        mLvCategory.setClickable(true);
        mLvCategory.setOnItemClickListener(mItemClickListener);
        setClickListener();
    }

    private void updateUI() {
        mCategoryAdapter.notifyDataSetChanged();
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener playListener = new View.OnClickListener() {
        public void onClick(View v) {
            startActivity(new Intent(mContext, PlayActivity.class));
        }
    };

    private void setClickListener() {
        imgBack.setOnClickListener(backListener);
        layPlaystate.setOnClickListener(playListener);
    }

    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    /**
     * index must be a valid position in mCategoryList; the chosen category's id is sent to
     * SpotifyPlaylistActivity under the extra "id".
     */
    public void goToPlayListContext(int index) {
        log("goToStartTrackContext");
        Intent intent = new Intent();
        intent.setClass(mContext, SpotifyPlaylistActivity.class);
        intent.putExtra("id", mCategoryList.get(index).getId());
        startActivity(intent);
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            log("mItemClickListener  arg2:" + position + "  arg3:" + id);
            // The row id, cast to int, is used as the index into mCategoryList.
            goToPlayListContext((int) id);
        }
    };

    private void loadData() {
        showDialog();
        // The success case only appends, so clearing here makes a reload start from an empty list.
        mCategoryList.clear();
        if (null == spotifyCategory) {
            spotifyCategory = new SpotifyCategory(mContext, mHandler);
        }
        try {
            spotifyCategory.getCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
        // If a reply arrives first, dismissDialog nulls mProgressDialog and the timeout case in
        // the handler then does nothing.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread; every case is
     * skipped once onDestroy has nulled mContext.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext != null) {
                Bundle bundle;
                switch (msg.what) {
                    case 20000:
                        log("MSG_GET_CATEGORY_SUCC");
                        bundle = msg.getData();
                        mTotal = bundle.getInt("count");
                        ArrayList<SpotifyCategoryItem> categoryList = (ArrayList<SpotifyCategoryItem>) bundle.getSerializable("list");
                        // The batch is appended to mCategoryList and also handed to the adapter's
                        // refresh before updateUI notifies the list view.
                        mCategoryList.addAll(categoryList);
                        mCategoryAdapter.refresh(categoryList);
                        log("mCategoryList sizeof:" + mCategoryList.size());
                        dismissDialog();
                        updateUI();
                        break;
                    case 20001:
                        log("MSG_GET_CATEGORY_FAIL");
                        dismissDialog();
                        showNetworkErrorToast();
                        break;
                    case MSG_CLOSE_DIALOG:
                        log("MSG_CLOSE_DIALOG");
                        // A dialog still showing means no reply came within 15 seconds. For
                        // example, a success at 3 s nulls the dialog, so the 15 s message ends
                        // here with no toast.
                        if (mProgressDialog != null) {
                            dismissDialog();
                            showNetworkErrorToast();
                        }
                        break;
                    case 22002:
                        log("MSG_NEED_REQUEST_TOKEN");
                        // The app-wide Spotify token is replaced with an empty string, and the
                        // user is told the token is invalid.
                        WifiAudioAplication.getInstance().setSpotifyToken("");
                        dismissDialog();
                        showTokenInvalidToast();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    private void showTokenInvalidToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.token_invalid), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with regReceiver in onCreate, so the receiver is not left registered after the
        // activity is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
        mContext = null;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    class PlaylistReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // A missing SHARE_PLAYING extra counts as stopped and halts the animation.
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
}
