/*
 * Shows the tracks of one Spotify playlist, whose name, id and cover URL arrive in the launching
 * intent, and starts their playback. onCreate asks SpotifyTrack for the tracks, and SpotifyTrack
 * replies through mHandler. On success the raw SpotifyTrackItem list is converted into MusicInfo
 * objects in mMusicList, which feeds both the adapter and the play broadcasts. Tapping a row or
 * "play all" broadcasts a MusicInfo list on "com.quavidex.wifiaudio.play" and opens PlayActivity,
 * but only when DLNAContainer lists at least one device. A receiver on the play-status action
 * keeps the title-bar animation in step with playback.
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
import android.text.TextUtils;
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
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudSpotifyTracksAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.base.SpotifyTrackItem;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.spotify.http.SpotifyTrack;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

/**
 * Description：Spotify歌单下歌曲界面 <br>
 */

public class SpotifyTrackActivity extends BaseActivity {
    private static final String TAG = SpotifyTrackActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before the loading dialog is force-closed; MSG_CLOSE_DIALOG below
     * happens to share the value 10000 but is used only as a message code.
     */
    private static final int TIME_DELAY = 10000;// 10s超时
    private static final int MSG_CLOSE_DIALOG = 10000;
    private Context mContext;
    private TextView tvTitle, tvTrackNum;
    private ImageView imgBack, imgCover, imgSearch, imgPlayList, imgHotKey;
    private RelativeLayout layPlaystate;
    private LinearLayout mLayoutTitle, mLayoutPlayAll;
    private ListView mLvTracks;
    private CloudSpotifyTracksAdapter mTracksAdapter;
    // 当前歌单相关信息
    private String mPlayListName;
    private String mPlayListId;
    private String mPlayListLogo;
    /**
     * Taken from the reply's "count" value rather than from the list size, and shown in the header
     * by updateUI.
     */
    private int mTrackNumTotal;// 当前请求歌单下，歌曲总数量
    /**
     * Raw items from the web reply: each success message appends to it, and loadData clears it
     * before each request.
     */
    private ArrayList<SpotifyTrackItem> mTracksList = new ArrayList<>();

    // 动画显示播放状态
    private AnimationDrawable animation;
    private boolean playState;
    private PlaylistReceiver receiver;
    /**
     * MusicInfo form of mTracksList, rebuilt by getMusicData after each successful load; it is the
     * list given to the adapter and sent in play broadcasts.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    /**
     * Created on the first loadData and then reused; it posts its results to mHandler.
     */
    private SpotifyTrack spotifyTrack = null;
    private ProgressDialog mProgressDialog;

