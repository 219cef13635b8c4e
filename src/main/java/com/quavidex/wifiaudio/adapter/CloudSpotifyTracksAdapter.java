/*
 * Backs a ListView of Spotify tracks: each row shows its number, title, artists and album, plus a
 * hidden panel of playback-target tabs. Tapping a row's select icon points the shared panel fields
 * at that row, rebuilds its tabs from the current DLNA device list, opens that row and closes
 * every other. Tapping a tab broadcasts the row's MusicInfo with a target IP and opens
 * PlayActivity, or opens SearchAudioActivity when no device is known. The isOpen map, keyed by row
 * position, drives which panel getView shows. setTrackDate must supply a MusicInfo list aligned
 * with the track list before any tab is tapped.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.activity.SearchAudioActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.base.SpotifyTrackItem;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class CloudSpotifyTracksAdapter extends BaseAdapter {
    private ArrayList<SpotifyTrackItem> mTrackList;
    private ArrayList<MusicInfo> mMusicList = new ArrayList();
    private Context mContext;
    LayoutInflater inflater = null;
    /**
     * Row position to expanded flag; an entry is added the first time getView binds that position,
     * so toggles only ever touch rows that have been shown.
     */
    private HashMap<Integer, Boolean> isOpen = new HashMap();
    private List<Device> mDeviceList = new ArrayList();
    /**
     * These panel views are re-found by initViewAudio on every select tap, so they always belong
     * to the row tapped most recently, never to all rows.
     */
    private ColumnHorizontalScrollView mColumnHorizontalScrollViewAudio;
    LinearLayout mRadioGroup_contentAudio;
    LinearLayout ll_more_columnsAudio;
    RelativeLayout rl_columnAudio;
    public ImageView shade_leftAudio;
    public ImageView shade_rightAudio;
    private int mScreenWidth = 0;
    /**
     * One third of the screen width, so three tabs fit across; a 1080 px screen gives 360 px tabs.
     */
    private int mItemWidthAudio = 0;
    private ListView mListView;
    private static final String TAG = "CloudSpotifyTracksAdapter";

    public CloudSpotifyTracksAdapter(Context context, ArrayList<SpotifyTrackItem> tracklist, ListView listView) {
        this.mContext = context;
        this.mTrackList = tracklist;
        this.mListView = listView;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.mScreenWidth = getWindowsWidth((Activity) this.mContext);
        this.mItemWidthAudio = (this.mScreenWidth / 3);
        log("mTrackList sizeof  :" + this.mTrackList.size());

    }

    /**
     * Tab clicks read this list by row position, so its order and length must match the track list
     * passed to the constructor.
     */
    public void setTrackDate(ArrayList<MusicInfo> musicInfo) {
        this.mMusicList.clear();
        this.mMusicList.addAll(musicInfo);
        log("mMusicList sizeof  :" + mMusicList.size());
    }

    /**
     * Collapses every known row and refreshes the list; resetAudio does the same without the
     * refresh.
     */
    public void reset() {
        Iterator iter = this.isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer key = (Integer) entry.getKey();

            this.isOpen.put(key, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null track list shows as an empty list rather than failing.
        return mTrackList == null ? 0 : mTrackList.size();
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder stored in the view's tag, so findViewById runs once per
        // inflated row for these four views.
        ViewHolder mHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_cloud_spotify_track, null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            mHolder.imgAudioSelect = (ImageView) convertView.findViewById(R.id.img_audioselect);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final View cView = convertView;
        // The panel container is looked up on every bind because the holder does not cache it; the
        // click listener captures it.
        final LinearLayout layAudio = (LinearLayout) convertView.findViewById(R.id.lay_audio);
        SpotifyTrackItem track = this.mTrackList.get(position);
        mHolder.tvNumber.setText("" + (position + 1));
        mHolder.tvTitle.setText(track.getTrack().getName());
        // Joins artist names with commas, trims the trailing comma and appends a middle dot, so
        // artists A and B on album X read "A,B · X". At least one artist is required, because the
        // trim cuts length minus one characters.
        String anthor = "";
        for (int i = 0; i < track.getTrack().getArtists().size(); i++) {
            anthor = anthor + track.getTrack().getArtists().get(i).getName() + ",";
        }
        anthor = anthor.substring(0, anthor.length() - 1) + " \u00b7 ";
        mHolder.tvAuthor.setText(anthor + track.getTrack().getAlbum().getName());
        // Registers the row as collapsed the first time it is bound, so the toggle loop below can
        // find it.
        if (this.isOpen.get(position) == null) {
            this.isOpen.put(position, false);
        }
        if (this.isOpen.get(position).booleanValue()) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            layAudio.setVisibility(0);
            mHolder.imgAudioSelect.setImageResource(R.drawable.ic_audio_choose);
        } else {
            layAudio.setVisibility(8);
            mHolder.imgAudioSelect.setImageResource(R.drawable.ic_audio_normal);
        }
        mHolder.imgAudioSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Points the panel fields at this row and rebuilds its tabs before the open state
                // changes.
                CloudSpotifyTracksAdapter.this.initViewAudio(cView);
                CloudSpotifyTracksAdapter.this.setChangelViewAudio(position);
                // The tapped row flips (a GONE panel becomes open, a shown one closes) and every
                // other known row is closed, so at most one panel is open after a tap.
                Iterator iter = CloudSpotifyTracksAdapter.this.isOpen.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer key = (Integer) entry.getKey();
                    if (key == position) {
                        if (layAudio.getVisibility() == 8) {
                            CloudSpotifyTracksAdapter.this.isOpen.put(position, true);
                        } else {
                            CloudSpotifyTracksAdapter.this.isOpen.put(position, false);
                        }
                    } else {
                        CloudSpotifyTracksAdapter.this.isOpen.put(key, false);
                    }
                }
                CloudSpotifyTracksAdapter.this.notifyDataSetChanged();
                // notifyDataSetChanged has not rebound the row yet, so layAudio still holds its
                // pre-tap visibility; GONE here means the row is opening.
                int firstVPos = CloudSpotifyTracksAdapter.this.mListView.getFirstVisiblePosition();
                int lastVPos = CloudSpotifyTracksAdapter.this.mListView.getLastVisiblePosition();
                // A row opening in the last two visible slots would have its panel below the
                // screen, so the list jumps ahead; with rows 10 to 17 visible and row 16 tapped,
                // selection moves to 12.
                if (layAudio.getVisibility() == 8 && (position == lastVPos || position == lastVPos - 1)) {
                    CloudSpotifyTracksAdapter.this.mListView.setSelection(firstVPos + 2);
                }
            }
        });
        return convertView;
    }

    private void initViewAudio(View convertView) {
        this.mColumnHorizontalScrollViewAudio = (ColumnHorizontalScrollView) convertView.findViewById(R.id.mColumnHorizontalScrollView);
        this.mRadioGroup_contentAudio = (LinearLayout) convertView.findViewById(R.id.mRadioGroup_content);
        this.ll_more_columnsAudio = (LinearLayout) convertView.findViewById(R.id.ll_more_columns);
        this.rl_columnAudio = (RelativeLayout) convertView.findViewById(R.id.rl_column);
        this.shade_leftAudio = (ImageView) convertView.findViewById(R.id.shade_left);
        this.shade_rightAudio = (ImageView) convertView.findViewById(R.id.shade_right);
    }

    private void setChangelViewAudio(int position) {
        initColumnDataAudio();
        initTabColumnAudio(position);
    }

    /**
     * Takes a snapshot of the container's devices at tap time; tab indices later index into this
     * copy.
     */
    private void initColumnDataAudio() {
        DLNAContainer.getInstance();
        List deviceList = DLNAContainer.getDevices();
        this.mDeviceList.clear();
        this.mDeviceList.addAll(deviceList);
    }

    private void initTabColumnAudio(final int position) {
        this.mRadioGroup_contentAudio.removeAllViews();
        // One leading tab plus one per device; with two devices there are three tabs.
        int count = this.mDeviceList.size() + 1;
        boolean isHasAudio = false;
        if (this.mDeviceList.size() > 0) {
            isHasAudio = true;
        }
        final boolean hasAudio = isHasAudio;
        this.mColumnHorizontalScrollViewAudio.setParam((Activity) this.mContext, this.mScreenWidth, this.mRadioGroup_contentAudio, this.shade_leftAudio, this.shade_rightAudio, this.ll_more_columnsAudio, this.rl_columnAudio);
        for (int i = 0; i < count; i++) {
            // Fixed width of a third of the screen, height -1 (MATCH_PARENT).
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.mItemWidthAudio, -1);
            TextView columnTextView = new TextView(this.mContext);
            columnTextView.setTextAppearance(this.mContext, R.style.top_category_scroll_view_item_text);
            // 17 is Gravity.CENTER.
            columnTextView.setGravity(17);
            columnTextView.setSingleLine(true);
            columnTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            columnTextView.setPadding(16, 0, 16, 0);
            // Each tab's id is its index, 0 being the leading tab.
            columnTextView.setId(i);
            // A marquee only scrolls while its view is selected, so every tab starts selected.
            columnTextView.setSelected(true);
            if (i == 0) {
                if (isHasAudio) {
                    columnTextView.setText(this.mContext.getResources().getString(R.string.all_audio));
                } else {
                    columnTextView.setText(this.mContext.getResources().getString(R.string.add_device));
                }
            } else {
                columnTextView.setText(this.mDeviceList.get(i - 1).getFriendlyName());
            }
            columnTextView.setTextColor(this.mContext.getResources().getColorStateList(R.color.audio_text));
            final int columnIndex = i;
            columnTextView.setTextSize(16.0f);
            columnTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears all open flags without a refresh; the refresh comes after the branch
                    // below.
                    CloudSpotifyTracksAdapter.this.resetAudio();
                    // Marks only the tapped tab as selected; the play actions run inside the
                    // branch for that one tab.
                    for (int i = 0; i < CloudSpotifyTracksAdapter.this.mRadioGroup_contentAudio.getChildCount(); i++) {
                        View locView = CloudSpotifyTracksAdapter.this.mRadioGroup_contentAudio.getChildAt(i);
                        if (locView != v) {
                            locView.setSelected(false);
                        } else {
                            locView.setSelected(true);
                            Intent intent = new Intent("com.quavidex.wifiaudio.playLiveProgram");
                            ArrayList<MusicInfo> music = new ArrayList();
                            // Sends just this row's MusicInfo, which needs setTrackDate to have
                            // filled at least position plus one entries.
                            music.add(CloudSpotifyTracksAdapter.this.mMusicList.get(position));
                            intent.putExtra("musicInfoList", music);
                            // The leading tab means every device when any exist, with a loading
                            // toast; with no devices it opens the device search screen, collapses
                            // the row and returns before any broadcast.
                            if (columnIndex == 0) {
                                if (hasAudio) {
                                    CloudSpotifyTracksAdapter.this.showLoadDataToast();
                                    intent.putExtra("deviceIP", "allDevices");
                                } else {
                                    Intent intent11 = new Intent(CloudSpotifyTracksAdapter.this.mContext, SearchAudioActivity.class);
                                    intent11.putExtra("from", "addDevice");
                                    CloudSpotifyTracksAdapter.this.mContext.startActivity(intent11);
                                    CloudSpotifyTracksAdapter.this.isOpen.put(position, false);
                                    CloudSpotifyTracksAdapter.this.notifyDataSetChanged();
                                    return;
                                }
                            } else {
                                // Tab i targets device i minus one, so tab 2 sends the IP of the
                                // second device.
                                intent.putExtra("deviceIP", CloudSpotifyTracksAdapter.this.mDeviceList.get(columnIndex - 1).getDeviceIPAddress());
                            }
                            CloudSpotifyTracksAdapter.this.mContext.sendBroadcast(intent);
                            CloudSpotifyTracksAdapter.this.isOpen.put(position, false);
                            CloudSpotifyTracksAdapter.this.notifyDataSetChanged();
                            Intent intentPlay = new Intent();
                            intentPlay.setClass(CloudSpotifyTracksAdapter.this.mContext, PlayActivity.class);
                            // The no-device leading-tab case already returned, so this test
                            // reduces to columnIndex not being 0, and the device lookup never uses
                            // index -1.
                            if (columnIndex != 0 || !hasAudio) {
                                intentPlay.putExtra("DEVICE_PLAYER_IP", CloudSpotifyTracksAdapter.this.mDeviceList.get(columnIndex - 1).getDeviceIPAddress());
                            } else {
                                intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");
                            }
                            CloudSpotifyTracksAdapter.this.mContext.startActivity(intentPlay);
                        }
                    }
                }
            });
            this.mRadioGroup_contentAudio.addView(columnTextView, i, params);
        }
    }

    public void resetAudio() {
        Iterator iter = this.isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer key = (Integer) entry.getKey();
            this.isOpen.put(key, false);
        }
    }

    /**
     * Returns the default display width in pixels; the panel tab sizing is derived from it.
     */
    private int getWindowsWidth(Activity content) {
        DisplayMetrics dm = new DisplayMetrics();
        content.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void showLoadDataToast() {
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.mContext, this.mContext.getResources().getString(R.string.cloud_data_loading), 1).show();
    }

    private void log(String message) {
        // Every adapter message is logged at error level under the class tag.
        Log.e(TAG, message);
    }


    /**
     * Caches row views found once per inflated row and stored in the row view's tag.
     */
    static class ViewHolder {
        ImageView imgAudioSelect;
        ImageView imgCollectTrack;
        LinearLayout layoutAudio;
        TextView tvAuthor;
        TextView tvNumber;
        TextView tvTitle;

        ViewHolder() {
        }
    }
}
