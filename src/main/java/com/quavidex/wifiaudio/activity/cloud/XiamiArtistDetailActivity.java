/*
 * Shows one artist's hot tracks and albums in two paged pull-to-refresh lists, with title tabs
 * that switch between them. Opening the screen requests the first page of tracks. Each page that
 * arrives starts a chain of per-song detail requests, sent one at a time through mHandler, and the
 * track list is rebuilt from mTracksSongList only when the chain reaches the end of mTracksList or
 * a detail request fails. Albums load the first time the album tab is opened. Playback sends a
 * broadcast with the built MusicInfo list and then starts PlayActivity, while a receiver keeps the
 * title's play-state animation in step with broadcast status.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.quavidex.wifiaudio.adapter.CloudXiamiArtistAlbumAdapter;
import com.quavidex.wifiaudio.adapter.CloudXiamiCollectTracksAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.XiamiAlbumEntity;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.xiami.http.XiamiArtistAlbums;
import com.quavidex.wifiaudio.xiami.http.XiamiArtistHotSongs;
import com.quavidex.wifiaudio.xiami.http.XiamiSongDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class XiamiArtistDetailActivity extends BaseActivity {
    private static final String TAG = XiamiArtistDetailActivity.class.getSimpleName();
    /**
     * Timeout in milliseconds (20 s). After it, MSG_CLOSE_DIALOG closes any progress dialog still
     * open and shows a network error.
     */
    private static final int TIME_DELAY = 20 * 1000;
    private static final int MSG_CLOSE_DIALOG = 10000;

    private static final int REFRESH_COMPLETED_TRACK = 1001;
    private static final int REFRESH_COMPLETED_ALBUM = 1002;

    /**
     * Page size sent with every track and album request. The pull-to-refresh guards also use it to
     * decide whether another page can exist.
     */
    private static final int PAGER_NUM = 20;

    /**
     * Shows which tab is visible. Each tab listener acts only when this flag says the other tab is
     * showing.
     */
    private boolean isInTrackPage = true;
    /**
     * Set by loadAlbumData, so the album tab requests its first page only once.
     */
    private boolean isFristAlbumLoad = false;
    private boolean playState;
    private AnimationDrawable animation;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;


    // 上层标题控件
    private LinearLayout mLayoutTitle;
    private TextView tvTitle;
    private ImageView imgSearch;
    private RelativeLayout layPlaystate;
    private ImageView imgPlayList;
    private ImageView imgBack;
    private ImageView imgPlay;
    private ImageView imgArtistLogo;
    private TextView tvTitleSong;
    private TextView tvTitleSongLine;
    private TextView tvTitleAlbum;
    private TextView tvTitleAlbumLine;

    // ListView
    private PullToRefreshListView mLvTracks;
    private PullToRefreshListView mLvAlbums;

    // Param
    private int mArtistId;
    private String mArtistName;
    private String mArtistlogo;

    // DLNA
    private List<Device> deviceList;

    private CloudXiamiCollectTracksAdapter mTrackAdapter;
    /**
     * Next track page to request. loadData sets it to 1 and each successful page reply adds one,
     * so a failed page is requested again on the next pull.
     */
    private int mTrackPageNumCur;
    private int mTrackTotal;
    private boolean isMoreTrack = false;
    private XiamiArtistHotSongs artistHotSongs = null;
    private ArrayList<XiamiSongEntity> mTracksList = new ArrayList<XiamiSongEntity>();

    /**
     * Position in mTracksList of the next track whose details will be requested. Only
     * getSongListenFileBySongId changes it, by adding one.
     */
    private int mIndex = 0;
    /**
     * Detailed song entities in the order their replies arrived. getMusicData builds the playable
     * list from these.
     */
    private ArrayList<XiamiSongEntity> mTracksSongList = new ArrayList<XiamiSongEntity>();
    private XiamiSongDetail songDetail = null;

    private CloudXiamiArtistAlbumAdapter mAlbumAdapter;
    private int mAlbumPageNumCur;
    private int mAlbumTotal;
    private boolean isMoreAlbum = false;
    private XiamiArtistAlbums artistAlbums = null;
    private ArrayList<XiamiAlbumEntity> mAlbumList = new ArrayList<XiamiAlbumEntity>();

    private PlaylistReceiver receiver;
    /**
     * Playable list sent by both play actions. It stays empty until updateTrackUI first runs at
     * the end of a detail chain.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_xiami_artist_detail);
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent intent = getIntent();
        // A missing artist_id becomes 0 and is still sent in the requests.
        mArtistId = intent.getIntExtra("artist_id", 0);
        mArtistName = intent.getStringExtra("artist");
        mArtistlogo = intent.getStringExtra("artist_logo");

        DLNAContainer.getInstance();
        // Only the size of this list is read later, at click time, to choose "lastDevice" or
        // "localPlayer" as the target.
        deviceList = DLNAContainer.getDevices();

        // initUI must run before regReceiver and loadData: the receiver uses the animation that
        // initUI sets up, and replies to loadData's request go to adapters that initUI creates.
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
        tvTitle.setText(mArtistName);
        tvTitle.setVisibility(View.VISIBLE);

        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

        // The cast depends on the anim_playstate background set two lines above being an animation
        // drawable.
        animation = (AnimationDrawable) imgPlayList.getBackground();

        // Starting state comes from the shared constant. After that only PlaylistReceiver changes
        // it.
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }

        imgBack = (ImageView) findViewById(R.id.img_left);
        imgArtistLogo = (ImageView) findViewById(R.id.img_logo);
        // The logo is requested only when the intent supplied one.
        if (null != mArtistlogo) {
            imageLoader.displayImage(mArtistlogo, imgArtistLogo, options);
        }
        imgPlay = (ImageView) findViewById(R.id.img_playall);
        tvTitleSong = (TextView) findViewById(R.id.tv_songs);
        tvTitleSongLine = (TextView) findViewById(R.id.tv_songs_line);
        tvTitleAlbum = (TextView) findViewById(R.id.tv_album);
        tvTitleAlbumLine = (TextView) findViewById(R.id.tv_album_line);

        mLvTracks = (PullToRefreshListView) findViewById(R.id.lv_songs);

        ListView mListView = mLvTracks.getRefreshableView();
        mTrackAdapter = new CloudXiamiCollectTracksAdapter(mContext, mTracksList, mListView);
        mLvTracks.setAdapter(mTrackAdapter);
        mLvTracks.setClickable(true);
        mLvTracks.setOnItemClickListener(mTrackItemClickListener);

        // Pulling past the bottom of the list triggers the next-page check below, so the list
        // pages forward only.
        mLvTracks.setMode(Mode.PULL_FROM_END);
        mLvTracks.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("onRefresh = mCurPager:" + mTrackPageNumCur);
                log("onRefresh = mTrackTotal:" + mTrackTotal + "  isMore:" + isMoreTrack);
                // After the first reply the page is 2. With a total of 45, pages 2 and 3 are
                // fetched (40 and 60 are not over 65) and page 4 is not (80 > 65); isMoreTrack
                // must also be true. The non-short-circuit & still gives the plain logical AND
                // here.
                if (!(mTrackPageNumCur * PAGER_NUM > mTrackTotal + PAGER_NUM) & isMoreTrack) {
                    getMoreTrackData(mTrackPageNumCur);
                } else {
                    // When no page is fetched, the refresh is still completed after a short delay,
                    // so the pull indicator does not stay spinning.
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED_TRACK, 100);
                }
            }
        });

        mLvTracks.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // The adapter is reset whenever the user starts dragging the track list. The
                    // play-all action resets it as well.
                    mTrackAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mLvAlbums = (PullToRefreshListView) findViewById(R.id.lv_album);
        mAlbumAdapter = new CloudXiamiArtistAlbumAdapter(this, mAlbumList);
        mLvAlbums.setAdapter(mAlbumAdapter);
        mLvAlbums.setClickable(true);
        mLvAlbums.setOnItemClickListener(mAlbumItemClickListener);

        mLvAlbums.setMode(Mode.PULL_FROM_END);
        mLvAlbums.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("onRefresh = mCurPager:" + mAlbumPageNumCur);
                log("onRefresh = mCollectTotal:" + mAlbumTotal + "  isMore:" + isMoreAlbum);
                // Same page guard as for tracks, applied to the album total and isMoreAlbum.
                if (!(mAlbumPageNumCur * PAGER_NUM > mAlbumTotal + PAGER_NUM) & isMoreAlbum) {
                    getMoreAlbumData(mAlbumPageNumCur);
                } else {
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED_ALBUM, 100);
                }
            }
        });

        // The track tab starts visible, matching the initial isInTrackPage value of true.
        mLvTracks.setVisibility(View.VISIBLE);
        mLvAlbums.setVisibility(View.GONE);
        setClickListener();
    }

    private void setClickListener() {
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layPlaystate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PlayActivity.class);
                startActivity(intent);
            }
        });

        tvTitleSong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInTrackPage) {
                    isInTrackPage = true;
                    tvTitleSong.setTextColor(mContext.getResources().getColor(R.color.blue));
                    tvTitleSongLine.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
                    tvTitleAlbum.setTextColor(mContext.getResources().getColor(R.color.white));
                    tvTitleAlbumLine.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                    mLvTracks.setVisibility(View.VISIBLE);
                    mLvAlbums.setVisibility(View.GONE);
                }
            }
        });

        tvTitleAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInTrackPage) {
                    isInTrackPage = false;
                    tvTitleSong.setTextColor(mContext.getResources().getColor(R.color.white));
                    tvTitleSongLine.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                    tvTitleAlbum.setTextColor(mContext.getResources().getColor(R.color.blue));
                    tvTitleAlbumLine.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
                    mLvTracks.setVisibility(View.GONE);
                    mLvAlbums.setVisibility(View.VISIBLE);

                    // The first album request is made here rather than in onCreate, so albums are
                    // fetched only if the user opens this tab.
                    if (!isFristAlbumLoad) {
                        loadAlbumData();
                    }
                }
            }
        });

        // Play all sends the whole mMusicList with no listIndex. Both the broadcast and
        // PlayActivity get the same target, chosen by whether any device is known.
        imgPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadDataToast();
                boolean isHasAudio = deviceList.size() > 0;
                mTrackAdapter.reset();

                Intent intent = new Intent("com.quavidex.wifiaudio.play");
                intent.putExtra("musicInfoList", mMusicList);

                if (isHasAudio) {
                    intent.putExtra("deviceIP", "lastDevice");
                } else {
                    intent.putExtra("deviceIP", "localPlayer");
                }
                sendBroadcast(intent);

                Intent intentPlay = new Intent();
                intentPlay.setClass(mContext, PlayActivity.class);

                if (isHasAudio) {
                    intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
                } else {
                    intentPlay.putExtra("DEVICE_PLAYER_IP", "localPlayer");
                }
                startActivity(intentPlay);
            }
        });
    }

    View.OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener playListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, PlayActivity.class));
        }
    };

    /**
     * Sends at most 100 tracks around the tapped row. With 250 tracks, tapping 30 sends items 30
     * to 129 with index 0. Tapping 200 sends the last 100 (150 to 249) with index 200 - 150 = 50.
     * With 100 tracks or fewer, the whole list is sent and the index is unchanged.
     */
    AdapterView.OnItemClickListener mTrackItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
            log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
            showLoadDataToast();
            // The row id, not the position, is used as the index into mMusicList.
            int listIndex = (int) arg3;
            ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
            if (mMusicList.size() > 100) {
                if ((mMusicList.size() - listIndex) >= 100) {
                    for (int i = 0; i < 100; i++) {
                        playList.add(mMusicList.get(listIndex + i));
                    }
                    listIndex = 0;
                } else {
                    for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
                        playList.add(mMusicList.get(i));
                    }
                    listIndex -= mMusicList.size() - 100;
                }
            } else {
                // This shares mMusicList itself instead of copying it.
                playList = mMusicList;
            }
            Intent intent = new Intent("com.quavidex.wifiaudio.play");
            intent.putExtra("musicInfoList", playList);
            intent.putExtra("listIndex", listIndex);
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

    AdapterView.OnItemClickListener mAlbumItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
            log("mAlbumItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
            // The row id is used as the index into mAlbumList.
            int listIndex = (int) arg3;
            goToStartArtistAlbumTrackContext(listIndex);
        }
    };

    /**
     * Starts a fresh track load: it opens the dialog with its timeout, empties both track lists,
     * resets the page to 1, and creates the request object only once, passing it mHandler.
     */
    private void loadData() {
        showDialog();
        mTracksList.clear();
        mTracksSongList.clear();
        mTrackPageNumCur = 1;
        if (null == artistHotSongs) {
            artistHotSongs = new XiamiArtistHotSongs(mContext, mHandler);
        }
        artistHotSongs.requestArtistSongs(mArtistId, PAGER_NUM, mTrackPageNumCur);
    }

    private void getMoreTrackData(int pageNum) {
        if (null == artistHotSongs) {
            artistHotSongs = new XiamiArtistHotSongs(mContext, mHandler);
        }
        artistHotSongs.requestArtistSongs(mArtistId, PAGER_NUM, pageNum);
    }

    /**
     * Sends one detail request and restarts the 20 s timeout, so the dialog times out only if a
     * single request stalls. Advancing mIndex makes the next success reply move on to the
     * following track.
     */
    private void getSongListenFileBySongId(int songId) {
        if (null == songDetail) {
            songDetail = new XiamiSongDetail(mContext, mHandler);
        }
        songDetail.requestSongs(songId);
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);

        mIndex++;
    }

    /**
     * The flag is set before the request, so a failed first load is not retried by switching tabs
     * again.
     */
    private void loadAlbumData() {
        showDialog();
        mAlbumList.clear();
        isFristAlbumLoad = true;
        mAlbumPageNumCur = 1;
        if (null == artistAlbums) {
            artistAlbums = new XiamiArtistAlbums(mContext, mHandler);
        }
        artistAlbums.requestArtistAlbums(mArtistId, PAGER_NUM, mAlbumPageNumCur);
    }

    private void getMoreAlbumData(int pageNum) {
        if (null == artistAlbums) {
            artistAlbums = new XiamiArtistAlbums(mContext, mHandler);
        }
        artistAlbums.requestArtistAlbums(mArtistId, PAGER_NUM, pageNum);
    }

    /**
     * After onDestroy, mContext is null and every message is ignored, so late replies do not touch
     * released views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != mContext) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case REFRESH_COMPLETED_TRACK:
                        mLvTracks.onRefreshComplete();
                        break;
                    case REFRESH_COMPLETED_ALBUM:
                        mLvAlbums.onRefreshComplete();
                        break;
                    case MSG_CLOSE_DIALOG:
                        log("MSG_CLOSE_DIALOG");
                        if (null != mProgressDialog) {
                            dismissDialog();
                            showNetworkErrorToast();
                        }
                        break;
                    case 20081:
                        log("MSG_GET_ARTIST_HOT_SONGS_SUCC");
                        // The page advances only on success, and count and more replace the
                        // earlier values each time.
                        mTrackPageNumCur++;
                        mTrackTotal = bundle.getInt("count");
                        isMoreTrack = bundle.getBoolean("more");

                        ArrayList<XiamiSongEntity> tracksList =
                                (ArrayList<XiamiSongEntity>) bundle.getSerializable("track");
                        // A missing track list in the reply leaves mTracksList unchanged, but the
                        // refresh is still completed.
                        if (null != tracksList) {
                            mTracksList.addAll(tracksList);
                            log("mTracksList sizeof:" + mTracksList.size());
                        }
                        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED_TRACK, 100);
                        // continue fetching song details from the first track not yet requested
                        if (mIndex < mTracksList.size()) {
                            getSongListenFileBySongId(mTracksList.get(mIndex).getSong_id());
                        }
                        break;
                    case 20082:
                        log("MSG_GET_ARTIST_HOT_SONGS_FAIL");
                        dismissDialog();
                        showNetworkErrorToast();
                        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED_TRACK, 100);
                        break;

                    // Album page reply: it advances the album page, appends the entities, hands
                    // the new page to the adapter, then closes the dialog and completes the pull.
                    case 20083:
                        log("MSG_GET_ARTIST_ALBUMS_SUCC");
                        mAlbumPageNumCur++;
                        mAlbumTotal = bundle.getInt("count");
                        isMoreAlbum = bundle.getBoolean("more");

                        ArrayList<XiamiAlbumEntity> ablumList =
                                (ArrayList<XiamiAlbumEntity>) bundle.getSerializable("album");
                        mAlbumList.addAll(ablumList);
                        mAlbumAdapter.refresh(ablumList);
                        if (null != mAlbumList) {
                            log("mAlbumList sizeof:" + mAlbumList.size());
                        }
                        dismissDialog();
                        updateAlbumUI();
                        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED_ALBUM, 100);
                        break;
                    case 20084:
                        log("MSG_GET_ARTIST_ALBUMS_FAIL");
                        dismissDialog();
                        showNetworkErrorToast();
                        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED_ALBUM, 100);
                        break;

                    case 20087:
                        log("MSG_GET_SONG_DETAIL_SUCC");
                        XiamiSongEntity song = (XiamiSongEntity) bundle.getSerializable("track");
                        // A null song is skipped, but the chain still moves to the next track.
                        if (null != song) {
                            mTracksSongList.add(song);
                        }
                        // With 20 tracks, 20 detail requests run in sequence. When the 20th reply
                        // arrives, mIndex equals 20, so the dialog closes and the list is rebuilt
                        // once.
                        if (mIndex < mTracksList.size()) {
                            getSongListenFileBySongId(mTracksList.get(mIndex).getSong_id());
                        } else {
                            dismissDialog();
                            updateTrackUI();
                        }
                        break;
                    // A failure stops the chain and shows the songs gathered so far. The remaining
                    // tracks are requested only when another page reply restarts the chain from
                    // mIndex.
                    case 20088:
                        log("MSG_GET_SONG_DETAIL_FAIL");
                        dismissDialog();
                        updateTrackUI();
                        showNetworkErrorToast();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Rebuilds mMusicList from the detailed songs, then gives that list to the adapter and
     * redraws.
     */
    private void updateTrackUI() {
        getMusicData();
        mTrackAdapter.setTrackDate(mMusicList);
        mTrackAdapter.notifyDataSetChanged();
    }

    private void updateAlbumUI() {
        mAlbumAdapter.notifyDataSetChanged();
    }

    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    /**
     * Updates the title animation from the play-status broadcast. A missing extra counts as not
     * playing.
     */
    class PlaylistReceiver extends BroadcastReceiver {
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

    /**
     * listIndex must be a valid index into mAlbumList. The chosen album entity is passed to the
     * track screen as the "album" extra.
     */
    public void goToStartArtistAlbumTrackContext(int listIndex) {
        log("goToStartArtistAlbumTrackContext");
        Intent intent = new Intent();
        intent.setClass(mContext, XiamiArtistAlbumTrackActivity.class);
        intent.putExtra("album", mAlbumList.get(listIndex));
        startActivity(intent);
    }

    /**
     * Clears mMusicList and rebuilds it in mTracksSongList order, so indices in the track click
     * handler refer to this order.
     */
    private void getMusicData() {
        log("getMusicData mTracksSongList size:" + mTracksSongList.size());
        mMusicList.clear();
        for (int i = 0; i < mTracksSongList.size(); i++) {
            XiamiSongEntity track = mTracksSongList.get(i);
            String title = track.getSong_name();
            String url = track.getListen_file();
            String artist = track.getArtist_name();
            // The length is multiplied by 1000, so a length of 215 is stored as 215000.
            int duration = track.getLength() * 1000;
            String albumId = track.getAlbum_id() + "";
            String trackId = track.getSong_id() + "";
            String cover = track.getAlbum_logo();
            String albumName = track.getAlbum_name();
            mMusicList.add(new MusicInfo(title, url, "", artist, duration,
                    albumId, trackId, cover, 0, "",
                    "", 0, 0, albumName));
        }
    }

    /**
     * Each call posts its own timeout message. If that message arrives after the dialog is gone,
     * the handler does nothing.
     */
    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext,
                "", getResources().getString(R.string.cloud_data_loading), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    /**
     * Setting the field to null lets the timeout case tell that the dialog has already been
     * closed.
     */
    private void dismissDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
        String strNetworkError = mContext.getResources().getString(R.string.network_error);
        Toast.makeText(mContext, strNetworkError, Toast.LENGTH_LONG).show();
    }

    private void showLoadDataToast() {
        String strNetworkError = mContext.getResources().getString(R.string.cloud_data_loading);
        Toast.makeText(mContext, strNetworkError, Toast.LENGTH_LONG).show();
    }

    /**
     * Unregistering here pairs with regReceiver in onCreate. Setting mContext to null below makes
     * the handler drop any replies that are still pending.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();

        // 注意事件循环，置空处理
        mContext = null;
    }

    /**
     * Every debug line is logged at error level under the class name.
     */
    private void log(String str) {
        Log.e(TAG, str);
    }
}