    // web请求回调
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (mContext != null) {
                switch (msg.what) {
                    case 22002:// 需要重新请求token
                        log("MSG_NEED_REQUEST_TOKEN");
                        // An empty token makes the next Spotify request fetch a new one. The
                        // dialog is closed at once.
                        WifiAudioAplication.getInstance().setSpotifyToken("");
                        dismissDialog();
                        showTokenInvalidToast();
                        break;
                    case MSG_CLOSE_DIALOG:
                        log("MSG_CLOSE_DIALOG");

                        // The pending timeout message is never removed, so this null check is what
                        // keeps a load that already finished within 10 s from also showing a
                        // network error.
                        if (mProgressDialog != null) {
                            dismissDialog();
                            showNetworkErrorToast();
                        }

                        break;
                    case 20060:// 获取歌曲成功
                        log("MSG_GET_CATEGORY_TRACK_SUCC");
                        Bundle bundle = msg.getData();
                        // The success reply carries the total as the int "count" and the items as
                        // the serializable list "track".
                        mTrackNumTotal = bundle.getInt("count");
                        ArrayList<SpotifyTrackItem> tracksList = (ArrayList<SpotifyTrackItem>) bundle.getSerializable("track");
                        // Appends rather than replaces; the clear in loadData is what keeps a
                        // reload from showing duplicate rows.
                        mTracksList.addAll(tracksList);
                        if (null != mTracksList) {
                            log("mTracksList sizeof:" + mTracksList.size());
                        }
                        dismissDialog();
                        // Must run after the append, because getMusicData rebuilds mMusicList from
                        // mTracksList.
                        updateUI();
                        break;
                    case 20061:// 获取歌曲失败
                        log("MSG_GET_CATEGORY_TRACK_FAIL");
                        dismissDialog();
                        showNetworkErrorToast();
                        break;
                }

                super.handleMessage(msg);
            }
        }
    };
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private List<Device> deviceList;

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

    private void setClickListener() {
        // 返回按键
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

        // 全部播放
        mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback is offered only when the device list obtained in onCreate is non-empty;
                // otherwise a toast says local playback is unsupported.
                boolean isHasAudio = false;
                if (deviceList.size() > 0)
                    isHasAudio = true;
                else {
                    isHasAudio = false;
                }
                if (isHasAudio) {
                    showLoadDataToast();
                    mTracksAdapter.reset();
                    Intent intent = null;
                    // Sends the whole of mMusicList with no "listIndex" extra, unlike the
                    // row-click path, and passes "lastDevice" as the device IP value.
                    intent = new Intent("com.quavidex.wifiaudio.play");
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_spotify_track);

        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        mPlayListName = intent.getStringExtra("title");
        mPlayListId = intent.getStringExtra("playlist_id");
        mPlayListLogo = intent.getStringExtra("playlist_icon");
        // Fetched once here; both play paths check its size at click time.
        deviceList = DLNAContainer.getInstance().getDevices();
        // 图片显示配置
        options = ImageOptions.getListOptions();
        // 打印当前歌单信息
        log("mPlayListName:" + mPlayListName);
        log("mPlayListId:" + mPlayListId);
        log("mPlayListLogo:" + mPlayListLogo);
        // 初始化UI相关控件
        initUI();
        regReceiver();
        // Without a playlist id no request is made, so the list stays empty and no loading dialog
        // opens.
        if (!TextUtils.isEmpty(mPlayListId)) {
            loadData();
        }

    }

    private void initUI() {
        // 标题
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mPlayListName);
        tvTitle.setVisibility(View.VISIBLE);
        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        // The background set just above is the anim_playstate drawable, cast here so it can be
        // started or stopped; the first state comes from Constants.IS_PLAYING, and later changes
        // come from PlaylistReceiver.
        animation = (AnimationDrawable) imgPlayList.getBackground();
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }

        imgBack = (ImageView) findViewById(R.id.img_left);
        // 歌单列表头部
        imgCover = (ImageView) findViewById(R.id.img_cover);// 封面图片
        if (mPlayListLogo != null) {
            imageLoader.displayImage(mPlayListLogo, imgCover, options);
        }

        // 全部播放
        mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);
        imgHotKey = (ImageView) findViewById(R.id.img_hotkey);
        imgHotKey.setVisibility(View.GONE);
        tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
        // The count stays hidden until updateUI shows it after the first successful load.
        tvTrackNum.setVisibility(View.GONE);

        // 歌曲列表初始化
        mLvTracks = (ListView) findViewById(R.id.lv_track);
        mTracksAdapter = new CloudSpotifyTracksAdapter(mContext, mTracksList, mLvTracks);
        mLvTracks.setAdapter(mTracksAdapter);
        mLvTracks.setClickable(true);
        mLvTracks.setOnItemClickListener(mItemClickListener);
        mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 用户开始拖动滚动时，重置适配器状态
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mTracksAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setClickListener();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // 发起web请求获取数据前，弹出进度条
        showDialog();

        // Clearing before the request pairs with the addAll in the success handler.
        mTracksList.clear();
        if (spotifyTrack == null) {
            spotifyTrack = new SpotifyTrack(mContext, mHandler);
        }
        try {
            // The result arrives later on mHandler as 20060, 20061 or 22002; a JSONException here
            // is only printed, and the dialog is then closed by the 10 s timeout.
            spotifyTrack.getTrack(mPlayListId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * UI数据刷新
     */

    private void updateUI() {

        // 头部歌曲总数
        tvTrackNum.setVisibility(View.VISIBLE);
        // The format string takes mTrackNumTotal as its argument.
        tvTrackNum.setText(mContext.getResources().getString(R.string.cloud_track_total_count, mTrackNumTotal));

        // 歌曲列表
        getMusicData();
        // The adapter was built with mTracksList but is handed mMusicList here; both are fields
        // that are reused across loads.
        mTracksAdapter.setTrackDate(mMusicList);
        mTracksAdapter.notifyDataSetChanged();


    }

    /**
     * 把里面的数据转成MusicInfo，为了播放界面切换
     */
    private void getMusicData() {
        log("getMusicData mTracksList size:" + mTracksList.size());
        mMusicList.clear();
        SpotifyTrackItem track;
        String title;
        String cloudUrlM;
        // Stays empty for every track; only the Spotify external URL is passed, in the
        // medium-quality slot.
        String cloudUrlH = "";
        String artist;

        int duration;
        String albumId;
        String albumUrl;

        for (int i = 0; i < mTracksList.size(); i++) {
            track = mTracksList.get(i);
            title = track.getTrack().getName();
            cloudUrlM = track.getTrack().getExternal_urls().getSpotify();

            artist = "";
            // Joins the artist names with commas; for example, artists "A" and "B" build "A,B,"
            // and the step below trims it to "A,B". A track with no artists gets an empty string.
            for (int y = 0; y < track.getTrack().getArtists().size(); y++) {
                artist += track.getTrack().getArtists().get(y).getName() + ",";
            }
            // 去掉末尾多余的逗号
            if (artist.length() > 0) {
                artist = artist.substring(0, artist.length() - 1);
            }
            duration = track.getTrack().getDuration_ms();
            albumId = track.getTrack().getAlbum().getId();
            // Every track gets the playlist cover as its album art, not an image of its own album.
            albumUrl = mPlayListLogo;
            // After the album URL the arguments are fixed empty strings and zeros, and the last
            // one is the playlist name.
            mMusicList.add(new MusicInfo(title, cloudUrlM, cloudUrlH, artist, duration, albumId, "", albumUrl, 0, "", "", 0, 0,mPlayListName));
        }
    }

    // 注册广播接收器
    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    private void showDialog() {
        // Shows an indeterminate dialog with an empty title; each call also queues its own
        // MSG_CLOSE_DIALOG message.
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading),
                true);
        // 10s时间后，关闭dialog
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        // Clearing the field makes repeated calls harmless, for example a reply followed by the
        // timeout, and lets the timeout handler see that the dialog is already gone.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    private void showLoadDataToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG)
                .show();
    }

    private void showTokenInvalidToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.token_invalid), Toast.LENGTH_LONG)
                .show();
    }

    private void showNoAudioToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_local_unsupport), Toast.LENGTH_SHORT)
                .show();
    }

    private void showToast(String res) {
        Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onDestroy() {
        // Pairs with regReceiver in onCreate; mContext is nulled afterwards, so mHandler then
        // ignores late replies.
        unregisterReceiver(receiver);
        super.onDestroy();
        mContext = null;
    }

    // 动画变化样式
    class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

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




    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
            boolean isHasAudio = false;
            if (deviceList.size() > 0)
                isHasAudio = true;
            else {
                isHasAudio = false;
            }
            if (isHasAudio) {
                showLoadDataToast();

                // The row id arg3 is used as the index into mMusicList.
                int index = (int) arg3;
                ArrayList<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();
                // Lists longer than 100 are cut to a 100-track window that contains the tapped
                // track, and index is rebased into that window. With 250 tracks, tapping 30 sends
                // items 30 to 129 with index 0. Tapping 200 leaves only 50 tracks after it, so
                // items 150 to 249 are sent with index 200 - 150 = 50.
                if (mMusicList.size() > 100) {
                    if (mMusicList.size() - index >= 100) {
                        for (int i = 0; i < 100; i++) {
                            musicInfoList.add(mMusicList.get(index + i));
                        }
                        index = 0;
                    } else {
                        for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
                            musicInfoList.add(mMusicList.get(i));
                        }
                        index = index - (mMusicList.size() - 100);
                    }
                } else {
                    // With 100 or fewer tracks the whole list is sent, and index stays the tapped
                    // position.
                    musicInfoList = mMusicList;
                }
                Intent intent = null;
                intent = new Intent("com.quavidex.wifiaudio.play");
                intent.putExtra("musicInfoList", musicInfoList);
                intent.putExtra("listIndex", index);
                intent.putExtra("deviceIP", "lastDevice");
                mContext.sendBroadcast(intent);
                Intent intentPlay = new Intent();
                intentPlay.setClass(mContext, PlayActivity.class);
                intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
                startActivity(intentPlay);
            } else {
                showNoAudioToast();
            }
        }
    };

    private void log(String str) {
        // Every message is logged at error level, tagged with the class's simple name.
        Log.e(TAG, str);
    }
}
