/*
 * Shows a list of ranking entries and opens the track page of an entry when its row is tapped.
 * onCreate builds the views, registers a play-status receiver and calls loadData. loadData shows a
 * progress dialog with a 15-second timeout and asks XiamiRankList to fetch the lists, and the
 * results come back as messages to mHandler. On success the handler flattens the items of every
 * ranking group into mRankInfoList, the list the adapter was built with, and refreshes the rows;
 * on failure or timeout it closes the dialog and shows a network error toast. The receiver keeps
 * the header's play-state animation in step with broadcasts until onDestroy unregisters it.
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
import com.quavidex.wifiaudio.adapter.CloudXiamiRankAdapter;
import com.quavidex.wifiaudio.base.XiamiRankListInfo;
import com.quavidex.wifiaudio.base.XiamiRankListItemInfo;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.xiami.http.XiamiRankList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XiamiRankActivity extends BaseActivity {
    private static final String TAG = XiamiRankActivity.class.getSimpleName();
    private Context mContext;

    private AnimationDrawable animation;

    private LinearLayout mLayoutTitle;
    private RelativeLayout layPlaystate;
    private ImageView imgBack;
    private ImageView imgSearch;
    private ImageView imgPlayList;
    private TextView tvTitle;
    private ListView mLvRank;
    private CloudXiamiRankAdapter mRankAdapter;
    private ProgressDialog mProgressDialog;

    private boolean playState;
    private PlaylistReceiver receiver;

    /**
     * Created on the first loadData call and reused after that; it is given mHandler, so its
     * results arrive as the messages handled below.
     */
    private XiamiRankList rankList = null;
    private List<XiamiRankListItemInfo> mRankInfoList = new ArrayList<XiamiRankListItemInfo>();

    /**
     * Milliseconds before a load still pending is treated as failed; MSG_CLOSE_DIALOG is a local
     * message code and has to stay distinct from the codes the request posts to the same handler.
     */
    private static final int TIME_DELAY = 15000;
    private static final int MSG_CLOSE_DIALOG = 10000;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * every branch below runs on the UI thread and may touch views directly.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // mContext is cleared in onDestroy, so messages that arrive after the activity is
            // gone, such as a delayed timeout, are ignored.
            if (mContext != null) {
                switch (msg.what) {
                    case MSG_CLOSE_DIALOG:
                        log("MSG_CLOSE_DIALOG");
                        // dismissDialog sets the dialog to null, so a timeout that fires after a
                        // load has already finished finds null here and shows no error.
                        if (mProgressDialog != null) {
                            dismissDialog();
                            showNetworkErrorToast();
                        }
                        break;
                    case 20077: // rank list loaded
                        log("MSG_GET_RANK_LIST_SUCC");
                        int total = 0;
                        ArrayList<XiamiRankListInfo> rankList = (ArrayList<XiamiRankListInfo>) msg
                                .getData().getSerializable("list");
                        log("mRankInfoList sizeof:" + rankList.size());
                        // Items are appended group by group in order; for example, groups of 10
                        // and 5 items give 15 rows, with the second group's first item at index
                        // 10. total is only used for logging.
                        for (int j = 0; j < rankList.size(); j++) {
                            total += rankList.get(j).getItems().size();
                            mRankInfoList.addAll(rankList.get(j).getItems());
                        }
                        // mRankInfoList is the same list object that was handed to the adapter in
                        // initUI, so the adapter is refreshed with the list it already holds.
                        mRankAdapter.refresh(mRankInfoList);
                        log("Total sizeof:" + total);
                        dismissDialog();
                        updateUI();
                        break;
                    case 20078: // rank list request failed
                        log("MSG_GET_RANK_LIST_FAIL");
                        dismissDialog();
                        showNetworkErrorToast();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            XiamiRankActivity.this.finish();
        }
    };

    View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, PlayActivity.class));
        }
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
            // The row id, cast to int, is used directly as an index into mRankInfoList, so it must
            // lie between 0 and the list size minus one.
            goToStartRankDetailContext((int) arg3);
        }
    };

    private void setClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        layPlaystate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PlayActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_cloud_xiami_rank);
        super.onCreate(savedInstanceState);
        mContext = this;
        initUI();
        regReceiver();
        loadData();
    }

    /**
     * 初始化UI控件
     */
    private void initUI() {
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.cloud_category_rank));
        tvTitle.setVisibility(View.VISIBLE);
        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        animation = (AnimationDrawable) imgPlayList.getBackground();
        // Constants.IS_PLAYING sets the animation's first state before any broadcast arrives;
        // after that, only PlaylistReceiver changes it.
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
        imgBack = (ImageView) findViewById(R.id.img_left);

        mLvRank = (ListView) findViewById(R.id.lv_rank);
        mRankAdapter = new CloudXiamiRankAdapter(mContext, mRankInfoList);
        mLvRank.setAdapter(mRankAdapter);
        mLvRank.setClickable(true);
        mLvRank.setOnItemClickListener(mItemClickListener);

        setClickListener();
    }

    private void updateUI() {
        mRankAdapter.notifyDataSetChanged();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired so the
     * receiver is not leaked.
     */
    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the play-status action is handled; if the SHARE_PLAYING extra is missing it
            // counts as not playing and the animation stops.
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

    public void goToStartRankDetailContext(int index) {
        log("goToStartTrackContext");

        // The chosen entry reaches XiamiRankTrackActivity only through extras. count is the number
        // of songs, title and url label the page and its cover image, and track carries the song
        // list itself, which must be Serializable to travel in the Intent.
        Intent intent = new Intent();
        intent.setClass(mContext, XiamiRankTrackActivity.class);
        intent.putExtra("count", mRankInfoList.get(index).getSongs().size());
        intent.putExtra("title", mRankInfoList.get(index).getTitle());
        intent.putExtra("url", mRankInfoList.get(index).getLogo());
        intent.putExtra("track", (Serializable) mRankInfoList.get(index).getSongs());
        startActivity(intent);
    }

    /*
     * 排行榜列表
     */
    private void loadData() {
        showDialog();
        // Old rows are cleared before the request, so the handler's addAll starts from an empty
        // list instead of appending duplicates.
        mRankInfoList.clear();
        if (rankList == null) {
            rankList = new XiamiRankList(mContext, mHandler);
        }
        rankList.requestList();
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "",
                getResources().getString(R.string.cloud_data_loading), true);
        // A result that arrives first leaves this message in the queue; the null check on
        // mProgressDialog in the handler then turns it into a no-op.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
        Toast.makeText(mContext,
                mContext.getResources().getString(R.string.network_error),
                Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
        // mContext is cleared only after super.onDestroy, and from then on the handler drops any
        // queued message.
        mContext = null;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
