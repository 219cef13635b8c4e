/*
 * Lists the music tracks on a device's TF card and starts playback of a tapped track. initData
 * opens a loading dialog and asks PlayList for the card's play list at the IP from the "deviceIP"
 * extra. PlayList reports back through mHandler, whose success case turns the returned entities
 * into MusicInfo rows for StorageMusicAdapter. A tap sends the chosen 1-based index to the device
 * and opens PlayActivity with the same IP. The dialog closes on a handled reply or after ten
 * seconds, whichever comes first.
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

public class TFMusicActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout laySinggle;
    private TextView tvTitle;
    private LinearLayout layDouble;
    private ListView lvMusic;
    /**
     * Collects converted tracks and is handed to the adapter at the end of each conversion.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    private StorageMusicAdapter mAdapter;
    private Context mContext;
    /**
     * Device IP from the launching intent. It is set in initData and reused by the index request
     * and the PlayActivity intent.
     */
    private String ipAddress;
    private ProgressDialog mProgressDialog;
    /**
     * Internal timeout message queued by showDialog, kept apart from the numeric codes PlayList
     * posts.
     */
    private static final int MSG_CLOSE_DIALOG = 1001;
    private static final String TAG = TFMusicActivity.class.getSimpleName();

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so its cases run on the main looper and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = null;
            // Each case logs the name in its string. Every status closes the dialog, and the
            // failure codes also show a network-error toast.
            switch (msg.what) {
                case 21096:
                    logshow("MSG_SET_TF_PLAYLIST_INDEX_SUCC");
                    dismissDialog();
                    break;
                case 21097:
                    logshow("MSG_SET_TF_PLAYLIST_INDEX_FAIL");
                    showNetworkErrorToast();
                    dismissDialog();
                    break;
                case 21100:
                    logshow("MSG_GET_TF_CARD_PLAY_LIST_SUCC");
                    // A successful reply carries the track list as a Serializable under the
                    // "track" key.
                    bundle = msg.getData();
                    ArrayList<TrackPlayListEntity> playListEntities = (ArrayList<TrackPlayListEntity>) bundle
                            .getSerializable("track");
                    turnMusicList(playListEntities);
                    dismissDialog();
                    break;
                case 21101:
                    logshow("MSG_GET_TF_CARD_PLAY_LIST_FAIL");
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
     * Converts each non-null entity into a MusicInfo and skips null ones. Empty text fields become
     * "unknown" and empty URLs become "", then the list goes to the adapter.
     */
    private void turnMusicList(ArrayList<TrackPlayListEntity> playListEntities) {
        for (TrackPlayListEntity trackPlayListEntity : playListEntities) {
            if (trackPlayListEntity != null) {
                // Starts with every field blank or zero, so a field whose decoding throws keeps
                // that default.
                MusicInfo musicInfo = new MusicInfo("", "", "", "", 0, 0, "", "", "", 0, 0, "", "", 0);
                if (!TextUtils.isEmpty(trackPlayListEntity.getContent_url())) {
                    try {
                        // The string is re-encoded as ISO-8859-1 bytes and read back as UTF-8,
                        // which repairs text whose UTF-8 bytes were taken one byte per char. Any
                        // '%' not followed by two hex digits becomes "%25", so URLDecoder does not
                        // reject it. URLDecoder then decodes the escapes and turns '+' into a
                        // space. Example: "100% live" becomes "100%25 live" and decodes to "100%
                        // live".
                        musicInfo.setCloudUrl(URLDecoder.decode(new String(trackPlayListEntity.getContent_url()
                                .getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        // Thrown only if a named charset is unsupported; the URL then keeps the
                        // blank default.
                        e.printStackTrace();
                    }
                } else {
                    musicInfo.setCloudUrl("");
                }
                // Same three-step decoding as the URL; an empty title shows as "unknown".
                if (!TextUtils.isEmpty(trackPlayListEntity.getTitle())) {
                    try {
                        musicInfo.setTitle(URLDecoder.decode(new String(trackPlayListEntity.getTitle()
                                .getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    musicInfo.setTitle("unknown");
                }
                // Decoded the same way; an empty artist shows as "unknown".
                if (!TextUtils.isEmpty(trackPlayListEntity.getArtist())) {
                    try {
                        musicInfo.setArtist(URLDecoder.decode(new String(trackPlayListEntity.getArtist()
                                .getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    musicInfo.setArtist("unknown");
                }
                // Decoded the same way into the album field; an empty album shows as "unknown".
                if (!TextUtils.isEmpty(trackPlayListEntity.getAlbum())) {
                    try {
                        musicInfo.setAlbums(URLDecoder.decode(new String(trackPlayListEntity.getAlbum()
                                .getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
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
                                .getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    musicInfo.setCoverUrl("");
                }
                // Appended to the list, which is not cleared before conversion starts.
                mMusicList.add(musicInfo);
            }
        }
        // Called once per reply, after every entity in it has been converted.
        mAdapter.setDate(mMusicList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tfmusic);
        super.onCreate(savedInstanceState);
        // Set before initUI and initData, which both need it.
        mContext = TFMusicActivity.this;
        initTitle();
        initUI();
        // initUI runs first, so mAdapter exists when the play-list reply reaches turnMusicList.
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
                // PlayActivity opens at once, without waiting for the set-index reply.
                intentPlay.setClass(mContext, PlayActivity.class);
                intentPlay.putExtra("DEVICE_PLAYER_IP", ipAddress);
                startActivity(intentPlay);
            }
        });
    }

    /**
     * Builds a new PlayList per tap. Its result comes back to mHandler as a set-index success or
     * failure code.
     */
    private void setPlayIndex(int id) {
        PlayList playList = new PlayList(mContext, mHandler);
        try {
            // The device counts from 1, so row id 0 is sent as index 1.
            playList.setTfPlayListIndex(ipAddress, id + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        showDialog();
        // Read before the request, which needs the IP.
        ipAddress = getIntent().getStringExtra("deviceIP");
        PlayList playList = new PlayList(mContext, mHandler);
        try {
            // A JSONException is only printed. The dialog then closes on a handler reply or the
            // ten-second timeout.
            playList.getTfPlayList(ipAddress);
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
        tvTitle.setText(getResources().getString(R.string.storage_tf));
        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
        ImageView imgRight = (ImageView) findViewById(R.id.img_right);
        // Background is set even though the view is hidden on the next line.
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
     * Indeterminate dialog with an empty title. The delayed message closes it after 10000 ms if no
     * reply has done so.
     */
    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading),
                true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000L);
    }

    /**
     * The null check and reset make repeat calls harmless, for example when both a reply and the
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
     * Every status, success included, is logged at error level.
     */
    private void logshow(String log) {
        Log.e(TAG, log);
    }
}
