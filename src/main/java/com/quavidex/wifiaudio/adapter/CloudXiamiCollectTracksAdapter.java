/*
 * Lists the tracks of a collection and lets the user send playback from a chosen track to network
 * audio devices. Each row can expand an inline strip: its first column targets all devices, or
 * opens device search when none are known, and each further column names one discovered device.
 * The isOpen map, keyed by row position, decides which strip is shown, and every write to it
 * leaves at most one row open. Rows come from the track list passed in, while the tracks actually
 * played come from the MusicInfo list given to setTrackDate, so both lists are expected to share
 * positions.
 */
package com.quavidex.wifiaudio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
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
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class CloudXiamiCollectTracksAdapter extends BaseAdapter {

    private  static final String TAG = "CloudXiamiCollectTracksAdapter";

    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    LayoutInflater inflater = null;
    /**
     * Maps a row position to whether its device strip is shown. Keys are added as rows are first
     * bound, so every position drawn so far has an entry.
     */
    private HashMap<Integer, Boolean> isOpen = new HashMap<>();
    private Context mContext;
    private ListView mListView;
    private ArrayList<XiamiSongEntity> mTrackList;

    /**
     * The context is cast to Activity here and again for the scroll view, so it must be an
     * Activity. Each device column is a third of the screen width, so a 1080 px screen gives 360
     * px columns and three of them fit across.
     */
    public CloudXiamiCollectTracksAdapter(Context context, ArrayList<XiamiSongEntity> trackList, ListView listView) {
        this.mContext = context;
        this.mTrackList = trackList;
        this.mListView = listView;
        this.mScreenWidth = getWindowsWidth((Activity) context);
        this.mItemWidthAudio = this.mScreenWidth / 3;
        log("mTrackList sizeof  :" + mTrackList.size());
    }

    /**
     * Replaces, rather than appends, the tracks used to build play requests. It triggers no
     * redraw, because rows are drawn from mTrackList and not from this list.
     */
    public void setTrackDate(ArrayList<MusicInfo> musicData) {
        mMusicList.clear();
        mMusicList.addAll(musicData);
        log("mMusicList sizeof  :" + mMusicList.size());
        log("mTrackList sizeof  :" + mTrackList.size());
    }

    /**
     * Closes every row and redraws. Putting a new value for a key that already exists is not a
     * structural change to a HashMap, so updating entries during this iteration does not throw
     * ConcurrentModificationException.
     */
    public void reset() {
        for (Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isOpen.put(key, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        log("getCount  :" + mTrackList.size());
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        log("getView  position:" + position);

        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_xiami_track, null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            mHolder.imgSelectAudio = (ImageView) convertView.findViewById(R.id.img_audioselect);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // The click listener below captures these, so they must be final; the strip layout is
        // looked up on every bind instead of being kept in the holder.
        final View view = convertView;
        final LinearLayout layoutAudio = (LinearLayout) convertView.findViewById(R.id.lay_audio);

        XiamiSongEntity track = mTrackList.get(position);

        log("position  :" + position);
        // Integer addition runs before string concatenation, so position 4 shows "5", a 1-based
        // track number.
        mHolder.tvNumber.setText(position + 1 + "");
        mHolder.tvTitle.setText(track.getSong_name());
        mHolder.tvAuthor.setText(track.getAlbum_name());

        // The first bind of a position records it as closed. This also guarantees that the key
        // exists when the selector listener iterates the map.
        if (isOpen.get(position) == null) {
            isOpen.put(position, false);
        }
        if (isOpen.get(position)) {
            initViewAudio(view);
            setChangelViewAudio(position);
            layoutAudio.setVisibility(View.VISIBLE);
            mHolder.imgSelectAudio.setImageResource(R.drawable.ic_audio_choose);
        } else {
            layoutAudio.setVisibility(View.GONE);
            mHolder.imgSelectAudio.setImageResource(R.drawable.ic_audio_normal);
        }

        mHolder.imgSelectAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rebinds the shared strip fields to this row's views, as binding an open row also
                // does, so they refer to the strip of the row bound last.
                initViewAudio(view);
                setChangelViewAudio(position);

                // Only the tapped row toggles: it opens if its strip is hidden and closes
                // otherwise, and every other known row closes, so opening one row collapses the
                // previous one.
                for (Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<Integer, Boolean> entry = iter.next();
                    Integer key = entry.getKey();
                    if (key == position) {
                        if (layoutAudio.getVisibility() == View.GONE) {
                            isOpen.put(position, true);
                        } else {
                            isOpen.put(position, false);
                        }
                    } else {
                        isOpen.put(key, false);
                    }
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Field initializers run before the constructor body wherever they appear in the class, so the
     * constructor's values replace this 0 and the 0 of mItemWidthAudio.
     */
    private int mScreenWidth = 0;
    private List<Device> mDeviceList = new ArrayList<>();
    /**
     * These strip views start null and are shared by all rows, so initViewAudio must run before
     * initTabColumnAudio touches them.
     */
    private ColumnHorizontalScrollView mColumnHorizontalScrollViewAudio;
    LinearLayout mRadioGroup_contentAudio;
    LinearLayout ll_more_columnsAudio;
    RelativeLayout rl_columnAudio;
    public ImageView shade_leftAudio;
    public ImageView shade_rightAudio;
    private int mItemWidthAudio = 0;

    private void initViewAudio(View view) {
        mColumnHorizontalScrollViewAudio = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_contentAudio = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        ll_more_columnsAudio = (LinearLayout) view.findViewById(R.id.ll_more_columns);
        rl_columnAudio = (RelativeLayout) view.findViewById(R.id.rl_column);
        shade_leftAudio = (ImageView) view.findViewById(R.id.shade_left);
        shade_rightAudio = (ImageView) view.findViewById(R.id.shade_right);
    }

    private void setChangelViewAudio(int position) {
        initColumnDataAudio();
        initTabColumnAudio(position);
    }

    //初始化设备列表
    private void initColumnDataAudio() {
        DLNAContainer.getInstance();
        // The container's devices are copied, so the columns built next match the devices known at
        // this moment.
        List<Device> deviceData = DLNAContainer.getDevices();
        mDeviceList.clear();
        mDeviceList.addAll(deviceData);
    }

    private void initTabColumnAudio(final int position) {

        // Clearing first keeps columns from piling up, because the same strip is rebuilt on every
        // bind and every tap.
        mRadioGroup_contentAudio.removeAllViews();

        // There is one column per device plus a leading column. For example, two devices give
        // three columns: all devices, then each device under its friendly name.
        int count = mDeviceList.size() + 1;
        final boolean isHasAudio = mDeviceList.size() > 0 ? true : false;

        mColumnHorizontalScrollViewAudio.setParam((Activity) mContext, mScreenWidth, mRadioGroup_contentAudio, shade_leftAudio, shade_rightAudio, ll_more_columnsAudio, rl_columnAudio);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidthAudio, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView = new TextView(mContext);
            columnTextView.setTextAppearance(mContext, R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setSingleLine(true);
            columnTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            columnTextView.setPadding(16, 0, 16, 0);
            columnTextView.setId(i);

            // A TextView's marquee only scrolls while the view is selected, so every label starts
            // selected; a later click deselects all but the chosen one.
            columnTextView.setSelected(true);

            if (i == 0) {
                if (isHasAudio)
                    columnTextView.setText(mContext.getResources().getString(R.string.all_audio));
                else
                    columnTextView.setText(mContext.getResources().getString(R.string.add_device));
            } else
                columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());
            columnTextView.setTextColor(mContext.getResources().getColorStateList(R.color.audio_text));
            final int columnIndex = i;

            columnTextView.setTextSize(16);
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks every row closed without redrawing; the redraw comes after the
                    // broadcast below.
                    resetAudio();
                    for (int i = 0; i < mRadioGroup_contentAudio.getChildCount(); i++) {
                        View localView = mRadioGroup_contentAudio.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);

                            Intent intent = new Intent("com.quavidex.wifiaudio.play");
                            ArrayList<MusicInfo> listMusicInfo = new ArrayList<MusicInfo>();
                            // Builds a window of at most 100 tracks around the chosen row, plus
                            // the index of that row inside it. With 250 tracks, row 30 has 220
                            // tracks from it onward, so tracks 30 to 129 are sent with index 0.
                            // Row 200 has only 50, so the last 100 (150 to 249) are sent with
                            // index 200 - 150 = 50. With 100 or fewer tracks the whole list is
                            // sent and the index stays the row position.
                            int index = position;
                            if (mMusicList.size() > 100) {
                                if (mMusicList.size() - index >= 100) {
                                    for (int k = 0; k < 100; k++) {
                                        listMusicInfo.add(mMusicList.get(index + k));
                                    }
                                    index = 0;
                                } else {
                                    for (int k = mMusicList.size() - 100; k < mMusicList.size(); k++) {
                                        listMusicInfo.add(mMusicList.get(k));
                                    }
                                    index = index - (mMusicList.size() - 100);
                                }
                            } else {
                                listMusicInfo = mMusicList;
                            }

                            intent.putExtra("musicInfoList", listMusicInfo);
                            log("-------index:" + index);
                            intent.putExtra("listIndex", index);
                            // With no devices the leading column means add device: device search
                            // opens, the row closes, and nothing is broadcast or played.
                            if (columnIndex == 0) {
                                if (!isHasAudio) {
                                    Intent searchIntent = new Intent(mContext, SearchAudioActivity.class);
                                    searchIntent.putExtra("from", "addDevice");
                                    mContext.startActivity(searchIntent);
                                    isOpen.put(position, false);
                                    notifyDataSetChanged();
                                    return;
                                } else {
                                    showLoadDataToast();
                                    intent.putExtra("deviceIP", "allDevices");
                                }
                            } else
                                intent.putExtra("deviceIP", mDeviceList.get(columnIndex - 1).getDeviceIPAddress());
                            // The broadcast carries the track window, the index and the target.
                            // The player screen is started afterwards with the same target.
                            mContext.sendBroadcast(intent);
                            isOpen.put(position, false);
                            notifyDataSetChanged();

                            Intent intentPlay = new Intent();
                            intentPlay.setClass(mContext, PlayActivity.class);
                            // Column 0 reaches this point only when devices exist, since the
                            // no-device case returned above, so the else branch always has a
                            // column index of at least 1 for mDeviceList.
                            if (columnIndex == 0 && isHasAudio)
                                intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");
                            else
                                intentPlay.putExtra("DEVICE_PLAYER_IP", mDeviceList.get(columnIndex - 1).getDeviceIPAddress());
                            mContext.startActivity(intentPlay);
                        }
                    }
                }
            });
            mRadioGroup_contentAudio.addView(columnTextView, i, params);
        }

    }

    /**
     * Unlike reset, it does not call notifyDataSetChanged and leaves the redraw to the caller.
     */
    public void resetAudio() {
        for (Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isOpen.put(key, false);
        }
    }

    /**
     * Reads the default display's full width in pixels; the constructor calls it once.
     */
    private int getWindowsWidth(Activity activity) {
        @SuppressWarnings("deprecation")
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    private void showLoadDataToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
    }

    static class ViewHolder {
        LinearLayout layoutAudio;
        ImageView imgCollectTrack;
        ImageView imgSelectAudio;
        TextView tvNumber;
        TextView tvTitle;
        TextView tvAuthor;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
