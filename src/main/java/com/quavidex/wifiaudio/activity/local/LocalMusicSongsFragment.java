/*
 * Shows every song in the device's media store as a list, with a letter bar on the right that
 * jumps to the first song under a touched letter. onCreateView builds the view once, then
 * loadSongs runs the media query on a worker thread and hands the result to the adapter on the UI
 * thread, under a progress dialog. Tapping a row sends a play broadcast with at most 100 songs
 * around the tapped one and opens PlayActivity. Whether the known DLNA device list is empty
 * decides if playback targets the local player or the last device.
 */
package com.quavidex.wifiaudio.activity.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.SongAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.DeleteUtil;
import com.quavidex.wifiaudio.utils.PinYinSeekBar;
import com.quavidex.wifiaudio.utils.SongsComparator;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cybergarage.upnp.Device;

public class LocalMusicSongsFragment extends LocalMusicBaseFragment {

    public static final String TAG ="LocalMusicSongsFragment";

    private ListView lvClassification;
    private SongAdapter adapter;
    private View rootView;
    private ArrayList<MusicInfo> musicList;
    private ProgressDialog mProgressDialog;
    /**
     * Found in initUI and passed to SongAdapter, so initUI has to run before initListView.
     */
    private View layView;
    /**
     * Read once in onCreateView; playMusic only checks whether it is empty.
     */
    private List<Device> deviceList;
    ToastUI toastUi;

