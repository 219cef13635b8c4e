/*
 * Shows a numbered list of recommended tracks. Tapping a row's select icon expands a horizontal
 * strip of playback targets: one column per discovered device, plus a leading column. getView
 * binds rows from mTrackList and records which row is expanded in isOpen. The tap handler and the
 * binding of an open row rebuild the strip through initViewAudio and then setChangelViewAudio,
 * which copies the current device list from DLNAContainer before creating columns. Tapping a
 * column broadcasts a play request holding up to 100 entries of mMusicList around the row's
 * position, then opens PlayActivity, so setTrackDate should be called before any column is tapped.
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

/**
 * The Context given to the constructor must be an Activity, because it is cast both for the screen
 * width and for the strip setup. The row position indexes both mTrackList and mMusicList, so the
 * two lists are expected to share the same order.
 */
public class CloudXiamiRecommendTracksAdapter extends BaseAdapter {

    private static final String TAG = "CloudXiamiRecommendTracksAdapter";

    private Context mContext;

    /**
     * Kept by reference rather than copied, so changes the caller makes appear on the next
     * notifyDataSetChanged.
     */
    private ArrayList<XiamiSongEntity> mTrackList;

    /**
     * Source for the broadcast play queue; filled only by setTrackDate and empty until then.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

    private ListView mListView;

    LayoutInflater inflater = null;

    /**
     * Maps a row position to its expanded flag. Entries are added as rows are first bound, and the
     * click handler sets every entry other than the tapped row to false.
     */
    private HashMap<Integer, Boolean> isOpen = new HashMap<Integer, Boolean>();

    private ColumnHorizontalScrollView mColumnHorizontalScrollViewAudio;

    LinearLayout mRadioGroup_contentAudio;

    LinearLayout ll_more_columnsAudio;

    RelativeLayout rl_columnAudio;

    public ImageView shade_leftAudio;

    public ImageView shade_rightAudio;

    /**
     * Snapshot of devices taken when a strip is built; a tapped column i reads entry i - 1 from
     * it.
     */
    private List<Device> mDeviceList = new ArrayList<Device>();

    private int mScreenWidth = 0;

    /**
     * A third of the screen width, so three columns fit across; a 1080 px wide screen gives 360 px
     * per column.
     */
    private int mItemWidthAudio = 0;

    public CloudXiamiRecommendTracksAdapter(Context ctx, ArrayList<XiamiSongEntity> trackList, ListView listView) {

        this.mContext = ctx;
        this.mTrackList = trackList;
        this.mListView = listView;

        mScreenWidth = getWindowsWidth((Activity) mContext);
        mItemWidthAudio = mScreenWidth / 3;
        log("mTrackList sizeof  :" + mTrackList.size());
    }

    /**
     * Copies the entries into mMusicList instead of keeping the reference, and does not call
     * notifyDataSetChanged because rows are drawn from mTrackList.
     */
    public void setTrackDate(ArrayList<MusicInfo> musicInfo) {
        this.mMusicList.clear();
        this.mMusicList.addAll(musicInfo);
        log("mMusicList sizeof  :" + mMusicList.size());
        log("mTrackList sizeof  :" + mTrackList.size());
    }

