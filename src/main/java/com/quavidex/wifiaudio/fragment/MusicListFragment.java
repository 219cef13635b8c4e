/*
 * Shows one of three collection lists, chosen by the "name" argument: playlists, collected albums,
 * or (for any other value) collected live entries, each with its own adapter and click listener.
 * onCreateView builds all three adapters over the shared lists and attaches the one for the mode.
 * onResume refills those lists from the database through initData and notifies every adapter, so
 * rows appear only once the fragment resumes. Deleting starts from a swipe menu: live entries are
 * removed at once, while album and playlist deletes first open DialogActivity and finish in
 * onActivityResult.
 */
package com.quavidex.wifiaudio.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.DialogActivity;
import com.quavidex.wifiaudio.activity.MusicActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.activity.PlaylistActivity;
import com.quavidex.wifiaudio.activity.cloud.QtingTrackActivity;
import com.quavidex.wifiaudio.activity.cloud.XmlyTrackActivity;
import com.quavidex.wifiaudio.adapter.CollectAlbumsAdapter;
import com.quavidex.wifiaudio.adapter.CollectLiveAdapter;
import com.quavidex.wifiaudio.adapter.CollectPlaylistAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.DeleteUtil;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.utils.ToastUI;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class MusicListFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, cast to MusicActivity in onCreateView; hosting this fragment in any other
     * activity throws ClassCastException there.
     */
    private MusicActivity mContext;
    private View layView;
    private SwipeMenuListView listViewSong;
    private RelativeLayout layMusic;
    private TextView tvEmpty;
    private DatabaseHelper mySql;
    /**
     * Writable handle used directly for the delete statements in onActivityResult and the swipe
     * menu.
     */
    private SQLiteDatabase mDB;
    /**
     * Value of the "name" argument, compared with the type_playlist and type_album strings to pick
     * the mode; it is dereferenced without a null check, so the argument must be supplied.
     */
    private String mTagName;
    private CollectAlbumsAdapter adapterAlbums;
    private CollectPlaylistAdapter adapterPlaylist;
    private CollectLiveAdapter adapterLive;
    /**
     * Playlist name to playlist id; the built-in song list is always entered under id 0.
     */
    private HashMap<String, Integer> hmPlaylist = new HashMap<String, Integer>();
    /**
     * Playlist names ordered by id; a row's position in playlist mode indexes this list.
     */
    private ArrayList<String> playlistName = new ArrayList<String>();
    /**
     * Track counts from SqlUtil.queryTotal, shared with the playlist adapter.
     */
    private ArrayList<Integer> listTotal = new ArrayList<Integer>();
    /**
     * Rows for the current mode: albums, live entries, or in playlist mode one representative
     * track per playlist.
     */
    private ArrayList<MusicInfo> music = new ArrayList<MusicInfo>();
    /**
     * Scratch list refilled for each playlist while picking representative tracks.
     */
    private ArrayList<MusicInfo> musicPlaylist = new ArrayList<MusicInfo>();

    int[] imageHotkeyId = {
            R.drawable.icon_hotkey_null, R.drawable.icon_hotkey_1, R.drawable.icon_hotkey_2,
            R.drawable.icon_hotkey_3, R.drawable.icon_hotkey_4, R.drawable.icon_hotkey_5,
            R.drawable.icon_hotkey_6, R.drawable.icon_hotkey_7, R.drawable.icon_hotkey_8,
            R.drawable.icon_hotkey_9
    };

    int[] imageHotkeyEnableId = {
            R.drawable.icon_hotkey_enable_null, R.drawable.icon_hotkey_enable_1,
            R.drawable.icon_hotkey_enable_2, R.drawable.icon_hotkey_enable_3,
            R.drawable.icon_hotkey_enable_4, R.drawable.icon_hotkey_enable_5,
            R.drawable.icon_hotkey_enable_6, R.drawable.icon_hotkey_enable_7,
            R.drawable.icon_hotkey_enable_8, R.drawable.icon_hotkey_enable_9
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = null;
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_name, container,
                    false);
            mContext = (MusicActivity) getActivity();
            // DatabaseHelper is obtained as a shared instance rather than created per fragment.
            mySql = DatabaseHelper.getInstance(mContext);
            mDB = mySql.getWritableDatabase();
        }
        Bundle args = getArguments();
        if (args != null) {
            mTagName = args.getString("name");
        }
        layView = layout.findViewById(R.id.lay_musiclist);
        listViewSong = (SwipeMenuListView) layout
                .findViewById(R.id.list_music);
        layMusic = (RelativeLayout) layout.findViewById(R.id.lay_music);
        tvEmpty = (TextView) layout.findViewById(R.id.tvEmpty);

        // Must run after listViewSong is found, since it installs the menu creator and click
        // listener on that view.
        initSwipeMenu();

        // All adapters are built over the still-empty shared lists; they are filled in place
        // later, so the adapters keep seeing the same list objects.
        adapterPlaylist = new CollectPlaylistAdapter(mContext, playlistName,
                listTotal, musicPlaylist, music);

        adapterAlbums = new CollectAlbumsAdapter(mContext, music);

        // mHandler is passed in, and the 10001 case in handleMessage notifies this adapter.
        adapterLive = new CollectLiveAdapter(mContext, music, mHandler, listViewSong);

        if (mTagName.equals(getResources().getString(R.string.type_playlist))) {
            listViewSong.setAdapter(adapterPlaylist);
            listViewSong.setOnItemClickListener(mItemPlaylistClickListener);

        } else if (mTagName.equals(getResources().getString(R.string.type_album))) {
            listViewSong.setAdapter(adapterAlbums);
            listViewSong.setOnItemClickListener(mItemClickListener);
        } else {
            listViewSong.setAdapter(adapterLive);
            listViewSong.setOnItemClickListener(mItemLiveClickListener);
            listViewSong.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // As soon as the user starts dragging the list, the live adapter's audio is
                    // reset.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        adapterLive.resetAudio();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
        return layout;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; codes other than the three
     * below are ignored, and 21006 and 21007 both only log and call DeleteUtil.deleteFile.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    adapterLive.notifyDataSetChanged();
                    break;
                case 21006:
                    Log.e("isEmpty","MSG_SET_TRACK_HOTKEY_SUCC");
                    DeleteUtil.deleteFile(getActivity());
                    break;
                case 21007:
                    Log.e("isEmpty","MSG_SET_TRACK_HOTKEY_FAIL");
                    DeleteUtil.deleteFile(getActivity());
                    break;
            }
        }
    };

    /**
     * Clears every shared list before reloading, so repeated onResume calls do not duplicate rows;
     * only the album and live modes switch between the list and the empty-text view here.
     */
    private void initData() {
        hmPlaylist.clear();
        listTotal.clear();
        playlistName.clear();
        music.clear();
        musicPlaylist.clear();

        if (mTagName.equals(getResources().getString(R.string.type_playlist))) {
            playlistMusic();
        } else if (mTagName.equals(getResources().getString(R.string.type_album))) {
            mySql.queryAlbumMusic(music);
            if (music.size() == 0) {
                layMusic.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(R.string.empty_collect_ablum);
            } else {
                layMusic.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            }
        } else {
            mySql.queryLive(music);
            if (music.size() == 0) {
                layMusic.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(R.string.empty_collect_live);
            } else {
                layMusic.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Album click passes the adapter's item id as an index into music, so the adapter's ids must
     * equal list positions.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            goToStartTrackActivity((int) id);
        }
    };

    AdapterView.OnItemClickListener mItemPlaylistClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(getActivity(), PlaylistActivity.class);
            // The row id picks the name, and hmPlaylist turns it into the stored id; with names
            // ordered [type_song (0), "Road" (3)], tapping row 1 sends playlist=3.
            int pos = hmPlaylist.get(playlistName.get((int) id));
            intent.putExtra("playlist", pos);
            intent.putExtra("music", "playlist");
            intent.putExtra("playlistname", playlistName.get((int) id));
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener mItemLiveClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Builds a one-item queue for the tapped station, broadcasts it for playback, then
            // opens PlayActivity; both target "localPlayer" when DLNAContainer knows no devices
            // and "lastDevice" otherwise.
            List<Device> deviceList = DLNAContainer.getInstance().getDevices();
            ToastUI.showShort(R.string.cloud_data_loading);
            String coverUrl = "";
            MusicInfo trackResult = music.get((int) id);
            String title = trackResult.getTitle();
            int liveId = trackResult.getLiveId();
            // The stream address is built from the station's liveId alone.
            String cloudUrl = "http://hls.qingting.fm/live/" + liveId + ".m3u8?";
            // A null cover URL is passed on as an empty string.
            if (trackResult.getCoverUrl() != null) {
                coverUrl = trackResult.getCoverUrl();
            }
            MusicInfo mInfo = new MusicInfo(title, cloudUrl, "", "", 0, 0, "", "", "", 2, 0, coverUrl, "", 0, liveId);
            // This local list shadows the music field, so the collected-live rows are left
            // untouched.
            ArrayList<MusicInfo> music = new ArrayList<>();
            music.add(mInfo);

            Intent intent = new Intent("com.quavidex.wifiaudio.playLiveProgram");
            intent.putExtra("musicInfoList", music);
            if (deviceList.size() == 0) {
                intent.putExtra("deviceIP", "localPlayer");
            } else {
                intent.putExtra("deviceIP", "lastDevice");
            }
            getActivity().sendBroadcast(intent);
            Intent intentPlay = new Intent();
            intentPlay.setClass(getActivity(), PlayActivity.class);
            if (deviceList.size() == 0) {
                intentPlay.putExtra("DEVICE_PLAYER_IP", "localPlayer");
            } else {
                intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
            }
            getActivity().startActivity(intentPlay);
        }
    };

    /**
     * Collects the built-in list plus the stored playlists, orders them by id, then fills
     * playlistName, listTotal and one representative track per playlist in music.
     */
    private void playlistMusic() {
        hmPlaylist.put(getString(R.string.type_song), 0);
        hmPlaylist.putAll(SqlUtil.queryPlaylist(mContext));

        // Entries are copied into a list because a HashMap keeps no order.
        List<Map.Entry<String, Integer>> infoIds = new ArrayList<Map.Entry<String, Integer>>(
                hmPlaylist.entrySet());
        // Sorts ascending by id; with ids {0, 5, 2} the order becomes 0, 2, 5, so the built-in
        // entry (id 0) comes ahead of any positive id.
        Collections.sort(infoIds,
                new Comparator<Map.Entry<String, Integer>>() {
                    public int compare(
                            Map.Entry<String, Integer> o1,
                            Map.Entry<String, Integer> o2) {
                        return (o1.getValue().intValue() < o2.getValue().intValue() ? -1
                                : 1);
                    }
                });
        for (int i = 0; i < infoIds.size(); i++) {
            Map.Entry<String, Integer> id = infoIds.get(i);
            playlistName.add(id.getKey());
        }

        for (int i = 0; i < hmPlaylist.size(); i++) {
            for (int j = 0; j < playlistName.size(); j++) {
                int total = SqlUtil.queryTotal(mContext,
                        hmPlaylist.get(playlistName.get(j)));
                listTotal.add(total);
            }
        }

        // Takes the first track of each playlist as its row's representative; an empty playlist
        // gets a blank MusicInfo so music stays index-aligned with playlistName.
        for (int i = 0; i < playlistName.size(); i++) {
            musicPlaylist = (ArrayList<MusicInfo>) mySql.queryPlaylist(
                    musicPlaylist, hmPlaylist.get(playlistName.get(i)));

            if (musicPlaylist.size() != 0) {
                music.add(musicPlaylist.get(0));
            } else {
                music.add(new MusicInfo("", "", "", "", 0, 0, "",
                        "", "", 0, 0, "", "", 0));
            }
        }
    }

    /**
     * Looks up the stored platform of the collected album; 1 and 2 open two different track
     * activities with identical extras marked "collect", and any other value does nothing.
     */
    private void goToStartTrackActivity(int index) {
        MusicInfo musicIndex = music.get(index);
        // 已收藏电台，直接从数据库获取record
        int platform = SqlUtil.queryPlatform(getActivity(), musicIndex.getAlbumId() + "");
        if (platform == 1) {
            Intent intent;
            intent = new Intent();
            intent.setClass(getActivity(), XmlyTrackActivity.class);
            intent.putExtra("collect", true);
            intent.putExtra("count",
                    musicIndex.getTrackTotal());
            intent.putExtra("track_id",
                    Integer.valueOf(musicIndex.getAlbumId()));
            intent.putExtra("title",
                    musicIndex.getTitle());
            intent.putExtra("url",
                    musicIndex.getAlbumUrl());
            startActivity(intent);
        } else if (platform == 2) {
            Intent intent;
            intent = new Intent();
            intent.setClass(getActivity(), QtingTrackActivity.class);
            intent.putExtra("collect", true);
            intent.putExtra("count",
                    musicIndex.getTrackTotal());
            intent.putExtra("track_id",
                    Integer.valueOf(musicIndex.getAlbumId()));
            intent.putExtra("title",
                    musicIndex.getTitle());
            intent.putExtra("url",
                    musicIndex.getAlbumUrl());
            startActivity(intent);
        }
    }

    /**
     * Request 8 with result 7 confirms an album delete, request 10 with result 9 confirms a
     * playlist delete; the dialog returns the row in "position", read as 0 when absent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8 && resultCode == 7) {
            int pos = data.getIntExtra("position", 0);
            // Removes only album rows (isAlbum=1) with this albumId, then drops the row from music
            // and toggles the empty text.
            mDB.delete("musiclist",
                    "isAlbum=1 and albumId=?", new String[]{music.get(pos)
                            .getAlbumId() + ""});
            music.remove(pos);
            if (music.size() == 0) {
                layMusic.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(R.string.empty_collect_ablum);
            } else {
                layMusic.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            }

            adapterAlbums.notifyDataSetChanged();

        } else if (requestCode == 10 && resultCode == 9) {
            int pos = data.getIntExtra("position", 0);
            // The id and name are looked up through playlistName before the entry is removed
            // below; it deletes the playlist's tracks by id first, then the playlist row by name.
            mDB.delete("musiclist", "playlist=?",
                    new String[]{hmPlaylist.get(playlistName.get(pos)) + ""});
            mDB.delete("playlist", "name=?",
                    new String[]{playlistName.get(pos)});
            playlistName.remove(pos);
            listTotal.remove(pos);
            adapterPlaylist.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reloads from the database on every resume and notifies all three adapters, because they
     * share the refilled lists even though only one is attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        adapterLive.notifyDataSetChanged();
        adapterAlbums.notifyDataSetChanged();
        adapterPlaylist.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Gives every row a single delete item 80 dp wide; the listener chooses what deleting means
     * for the current mode.
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#b4312a")));
                // set item width
                deleteItem.setWidth(dp2px(80));
                // set item icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listViewSong.setMenuCreator(creator);

        listViewSong.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                if (mTagName.equals(getResources().getString(R.string.type_playlist))) {
                    Intent i = new Intent(mContext, DialogActivity.class);
                    // Row 0 in playlist mode is the built-in list (id 0, sorted first), so it asks
                    // for "deleteDefault" without a position; the result comes back under request
                    // code 10.
                    if (position == 0) {
                        i.putExtra("type", "deleteDefault");
                    } else {
                        i.putExtra("type", "deletePlaylist");
                        i.putExtra("position", position);
                    }
                    startActivityForResult(i, 10);
                } else if (mTagName.equals(getResources().getString(R.string.type_album))) {
                    Intent i = new Intent(getActivity(), DialogActivity.class);
                    i.putExtra("type", "deleteAlbum");
                    i.putExtra("position", position);
                    // Album deletes come back through onActivityResult under request code 8.
                    startActivityForResult(i, 8);
                } else {
                    // Live entries are deleted without a confirmation dialog, matched by liveId.
                    mDB.delete("musiclist",
                            "liveId=?", new String[]{music.get(position)
                                    .getLiveId() + ""});
                    music.remove(position);
                    if (music.size() == 0) {
                        layMusic.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                        tvEmpty.setText(R.string.empty_collect_live);
                    } else {
                        layMusic.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);
                    }
                    adapterLive.notifyDataSetChanged();
                    ToastUI.showShort(R.string.toast_recovery_succ);
                }
                return false;
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels with the screen's metrics and truncates; 80 dp
     * at density 2.0 gives 160 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

}