    @Override
    public void onDestroyView() {
        Log.e(TAG,"onDestroyView");
        // Closes a loading dialog that is still showing, so it does not outlive the fragment's
        // view.
        dismissDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and then reused, so returning to this fragment keeps the
        // loaded list and does not query again.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            initTitle();
            initUI();
            // musicList is still null here; the loaded list reaches the adapter later through
            // setSongDate in loadSongs.
            initListView(rootView);
            initSeekBar(rootView);
            loadSongs();
            toastUi=new ToastUI(getActivity());
            deviceList = DLNAContainer.getInstance()
                    .getDevices();
        }
        return rootView;
    }

    private void initUI() {
        layView = (LinearLayout) rootView.findViewById(R.id.lay_local);
    }

    @Override
    public String getBackStackTag() {
        return TAG;
    }

    private void initTitle() {
        String title = getString(R.string.local_music_first_level_classification_song);
        super.setHead(title);
    }

    private void initSeekBar(View rootView) {
        RelativeLayout seekBarContent = (RelativeLayout) rootView.findViewById(R.id.rl_local_music_fragment_content);
        PinYinSeekBar seekBar = new PinYinSeekBar(getActivity());
        // The bar is 20dp wide, matches the parent's height and sits at the right edge.
        RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(dip2px(getActivity(), 20), RelativeLayout.LayoutParams.MATCH_PARENT);
        seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        seekBarContent.addView(seekBar, seekBarParams);
        TextView dialog = new TextView(getActivity());
        // A 100dp square letter overlay, centered and hidden at first, is given to the seek bar
        // through setTextView.
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(dip2px(getActivity(), 100), dip2px(getActivity(), 100));
        dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialog.setBackgroundColor(Color.GRAY);
        dialog.setText("M");
        dialog.setGravity(Gravity.CENTER);
        dialog.setBackgroundColor(Color.argb(0x59, 0xFF, 0xFF, 0xFF));
        dialog.setTextColor(Color.WHITE);
        dialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        dialog.setVisibility(View.INVISIBLE);
        seekBarContent.addView(dialog, dialogParams);

        seekBar.setTextView(dialog);
        seekBar.setOnTouchingLetterChangedListener(new PinYinSeekBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionByFirstLetter(s);
                // A negative position means no song starts with that letter, and the list stays
                // where it is.
                if (position >= 0)
                    lvClassification.setSelection(position);
            }
        });
    }

    private void initListView(View rootView) {
        lvClassification = (ListView) rootView.findViewById(R.id.lv_classification);
        adapter = new SongAdapter(musicList, getActivity(), lvClassification,Constants.MUSICLIST_LOCATION,layView,mHandler);
        adapter.setSortSwitch(true);
        lvClassification.setAdapter(adapter);
        lvClassification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUI.showShort(getString(R.string.cloud_data_loading));
                // The row id is cast to int and used as an index into musicList.
                playMusic((int) id);
            }
        });

        lvClassification.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch-driven scroll resets the adapter; a fling or an idle state does
                // not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void loadSongs() {
        //请稍后
        showDialog();
        final Activity activity = getActivity();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // searchLocation returns null when the media query gives no cursor; an empty
                // list is shown then.
                musicList = searchLocation(activity);
                if (musicList == null) {
                    musicList = new ArrayList<MusicInfo>();
                }
                // The activity is captured before the thread starts, so this still works if the
                // fragment has been detached while the query ran.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the UI thread, so the dialog and the adapter are touched only
                        // from there.
                        dismissDialog();
                        adapter.setSongDate(musicList);
                        adapter.notifyDataSetChanged();
                        Log.e(TAG,"musicList.size ="+musicList.size());
                        Log.e(TAG,"notifyDataSetChanged");
                    }
                });
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 21006 and 21007 end in the same DeleteUtil.deleteFile call; only the log
                // text differs.
                case 21006:
                    Log.e("isEmpty", "MSG_SET_TRACK_HOTKEY_SUCC");
                    DeleteUtil.deleteFile(getActivity());
                    break;
                case 21007:
                    Log.e("isEmpty", "MSG_SET_TRACK_HOTKEY_FAIL");
                    DeleteUtil.deleteFile(getActivity());
                    break;
                case 10001:
                    // refresh the song list
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private void showDialog() {
        // Indeterminate and without a title; the field is kept so dismissDialog can close it.
        mProgressDialog =  ProgressDialog.show(getActivity(),
                "", getResources().getString(
                        R.string.cloud_data_loading),true);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes a second call do nothing.
            mProgressDialog = null;
        }
    }

    private ArrayList<MusicInfo> searchLocation(Context context) {
        ArrayList<MusicInfo> temp = new ArrayList<MusicInfo>();
        String name;
        String url;
        String singer;
        String albumId;
        String id;
        int duration;
        long albumIdLong;
        ContentResolver resolver = context.getContentResolver();
        // Reads all columns of external audio, ordered by title under the localized collation; the
        // result is sorted again below with SongsComparator.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, "title COLLATE LOCALIZED ASC");

        if(cursor==null){
            temp = null;
        }
        else{
            boolean isFirst = cursor.moveToFirst();
            Log.e(TAG, "load songs start");
            while (isFirst) {
                name = cursor.getString(cursor.getColumnIndex("title"));
                url = cursor.getString(cursor.getColumnIndex("_data"));
                duration = cursor.getInt(cursor.getColumnIndex("duration"));
                singer = cursor.getString(cursor.getColumnIndex("artist"));
                id = cursor.getLong(cursor.getColumnIndex("_id")) + "";
                // album_id is read as an int, widened to long and then turned into a string.
                albumIdLong = cursor.getInt(cursor.getColumnIndex("album_id"));
                String albnums = cursor.getString(cursor.getColumnIndex("album"));
                albumId=albumIdLong+"";
                // skip untitled entries, videos and files without an extension
                if (TextUtils.isEmpty(name) || url.endsWith(".mp4")
                        || !url.contains(".")) {
                } else {
                    MusicInfo df = new MusicInfo(name, "", url, singer, duration,
                            albumId + "", id, "", 0, "", "", 0, 0,albnums);

                    temp.add(df);
                }
                // The loop ends when moveToNext returns false; an empty cursor never enters it.
                isFirst = cursor.moveToNext();
            }
            cursor.close();
            Collections.sort(temp, new SongsComparator());
        }

        return temp;
    }

    /**
     * Caps the list sent to the player at 100 songs and moves the index into that window. With 250
     * songs and index 30, songs 30 to 129 are sent and the index becomes 0. With index 200 only 50
     * songs remain, so the last 100 (150 to 249) are sent and the index becomes 200 minus 150,
     * which is 50. With 100 songs or fewer, the whole list is sent and the index is unchanged.
     */
    private void playMusic(int index) {

        ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
        if (musicList.size() > 100) {
            if (musicList.size() - index >= 100) {
                for (int i = 0; i < 100; i++) {
                    playList.add(musicList.get(index + i));
                }
                index = 0;
            } else {
                for (int i = musicList.size() - 100; i < musicList.size(); i++) {
                    playList.add(musicList.get(i));
                }
                index = index - (musicList.size() - 100);
            }
        } else {
            // Passes the fragment's own list object, not a new one.
            playList = musicList;
        }
        Intent intent = new Intent("com.quavidex.wifiaudio.play");
        intent.putExtra("musicInfoList", playList);
        intent.putExtra("listIndex", index);
        // With no known DLNA devices, playback goes to the local player; otherwise it goes to
        // "lastDevice".
        if(deviceList.size()==0){
            intent.putExtra("deviceIP", "localPlayer");
        }else{
            intent.putExtra("deviceIP", "lastDevice");
        }
        // The broadcast carries the songs and the index; the activity started below only gets the
        // player target.
        getActivity().sendBroadcast(intent);

        Intent intentPlay = new Intent();
        intentPlay.setClass(getActivity(), PlayActivity.class);
        if(deviceList.size()==0){
            intentPlay.putExtra("DEVICE_PLAYER_IP", "localPlayer");
        }else{
            intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
        }
        getActivity().startActivity(intentPlay);
    }

    /**
     * Adds 0.5 before truncating so the result is rounded: 21dp at density 1.5 gives 31.5, plus
     * 0.5 gives 32px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding in reverse: 45px at density 1.5 gives 30, plus 0.5 truncates to 30dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