    /**
     * Collapses every row bound so far and redraws. put on a key already present does not change
     * the map's structure, so updating values while iterating does not throw
     * ConcurrentModificationException.
     */
    public void reset() {

        Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isOpen.put(key, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        log("getCount  :" + mTrackList.size());
        // A null list gives zero rows.
        return mTrackList == null ? 0 : mTrackList.size();
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data cannot be fetched through getItem.
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        log("getView  position:" + position);

        ViewHolder mHolder;

        final View cView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_xiami_track,
                    null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            mHolder.imgSelectAudio = (ImageView) convertView.findViewById(R.id.img_audioselect);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every bind rather than cached in the holder, because its visibility is set
        // per row just below.
        final LinearLayout layoutAudio = (LinearLayout) convertView.findViewById(R.id.lay_audio);

        cView = convertView;

        XiamiSongEntity track = mTrackList.get(position);

        log("position  :" + position);

        mHolder.tvNumber.setText("" + (position + 1));
        mHolder.tvTitle.setText(track.getSong_name());
        mHolder.tvAuthor.setText(track.getAlbum_name());

        // The first bind of a position registers it as closed, so the unboxing in the next check
        // never meets null and the click handler's loop finds this key.
        if (isOpen.get(position) == null) {
            isOpen.put(position, false);
        }

        if (isOpen.get(position)) {
            // An open row rebuilds the strip on each bind, since a recycled view may hold columns
            // built for another row.
            initViewAudio(convertView);
            setChangelViewAudio(position);
            layoutAudio.setVisibility(View.VISIBLE);
            mHolder.imgSelectAudio.setImageResource(R.drawable.ic_audio_choose);
        } else {
            layoutAudio.setVisibility(View.GONE);
            mHolder.imgSelectAudio.setImageResource(R.drawable.ic_audio_normal);
        }

        // The strip views are captured and rebuilt when a row is tapped and whenever an open row is
        // bound, so the shared strip fields point at the strip of the row bound last.
        mHolder.imgSelectAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Points the shared strip fields at this row's views before refilling them.
                initViewAudio(cView);
                setChangelViewAudio(position);

                Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, Boolean> entry = iter.next();
                    Integer key = entry.getKey();
                    // key is unboxed and compared by value with position. The tapped row toggles
                    // from its current visibility while every other row is closed, which leaves at
                    // most one row open.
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

    private void initViewAudio(View view) {
        mColumnHorizontalScrollViewAudio = (ColumnHorizontalScrollView) view
                .findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_contentAudio = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        ll_more_columnsAudio = (LinearLayout) view.findViewById(R.id.ll_more_columns);
        rl_columnAudio = (RelativeLayout) view.findViewById(R.id.rl_column);

        shade_leftAudio = (ImageView) view.findViewById(R.id.shade_left);
        shade_rightAudio = (ImageView) view.findViewById(R.id.shade_right);

    }

    /**
     * 更新UI
     */
    private void setChangelViewAudio(int position) {
        initColumnDataAudio();
        initTabColumnAudio(position);
    }

    /**
     * 读取当前的设备列表
     */
    private void initColumnDataAudio() {
        DLNAContainer.getInstance();
        List<Device> deviceList = DLNAContainer.getDevices();
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumnAudio(final int position) {
        // Old columns are removed first so repeated builds do not stack duplicate columns.
        mRadioGroup_contentAudio.removeAllViews();
        // One column per device plus a leading one: with 2 devices, count is 3, column 0 is the
        // all-audio entry, and columns 1 and 2 show the device names.
        int count = mDeviceList.size() + 1;
        boolean isHasAudio;
        if (mDeviceList.size() > 0) {
            isHasAudio = true;
        } else {
            isHasAudio = false;
        }
        mColumnHorizontalScrollViewAudio.setParam((Activity) mContext, mScreenWidth,
                mRadioGroup_contentAudio, shade_leftAudio, shade_rightAudio, ll_more_columnsAudio,
                rl_columnAudio);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidthAudio, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView = new TextView(mContext);
            columnTextView.setTextAppearance(mContext, R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setSingleLine(true);
            columnTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            columnTextView.setPadding(16, 0, 16, 0);
            columnTextView.setId(i);
            // Marquee ellipsizing scrolls only while a view is selected; the tap handler later
            // leaves only the tapped column selected.
            columnTextView.setSelected(true);
            if (i == 0) {
                if (isHasAudio) {
                    columnTextView.setText(mContext.getResources().getString(R.string.all_audio));
                } else {
                    columnTextView.setText(mContext.getResources().getString(R.string.add_device));
                }
            } else {
                columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());
            }
            columnTextView.setTextColor(mContext.getResources().getColorStateList(
                    R.color.audio_text));
            // Final copies of the loop index and the device flag, which the listener reads after
            // the loop has moved on.
            final int j = i;
            columnTextView.setTextSize(16);
            final boolean finalIsHasAudio = isHasAudio;
            columnTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears every open flag without redrawing; the redraw comes after the
                    // broadcast, or just before returning in the add-device case.
                    resetAudio();
                    for (int i = 0; i < mRadioGroup_contentAudio.getChildCount(); i++) {
                        View localView = mRadioGroup_contentAudio.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);

                            Intent intent = new Intent("com.quavidex.wifiaudio.play");
                            ArrayList<MusicInfo> musicinfo = new ArrayList<MusicInfo>();
                            int index = position;
                            // Caps the list at 100 entries and adjusts listIndex so it still
                            // points at the tapped track. With 150 entries and position 20,
                            // entries 20 to 119 are sent with index 0. With position 120, 150
                            // minus 120 is under 100, so entries 50 to 149 are sent with index 70.
                            // A list of 100 or fewer is sent whole with the position unchanged.
                            if (mMusicList.size() > 100) {
                                if (mMusicList.size() - index >= 100) {
                                    for (int j1 = 0; j1 < 100; j1++) {
                                        musicinfo.add(mMusicList.get(index + j1));
                                    }
                                    index = 0;
                                } else {
                                    for (int j1 = mMusicList.size() - 100; j1 < mMusicList.size(); j1++) {
                                        musicinfo.add(mMusicList.get(j1));
                                    }
                                    index = index - (mMusicList.size() - 100);
                                }
                            } else {
                                // Puts the adapter's own list into the extra rather than a copy.
                                musicinfo = mMusicList;
                            }
                            intent.putExtra("musicInfoList", musicinfo);
                            intent.putExtra("listIndex", index);

                            // With no devices, the leading column opens SearchAudioActivity marked
                            // as coming from addDevice and returns before any broadcast or
                            // PlayActivity start.
                            if (j == 0) {
                                if (!finalIsHasAudio) {
                                    Intent intent11 = new Intent(mContext, SearchAudioActivity.class);
                                    intent11.putExtra("from", "addDevice");
                                    mContext.startActivity(intent11);

                                    isOpen.put(position, false);
                                    notifyDataSetChanged();
                                    return;
                                } else {
                                    // When devices exist, the leading column sends allDevices
                                    // instead of a single device's address, and passes the same
                                    // value to PlayActivity below.
                                    showLoadDataToast();
                                    intent.putExtra("deviceIP", "allDevices");
                                }
                            } else {
                                intent.putExtra("deviceIP", mDeviceList.get(j - 1)
                                        .getDeviceIPAddress());
                            }
                            mContext.sendBroadcast(intent);
                            isOpen.put(position, false);
                            notifyDataSetChanged();

                            Intent intentPlay = new Intent();
                            intentPlay.setClass(mContext, PlayActivity.class);
                            // The add-device case has already returned, so the else branch runs
                            // only for j of 1 or more, where j - 1 is a valid device index.
                            if (j == 0 && finalIsHasAudio) {
                                intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");
                            } else {
                                intentPlay.putExtra("DEVICE_PLAYER_IP",
                                        mDeviceList.get(j - 1).getDeviceIPAddress());
                            }

                            mContext.startActivity(intentPlay);

                        }
                    }

                }
            });
            mRadioGroup_contentAudio.addView(columnTextView, i, params);
        }
    }

    /**
     * Same as reset but without notifyDataSetChanged, leaving the redraw to the caller.
     */
    public void resetAudio() {
        Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isOpen.put(key, false);
        }
    }

    // 得到windows的宽度
    private int getWindowsWidth(Activity activity) {
        // Width in pixels of the default display, read once in the constructor to size the
        // columns.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void showLoadDataToast() {
        Toast.makeText(mContext,
                mContext.getResources().getString(R.string.cloud_data_loading),
                Toast.LENGTH_LONG).show();
    }


    /**
     * Caches a row's views in its tag so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        TextView tvNumber;

        TextView tvTitle;

        TextView tvAuthor;

        ImageView imgCollectTrack;

        LinearLayout layoutAudio;

        ImageView imgSelectAudio;
    }

    private void log(String message) {
        // Every message, routine ones included, is logged at error level under TAG.
        Log.e(TAG, message);
    }
}
