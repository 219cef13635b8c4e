/*
 * Shows the contents of one remote browse URL, passed in the "url" extra, as a list of sub-albums
 * above a list of playable tracks. onCreate builds the views, registers the play-status receiver
 * and starts a fetch through TuninAlbum with mHandler. The handler's success case appends the
 * returned albums and tracks and calls updateUI, which hides empty lists and converts tracks into
 * MusicInfo entries. Tapping an album opens a new instance of this activity for that album's URL.
 * Tapping a track broadcasts a window of at most 100 entries to the player and opens PlayActivity,
 * and a 15-second delayed message closes the loading dialog with an error if no reply has arrived.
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
import com.quavidex.wifiaudio.adapter.CloudTuninAlbumAdapter;
import com.quavidex.wifiaudio.adapter.CloudTuninTracksAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.TuninAlbumEntity;
import com.quavidex.wifiaudio.entity.TuninTrackEntity;
import com.quavidex.wifiaudio.tunin.http.TuninAlbum;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class TuninAlbumActivity extends BaseActivity {
    private static final String TAG = TuninAlbumActivity.class.getSimpleName();
    private LinearLayout mLayoutTitle;
    private ImageView imgBack, imgSearch, imgPlayList;
    private TextView tvTitle;
    private RelativeLayout layPlaystate;
    private Context mContext;
    private ListView mLvAlbums, mLvTracks;
    private CloudTuninAlbumAdapter mAlbumsAdapter;
    private CloudTuninTracksAdapter mTrackAdapter;
    private List<TuninAlbumEntity> mAlbumsList = new ArrayList<TuninAlbumEntity>();
    private List<TuninTrackEntity> mTrackList = new ArrayList<TuninTrackEntity>();
    private ProgressDialog mProgressDialog;
    /**
     * In milliseconds; showDialog schedules MSG_CLOSE_DIALOG this far ahead, so a fetch with no
     * reply after 15 s is reported as a network error.
     */
    private static final int TIME_DELAY = 15000;// 网络延迟时间
    private static final int MSG_CLOSE_DIALOG = 10000;
    private PlaylistReceiver receiver;
    /**
     * Starts from Constants.IS_PLAYING and is then updated by each play-status broadcast; it
     * decides whether the title-bar animation runs.
     */
    private boolean playState = false;
    private AnimationDrawable animation;
    private String mAlbumName;
    private String mAlbumUrl;

    /**
     * Read once in onCreate; a track tap only proceeds when it holds at least one entry.
     */
    private List<Device> deviceList;

    /**
     * Rebuilt from mTrackList by getMusicData in the same order, so a track's position is also its
     * index here; slices of this list are what get broadcast to the player.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // mContext is nulled in onDestroy, so any message arriving after that, including the
            // pending timeout, is dropped without touching views.
            if (mContext != null) {
                switch (msg.what) {
                    // Success: the bundle carries the page title under "name" and serializable
                    // lists under "album" and "track". Both are appended to the backing lists
                    // rather than replacing them, then the dialog is closed and updateUI refreshes
                    // visibility and the track data.
                    case 20050:
                        log("MSG_GET_CATEGORY_ALBUM_SUCC");
                        Bundle b = msg.getData();
                        mAlbumName = b.getString("name");

                        @SuppressWarnings("unchecked")
                        ArrayList<TuninAlbumEntity> albumInfo = (ArrayList<TuninAlbumEntity>) b.getSerializable("album");
                        mAlbumsList.addAll(albumInfo);
                        mAlbumsAdapter.refresh(albumInfo);
                        log("mAlbumsList sizeof:" + mAlbumsList.size());
                        @SuppressWarnings("unchecked")
                        ArrayList<TuninTrackEntity> trackInfo = (ArrayList<TuninTrackEntity>) b.getSerializable("track");
                        mTrackList.addAll(trackInfo);
                        log("mTrackList sizeof:" + mTrackList.size());
                        dismissDialog();
                        updateUI();
                        break;
                    case 20051:
                        log("MSG_GET_CATEGORY_ALBUM_FAIL");
                        dismissDialog();
                        showNetworkErrorToast();
                        break;
                    // Timeout scheduled by showDialog. dismissDialog nulls mProgressDialog, so if
                    // a reply already closed the dialog this does nothing; otherwise it closes it
                    // and reports a network error.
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
    }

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
            // The row id is used as the index into mAlbumsList.
            goToStartTrackContext((int) arg3);
        }
    };

    AdapterView.OnItemClickListener mItemTrackClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            log("mItemClickListener  arg2:" + position + "  arg3:" + id);
            // Playback needs a device; with none, only the unsupported toast is shown.
            if (deviceList.size() > 0) {
                showLoadDataToast();
                // The row id is treated as an index into mMusicList; below it is rewritten to the
                // selected track's index inside the list actually sent.
                int index = (int) id;
                ArrayList<MusicInfo> listCurrentPlay = new ArrayList<MusicInfo>();
                // Lists over 100 entries are cut to a 100-entry window. Example with 250 tracks:
                // tapping index 30 leaves 220 ≥ 100 entries from it onward, so entries 30..129 are
                // sent with index 0. Tapping index 200 leaves only 50, so the last 100 (150..249)
                // are sent and the index becomes 200 − 150 = 50.
                if (mMusicList.size() > 100) {
                    if (mMusicList.size() - index >= 100) {
                        for (int i = 0; i < 100; i++) {
                            listCurrentPlay.add(mMusicList.get(index + i));
                        }
                        index = 0;
                    } else {
                        for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
                            listCurrentPlay.add(mMusicList.get(i));
                        }
                        index = index - (mMusicList.size() - 100);
                    }
                } else {
                    // At 100 entries or fewer the whole list is sent and the tapped index is kept.
                    listCurrentPlay = mMusicList;
                }

                // The player is told through a broadcast, then PlayActivity is opened; both name
                // the target as "lastDevice".
                Intent intent = new Intent("com.quavidex.wifiaudio.playLiveProgram");
                intent.putExtra("musicInfoList", listCurrentPlay);
                intent.putExtra("listIndex", index);
                intent.putExtra("deviceIP", "lastDevice");
                mContext.sendBroadcast(intent);
                Intent intent1 = new Intent();
                intent1.setClass(mContext, PlayActivity.class);
                intent1.putExtra("DEVICE_PLAYER_IP", "lastDevice");
                startActivity(intent1);
            } else {
                showNoAudioToast();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_tunin_album);
        super.onCreate(savedInstanceState);
        mContext = this;
        // The URL this page loads; getMusicData also passes it into each MusicInfo it builds.
        mAlbumUrl = getIntent().getStringExtra("url");
        deviceList = DLNAContainer.getInstance().getDevices();
        initUI();
        regReceiver();
        loadData();
    }

    private void initUI() {
        // 标题
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("");
        tvTitle.setVisibility(View.VISIBLE);
        // 右边按钮
        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        animation = (AnimationDrawable) imgPlayList.getBackground();
        // The animation starts from the global flag; PlaylistReceiver keeps it in step afterwards.
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
        imgBack = (ImageView) findViewById(R.id.img_left);

        mLvAlbums = (ListView) findViewById(R.id.lv_album);
        mAlbumsAdapter = new CloudTuninAlbumAdapter(mContext, mAlbumsList);
        mLvAlbums.setAdapter(mAlbumsAdapter);
        mLvAlbums.setClickable(true);
        mLvAlbums.setOnItemClickListener(mItemClickListener);

        mLvTracks = (ListView) findViewById(R.id.lv_track);
        mTrackAdapter = new CloudTuninTracksAdapter(mContext, mTrackList, mLvTracks);
        mLvTracks.setAdapter(mTrackAdapter);
        mLvTracks.setClickable(true);
        mLvTracks.setOnItemClickListener(mItemTrackClickListener);
        mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // reset() on the track adapter is invoked each time the user starts dragging the
                // list with a finger.
                if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mTrackAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setClickListener();
    }

    private void updateUI() {
        tvTitle.setText(mAlbumName);
        // Each list is hidden while empty, so a page with only tracks or only albums shows a
        // single list.
        if (mAlbumsList.size() == 0) {
            mLvAlbums.setVisibility(View.GONE);
        } else {
            mLvAlbums.setVisibility(View.VISIBLE);
            mAlbumsAdapter.notifyDataSetChanged();
        }
        if (mTrackList.size() == 0) {
            mLvTracks.setVisibility(View.GONE);
        } else {
            mLvTracks.setVisibility(View.VISIBLE);
            // mMusicList is rebuilt from every track received so far before it is handed to the
            // adapter.
            getMusicData();
            mTrackAdapter.setTrackDate(mMusicList);
            mTrackAdapter.notifyDataSetChanged();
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
            // Only this action is registered; the SHARE_PLAYING extra defaults to false when
            // absent, which stops the animation.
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
     * Opens another TuninAlbumActivity for the chosen album, so browsing deeper stacks one
     * instance per level and the back icon finishes only the top one.
     */
    public void goToStartTrackContext(int id) {
        log("goToStartTrackContext");
        Intent intent = new Intent();
        intent.setClass(mContext, TuninAlbumActivity.class);
        intent.putExtra("url", mAlbumsList.get(id).getAlbumUrl());
        startActivity(intent);
    }

    private void getMusicData() {
        log("getMusicData mTracksList size:" + mTrackList.size());
        // Cleared first so repeated calls do not duplicate entries; one MusicInfo is then added
        // per track in track order.
        mMusicList.clear();
        for (int i = 0; i < mTrackList.size(); i++) {
            TuninTrackEntity tunin = mTrackList.get(i);
            String tracksTitle = tunin.getTitle();
            String tracksCloudUrlM = tunin.getContentUrl();
            String tracksCloudAuthor = tunin.getSubTitle();
            String Id = tunin.getPlayingId();
            String cloudPicUrl = mAlbumUrl;
            // Each entry takes the track's title, content URL, subtitle and playing id, plus this
            // page's URL and mAlbumName; the remaining positional values are fixed.
            MusicInfo cloudInfo = new MusicInfo(tracksTitle, tracksCloudUrlM, "", tracksCloudAuthor, 0, Id, "", mAlbumUrl,
                                                0, "", "", 0, 2, mAlbumName);
            mMusicList.add(cloudInfo);
        }
    }

    /**
     * If getAlbums throws JSONException it is only printed; the dialog stays until the timeout
     * message closes it and shows the network error.
     */
    private void loadData() {
        showDialog();
        TuninAlbum mTunin = new TuninAlbum(mContext, mHandler);
        try {
            mTunin.getAlbums(mAlbumUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
        // The timeout is not cancelled when a reply arrives; the MSG_CLOSE_DIALOG case checks
        // mProgressDialog instead.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);// 超时检测
    }

    private void dismissDialog() {
        // Nulling the field is what marks the load as finished for the timeout check.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    private void showLoadDataToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
    }

    private void showNoAudioToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_local_unsupport), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with regReceiver in onCreate. mContext is cleared after super.onDestroy so the
        // handler ignores late replies.
        unregisterReceiver(receiver);
        super.onDestroy();
        mContext = null;
    }

    private void log(String str) {
        // Every message goes to the error log level under TAG.
        Log.e(TAG, str);
    }
}
