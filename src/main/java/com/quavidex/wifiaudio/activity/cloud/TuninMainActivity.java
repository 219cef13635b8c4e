/*
 * Shows the top-level list of online categories and opens TuninAlbumActivity with the chosen
 * category's URL. onCreate builds the title bar and list and registers the play-status receiver;
 * loadData then clears the list and starts a fetch through TuninCategory with mHandler. The
 * handler's success case appends the received categories to mCategoryList, closes the loading
 * dialog and notifies the adapter, while a failure or the 15-second timeout closes the dialog with
 * a network-error toast. The title bar also offers search, back and a play-state shortcut to
 * PlayActivity.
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
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudTuninCategoryAdapter;
import com.quavidex.wifiaudio.entity.TuninCategoriesEntity;
import com.quavidex.wifiaudio.tunin.http.TuninCategory;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TuninMainActivity extends BaseActivity {
    private static final String TAG = TuninMainActivity.class.getSimpleName();
    private LinearLayout mLayoutTitle;
    private ImageView imgBack, imgSearch, imgPlayList;
    private TextView tvTitle;
    private RelativeLayout layPlaystate;
    private ListView mLvCategory;
    private CloudTuninCategoryAdapter mTunincategoryAdapter = null;
    private Context mContext;
    private List<TuninCategoriesEntity> mCategoryList = new ArrayList<TuninCategoriesEntity>();
    private ProgressDialog mProgressDialog;
    /**
     * Milliseconds between showDialog and the MSG_CLOSE_DIALOG timeout.
     */
    private static final int TIME_DELAY = 15000;// 网络延迟时间
    private static final int MSG_CLOSE_DIALOG = 10000;
    private PlaylistReceiver receiver;
    /**
     * Starts from Constants.IS_PLAYING and then follows each play-status broadcast to start or
     * stop the title-bar animation.
     */
    private boolean playState = false;
    private AnimationDrawable animation;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // mContext is nulled in onDestroy, so replies or the timeout arriving after that are
            // dropped.
            if (mContext != null) {
                switch (msg.what) {
                    // Success: the categories arrive as a serializable list under "list" and are
                    // appended to mCategoryList, which loadData emptied before the request.
                    case 20000:
                        log("MSG_GET_CATEGORY_SUCC");
                        Bundle b = msg.getData();
                        @SuppressWarnings("unchecked")
                        List<TuninCategoriesEntity> categoryInfo = (ArrayList<TuninCategoriesEntity>) b.getSerializable("list");
                        mCategoryList.addAll(categoryInfo);
                        log("mCategoryALLList sizeof:" + mCategoryList.size());
                        dismissDialog();
                        updateUI();
                        break;
                    case 20001:
                        log("MSG_GET_CATEGORY_FAIL");
                        dismissDialog();
                        showNetworkErrorToast();
                        break;
                    // dismissDialog nulls mProgressDialog, so once a reply has closed the dialog
                    // this timeout does nothing; otherwise it closes it and shows the network
                    // error.
                    case MSG_CLOSE_DIALOG:
                        log("MSG_CLOSE_DIALOG");
                        if (mProgressDialog != null) {
                            dismissDialog();
                            showNetworkErrorToast();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            finish();
        }
    };

    View.OnClickListener playListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            startActivity(new Intent(mContext, PlayActivity.class));
        }
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
            // The row id is used as the index into mCategoryList.
            goToStartNextContext((int) arg3);
        }
    };

    private void setClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        layPlaystate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, PlayActivity.class);
                startActivity(intent);
            }
        });
        // Search is available from this page, where initUI makes the icon visible.
        imgSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, CloudSearchActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_tunin_main);
        super.onCreate(savedInstanceState);
        mContext = this;
        initUI();
        regReceiver();
        loadData();
    }

    private void initUI() {
        // 标题
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The online label is upper-cased using the default locale.
        tvTitle.setText(getResources().getString(R.string.title_online).toUpperCase());
        tvTitle.setVisibility(View.VISIBLE);
        // 右边按钮
        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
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
        mTunincategoryAdapter = new CloudTuninCategoryAdapter(mContext, mCategoryList);
        mLvCategory.setAdapter(mTunincategoryAdapter);
        mLvCategory.setClickable(true);
        mLvCategory.setOnItemClickListener(mItemClickListener);
        setClickListener();
    }

    private void loadData() {
        showDialog();
        // Cleared before each request so a reload does not duplicate rows, since the handler
        // appends rather than replaces.
        mCategoryList.clear();
        TuninCategory mTunin = new TuninCategory(mContext, mHandler);
        try {
            // A JSONException is only printed; the dialog then stays until the timeout message
            // closes it with the network error.
            mTunin.getCategories();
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

    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A missing SHARE_PLAYING extra reads as false and stops the animation.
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
     * Each category opens a TuninAlbumActivity, which loads that URL and can nest further album
     * pages.
     */
    public void goToStartNextContext(int id) {
        log("goToStartNextContext");
        Intent intent = new Intent();
        intent.setClass(mContext, TuninAlbumActivity.class);
        intent.putExtra("url", mCategoryList.get(id).getCategoryUrl());
        startActivity(intent);
    }

    private void updateUI() {
        mTunincategoryAdapter.notifyDataSetChanged();
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
        // This timeout is not removed when a reply arrives; the MSG_CLOSE_DIALOG case checks
        // mProgressDialog instead.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);// 超时检测
    }

    private void dismissDialog() {
        // Nulling the field marks the load as finished for the timeout check.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with regReceiver in onCreate; mContext is cleared afterwards so the handler
        // ignores late messages.
        unregisterReceiver(receiver);
        super.onDestroy();
        mContext = null;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
