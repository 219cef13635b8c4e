/*
 * Shows the tracks of one ranking entry passed in by XiamiRankActivity and plays them on this
 * phone or on a DLNA device. onCreate reads the count, title, cover url and song list from the
 * Intent, builds the views, and then requests the details of each song one at a time. Each success
 * message from XiamiSongDetail stores the song and starts the request for the next index, with a
 * new 10-second timeout for each request. When the chain ends, updateUI turns the collected songs
 * into MusicInfo objects and hands them to the adapter; a failure or timeout stops the chain with
 * a network error toast. Tapping a row or the play-all layout broadcasts a play list and opens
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
import com.quavidex.wifiaudio.adapter.CloudXiamiCollectTracksAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.quavidex.wifiaudio.xiami.http.XiamiSongDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class XiamiRankTrackActivity extends BaseActivity {
    private static final String TAG = XiamiRankTrackActivity.class.getSimpleName();
    private Context mContext;

    private LinearLayout mLayoutTitle;
    private RelativeLayout layPlaystate;
    private ImageView imgBack;
    private ImageView imgSearch;
    private ImageView imgPlayList;
    private ImageView imgCover;
    private TextView tvTitle;
    private LinearLayout mLayoutPlayAll;
    private ImageView imgHotKey;
    private TextView tvTrackNum;
    private TextView tvSelectNum;
    private ListView mLvTracks;
    private CloudXiamiCollectTracksAdapter mTracksAdapter;
    private AnimationDrawable animation;
    private ProgressDialog mProgressDialog;

    private boolean playState;
    private PlaylistReceiver receiver;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Replaced in onCreate by the list from the "track" extra; the adapter is built on this list,
     * and mIndex walks through it.
     */
    private ArrayList<XiamiSongEntity> mTracksList = new ArrayList<XiamiSongEntity>();
    /**
     * Position of the next song to request; getSongListenFileBySongId increments it right after
     * each request, so it is 1 once the first request has been sent.
     */
    private int mIndex = 0;
    /**
     * Detailed songs in the order they were requested; a null result is skipped, so this list can
     * be shorter than mTracksList.
     */
    private ArrayList<XiamiSongEntity> mTracksSongList = new ArrayList<XiamiSongEntity>();
    private XiamiSongDetail songDetail = null;
    private int mTrackNumTotal;
    private int mListId;
    private String mAlbumName;
    private String mAlbumUrl;

    /**
     * Rebuilt from mTracksSongList by getMusicData; this is the list sent to the player.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

    /**
     * Read once in onCreate; only its size is checked, and 0 means local playback.
     */
    private List<Device> deviceList;

    private static final int TIME_DELAY = 10000;
    private static final int MSG_CLOSE_DIALOG = 10000;

    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // mContext is null after onDestroy, so any queued request result or timeout is
            // dropped.
            if (mContext != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case MSG_CLOSE_DIALOG:
                        log("MSG_CLOSE_DIALOG");
                        if (mProgressDialog != null) {
                            dismissDialog();
                            String toastRes = mContext.getResources().getString(
                                    R.string.network_error);
                            showToast(toastRes);
                        }
                        break;

                    case 20087: // song detail loaded
                        log("MSG_GET_SONG_DETAIL_SUCC");
                        // Detail results carry the song under the "track" key of the message data.
                        XiamiSongEntity song = (XiamiSongEntity) data.getSerializable("track");
                        if (song != null) {
                            mTracksSongList.add(song);
                        }
                        // request the details one song after another
                        mHandler.removeMessages(MSG_CLOSE_DIALOG);
                        // Example with three songs: onCreate requests song 0 and mIndex becomes 1;
                        // the first success sees 1 < 3 and requests song 1, the second sees 2 < 3
                        // and requests song 2, and the third sees 3 and finishes. Because each
                        // step cancels the old timeout and arms a new one, the 10 seconds apply to
                        // each song, not to the whole list.
                        if (mIndex < mTracksList.size()) {
                            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
                            getSongListenFileBySongId(mTracksList.get(mIndex).getSong_id());
                        } else {
                            dismissDialog();
                            updateUI();
                        }

                        break;
                    case 20088: // song detail request failed
                        log("MSG_GET_SONG_DETAIL_FAIL");
                        // A failure ends the chain: no further songs are requested and updateUI is
                        // not called, so mMusicList stays as it was.
                        dismissDialog();
                        String toastRes = mContext.getResources().getString(
                                R.string.network_error);
                        showToast(toastRes);
                        break;

                }
                super.handleMessage(msg);
            }
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            XiamiRankTrackActivity.this.finish();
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
            showLoadDataToast();
            // The row id is used as the position of the tapped track in mMusicList.
            int index = (int) arg3;

            // hand at most 100 tracks to the player
            ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
            // At most 100 tracks go to the player. With 150 tracks and a tap on 20, 130 remain, so
            // items 20 to 119 are sent and the index becomes 0. A tap on 120 leaves only 30, so
            // the last 100 tracks (50 to 149) are sent and the index becomes 120 - 50 = 70.
            if (mMusicList.size() > 100) {
                if (mMusicList.size() - index >= 100) {
                    for (int i = 0; i < 100; i++) {
                        playList.add(mMusicList.get(index + i));
                    }
                    index = 0;
                } else {
                    for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
                        playList.add(mMusicList.get(i));
                    }
                    index = index - (mMusicList.size() - 100);
                }
            } else {
                // Lists of 100 or fewer tracks are sent whole, and the tapped index is kept
                // unchanged.
                playList = mMusicList;
            }

            Intent intent = new Intent("com.quavidex.wifiaudio.play");
            intent.putExtra("musicInfoList", playList);
            intent.putExtra("listIndex", index);
            // An empty device list selects local playback; otherwise the last device is used. The
            // same choice is passed to PlayActivity below.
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

        mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play all works only when a DLNA device is known; it sends the full mMusicList
                // with no 100-track cap and no listIndex extra.
                boolean isHasAudio = false;
                if (deviceList.size() > 0) {
                    isHasAudio = true;
                } else {
                    isHasAudio = false;
                }

                if (isHasAudio) {
                    showLoadDataToast();
                    mTracksAdapter.reset();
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

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_cloud_xiami_collect_track);
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        // The count comes from the Intent, so the header shows the number the rank list gave, not
        // the size of the fetched list.
        mTrackNumTotal = intent.getIntExtra("count", 0);
        // The "track" extra is required; mTracksList.size() is called below without a null check.
        mTracksList = (ArrayList<XiamiSongEntity>) intent.getSerializableExtra("track");
        mAlbumName = intent.getStringExtra("title");
        mAlbumUrl = intent.getStringExtra("url");
        options = ImageOptions.getListOptions();
        deviceList = DLNAContainer.getInstance().getDevices();
        initUI();
        regReceiver();
        // An empty track list shows no dialog and starts no requests, so mMusicList stays empty.
        if (mTracksList.size() > 0) {
            showDialog();
            mTracksSongList.clear();
            getSongListenFileBySongId(mTracksList.get(0).getSong_id());
        }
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
        tvTitle.setText(mAlbumName);
        tvTitle.setVisibility(View.VISIBLE);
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

        imgCover = (ImageView) findViewById(R.id.img_cover);
        // The cover is loaded only when a url was passed in the Intent.
        if (mAlbumUrl != null) {
            imageLoader.displayImage(mAlbumUrl, imgCover, options);
        }
        mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);
        imgHotKey = (ImageView) findViewById(R.id.img_hotkey);
        imgHotKey.setVisibility(View.GONE);
        tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
        tvTrackNum.setText(getString(R.string.cloud_track_total_count, mTrackNumTotal));
        tvSelectNum = (TextView) findViewById(R.id.tv_select);
        tvSelectNum.setVisibility(View.GONE);
        mLvTracks = (ListView) findViewById(R.id.list_track);
        mTracksAdapter = new CloudXiamiCollectTracksAdapter(mContext, mTracksList, mLvTracks);
        mLvTracks.setAdapter(mTracksAdapter);
        mLvTracks.setClickable(true);
        mLvTracks.setOnItemClickListener(mItemClickListener);
        mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is reset as soon as the user starts dragging the list.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mTracksAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
        setClickListener();
    }

    /**
     * XiamiSongDetail is created on first use and bound to mHandler. mIndex is incremented after
     * the request is sent, so the handler sees the index of the song that comes next.
     */
    private void getSongListenFileBySongId(int songId) {
        if (songDetail == null) {
            songDetail = new XiamiSongDetail(mContext, mHandler);
        }
        songDetail.requestSongs(songId);
        mIndex++;
    }

    private void updateUI() {
        // getMusicData must run first, because it fills mMusicList before the adapter receives it.
        getMusicData();
        mTracksAdapter.setTrackDate(mMusicList);
        mTracksAdapter.notifyDataSetChanged();
    }

    private void getMusicData() {
        log("getMusicData mTracksSongList size:" + mTracksSongList.size());
        mMusicList.clear();
        for (int index = 0; index < mTracksSongList.size(); index++) {
            XiamiSongEntity track = mTracksSongList.get(index);
            String title = track.getSong_name();
            String cloudUrlM = track.getListen_file();
            String artist = track.getArtist_name();
            // The track length is multiplied by 1000, so for example 215 becomes 215000.
            int duration = track.getLength() * 1000;
            String albumId = track.getAlbum_id() + "";
            String songId = track.getSong_id() + "";
            // Every track gets the cover url and album name of the ranking entry from the Intent,
            // not values of its own.
            String songPic = mAlbumUrl;
            int favorite = 0;
            String cloudId = "";
            String ipAddress = "";
            int play_mode = 0;
            int list_id = 0;
            String albumName = mAlbumName;
            mMusicList.add(new MusicInfo(title, cloudUrlM, "", artist, duration, albumId,
                    songId, songPic, favorite, cloudId, ipAddress, play_mode, list_id,
                    albumName));
        }
    }

    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    class PlaylistReceiver extends BroadcastReceiver {
        /**
         * This receiver mirrors the one in XiamiRankActivity: a missing SHARE_PLAYING extra counts
         * as not playing and stops the animation.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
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

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "",
                getResources().getString(R.string.cloud_data_loading), true);
        // The same timeout code is cancelled and re-armed for each song by the handler, so this
        // first post only covers the first request.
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

    private void showLoadDataToast() {
        Toast.makeText(mContext,
                mContext.getResources().getString(R.string.cloud_data_loading),
                Toast.LENGTH_LONG).show();
    }

    private void showNoAudioToast() {
        Toast.makeText(mContext,
                mContext.getResources().getString(R.string.cloud_local_unsupport),
                Toast.LENGTH_SHORT).show();
    }

    private void showToast(String res) {
        Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here, and the context is cleared
        // afterwards so the handler drops any late messages.
        unregisterReceiver(receiver);
        super.onDestroy();
        mContext = null;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
