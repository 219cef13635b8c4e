/*
 * Loads a list of recommended hot songs, fetches each song's details one request at a time, and
 * shows the result in a list whose rows or play-all button start playback. Both request helpers
 * report back through mHandler, which chains the requests. The list response fills mTracksList.
 * Each detail response appends to mTracksSongList and asks for the next id until mIndex reaches
 * the list size, and then updateUI turns the entries into mMusicList for the adapter. A progress
 * dialog covers the whole load, and a delayed close message, re-armed before each detail request,
 * dismisses it with an error toast if 30 seconds pass without progress. A registered broadcast
 * receiver starts or stops the play-state animation, and playback is requested by broadcast before
 * PlayActivity is opened.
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
import android.widget.AbsListView;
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
import com.quavidex.wifiaudio.adapter.CloudXiamiRecommendTracksAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.xiami.http.XiamiRecommendHotSongs;
import com.quavidex.wifiaudio.xiami.http.XiamiSongDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class XiamiRecommendHotSongActivity extends BaseActivity {
    private static final String TAG = XiamiRecommendHotSongActivity.class.getSimpleName();
    /**
     * What the handler receives when the load timeout expires; it is posted by showDialog and
     * re-armed by each detail request.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private Context mContext;
    private LinearLayout mLayoutTitle, mLayoutPlayAll;
    private TextView tvTitle, tvTrackNum, tvSelectNum;
    private ImageView imgPlayList, imgBack, imgCover, imgHotKey, imgSearch;
    private RelativeLayout layPlaystate;

    private CloudXiamiRecommendTracksAdapter mTracksAdapter;
    private DisplayImageOptions options;
    private ProgressDialog mProgressDialog;

    private ListView mLvTracks;
    private String mAlbumLogo;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Entries from the hot-song list response; only their song ids are used, to drive the detail
     * requests.
     */
    private ArrayList<XiamiSongEntity> mTracksList = new ArrayList<XiamiSongEntity>();
    /**
     * Position in mTracksList of the next song whose details are requested;
     * getSongListenFileBySongId advances it after each request, so it equals the number of
     * requests sent.
     */
    private int mIndex = 0;
    /**
     * Timeout in milliseconds for the load dialog, so 30 seconds without a response.
     */
    private static final int TIME_DELAY = 30000;
    /**
     * Detailed entries in the order their responses arrived; this backs the adapter and the track
     * count.
     */
    private ArrayList<XiamiSongEntity> mTracksSongList = new ArrayList<XiamiSongEntity>();
    /**
     * Playable form of mTracksSongList, rebuilt by getMusicData and sent in the play broadcasts.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    private PlaylistReceiver receiver;
    /**
     * Last known playing flag, seeded from Constants.IS_PLAYING and then updated by the receiver.
     */
    private boolean playState;
    private AnimationDrawable animation;
    /**
     * Device list read once at creation; when it is empty, a row click goes to the local player
     * and play-all is refused.
     */
    private List<Device> deviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_xiami_collect_track);
        super.onCreate(savedInstanceState);
        mContext = this;
        DLNAContainer.getInstance();
        deviceList = DLNAContainer.getDevices();
        initUI();
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        regReceiver();
        // Loading starts only after initUI, because showDialog, the handler and updateUI use views
        // and fields set up there.
        loadData();
    }

    /**
     * Initialize UI
     */
    private void initUI() {
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mContext.getResources().getString(R.string.cloud_category_recommend_hot_songs));
        tvTitle.setVisibility(View.VISIBLE);
        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        // The background set just above is an animation-list drawable, so it can be cast and
        // started or stopped as the play-state indicator.
        animation = (AnimationDrawable) imgPlayList.getBackground();
        playState = Constants.IS_PLAYING;
        if(playState){
            animation.start();
        }else {
            animation.stop();
        }
        imgBack = (ImageView) findViewById(R.id.img_left);
        imgCover = (ImageView) findViewById(R.id.img_cover);
        mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);
        imgHotKey = (ImageView) findViewById(R.id.img_hotkey);
        imgHotKey.setVisibility(View.GONE);
        tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
        tvSelectNum = (TextView) findViewById(R.id.tv_select);
        tvSelectNum.setVisibility(View.GONE);
        mLvTracks = (ListView) findViewById(R.id.list_track);
        // The adapter is given mTracksSongList itself, and later receives mMusicList through
        // setTrackDate in updateUI.
        mTracksAdapter = new CloudXiamiRecommendTracksAdapter(mContext, mTracksSongList, mLvTracks);
        mLvTracks.setAdapter(mTracksAdapter);
        mLvTracks.setClickable(true);
        mLvTracks.setOnItemClickListener(mItemClickListener);
        mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is reset only when the user starts a finger-driven scroll; flings
                // and idle changes are ignored.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mTracksAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        setClickListener();
    }

    // 请求数据
    private XiamiRecommendHotSongs hotSong = null;

    /**
     * Opens the dialog and its timeout, clears earlier results and asks the hot-song helper for
     * the list. The helper is created once and reused, and its answer arrives in mHandler as the
     * list success or failure case.
     */
    private void loadData() {
        showDialog();
        mTracksList.clear();
        if (hotSong == null) {
            hotSong = new XiamiRecommendHotSongs(mContext, mHandler);
        }
        hotSong.requestHotSongs();
    }

    private XiamiSongDetail songDetail = null;

    // 获取歌曲详情
    private void getSongListenFileBySongId(int songId) {
        if (songDetail == null) {
            songDetail = new XiamiSongDetail(mContext, mHandler);
        }
        songDetail.requestSongs(songId);
        // Any pending close message is removed before a new one is posted, so only one countdown
        // runs at a time.
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
        // Incremented after the request is sent: the first call asks for entry 0 and leaves mIndex
        // at 1.
        mIndex++;
    }

    private void updateUI() {
        // The cover is shown only when the list response carried a logo.
        if (mAlbumLogo != null)
            imageLoader.displayImage(mAlbumLogo, imgCover, options);
        tvTrackNum.setText(getString(R.string.cloud_track_total_count,
                mTracksSongList.size()));
        // mMusicList must be rebuilt before it is handed to the adapter, or the rows would show
        // the previous data.
        getMusicData();
        mTracksAdapter.setTrackDate(mMusicList);
        mTracksAdapter.notifyDataSetChanged();
    }

    private void getMusicData() {
        log("getMusicData" + " mTracksSongList size:" + mTracksSongList.size());
        mMusicList.clear();
        for (int i = 0; i < mTracksSongList.size(); i++) {
            XiamiSongEntity item = mTracksSongList.get(i);
            String name = item.getSong_name();
            String url = item.getListen_file();
            String singer = item.getArtist_name();
            // The entity length is scaled by 1000, so a length of 245 becomes 245000 in the
            // MusicInfo duration.
            int duration = item.getLength() * 1000;
            String albumuri = item.getAlbum_id() + "";
            String songid = item.getSong_id() + "";
            // The logo URL from the list response is stored in the album-id slot of every entry.
            String albumid =mAlbumLogo;
            mMusicList.add(new MusicInfo(name, url, "", singer, duration, albumuri, songid, albumid, 0, "", "", 0, 0, mContext.getResources().getString(R.string.cloud_category_recommend_daily_songs)));
        }
    }

    /**
     * Register Receiver to start or stop the play-state animation
     **/
    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the play-status action is handled; a missing playing extra counts as stopped.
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
     * set click listener
     */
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
        mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all needs at least one device; with none it only shows the unsupported
                // toast, unlike a row click, which uses the local player.
                boolean isHasAudio = deviceList.size() > 0;
                if (isHasAudio) {
                    showLoadDataToast();
                    mTracksAdapter.reset();

                    // The whole mMusicList is broadcast with no list index, aimed at the last used
                    // device, and then PlayActivity is opened for that device.
                    Intent intent = new Intent("com.quavidex.wifiaudio.play");
                    intent.putExtra("musicInfoList", mMusicList);
                    intent.putExtra("deviceIP", "lastDevice");
                    sendBroadcast(intent);

                    Intent intentPlay = new Intent();
                    intentPlay.setClass(mContext, PlayActivity.class);
                    intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
                    startActivity(intentPlay);
                } else {
                    showNoAudioToast();
                }
            }
        });

    }

    // MusicInfo index from zero.
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            log("mItemClickListener" + "  arg2:" + arg2 + "  arg3:" + arg3);
            showLoadDataToast();
            // The row id is used as the position in mMusicList.
            int index = (int) arg3;
            ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
            // At most 100 songs are sent. With more songs, a window of 100 starting at the clicked
            // song is used when that many remain, and the index becomes 0. Otherwise the last 100
            // are used and the index is shifted into that window. For 250 songs, clicking 20 sends
            // songs 20 to 119 with index 0, and clicking 200 sends 150 to 249 with index 50.
            if (mMusicList.size() > 100) {
                if (mMusicList.size() - index >= 100) {
                    for (int i = 0; i < 100; i++) {
                        list.add(mMusicList.get(index + i));
                    }
                    index = 0;
                } else {
                    for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
                        list.add(mMusicList.get(i));
                    }
                    index = index - (mMusicList.size() - 100);
                }

            } else {
                // Lists of 100 or fewer are sent whole, so the clicked index stays unchanged.
                list = mMusicList;
            }

            Intent intent = new Intent("com.quavidex.wifiaudio.play");
            intent.putExtra("musicInfoList", list);
            intent.putExtra("listIndex", index);
            // With no devices, both the play broadcast and PlayActivity target the local player;
            // otherwise they target the last used device.
            if (deviceList.size() == 0) {
                intent.putExtra("deviceIP", "localPlayer");
            } else {
                intent.putExtra("deviceIP", "lastDevice");
            }
            mContext.sendBroadcast(intent);

            Intent intentPlay = new Intent();
            intentPlay.setClass(mContext, PlayActivity.class);
            if (deviceList.size() == 0) {
                intentPlay.putExtra("DEVICE_PLAYER_IP", "localPlayer");
            } else {
                intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
            }
            startActivity(intentPlay);
        }
    };

    /*******************************
     * Handler
     *****************************/
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy are ignored, because onDestroy clears mContext.
            if (mContext != null) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case MSG_CLOSE_DIALOG:
                        log("MSG_CLOSE_DIALOG");
                        // The timeout acts only while the dialog is still showing; after a normal
                        // dismiss, a leftover close message does nothing.
                        if (mProgressDialog != null) {
                            dismissDialog();
                            showNetworkErrorToast();
                        }
                        break;
                    // Data is ready.
                    case 20108:
                        log("MSG_GET_RECOMMEND_HOT_SONGS_SUCC");
                        mAlbumLogo = bundle.getString("logo");
                        ArrayList<XiamiSongEntity> list = (ArrayList<XiamiSongEntity>) bundle
                                .getSerializable("track");
                        // Entries are appended, which works because loadData clears this list
                        // before each request.
                        mTracksList.addAll(list);
                        if (mTracksList != null) {
                            log("mTracksList sizeof:" + mTracksList.size());
                        }
                        // Details are requested from the first entry onward. If the list is empty,
                        // no request is sent and the dialog stays until the timeout shows the
                        // network error.
                        if (mTracksList.size() > 0) {
                            mTracksSongList.clear();
                            getSongListenFileBySongId(mTracksList.get(0).getSong_id());
                        }
                        break;
                    case 20109:
                        log("MSG_GET_RECOMMEND_HOT_SONGS_FAIL");
                        dismissDialog();
                        showNetworkErrorToast();
                        break;

                    case 20087:
                        log("MSG_GET_SONG_DETAIL_SUCC");
                        XiamiSongEntity song = (XiamiSongEntity) bundle
                                .getSerializable("track");
                        // A response without an entity is skipped, so mTracksSongList can end up
                        // shorter than mTracksList.
                        if (song != null) {
                            mTracksSongList.add(song);
                        }
                        // Requests go out one at a time until mIndex reaches the list size. With 3
                        // songs, the responses to requests 0, 1 and 2 arrive with mIndex at 1, 2
                        // and 3, and the third response ends the chain with updateUI.
                        if (mIndex < mTracksList.size()) {
                            getSongListenFileBySongId(mTracksList.get(mIndex).getSong_id());
                        } else {
                            dismissDialog();
                            updateUI();
                        }
                        break;
                    case 20088:
                        log("MSG_GET_SONG_DETAIL_FAIL");
                        // One failed detail request ends the whole load, and the later songs are
                        // not requested.
                        dismissDialog();
                        showNetworkErrorToast();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Show ProgressDialog when the data is loading
     */
    private void showDialog() {
        // The dialog is indeterminate and is shown through the overload that makes it not
        // cancelable.
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
        // This first timeout is not removed before it is posted; the first detail request clears
        // it when it re-arms the countdown.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }


    /**
     * close progressDialog when data is loaded or time out
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the reference is what makes later timeout messages and repeated dismiss
            // calls do nothing.
            mProgressDialog = null;
        }
    }

    /**
     * show network error toast
     */
    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Does the same thing as the back-button listener set in setClickListener.
     */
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


    private void showLoadDataToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
    }

    private void showNoAudioToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_local_unsupport), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with regReceiver in onCreate, and mContext is cleared afterwards so
        // the handler drops late responses.
        unregisterReceiver(receiver);
        super.onDestroy();
        mContext = null;
    }


    private void log(String msg) {
        // Every message is written at error level.
        Log.e(TAG, msg);
    }

}
