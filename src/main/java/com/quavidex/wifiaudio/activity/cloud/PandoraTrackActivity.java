/*
 * Shows the tracks of one Pandora station and hands them to the play screen for a networked
 * player. onCreate reads the login details and station from the launching intent, then starts a
 * playlist request through PandoraPlay, which reports back through mHandler. On success the
 * handler adds the returned tracks to mPlayList, and updateUI rebuilds the parallel mMusicList
 * that the adapter displays and the click handlers send out. A progress dialog covers the request,
 * with a 10-second delayed message as a timeout. A receiver keeps the play-state animation in step
 * with "playstatus" broadcasts.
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
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudPandoraTracksAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.base.PandoraStations;
import com.quavidex.wifiaudio.base.PandoraTrack;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.PandoraLoginEntiy;
import com.quavidex.wifiaudio.pandora.http.PandoraPlay;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class PandoraTrackActivity extends BaseActivity {
    private static final String TAG = PandoraTrackActivity.class.getSimpleName();

    private Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private ProgressDialog mProgressDialog;
    /**
     * Milliseconds (10 seconds) before MSG_CLOSE_DIALOG fires after showDialog.
     */
    private static final int TIME_DELAY = 10000;

    /**
     * Taken once in onCreate; an empty list makes both play actions show the "unsupported" toast
     * instead of playing.
     */
    private List<Device> deviceList;

    private LinearLayout mLayoutTitle;
    private ImageView imgSearch;
    private TextView tvTitle;
    private ImageView imgBack;
    private RelativeLayout layPlaystate;
    private ImageView imgPlayList;
    private ImageView imgCover, imgHotKey;
    private TextView tvTrackNum;
    private LinearLayout mLayoutPlayAll;
    private ListView mLvTracks;
    private CloudPandoraTracksAdapter mTracksAdapter;

    private AnimationDrawable animation;
    private boolean playState;

    /**
     * Built from mPlayList by getMusicData, one entry per track in the same order, so list
     * positions line up with the displayed rows.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

    private PandoraLoginEntiy mLoginInfo = null;
    private PandoraStations mStation = null;
    private PandoraPlay pandoraPlay = null;

    /**
     * Holds only tracks whose song name is non-null; cleared by loadData before each request and
     * appended to by the success message.
     */
    private List<PandoraTrack> mPlayList = new ArrayList<PandoraTrack>();

    /**
     * The handler switches on these what-codes, so their values must match what is posted to
     * mHandler, including the delayed timeout from showDialog.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int MSG_GET_PLAYLIST_SUCC = 20089;
    private static final int MSG_GET_PLAYLIST_FAIL = 20090;

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // onDestroy sets mContext to null, so messages that arrive after the activity is
            // destroyed, such as a pending timeout, are dropped here.
            if (null == mContext)
                return;
            Bundle bundle = msg.getData();
            String toastRes;
            switch (msg.what) {
                case MSG_GET_PLAYLIST_SUCC:
                    log("MSG_GET_PLAYLIST_SUCC");
                    dismissDialog();

                    // The tracks come as a serializable list under the "playlist" key of the
                    // message data; a missing list still refreshes the UI with whatever mPlayList
                    // holds.
                    List<PandoraTrack> songs = (ArrayList<PandoraTrack>) bundle.getSerializable("playlist");
                    if (songs != null) {
                        log("songs size:" + songs.size());
                        for (int i = 0; i < songs.size(); i++) {
                            if (songs.get(i).getSongName() != null) {
                                mPlayList.add(songs.get(i));
                            }
                        }
                        log("mPlayList size:" + mPlayList.size());
                    }
                    // updateUI rebuilds mMusicList from mPlayList, so it must run after the tracks
                    // have been added.
                    updateUI();
                    break;
                case MSG_GET_PLAYLIST_FAIL:
                    log("MSG_GET_PLAYLIST_FAIL");
                    dismissDialog();

                    toastRes = mContext.getResources().getString(R.string.network_error);
                    showToast(toastRes);
                    break;
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    // The timeout message is never removed, so it still arrives after a success or
                    // failure. By then dismissDialog has set mProgressDialog to null, and this
                    // check stops a second "network error" toast.
                    if (null == mProgressDialog) {
                        break;
                    }
                    dismissDialog();
                    toastRes = mContext.getResources().getString(R.string.network_error);
                    showToast(toastRes);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            log("mItemClickListener  arg2:" + position + "  arg3:" + id);
            if (deviceList.size() > 0) {
                showLoadDataToast();
                // The row id is used as the index into mMusicList, and num becomes the start index
                // inside the list that is sent.
                int num = (int) id;
                // Send at most 100 tracks, starting from the clicked one where possible
                ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
                // Sends a window of 100 tracks. For 150 tracks, clicking 30 sends items 30 to 129
                // with index 0. Clicking 120 gives 150 - 120 = 30, which is less than 100, so it
                // sends the last 100 items (50 to 149) with index 120 - 50 = 70. With 100 or fewer
                // tracks the whole list goes and the index stays the clicked id.
                if (mMusicList.size() > 100) {
                    if (mMusicList.size() - num >= 100) {
                        for (int i = 0; i < 100; i++) {
                            playList.add(mMusicList.get(num + i));
                        }
                        num = 0;
                    } else {
                        for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
                            playList.add(mMusicList.get(i));
                        }
                        num = num - (mMusicList.size() - 100);
                    }
                } else {
                    playList = mMusicList;
                }

                // The broadcast carries the list and start index. PlayActivity is then opened with
                // the same "lastDevice" target.
                Intent intent = new Intent("com.quavidex.wifiaudio.play");
                intent.putExtra("musicInfoList", playList);
                intent.putExtra("listIndex", num);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_pandora_track);
        super.onCreate(savedInstanceState);
        mContext = PandoraTrackActivity.this;

        Intent intent = getIntent();
        mLoginInfo = (PandoraLoginEntiy) intent.getSerializableExtra("userInfo");
        mStation = (PandoraStations) intent.getSerializableExtra("station");

        options = ImageOptions.getListOptions();

        // The return value is not kept; only the device list that follows is stored.
        DLNAContainer.getInstance();
        deviceList = DLNAContainer.getDevices();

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
        // mStation comes from the intent extra and must be non-null here, or the screen fails
        // while building.
        tvTitle.setText(mStation.getStationName());
        tvTitle.setVisibility(View.VISIBLE);
        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        // Valid only because the background was just set to anim_playstate; the cast needs that
        // drawable to be an AnimationDrawable.
        animation = (AnimationDrawable) imgPlayList.getBackground();

        // Starts from the shared Constants flag, and PlaylistReceiver updates it later.
        playState = Constants.IS_PLAYING;

        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }

        imgBack = (ImageView) findViewById(R.id.img_left);

        imgCover = (ImageView) findViewById(R.id.img_cover);

        mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);

        imgHotKey = (ImageView) findViewById(R.id.img_hotkey);
        imgHotKey.setVisibility(View.GONE);

        tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
        // Stays hidden until updateUI shows the count after the first load.
        tvTrackNum.setVisibility(View.GONE);
        mLvTracks = (ListView) findViewById(R.id.lv_track);

        // The adapter gets mPlayList itself, and updateUI later passes it mMusicList through
        // setTrackDate.
        mTracksAdapter = new CloudPandoraTracksAdapter(this, mPlayList, mLvTracks);
        mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Resets the adapter only when the user starts a touch scroll; fling and idle
                    // states are ignored.
                    mTracksAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mLvTracks.setAdapter(mTracksAdapter);
        mLvTracks.setClickable(true);
        mLvTracks.setOnItemClickListener(mItemClickListener);

        setClickListener();
    }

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
                // Unlike an item click, play-all sends the whole mMusicList with no "listIndex"
                // extra and no 100-track limit.
                boolean isHasAudio = deviceList.size() > 0;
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

    private void loadData() {
        // The dialog and its timeout start before the request, so a request that never answers
        // still ends in a dismissed dialog and an error toast.
        showDialog();
        mPlayList.clear();
        if (pandoraPlay == null) {
            // Created once and reused on later loads, with mHandler as the place its results are
            // posted.
            pandoraPlay = new PandoraPlay(mContext, mHandler);
        }
        pandoraPlay.getPlaylist(mLoginInfo, mStation);
    }

    private void updateUI() {
        tvTrackNum.setVisibility(View.VISIBLE);
        // Fills the count placeholder of cloud_track_total_count with the number of tracks kept.
        tvTrackNum.setText(mContext.getResources().getString(R.string.cloud_track_total_count, mPlayList.size()));

        // The cover image is taken from the first track's album art, if that track has a URL.
        if (!mPlayList.isEmpty() && mPlayList.get(0) != null) {
            if (mPlayList.get(0).getAlbumArtUrl() != null) {
                imageLoader.displayImage(mPlayList.get(0).getAlbumArtUrl(), imgCover, options);
            }
        }

        getMusicData();
        // mMusicList is refilled in place, so the adapter and later clicks see the rebuilt
        // contents.
        mTracksAdapter.setTrackDate(mMusicList);
        mTracksAdapter.notifyDataSetChanged();
    }

    private void getMusicData() {
        log("getMusicData mTracksList size:" + mPlayList.size());
        // Rebuilt from scratch on each call, so repeated updates do not duplicate entries.
        mMusicList.clear();
        for (int i = 0; i < mPlayList.size(); i++) {
            PandoraTrack singleTrack = mPlayList.get(i);
            String title = singleTrack.getSongName();
            // Each quality stays an empty string when the audio URL map or that quality entry is
            // missing.
            String cloudUrlH = "", cloudUrlM = "", cloudUrlL = "";
            if (singleTrack.getAudioUrlMap() != null && singleTrack.getAudioUrlMap().getHighQuality() != null)
                cloudUrlH = singleTrack.getAudioUrlMap().getHighQuality().getAudioUrl();
            if (singleTrack.getAudioUrlMap() != null && singleTrack.getAudioUrlMap().getMediumQuality() != null)
                cloudUrlM = singleTrack.getAudioUrlMap().getMediumQuality().getAudioUrl();
            if (singleTrack.getAudioUrlMap() != null && singleTrack.getAudioUrlMap().getLowQuality() != null)
                cloudUrlL = singleTrack.getAudioUrlMap().getLowQuality().getAudioUrl();
            String artist = singleTrack.getArtistName();
            int duration = 0;
            String album = "";

            // The station id, not an album id, fills the album-id slot of MusicInfo.
            String albumId = singleTrack.getStationId();
            String albumUrl = singleTrack.getAlbumArtUrl();
            String albumName = singleTrack.getAlbumName();

            // Fall back to the next lower quality when a URL is missing
            if (TextUtils.isEmpty(cloudUrlM) && !TextUtils.isEmpty(cloudUrlL))
                cloudUrlM = cloudUrlL;
            // Runs after the medium fallback, so a low-only track reaches high in two steps. With
            // H and M empty and L set, M becomes L and then H becomes that value. If all three are
            // empty, the URL stays empty.
            if (TextUtils.isEmpty(cloudUrlH) && !TextUtils.isEmpty(cloudUrlM))
                cloudUrlH = cloudUrlM;

            // Only the resulting high-quality URL is stored. Duration is fixed at 0 and the album
            // text is empty.
            MusicInfo music = new MusicInfo(title, cloudUrlH, "",
                    artist, duration, albumId, album, albumUrl, 0, "", "", 0, 0, albumName);
            mMusicList.add(music);
        }
    }

    private PlaylistReceiver receiver;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as the
     * activity.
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
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A missing extra counts as "not playing" and stops the animation.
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
        // Shows a dialog with no title and an indeterminate spinner, replacing any reference held
        // before. It also queues the timeout that the handler turns into an error toast if the
        // dialog is still showing.
        mProgressDialog = ProgressDialog.show(mContext, "",
                getResources().getString(R.string.cloud_data_loading), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            // Clearing the reference is what lets the later timeout message see that loading
            // already finished.
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    private void showLoadDataToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
    }

    private void showToast(String res) {
        Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
    }

    private void showNoAudioToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_local_unsupport), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes first, and mContext is cleared after super, so later handler
        // messages find it null and return.
        unregisterReceiver(receiver);
        super.onDestroy();
        mContext = null;
    }

    private void log(String message) {
        // Every message is logged at error level under the class's simple name.
        Log.e(TAG, message);
    }
}
