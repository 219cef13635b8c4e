/*
 * Shows the Pandora stations of a logged-in user in a list and opens PandoraTrackActivity for the
 * station tapped. onCreate reads the login entity from the intent, builds the views, registers a
 * play-status receiver and calls loadData. loadData shows a progress dialog and asks
 * PandoraStation for stations, with mHandler as its callback. The handler appends the stations it
 * receives to mStationList, which is the same list the adapter draws, and then refreshes the
 * adapter; a delayed message closes a dialog still open after 15 seconds. The receiver keeps the
 * title-bar animation in step with play-status broadcasts.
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
import com.quavidex.wifiaudio.adapter.CloudPandoraStationAdapter;
import com.quavidex.wifiaudio.base.PandoraStations;
import com.quavidex.wifiaudio.entity.PandoraLoginEntiy;
import com.quavidex.wifiaudio.pandora.http.PandoraStation;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class PandoraStationActivity extends BaseActivity {

    private static final String TAG = PandoraStationActivity.class.getSimpleName();
    private Context mContext;
    private PandoraLoginEntiy mLoginInfo = null;
    private ListView mLvStation;
    private CloudPandoraStationAdapter stationAdapter;
    private PandoraStation pandoraStation = null;
    /**
     * The adapter is built around this exact list instance, so adding to it and then calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<PandoraStations> mStationList = new ArrayList<PandoraStations>();
    private ProgressDialog mProgressDialog;
    /**
     * Delay in milliseconds before the timeout message fires: 15000 ms is 15 seconds.
     */
    private static final int TIME_DELAY = 15000;
    /**
     * Used as a message what on mHandler, so it must stay distinct from the 20098 and 20099 codes
     * handled beside it.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private ImageView imgPlayList, imgSearch, imgBack;
    private TextView tvTitle;
    /**
     * Seeded from Constants.IS_PLAYING in initUI, then overwritten by each play-status broadcast.
     */
    private boolean playState;
    private RelativeLayout layPlaystate;
    private AnimationDrawable animation;
    private LinearLayout mLayoutTitle;
    private PlaylistReceiver receiver;

    /**
     * Built as a field with no Looper argument, so it binds to the thread that creates the
     * activity, and handleMessage runs there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // mContext is set to null in onDestroy, so any message that arrives after the activity
            // is gone is dropped here.
            if (mContext == null) {
                return;
            }
            Bundle bundle = msg.getData();
            String errorString;
            ArrayList<PandoraStations> stations;
            switch (msg.what) {
                // station list loaded
                case 20098:
                    log("MSG_GET_STATION_SUCC");
                    // Dismiss Dialog
                    dismissDialog();
                    // The list travels under the key "station"; if it is null, mStationList is
                    // left as it was but the adapter is still refreshed.
                    stations = (ArrayList<PandoraStations>) bundle.getSerializable("station");
                    log("stations:" + stations);
                    if (stations != null) {
                        log("stations size:" + stations.size());
                        mStationList.addAll(stations);
                        log("mStationList size:" + mStationList.size());
                    }
                    updateUI();
                    break;
                // station list failed
                case 20099:
                    log("MSG_GET_STATION_FAIL");
                    // Dismiss Dialog
                    dismissDialog();
                    errorString = mContext.getResources().getString(R.string.network_error);
                    showToast(errorString);
                    break;
                // The timeout only reports an error while the dialog is still open. For example,
                // if a reply at 3 s dismisses the dialog and nulls it, the message at 15 s finds
                // null and does nothing.
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    // Dismiss Dialog
                    if (mProgressDialog != null) {
                        dismissDialog();
                        errorString = mContext.getResources().getString(R.string.network_error);
                        showToast(errorString);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_pandora_station);
        super.onCreate(savedInstanceState);
        // Must be set before initUI and loadData, since both pass mContext to views, the adapter
        // and PandoraStation.
        mContext = this;
        // 获取登录后的用户网络信息
        mLoginInfo = (PandoraLoginEntiy) getIntent().getSerializableExtra("userInfo");
        // 初始化
        initUI();
        regReceiver();
        // 加载数据
        loadData();
    }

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
    }

    private void initUI() {
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);
        // search
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.GONE);
        // title
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("Station");
        tvTitle.setVisibility(View.VISIBLE);
        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        // The cast only works because the background was just set to anim_playstate, which must
        // therefore be an animation drawable.
        animation = (AnimationDrawable) imgPlayList.getBackground();
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
        // back
        imgBack = (ImageView) findViewById(R.id.img_left);
        mLvStation = (ListView) findViewById(R.id.lv_station);
        // Shares mStationList rather than a copy; see the field comment.
        stationAdapter = new CloudPandoraStationAdapter(mContext, mStationList);
        mLvStation.setAdapter(stationAdapter);
        mLvStation.setClickable(true);
        mLvStation.setOnItemClickListener(mItemClickListener);
        setClickListener();
    }

    private void updateUI() {
        stationAdapter.notifyDataSetChanged();
    }

    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
            // The row id, not the position, is cast to int and used as the index into
            // mStationList.
            goToStartTrackContext((int) arg3);
        }
    };

    /**
     * Passes the login entity and the chosen station on to the track screen; index must lie in 0
     * to size minus one, or get throws.
     */
    public void goToStartTrackContext(int index) {
        log("goToStartTrackContext");
        Intent intent = new Intent();
        intent.setClass(mContext, PandoraTrackActivity.class);
        intent.putExtra("userInfo", mLoginInfo);
        intent.putExtra("station", mStationList.get(index));
        startActivity(intent);
    }

    private void loadData() {
        // Show Progress Dialog
        showDialog();
        // Emptied before each request so that the later addAll does not stack a second copy of the
        // stations.
        mStationList.clear();
        // Created once and reused on later loads, always bound to mHandler.
        if (null == pandoraStation) {
            pandoraStation = new PandoraStation(mContext, mHandler);
        }
        pandoraStation.getStations(mLoginInfo);
    }

    // Dialog展示
    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "",
                getResources().getString(R.string.cloud_data_loading), true);
        // Queues the 15 s timeout each time the dialog is shown; the MSG_CLOSE_DIALOG case decides
        // whether it still matters.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    // Dialog取消
    private void dismissDialog() {
        // Nulling the field after dismissing makes repeat calls no-ops, and it is also how the
        // timeout case tells that a reply already arrived.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    // Toast展示
    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error),
                Toast.LENGTH_LONG).show();
    }

    // Toast展示
    private void showToast(String errorString) {
        Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with regReceiver in onCreate, so the receiver is registered for exactly the
        // activity's lifetime.
        unregisterReceiver(receiver);
        super.onDestroy();
        // Cleared after super.onDestroy so that mHandler ignores any messages still queued.
        mContext = null;
    }

    // Log at error level
    private void log(String str) {
        Log.e(TAG, str);
    }

    /**
     * Listens only for the play-status action registered in regReceiver and starts or stops the
     * title-bar animation to match.
     */
    class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A missing extra reads as false, which stops the animation.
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
