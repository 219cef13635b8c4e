/*
 * Lists the music tracks on a device's USB disk and starts playback of a tapped track. initData
 * shows a loading dialog and asks PlayList for the disk's play list at the IP from the "deviceIP"
 * extra. Replies reach mHandler, which decodes the entity list into MusicInfo objects and feeds
 * them to StorageMusicAdapter. Tapping a row sends its 1-based index to the device and opens
 * PlayActivity with the same IP. The dialog closes on a handled reply or after a ten-second
 * timeout.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.StorageMusicAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.entity.TrackPlayListEntity;
import com.quavidex.wifiaudio.http.PlayList;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;

public class USBMusicActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout laySinggle;
    private TextView tvTitle;
    private LinearLayout layDouble;
    private ListView lvMusic;
    /**
     * Receives the converted tracks; the whole list is given to the adapter after each conversion.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    private StorageMusicAdapter mAdapter;
    private Context mContext;
    /**
     * Device IP read in initData and reused for the set-index request and the PlayActivity intent.
     */
    private String ipAddress;
    private ProgressDialog mProgressDialog;
    /**
     * Timeout message sent to mHandler by showDialog; it is separate from the numeric codes
     * PlayList posts.
     */
    private static final int MSG_CLOSE_DIALOG = 1001;
    private static final String TAG = USBMusicActivity.class.getSimpleName();

    /**
     * The no-argument constructor binds this handler to the main looper it is created on, so its
     * cases can update views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = null;
            // Each case logs the name written in its string. Every status dismisses the dialog,
            // and the failure codes also show a network-error toast.
            switch (msg.what) {
                case 21098:
                    logshow("MSG_SET_USB_PLAYLIST_INDEX_SUCC");
                    dismissDialog();
                    break;
                case 21099:
                    logshow("MSG_SET_USB_PLAYLIST_INDEX_FAIL");
                    showNetworkErrorToast();
                    dismissDialog();
                    break;
                case 21102:
                    logshow("MSG_GET_USB_DISK_PLAY_LIST_SUCC");
                    // The success message carries the track list as a Serializable stored under
                    // "track".
                    bundle = msg.getData();
                    ArrayList<TrackPlayListEntity> usbPlayListEntities = (ArrayList<TrackPlayListEntity>) bundle
                            .getSerializable("track");
                    turnMusicList(usbPlayListEntities);
                    dismissDialog();
                    break;
                case 21103:
                    logshow("MSG_GET_USB_DISK_PLAY_LIST_FAIL");
                    showNetworkErrorToast();
                    dismissDialog();
                    break;
                case MSG_CLOSE_DIALOG:
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Turns each non-null entity into a MusicInfo and skips nulls. Empty title, artist or album
     * becomes "unknown", and an empty URL becomes "".
     */
    private void turnMusicList(ArrayList<TrackPlayListEntity> usbPlayListEntities) {
        for (TrackPlayListEntity trackPlayListEntity : usbPlayListEntities) {
            if (trackPlayListEntity != null) {
                // All fields start blank or zero; if decoding a field throws, it keeps this value.
                MusicInfo musicInfo = new MusicInfo("", "", "", "", 0, 0, "", "", "", 0, 0, "", "", 0);
                if (!TextUtils.isEmpty(trackPlayListEntity.getContent_url())) {
                    try {
                        // The value is turned into ISO-8859-1 bytes and read again as UTF-8,
                        // undoing text whose UTF-8 bytes were stored one per char. Each '%'
                        // without two hex digits after it is escaped to "%25" so URLDecoder
                        // accepts it. The decoder then resolves escapes and maps '+' to a space.
                        // Example: "50% off" becomes "50%25 off" and decodes to "50% off".
                        musicInfo.setCloudUrl(URLDecoder.decode(new String(trackPlayListEntity.getContent_url()
                                .getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        // Reached only if a charset name is unsupported, leaving the URL at its
                        // blank default.
                        e.printStackTrace();
                    }
                } else {
                    musicInfo.setCloudUrl("");
                }
                // Same decoding as the content URL; an empty title falls back to "unknown".
                if (!TextUtils.isEmpty(trackPlayListEntity.getTitle())) {
                    try {
                        musicInfo.setTitle(URLDecoder.decode(new String(trackPlayListEntity.getTitle()
                                .getBytes("iso-8859-1"), "utf-8")
                                .replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    musicInfo.setTitle("unknown");
                }
                // Decoded the same way; an empty artist falls back to "unknown".
                if (!TextUtils.isEmpty(trackPlayListEntity.getArtist())) {
                    try {
                        musicInfo.setArtist(URLDecoder.decode(new String(trackPlayListEntity.getArtist()
                                .getBytes("iso-8859-1"), "utf-8")
                                .replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    musicInfo.setArtist("unknown");
                }
                // Decoded the same way into the album field; an empty album falls back to
                // "unknown".
                if (!TextUtils.isEmpty(trackPlayListEntity.getAlbum())) {
                    try {
                        musicInfo.setAlbums(URLDecoder.decode(new String(trackPlayListEntity.getAlbum()
                                .getBytes("iso-8859-1"), "utf-8")
                                .replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    musicInfo.setAlbums("unknown");
                }
                // Decoded the same way; an empty cover URL stays "".
                if (!TextUtils.isEmpty(trackPlayListEntity.getCover_url())) {
                    try {
                        musicInfo.setCoverUrl(URLDecoder.decode(new String(trackPlayListEntity.getCover_url()
                                .getBytes("iso-8859-1"), "utf-8")
                                .replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    musicInfo.setCoverUrl("");
                }
                // Added to the existing list, which is not emptied before conversion.
                mMusicList.add(musicInfo);
            }
        }
        // Runs once per reply, after all its entities are converted.
        mAdapter.setDate(mMusicList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the activity_tfmusic layout; the view ids below come from it.
        setContentView(R.layout.activity_tfmusic);
        super.onCreate(savedInstanceState);
        // Must be set before initUI and initData, which both use it.
        mContext = USBMusicActivity.this;
        initTitle();
        initUI();
        // Runs after initUI, so mAdapter is ready when the play-list reply reaches turnMusicList.
        initData();
    }

    private void initUI() {
        mAdapter = new StorageMusicAdapter(mContext);
        lvMusic = (ListView) findViewById(R.id.lv_music);
        lvMusic.setAdapter(mAdapter);
        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row id is cast to int; setPlayIndex adds one before sending it.
                setPlayIndex((int) id);
                Intent intentPlay = new Intent();
                // PlayActivity opens immediately rather than after the set-index reply.
                intentPlay.setClass(mContext, PlayActivity.class);
                intentPlay.putExtra("DEVICE_PLAYER_IP", ipAddress);
                startActivity(intentPlay);
            }
        });
    }

    /**
     * Creates a fresh PlayList per tap; the outcome returns to mHandler as a set-index success or
     * failure code.
     */
    private void setPlayIndex(int id) {
        PlayList playList = new PlayList(mContext, mHandler);
        try {
            // Indexes on the device start at 1, so row id 0 goes out as 1.
            playList.setUsbDiskPlayListIndex(ipAddress, id + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        showDialog();
        // Read before the request, which uses the IP.
        ipAddress = getIntent().getStringExtra("deviceIP");
        PlayList playList = new PlayList(mContext, mHandler);
        try {
            // A JSONException here is only printed; the dialog then waits for a reply or the
            // ten-second timeout.
            playList.getUsbDiskPlayList(ipAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initTitle() {
        laySinggle = (LinearLayout) findViewById(R.id.single_title);
        laySinggle.setVisibility(View.VISIBLE);
        layDouble = (LinearLayout) findViewById(R.id.double_title);
        layDouble.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.storage_use));
        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
        ImageView imgRight = (ImageView) findViewById(R.id.img_right);
        // Background is set although the view is hidden right after.
        imgRight.setBackgroundResource(R.drawable.anim_playstate);
        imgRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Shows an indeterminate dialog with no title. The delayed message dismisses it after 10000 ms
     * if no reply has.
     */
    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading),
                true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000L);
    }

    /**
     * Clearing the field after dismissing makes later calls no-ops, as when both a reply and the
     * timeout arrive.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
        ToastUI.showShort(R.string.network_error);
    }

    /**
     * Every status, success included, is written at error level.
     */
    private void logshow(String log) {
        Log.e(TAG, log);
    }
}
