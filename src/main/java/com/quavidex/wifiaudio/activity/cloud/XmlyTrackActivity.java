/*
 * Shows the tracks of one album from a cloud catalogue and lets the user play them, favorite the
 * album, and bind it to a hardware hotkey. onCreate reads the album id, name, cover URL and track
 * count from the launching intent, then runs initVariable, initUI and loadData in that order.
 * Track pages are requested through TrackAlbums and arrive as messages on mHandler, which appends
 * them to mTracksList. updateUI rebuilds mMusicList from mTracksList, and play actions broadcast
 * that list to the player, aimed at "lastDevice" when DLNA devices are known and "localPlayer"
 * otherwise.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudTracksAdapter;
import com.quavidex.wifiaudio.adapter.TrackSelectTagAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.TrackEntity;
import com.quavidex.wifiaudio.http.HotKeyOpt;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.DialogView;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.ximalaya.http.TrackAlbums;
import com.gridscrollview.library.GridScrollView;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class XmlyTrackActivity extends BaseActivity {

    private ImageView imgBack;
    private ImageView imgPlayList;

    private static final String TAG = XmlyTrackActivity.class.getSimpleName();

    private LinearLayout mLayoutTitle, mLayoutPlayAll, mLayoutAudio;
    private ImageView imgCollectTrack, imgCover, imgSelectHotKey;
    private TextView tvTrackNum, tvTitle, tvSelectNum;
    private ScrollView mLayoutTrackSelect;
    private GridScrollView mGridViewSelectTag;
    private PullToRefreshListView mLvTracks;
    private DisplayImageOptions options;
    private CloudTracksAdapter mTracksAdapter;
    private TrackSelectTagAdapter mSelectTagAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Used both as a message id and, via TIME_DELAY, as the number of milliseconds before a
     * still-open loading dialog is closed.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int TIME_DELAY = 10000;
    /**
     * Page size for every track request after the first; the pull-to-refresh bound and the page
     * picker both count in pages of this size.
     */
    private static final int PAGER_NUM = 20;
    /**
     * mPageNumCur is the last page number reported by a successful reply; mPageSelect is the
     * zero-based tag chosen in the page picker.
     */
    private int mTrackNumTotal, mPageNumCur, mPageSelect;
    private String mAlbumName, mAlbumUrl;
    private Context mContext;
    /**
     * mHotKeyValue indexes the two hotkey icon arrays below, where 0 stands for no hotkey assigned
     * to this album.
     */
    private int mAlbumId, mHotKeyValue = 0;
    private ArrayList<TrackEntity> mTracksList = new ArrayList<TrackEntity>();
    private RelativeLayout layPlaystate;
    private boolean playState;
    private AnimationDrawable animation;
    private PlaylistReceiver receiver;
    private List<Device> deviceList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private HotKeyOpt mHotKeyOpt = null;
    private DatabaseHelper mySql;
    private SQLiteDatabase mDB;
    private int mScreenWidth = 0, mItemWidth = 0;
    /**
     * Toggle flags for the hotkey panel and the page picker; each click handler flips its own flag
     * together with the panel's visibility.
     */
    private boolean isAudioSelect = false, isNumSelect = false;
    /**
     * Rebuilt from mTracksList by getMusicData, so its positions match the track list one to one.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

    /**
     * 热键排序
     */
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    public ImageView shade_left;
    public ImageView shade_right;

    private static final int REFRESH_COMPLETED = 1001;

    /**
     * Ten icons, where index i is the icon for hotkey slot i and index 0 is the "none" icon; both
     * initTabColumn and the handlers index it directly with the hotkey value.
     */
    int[] imageHotkeyId = {R.drawable.icon_hotkey_null, R.drawable.icon_hotkey_1, R.drawable.icon_hotkey_2,
            R.drawable.icon_hotkey_3, R.drawable.icon_hotkey_4, R.drawable.icon_hotkey_5, R.drawable.icon_hotkey_6,
            R.drawable.icon_hotkey_7, R.drawable.icon_hotkey_8, R.drawable.icon_hotkey_9};

    /**
     * Highlighted versions of the same ten icons, shown on imgSelectHotKey while the hotkey panel
     * is open.
     */
    int[] imageHotkeyEnableId = {R.drawable.icon_hotkey_enable_null, R.drawable.icon_hotkey_enable_1,
            R.drawable.icon_hotkey_enable_2, R.drawable.icon_hotkey_enable_3, R.drawable.icon_hotkey_enable_4,
            R.drawable.icon_hotkey_enable_5, R.drawable.icon_hotkey_enable_6, R.drawable.icon_hotkey_enable_7,
            R.drawable.icon_hotkey_enable_8, R.drawable.icon_hotkey_enable_9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_track);
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent intent = getIntent();
        // The album id travels under the "track_id" extra; missing extras leave the count and id
        // at 0 and the strings null.
        mTrackNumTotal = intent.getIntExtra("count", 0);
        mAlbumId = intent.getIntExtra("track_id", 0);
        mAlbumName = intent.getStringExtra("title");
        mAlbumUrl = intent.getStringExtra("url");

        log("onCreate mAlbumId:" + mAlbumId + "   mAlbumName:" + mAlbumName);

        // Order matters: initVariable opens the database and measures the screen width that initUI
        // needs, and initUI must create the list and adapter before loadData's reply reaches
        // mHandler.
        initVariable();
        initUI();
        loadData();

        // 注册广播更新主页UI，更新播放列表
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("musicSize");
        filter.addAction("playlist");
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        // Only the "playlist" and play-status actions are acted on in PlaylistReceiver.onReceive.
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing mContext makes mHandler drop any reply or delayed message that arrives after
        // the activity is gone.
        unregisterReceiver(receiver);
        mContext = null;
    }

    private void initVariable() {

        DLNAContainer.getInstance();
        // Device list snapshot used by the play actions; setHotKey refreshes it later.
        deviceList = DLNAContainer.getDevices();
        mySql = DatabaseHelper.getInstance(this);
        mDB = mySql.getWritableDatabase();

        options = ImageOptions.getListOptions();

        mScreenWidth = getWindowsWidth(this);
    }

    private void initUI() {
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mAlbumName);

        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

        animation = (AnimationDrawable) imgPlayList.getBackground();
        // Initial animation state comes from the shared playing flag; PlaylistReceiver updates it
        // afterwards.
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
        imgBack = (ImageView) findViewById(R.id.img_left);
        mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);

        imgCover = (ImageView) findViewById(R.id.img_cover);
        if (mAlbumUrl != null) {
            imageLoader.displayImage(mAlbumUrl, imgCover, options);
        }

        imgSelectHotKey = (ImageView) findViewById(R.id.img_hotkey_select);
        imgCollectTrack = (ImageView) findViewById(R.id.img_collect);

        // The stored hotkey for this album is used straight as the index into imageHotkeyId.
        mHotKeyValue = SqlUtil.queryAblumHotKey(mContext, mAlbumId + "");
        imgSelectHotKey.setImageResource(imageHotkeyId[mHotKeyValue]);

        // Chooses the favorite icon from whether an album row for this id already exists.
        boolean isAlbum = mySql.queryIsAlbum(mAlbumId + "");

        if (isAlbum) {
            imgCollectTrack.setImageResource(R.drawable.icon_collected);
        } else {
            imgCollectTrack.setImageResource(R.drawable.icon_collection);
        }

        tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
        tvTrackNum.setText(getString(R.string.cloud_track_total_count, mTrackNumTotal));

        tvSelectNum = (TextView) findViewById(R.id.tv_select);

        mLayoutAudio = (LinearLayout) findViewById(R.id.lay_audio);
        // Hidden until imgSelectHotKey is tapped.
        mLayoutAudio.setVisibility(View.GONE);

        mLayoutTrackSelect = (ScrollView) findViewById(R.id.layout_track_select);
        mGridViewSelectTag = (GridScrollView) findViewById(R.id.gview_tag);
        // The page picker is sized from the track count known at creation time.
        mSelectTagAdapter = new TrackSelectTagAdapter(mContext, mTrackNumTotal);
        mGridViewSelectTag.setAdapter(mSelectTagAdapter);

        mLvTracks = (PullToRefreshListView) findViewById(R.id.list_track);
        ListView mListView = mLvTracks.getRefreshableView();
        mTracksAdapter = new CloudTracksAdapter(mContext, mTracksList, findViewById(R.id.layout_track), mHandler,
                mListView);
        mLvTracks.setAdapter(mTracksAdapter);
        mLvTracks.setClickable(true);
        mLvTracks.setOnItemClickListener(mItemClickListener);
        // Pulling only from the end, so each pull asks for the page after mPageNumCur.
        mLvTracks.setMode(Mode.PULL_FROM_END);
        mLvTracks.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("onRefresh = mCurAlbumPager:" + mPageNumCur);
                // Example with 65 tracks: after page 3, index 4 gives num 80, which is at most 85,
                // so page 4 (tracks 61 to 80) is fetched; at index 5 num is 100, over 85, so only
                // the spinner is stopped.
                int index = mPageNumCur + 1;
                log("onRefresh = mCurAlbumPager:" + mPageNumCur + "  index:" + index);

                int num = index * PAGER_NUM;
                if (num <= (mTrackNumTotal + PAGER_NUM)) {
                    getMoreData(index);
                } else {
                    // The pull gesture still has to be completed, so REFRESH_COMPLETED is posted
                    // even when no request is made.
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                }
            }
        });

        mLvTracks.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Called when the user starts dragging the list.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mTracksAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mLvTracks.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        /**
         * 热键排序
         */
        initView();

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
                Intent i = new Intent();
                i.setClass(mContext, PlayActivity.class);
                startActivity(i);
            }
        });

        /***
         * 专辑热键设置
         */
        imgSelectHotKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toolbar action first calls updateUI so mMusicList matches the loaded
                // tracks, and closes the page picker.
                updateUI();
                tvSelectNum.setTextColor(getResources().getColor(R.color.white));
                mLayoutTrackSelect.setVisibility(View.GONE);
                // Opens or closes the hotkey panel, swapping the icon between the highlighted and
                // normal arrays with the same hotkey index.
                if (!isAudioSelect) {
                    mLayoutAudio.setVisibility(View.VISIBLE);
                    imgSelectHotKey.setImageResource(imageHotkeyEnableId[mHotKeyValue]);
                    isAudioSelect = true;
                } else {
                    mLayoutAudio.setVisibility(View.GONE);
                    imgSelectHotKey.setImageResource(imageHotkeyId[mHotKeyValue]);
                    isAudioSelect = false;
                }
            }
        });

        imgCollectTrack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUI();
                tvSelectNum.setTextColor(getResources().getColor(R.color.white));
                mLayoutTrackSelect.setVisibility(View.GONE);

                // Queried again on each tap rather than reused from initUI, so repeated taps
                // alternate between insert and delete.
                boolean isAlbum = mySql.queryIsAlbum(mAlbumId + "");
                log("imgCollectTrack isAlbum:" + isAlbum);
                ContentValues values = new ContentValues();
                String res = "";
                if (isAlbum) {// 如果已经收藏则取消收藏
                    // Removes only album rows (isAlbum=1) with this album id.
                    mDB.delete("musiclist", "isAlbum=1 and albumId=?", new String[]{mAlbumId + ""});
                    imgCollectTrack.setImageResource(R.drawable.icon_collection);
                    res = mContext.getResources().getString(R.string.unfavorite);
                } else {
                    // Saves the album as a favorite row holding its title, id, cover URL and track
                    // total.
                    values.put("title", mAlbumName);
                    values.put("albumId", mAlbumId + "");
                    values.put("isAlbum", 1);
                    values.put("albumUrl", mAlbumUrl);
                    values.put("trackTotal", mTrackNumTotal);
                    values.put("storageType", 0);
                    values.put("platform", 1);
                    mDB.insert("musiclist", null, values);
                    imgCollectTrack.setImageResource(R.drawable.icon_collected);
                    res = mContext.getResources().getString(R.string.favorite);
                }
                showToast(res);
            }
        });

        mLayoutPlayAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateUI();
                tvSelectNum.setTextColor(getResources().getColor(R.color.white));
                mLayoutTrackSelect.setVisibility(View.GONE);

                showLoadDataToast();

                boolean isHasAudio = false;
                // Whether devices are present is taken from deviceList as last fetched, not
                // re-queried here.
                if (deviceList.size() > 0) {
                    isHasAudio = true;
                }
                Intent mIntent = new Intent("com.quavidex.wifiaudio.play");
                // Sends the whole loaded list with no listIndex extra, unlike a row click, which
                // sends at most 100 entries.
                mIntent.putExtra("musicInfoList", mMusicList);
                if (isHasAudio) {
                    mIntent.putExtra("deviceIP", "lastDevice");
                } else {
                    mIntent.putExtra("deviceIP", "localPlayer");
                }
                sendBroadcast(mIntent);
                // PlayActivity is told the same target as the broadcast.
                Intent i = new Intent();
                i.setClass(mContext, PlayActivity.class);
                if (isHasAudio) {
                    i.putExtra("DEVICE_PLAYER_IP", "lastDevice");
                } else {
                    i.putExtra("DEVICE_PLAYER_IP", "localPlayer");
                }
                startActivity(i);
            }
        });

        tvSelectNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUI();

                // Opens the picker with the last chosen page highlighted, or closes it and
                // restores the label colour.
                if (!isNumSelect) {
                    mSelectTagAdapter.setSelectedPosition(mPageSelect);
                    mSelectTagAdapter.notifyDataSetChanged();

                    mLayoutTrackSelect.setVisibility(View.VISIBLE);
                    tvSelectNum.setTextColor(getResources().getColor(R.color.green));
                    isNumSelect = true;
                } else {
                    mLayoutTrackSelect.setVisibility(View.GONE);
                    tvSelectNum.setTextColor(getResources().getColor(R.color.white));
                    isNumSelect = false;
                }
            }
        });

        mGridViewSelectTag.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                // The tag id is a zero-based page: id 2 requests page 3, tracks 41 to 60. The list
                // is cleared first, so the reply replaces what is shown instead of adding to it.
                mPageSelect = (int) id;
                mTracksList.clear();
                getMoreData((int) id + 1);
                mLayoutTrackSelect.setVisibility(View.GONE);
                tvSelectNum.setTextColor(getResources().getColor(R.color.white));
                isNumSelect = false;
            }
        });

    }

    /**
     * 热键排序
     */
    private void initView() {
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);

        ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        shade_left = (ImageView) findViewById(R.id.shade_left);
        shade_right = (ImageView) findViewById(R.id.shade_right);

        initTabColumn();
    }

    private void loadData() {
        // The loading dialog also closes on its own after TIME_DELAY if no reply arrives.
        showDialog();
        mTracksList.clear();
        int n = PAGER_NUM;
        // The first request asks for at most one page: a 7-track album requests 7, a 65-track
        // album requests 20.
        if (mTrackNumTotal <= PAGER_NUM) {
            n = mTrackNumTotal;
        }

        try {
            // Page 1; the result arrives later on mHandler, not as a return value.
            TrackAlbums.getInstance(mContext, mHandler).getTracksbyAlbumId(mAlbumId, 1, n);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getMoreData(int pageNum) {
        try {
            TrackAlbums.getInstance(mContext, mHandler).getTracksbyAlbumId(mAlbumId, pageNum, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUI() {
        // mMusicList must be rebuilt before the adapter is handed it, since the adapter shows the
        // converted list.
        getMusicData();

        mTracksAdapter.setTrackDate(mMusicList);
        mTracksAdapter.notifyDataSetChanged();
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Set to null in onDestroy, so late messages are ignored.
            if (mContext == null)
                return;
            switch (msg.what) {
                // Track page reply: the bundle carries the page number, the total count and the
                // page's tracks.
                case 20060:
                    log("MSG_GET_CATEGORY_TRACK_SUCC");
                    Bundle data = msg.getData();
                    mPageNumCur = data.getInt("pager");
                    // The total is replaced by the value in the reply, which changes the bound
                    // used by onRefresh.
                    mTrackNumTotal = data.getInt("count");
                    ArrayList<TrackEntity> mNewTracksList = (ArrayList<TrackEntity>) data.getSerializable("track");

                    // Pages are appended in arrival order; only the page picker clears the list
                    // first.
                    mTracksList.addAll(mNewTracksList);

                    if (mTracksList != null) {
                        log("mTracksList sizeof:" + mTracksList.size());
                    }
                    dismissDialog();
                    updateUI();
                    // Ends the pull-to-refresh spinner if a pull started this request.
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                    break;
                case 20061:
                    log("MSG_GET_CATEGORY_TRACK_FAIL");
                    dismissDialog();
                    // A failed request still ends the spinner so the list does not stay stuck in
                    // refresh.
                    showNetworkErrorToast();
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                    break;
                case REFRESH_COMPLETED:
                    mLvTracks.onRefreshComplete();
                    break;
                // Timeout posted by showDialog; harmless if the reply already closed the dialog.
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    dismissDialog();
                    break;
                // Hides the hotkey panel and shows the normal icon again.
                case 20062:
                    log("MSG_TRACK_UPDATE");
                    mLayoutAudio.setVisibility(View.GONE);
                    imgSelectHotKey.setImageResource(imageHotkeyId[mHotKeyValue]);
                    break;
                case 10001:
                    mTracksAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /***
     * OnItemClickListener
     */
    OnItemClickListener mItemClickListener = new OnItemClickListener() {
        public void onItemClick(android.widget.AdapterView<?> arg0, android.view.View arg1, int arg2, long arg3) {

            showLoadDataToast();

            log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);

            ArrayList<MusicInfo> info = null;
            // The row id is used as the index into mMusicList.
            int num = (int) arg3;

            Intent mIntent = new Intent("com.quavidex.wifiaudio.play");
            info = new ArrayList<MusicInfo>();
            // The player is sent at most 100 tracks. With 250 tracks and row 30, tracks 30 to 129
            // are sent with index 0; with row 200, only 50 remain, so tracks 150 to 249 are sent
            // and the index becomes 200 minus 150, which is 50.
            if (mMusicList.size() > 100) {
                if ((mMusicList.size() - num) >= 100) {
                    for (int i = 0; i < 100; i++) {
                        info.add(mMusicList.get(num + i));
                    }
                    // The tapped track is the first of the window.
                    num = 0;
                } else {
                    for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
                        info.add(mMusicList.get(i));
                    }
                    num = num - (mMusicList.size() - 100);
                }
            } else {
                // Lists of 100 or fewer are sent whole and the row index is kept as is.
                info = mMusicList;
            }
            mIntent.putExtra("musicInfoList", info);

            mIntent.putExtra("listIndex", num);

            if (deviceList.size() == 0) {
                mIntent.putExtra("deviceIP", "localPlayer");
            } else {
                mIntent.putExtra("deviceIP", "lastDevice");
            }

            mContext.sendBroadcast(mIntent);

            // Runs after the broadcast, so the list sent is the one built by the previous
            // updateUI.
            updateUI();

            Intent i = new Intent();
            i.setClass(mContext, PlayActivity.class);

            if (deviceList.size() == 0) {
                i.putExtra("DEVICE_PLAYER_IP", "localPlayer");
            } else {
                i.putExtra("DEVICE_PLAYER_IP", "lastDevice");
            }
            startActivity(i);
        }
    };

    /**
     * 获取热键数量
     */
    private int getHotKeyNum() {
        SharedPreferences sharedPreferences = getSharedPreferences("wifiAudio", MODE_PRIVATE);
        // Defaults to 9 hotkeys when nothing is stored.
        int hotkeyNum = sharedPreferences.getInt("hotkeyNumber", 9);
        return hotkeyNum;
    }

    /**
     * 初始化热键导航栏
     */
    private void initTabColumn() {
        mRadioGroup_content.removeAllViews();
        // One extra slot for index 0, the "no hotkey" choice.
        int count = getHotKeyNum() + 1;

        // Example: a 1080-pixel-wide screen gives 216-pixel items.
        mItemWidth = mScreenWidth / 5;// 一个Item宽度为屏幕的1/5

        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right,
                ll_more_columns, rl_column);

        // At density 2.0 this is 10 times 2.5, so 25 pixels above and below each item.
        int margin = (int) (10 * (getResources().getDisplayMetrics().density + 0.5f));// 行间距

        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView columnImageView = new ImageView(mContext);
            columnImageView.setImageResource(imageHotkeyId[i]);
            params.setMargins(0, margin, 0, margin);
            // About 3 dp of padding, truncated to whole pixels.
            int pad = (int) (3 * mContext.getResources().getDisplayMetrics().density);
            columnImageView.setPadding(pad, pad, pad, pad);
            columnImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the tapped slot as selected and all others as not selected; the loop
                    // index of the tapped view is the chosen hotkey value.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            mLayoutAudio.setVisibility(View.GONE);

                            // Choosing slot 0 when the album had no hotkey sends nothing. Choosing
                            // slot 0 after hotkey k sends k with album id 0, which leaves the URL
                            // empty. Any other slot sends that slot with this album.
                            if (!(i == 0 && mHotKeyValue == 0)) {
                                if (i == 0) {
                                    setHotKey(mHotKeyValue, 0);
                                } else {
                                    setHotKey(i, mAlbumId);
                                }
                            }

                            // The choice is stored and shown even when no device was found to
                            // receive it.
                            mHotKeyValue = i;
                            SqlUtil.updataAblumHotKey(mContext, mAlbumId + "", i);
                            imgSelectHotKey.setImageResource(imageHotkeyId[i]);
                            isAudioSelect = false;
                        }
                    }
                }
            });

            mRadioGroup_content.addView(columnImageView, i, params);
        }
    }

    /**
     * @Description 更新播放列表
     */
    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("playlist")) {
                ArrayList<MusicInfo> musicList = (ArrayList<MusicInfo>) intent.getSerializableExtra("musicinfo");
                // Resets full opacity, shows the playlist dialog, then dims the window to 0.3.
                backgroundAlpha(1f);
                DialogView.getInstance(XmlyTrackActivity.this, findViewById(R.id.layout_track), mHandler, musicList);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().setAttributes(lp);
            }

            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // Starts or stops the play-state animation from the broadcast flag, which defaults
                // to not playing.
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
     * Converts each loaded TrackEntity into a MusicInfo in the same order. The 64 play URL is used
     * as the music URL, and the album id and cover URL are copied into every entry.
     */
    private void getMusicData() {
        log("getMusicData mTracksList size:" + mTracksList.size());
        mMusicList.clear();
        for (int i = 0; i < mTracksList.size(); i++) {
            TrackEntity e = mTracksList.get(i);
            String albumUrl = e.getPlay_url_64();
            String title = e.getTitle();
            String artist = e.getNickname();
            String id = mAlbumId + "";
            // The duration is multiplied by 1000 and truncated, so 215.5 becomes 215500.
            int duration = (int) (e.getDuration() * 1000.0);
            String lyricURIString = mAlbumUrl;
            String songPicRadio = e.getCover_url_large();

            MusicInfo music = new MusicInfo(title, // title
                    albumUrl, // music url
                    "", // album name
                    artist, // artist name
                    duration, // music duration
                    0,// Song ID
                    id,// album's artist id
                    "",// lrcId
                    mAlbumUrl, // album's artist url
                    0,// storage type
                    0,// index
                    songPicRadio,// music pic
                    "",// album id
                    0);// play list id

            mMusicList.add(music);
        }
    }

    private void setHotKey(int hotKey, int albumID) {
        // The device list is fetched again so the hotkey goes to the devices present now.
        DLNAContainer.getInstance();
        deviceList = DLNAContainer.getDevices();
        log("setHotKey:" + deviceList.size());

        if (deviceList.size() > 0) {
            showToast(mContext.getResources().getString(R.string.hotkey_setting));
        } else {
            showToast(mContext.getResources().getString(R.string.audio_notfound));
        }

        if (mHotKeyOpt == null)
            mHotKeyOpt = HotKeyOpt.getInstance(mContext, mHandler);

        String keyUrl = "";
        // An album id of 0 leaves the URL empty, which is how a hotkey is cleared.
        if (albumID != 0) {
            keyUrl = "http://3rd.ximalaya.com/albums/" + albumID + "/tracks?i_am=APP_ID_PLACEHOLDER&uni="
                    + WifiAudioAplication.getInstance().getDeviceID();
        }

        // Sends the hotkey to each device by IP; a JSONException for one device is logged and the
        // loop moves on to the next.
        for (int i = 0; i < deviceList.size(); i++) {
            try {
                Device phone = deviceList.get(i);
                String audioIP = phone.getDeviceIPAddress();
                mHotKeyOpt.setHotKey(audioIP, hotKey, keyUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 背景变暗
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1.0 is fully opaque; smaller values dim the whole activity window.
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    private int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Physical width in pixels of the default display.
        return dm.widthPixels;
    }

    private void showDialog() {
        // Indeterminate and cancelable; its reference is kept so dismissDialog can close it.
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading),
                true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void showLoadDataToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG)
                .show();
    }

    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    private void showToast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    private void dismissDialog() {
        // Nulling the reference makes repeated calls safe, since both the reply and the timeout
        // call this.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void log(String msg) {
        // Every log line is written at error level under the class name tag.
        Log.e(TAG, msg);
    }

}
