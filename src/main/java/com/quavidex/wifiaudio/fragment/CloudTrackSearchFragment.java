/*
 * Runs a keyword track search through XiamiSearchSong and XiamiSongDetail and shows the results as
 * a playable list. loadData asks for the first page of 20 tracks. The search reply reaches
 * mHandler, which then asks for each track's details one at a time, each reply starting the next
 * request. When the chain ends, updateUI turns the collected details into MusicInfo entries for
 * the adapter. loadData and the handler share mIndex, mDetailPending and mStaleDetailReplies so
 * that a detail reply still in flight from an earlier search is dropped, and tapping a row
 * broadcasts a playlist of up to 100 entries and opens PlayActivity.
 */
package com.quavidex.wifiaudio.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudTracksSearchAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.quavidex.wifiaudio.utils.DialogView;
import com.quavidex.wifiaudio.xiami.http.XiamiSearchSong;
import com.quavidex.wifiaudio.xiami.http.XiamiSongDetail;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class CloudTrackSearchFragment extends Fragment {
    private static final String TAG = "CloudTrackSearchFragment";
    private ListView mListViewTracks;

    private View mLoading;
    private View mLoadingHint;
    private String mTagName;

    private int mCurTrackPager;

    private CloudTracksSearchAdapter mTracksAdapter;

    private static final int PAGER_NUM = 20;
    private int mTrackNumTotal;
    /**
     * Tracks from the search reply, cleared by each loadData; entries are read by position while
     * the detail chain walks through them.
     */
    private ArrayList<XiamiSongEntity> mTracksList = new ArrayList<XiamiSongEntity>();
    /**
     * Position in mTracksList of the next track whose details should be requested;
     * getSongListenFileBySongId advances it and loadData resets it to 0.
     */
    private int mIndex = 0;
    /**
     * True while one detail request is out and its reply has not been handled yet.
     */
    private boolean mDetailPending = false;
    /**
     * Number of detail replies still to arrive from searches that loadData has replaced; each one
     * that arrives is counted down and ignored.
     */
    private int mStaleDetailReplies = 0;
    /**
     * Detail entities gathered by the chain; this list, not mTracksList, is what the adapter shows
     * and what getMusicData converts.
     */
    private ArrayList<XiamiSongEntity> mTracksSongList = new ArrayList<XiamiSongEntity>();
    /**
     * Playable form of mTracksSongList, rebuilt by getMusicData and indexed by the row click
     * handler.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    private boolean isMore = false;

    private XiamiSearchSong searchSong = null;
    private XiamiSongDetail songDetail = null;

    private Activity activity;
    private View view;
    private ProgressDialog mProgressDialog;
    private PlaylistReceiver receiver;

    private List<Device> deviceList;

    /**
     * Stores the new search text; the search only restarts once the view exists, because loadData
     * and the adapter need the views from onCreateView. Otherwise onCreateView picks up mTagName
     * later.
     */
    public void refresh(String tagName) {
        log("refresh tag  :" + tagName);
        this.mTagName = tagName;
        if (mTracksAdapter != null) {
            loadData();
            // The reply to the new search arrives as a later message on mHandler, so the old rows
            // are cleared before it can be shown.
            mTracksAdapter.cleanList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        log("onAttach ... ");
        super.onAttach(activity);
    }

    private static final int TIME_LOAD_DATA_DELAY = 1000;

    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int TIME_DELAY = 30000;

    /**
     * Receives the replies from the search and detail helpers and the delayed dialog close, all on
     * the thread that created this fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    dismissDialog();
                    break;

                // Search reply: the flag, count and track list are read from the bundle keys the
                // search helper fills.
                case 20069:
                    log("MSG_SEARCH_SONG_SUCC");
                    isMore = bundle.getBoolean("more");
                    mTrackNumTotal = bundle.getInt("count");

                    ArrayList<XiamiSongEntity> tmpList = (ArrayList<XiamiSongEntity>) bundle
                            .getSerializable("track");

                    mTracksList.addAll(tmpList);

                    if (mTracksList != null) {
                        log("mTracksList sizeof:" + mTracksList.size());
                    }

                    // Starts the chain of detail requests with the first track. If the page is
                    // empty, nothing is requested and the empty result is shown.
                    if (mTracksList.size() > 0) {

                        // Clears the detail list here, so details from an earlier search
                        // cannot mix into the new results.
                        mTracksSongList.clear();

                        getSongListenFileBySongId(mTracksList.get(0)
                                .getSong_id());
                    } else {
                        mTracksSongList.clear();
                        updateUI();
                    }
                    break;

                // Search failure: only the loading view is hidden and an error shown; the old list
                // contents stay in place.
                case 20070:
                    log("MSG_SEARCH_SONG_FAIL");
                    setLoadingShown(false);
                    showNetworkErrorToast();
                    break;

                case 20087:
                    log("MSG_GET_SONG_DETAIL_SUCC");
                    // A reply to a request made before the last loadData belongs to an old search,
                    // so it must not be added to the new results or start a new request.
                    if (mStaleDetailReplies > 0) {
                        mStaleDetailReplies--;
                        break;
                    }
                    mDetailPending = false;
                    XiamiSongEntity songEntity = (XiamiSongEntity) bundle
                            .getSerializable("track");

                    if (songEntity != null) {
                        mTracksSongList.add(songEntity);
                    }

                    // Example with 3 tracks: the search reply requests track 0 (mIndex 1), then
                    // replies request track 1 (mIndex 2) and track 2 (mIndex 3), and the third
                    // reply finds 3 not less than 3 and shows the list.
                    if (mIndex < mTracksList.size()) {
                        getSongListenFileBySongId(mTracksList.get(mIndex)
                                .getSong_id());
                    } else {
                        // 歌曲数据已经获得全部就更新UI数据
                        updateUI();
                    }
                    break;

                // A failed detail request stops the chain and shows the tracks collected so far.
                case 20088:
                    log("MSG_GET_SONG_DETAIL_FAIL");
                    if (mStaleDetailReplies > 0) {
                        mStaleDetailReplies--;
                        break;
                    }
                    mDetailPending = false;
                    dismissDialog();
                    updateUI();
                    showNetworkErrorToast();
                    break;

                // Message 10001 only redraws the rows from the adapter's current data.
                case 10001:
                    mTracksAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log("onCreateView ... mTagName:" + mTagName);
        View layoutView = null;
        // layoutView is always null at this point, so every call inflates a new layout and
        // registers a new receiver, which onDestroyView must unregister.
        if (layoutView == null) {
            layoutView = inflater.inflate(R.layout.fragment_cloud_search,
                    container, false);

            mListViewTracks = (ListView) layoutView
                    .findViewById(R.id.listview_album);
            mLoading = layoutView.findViewById(R.id.progressbar_loading);
            mLoadingHint = layoutView.findViewById(R.id.tv_loadinghint);

            receiver = new PlaylistReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("musicSize");
            filter.addAction("playlist");
            activity.registerReceiver(receiver, filter);
        }

        // Must be found before initUI, which passes it to the adapter; the playlist receiver also
        // uses it as the anchor for DialogView.
        view = layoutView.findViewById(R.id.layout_album);
        initVariable();
        initUI(layoutView);
        loadData();
        return layoutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView; skipping it would leave the receiver
        // attached to the activity after the view is gone.
        getActivity().unregisterReceiver(receiver);
    }

    private void initVariable() {
        DLNAContainer.getInstance();
        // The device list is read once per view creation; the click handler uses whether it is
        // empty to choose local or device playback.
        deviceList = DLNAContainer.getDevices();
    }

    /**
     * Initialize fragment UI.
     */
    private void initUI(View layout) {
        // The adapter gets mHandler and the ListView as well as the data, so it can post messages
        // back to this fragment.
        mTracksAdapter = new CloudTracksSearchAdapter(activity, view,
                mHandler, mListViewTracks);
        mListViewTracks.setAdapter(mTracksAdapter);
        mListViewTracks.setClickable(true);
        mListViewTracks.setOnItemClickListener(mItemClickListener);

        mListViewTracks.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is reset as soon as the user starts dragging the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mTracksAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // The list is shown at first; loadData switches to the loading view only when there is a
        // search term.
        setLoadingShown(false);
    }

    /**
     * Does nothing for a null or empty term, so the current results stay on screen.
     */
    private void loadData() {
        if (mTagName == null) {
            return;
        }
        if (mTagName.isEmpty()) {
            return;
        }
        // Only one detail request is ever out at a time, so marking a single reply as stale is
        // enough to discard the old chain.
        if (mDetailPending) {
            mStaleDetailReplies++;
            mDetailPending = false;
        }
        mIndex = 0;

        setLoadingShown(true);

        mTracksList.clear();

        if (null == searchSong) {
            searchSong = new XiamiSearchSong(activity, mHandler);
        }
        // Always asks for page 1 with PAGER_NUM entries; results come back as message 20069 or
        // 20070.
        searchSong.songSearch(mTagName, PAGER_NUM, 1);
    }

    /**
     * The helper is created on first use and then reused. mIndex is advanced here, so callers pass
     * the id of the track at the old mIndex.
     */
    private void getSongListenFileBySongId(int songId) {
        if (null == songDetail) {
            songDetail = new XiamiSongDetail(activity, mHandler);
        }
        songDetail.requestSongs(songId);
        mDetailPending = true;
        mIndex++;
    }

    /**
     * Rebuilds mMusicList from scratch in the same order as mTracksSongList, so a row index means
     * the same track in both lists.
     */
    private void getMusicData() {
         log("getMusicData mTracksSongList size:" + mTracksSongList.size());

        mMusicList.clear();

        for (int i = 0; i < mTracksSongList.size(); i++) {
            XiamiSongEntity entity = mTracksSongList.get(i);

            String name = entity.getSong_name();
            String url = entity.getListen_file();
            String artist = entity.getArtist_name();
            // Converts seconds to milliseconds, for example 215 becomes 215000.
            int lengthMs = entity.getLength() * 1000;
            // Ids are turned into strings by concatenating them with an empty string.
            String albumId = "" + entity.getAlbum_id();
            String songId = "" + entity.getSong_id();
            String albumLogo = entity.getAlbum_logo();
            MusicInfo info = new MusicInfo(name, url, "", artist, lengthMs, albumId, songId,
                    albumLogo, 0, "", "", 0, 0, entity.getAlbum_name());
            mMusicList.add(info);
        }
    }

    /**
     * Used both at the normal end of the detail chain and after a detail failure, so it shows
     * whatever details were collected up to that point.
     */
    private void updateUI() {
        getMusicData();
        setLoadingShown(false);
        mTracksAdapter.refresh(mTracksSongList);
        mTracksAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            showLoadDataToast();
            // The row id, not the position arg2, is used as the index into mMusicList.
            int index = (int) arg3;
            ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
            // Lists over 100 entries are cut to a 100-entry window. With 150 entries, a tap on 30
            // sends entries 30 to 129 with index 0, while a tap on 120 sends entries 50 to 149
            // with index 120 minus 50, which is 70.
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
                // Lists of 100 entries or fewer are sent whole, and the index is left unchanged.
                list = mMusicList;
            }
            Intent intent = new Intent("com.quavidex.wifiaudio.play");
            intent.putExtra("musicInfoList", list);
            intent.putExtra("listIndex", index);
            // With no devices found, playback is marked for the local player; otherwise the marker
            // "lastDevice" is sent.
            if (deviceList.size() == 0) {
                intent.putExtra("deviceIP", "localPlayer");
            } else {
                intent.putExtra("deviceIP", "lastDevice");
            }
            activity.sendBroadcast(intent);

            mTracksAdapter.reset();

            Intent intent2 = new Intent();
            intent2.setClass(activity, PlayActivity.class);
            if (deviceList.size() == 0) {
                intent2.putExtra("DEVICE_PLAYER_IP",
                        "localPlayer");
            } else {
                intent2.putExtra("DEVICE_PLAYER_IP",
                        "lastDevice");
            }
            // The play broadcast is sent before PlayActivity starts, and both carry the same
            // player marker.
            activity.startActivity(intent2);
        }
    };

    /**
     * Also schedules MSG_CLOSE_DIALOG after 30 seconds, so the dialog closes even if no reply
     * comes.
     */
    private void showDialog() {
        mProgressDialog = ProgressDialog.show(activity, "",
                getResources().getString(R.string.cloud_data_loading), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    /**
     * Safe to call more than once: the field is set to null after the first dismissal, so the
     * timed close and the failure path can both call it.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The list and the loading spinner with its hint are shown one at a time, never both together.
     */
    public void setLoadingShown(boolean isShow) {
        if (isShow) {
            mListViewTracks.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mLoadingHint.setVisibility(View.VISIBLE);
        } else {
            mListViewTracks.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mLoadingHint.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the opacity of the whole activity window, from 0.0 (clear) to 1.0 (solid).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    private void showNetworkErrorToast() {
        Toast.makeText(
                activity,
                activity.getResources().getString(R.string.network_error),
                Toast.LENGTH_LONG).show();
    }

    private void showLoadDataToast() {
        Toast.makeText(
                activity,
                activity.getResources().getString(R.string.cloud_data_loading),
                Toast.LENGTH_LONG).show();
    }

    private void log(String paramString) {
        Log.e(TAG, paramString);
    }

    /**
     * Acts only on the "playlist" action, although the filter also includes "musicSize".
     */
    class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("playlist")) {
                ArrayList<MusicInfo> playlist = (ArrayList<MusicInfo>) intent
                        .getSerializableExtra("musicinfo");
                // The window is made fully opaque before DialogView is shown and then dimmed to
                // 0.3 behind it.
                backgroundAlpha(1.0f);
                DialogView.getInstance(activity, view, mHandler, playlist);
                WindowManager.LayoutParams lp = activity.getWindow()
                        .getAttributes();
                lp.alpha = 0.3f;
                activity.getWindow().setAttributes(lp);
            }
        }

    }
}
