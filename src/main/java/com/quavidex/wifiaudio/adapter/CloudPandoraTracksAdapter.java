/*
 * Adapts a list of Pandora tracks for a ListView: each row shows its number, song and artist, plus
 * an icon that opens a strip of device tabs below the row. The isOpen map keeps each position's
 * expanded state. getView reads it, and the icon's click handler toggles the tapped row and closes
 * every other known row before redrawing. When a row is drawn open, the shared tab-strip fields
 * are bound to that row's views, and one tab is built per DLNA device plus a leading tab. Tapping
 * a tab broadcasts a play intent with the MusicInfo at the same position, so setTrackDate must
 * first supply a music list aligned with the track list.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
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
import com.quavidex.wifiaudio.base.PandoraTrack;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

/**
 * List adapter whose rows can each expand into a horizontally scrolling row of playback-target
 * tabs.
 */
public class CloudPandoraTracksAdapter extends BaseAdapter {

    private static final String TAG = "CloudPandoraTracksAdapter";

    private Context mContext;
    private List<PandoraTrack> mTrackList;
    /**
     * Music entries matched to mTrackList by index; replaced wholesale by setTrackDate and read
     * only when a device tab is tapped.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    LayoutInflater inflater = null;
    /**
     * Expanded state per row position; getView adds a false entry the first time a position is
     * bound, so keys cover only rows drawn so far.
     */
    private HashMap<Integer, Boolean> isOpen = new HashMap<Integer, Boolean>();

    /**
     * 当前为音乐栏目服务的局域网设备列表
     */
    private List<Device> mDeviceList = new ArrayList<Device>();

    /**
     * 自定义HorizontalScrollView
     */
    private ColumnHorizontalScrollView mColumnHorizontalScrollViewAudio;
    LinearLayout mRadioGroup_contentAudio;
    LinearLayout ll_more_columnsAudio;
    RelativeLayout rl_columnAudio;
    public ImageView shade_leftAudio;
    public ImageView shade_rightAudio;
    /**
     * Screen width in pixels, taken once in the constructor, and the tab width derived from it.
     */
    private int mScreenWidth = 0;
    private int mItemWidthAudio = 0;

    /**
     * 当前center内容的ListView
     */
    private ListView mListView;

    /**
     * 构造函数
     * 
     * @param mContext
     */
    public CloudPandoraTracksAdapter(Context mContext, List<PandoraTrack> tracks,
            ListView listview) {
        this.mContext = mContext;
        this.mTrackList = tracks;
        mListView = listview;
        // The context is cast to Activity here, so the adapter must be created with an Activity.
        mScreenWidth = getWindowsWidth((Activity) mContext);
        // Three tabs fill the screen width: on a 1080-pixel-wide screen each tab is 360 pixels.
        mItemWidthAudio = mScreenWidth / 3;
        log("mTrackList sizeof  :" + mTrackList.size());
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list
     * structure are not seen; no redraw is triggered because this list only feeds tab taps, not
     * row drawing.
     */
    public void setTrackDate(final ArrayList<MusicInfo> mInfo) {
        mMusicList.clear();
        mMusicList.addAll(mInfo);
        log("mMusicList sizeof  :" + mMusicList.size());
    }

    /**
     * Closes every row bound so far and redraws; resetAudio does the same without the redraw.
     */
    public void reset() {
        Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = (Integer) entry.getKey();
            isOpen.put(key, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTrackList == null ? 0 : mTrackList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    /**
     * Binds one track row, showing or hiding its device strip from isOpen and attaching the toggle
     * handler to the select icon.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_cloud_spotify_track, null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertView
                    .findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView
                    .findViewById(R.id.tv_author);

            mHolder.imgAudioSelect = (ImageView) convertView
                    .findViewById(R.id.img_audioselect);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final View cView = convertView;
        final LinearLayout layAudio = (LinearLayout) convertView
                .findViewById(R.id.lay_audio);
        PandoraTrack info = mTrackList.get(position);
        // Row numbers are 1-based: position 0 shows 1.
        mHolder.tvNumber.setText((position + 1) + "");
        mHolder.tvTitle.setText(info.getSongName());
        mHolder.tvAuthor.setText(info.getArtistName());
        // Records a newly bound position as closed, which also makes it a key the click handler's
        // loop will visit.
        if (isOpen.get(position) == null) {
            isOpen.put(position, false);
        }
        // An open row rebinds the shared tab-strip fields and rebuilds its tabs on each redraw, so
        // the device list is re-read every time the row is drawn open.
        if (isOpen.get(position)) {
            initViewAudio(cView);
            setChangelViewAudio(position);
            layAudio.setVisibility(View.VISIBLE);
            mHolder.imgAudioSelect
                    .setImageResource(R.drawable.ic_audio_choose);
        } else {
            layAudio.setVisibility(View.GONE);
            mHolder.imgAudioSelect
                    .setImageResource(R.drawable.ic_audio_normal);
        }
        // The listener is replaced on each bind, so a recycled view always carries the position it
        // currently shows.
        mHolder.imgAudioSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tab strip fields point into whichever row was tapped or bound open last, so
                // they are rebound here before the tabs are rebuilt.
                initViewAudio(cView);
                setChangelViewAudio(position);
                // Only keys already in isOpen are visited; the tapped position is among them
                // because getView put it there. The tapped row flips from its current visibility,
                // and every other row is closed.
                Iterator<Map.Entry<Integer, Boolean>> iter = isOpen
                        .entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<Integer, Boolean> entry = iter.next();
                    Integer key = (Integer) entry.getKey();
                    if (key == position) {

                        if (layAudio.getVisibility() == View.GONE) {
                            isOpen.put(position, true);
                        } else {
                            isOpen.put(position, false);
                        }

                    } else {
                        isOpen.put(key, false);
                    }
                }
                notifyDataSetChanged();
                // The visibility is read before the list rebinds, so GONE means this row was just
                // toggled open. If it is one of the last two visible rows, the list is moved so
                // the expanded strip can be seen: first visible 10, last 17, tapped 16 selects 12.
                int firstVPos = mListView.getFirstVisiblePosition();
                // 得到最后一个可视Item
                int lastVPos = mListView.getLastVisiblePosition();
                // 选中的Item若为最后两个item时，则让列表向上滚动
                if (layAudio.getVisibility() == View.GONE
                        && (position == lastVPos || position == lastVPos - 1)) {
                    // 设置首位置
                    mListView.setSelection(firstVPos + 2);
                }
            }
        });

        return convertView;
    }

    /**
     * Points the shared tab-strip fields at the views inside the given row; initTabColumnAudio
     * then works on whichever row was bound last.
     */
    private void initViewAudio(View cView) {

        mColumnHorizontalScrollViewAudio = (ColumnHorizontalScrollView) cView
                .findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_contentAudio = (LinearLayout) cView
                .findViewById(R.id.mRadioGroup_content);
        ll_more_columnsAudio = (LinearLayout) cView
                .findViewById(R.id.ll_more_columns);
        rl_columnAudio = (RelativeLayout) cView.findViewById(R.id.rl_column);
        shade_leftAudio = (ImageView) cView.findViewById(R.id.shade_left);
        shade_rightAudio = (ImageView) cView.findViewById(R.id.shade_right);
    }

    /**
     * The device list is refreshed before the tabs are rebuilt, because the tab count and labels
     * come from mDeviceList.
     */
    private void setChangelViewAudio(int position) {
        initColumnDataAudio();

        initTabColumnAudio(position);
    }

    /**
     * 获取所有栏目
     */
    private void initColumnDataAudio() {
        // The returned instance is not kept; only the static device list is read.
        DLNAContainer.getInstance();
        List<Device> deviceList = DLNAContainer.getDevices();
        // The list is replaced, not merged. Tab handlers index into it at tap time, so they see
        // the snapshot from the latest rebuild.
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumnAudio(int position) {
        // Rebuilds the tabs from scratch: one leading tab plus one per device. With two devices
        // there are three tabs; index 0 targets all devices, and indices 1 and 2 map to
        // mDeviceList entries 0 and 1. With no devices there is a single tab, labelled to add a
        // device.
        mRadioGroup_contentAudio.removeAllViews();
        int count = mDeviceList.size() + 1;

        boolean isHasAudio = false;
        if (mDeviceList.size() > 0) {
            isHasAudio = true;
        } else {
            isHasAudio = false;
        }
        // Gives the scroll view its tab container, edge shade images and the screen width before
        // any tabs are added.
        mColumnHorizontalScrollViewAudio.setParam((Activity) mContext,
                mScreenWidth, mRadioGroup_contentAudio, shade_leftAudio,
                shade_rightAudio, ll_more_columnsAudio, rl_columnAudio);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    mItemWidthAudio, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView = new TextView(mContext);
            columnTextView.setTextAppearance(mContext, R.style.top_category_scroll_view_item_text);

            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setSingleLine(true);
            columnTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            columnTextView.setPadding(16, 0, 16, 0);
            // Each tab's view id is its index, 0 for the leading tab.
            columnTextView.setId(i);
            // Marquee ellipsizing only scrolls a selected view, so every tab starts selected to
            // let long device names move.
            columnTextView.setSelected(true);
            if (i == 0) {
                if (isHasAudio) {
                    columnTextView.setText(mContext.getResources().getString(
                            R.string.all_audio));
                } else {
                    columnTextView.setText(mContext.getResources().getString(
                            R.string.add_device));
                }

            } else {
                columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());
            }

            columnTextView.setTextColor(mContext.getResources().getColorStateList(R.color.audio_text));
            // Final copies of the index and the device flag for use inside the click handler.
            final int j = i;
            final boolean hasAudio = isHasAudio;
            columnTextView.setTextSize(16);
            columnTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clears every row's open flag without a redraw; each branch below redraws
                    // after it updates the tapped row.
                    resetAudio();

                    // Marks only the tapped tab as selected and acts once, when the loop reaches
                    // that tab.
                    for (int i = 0; i < mRadioGroup_contentAudio
                            .getChildCount(); i++) {
                        View localView = mRadioGroup_contentAudio.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);

                            Intent intent = new Intent(
                                    "com.quavidex.wifiaudio.playLiveProgram");
                            ArrayList<MusicInfo> music = new ArrayList<MusicInfo>();
                            // Takes the MusicInfo at this row's position, so mMusicList must hold
                            // at least position + 1 entries when a tab is tapped.
                            music.add(mMusicList.get(position));
                            intent.putExtra("musicInfoList", music);
                            // Leading tab: with no devices it opens the device search screen and
                            // returns before any broadcast; with devices it shows a loading toast
                            // and targets all devices.
                            if (j == 0) {
                                if (!hasAudio) {
                                    // 没有设备时跳转到添加设备页面
                                    Intent intent11 = new Intent(mContext, SearchAudioActivity.class);
                                    intent11.putExtra("from", "addDevice");
                                    mContext.startActivity(intent11);
                                    isOpen.put(position, false);
                                    notifyDataSetChanged();
                                    return;
                                }
                                showLoadDataToast();
                                intent.putExtra("deviceIP", "allDevices");
                            } else {
                                intent.putExtra("deviceIP", mDeviceList.get(
                                        j - 1).getDeviceIPAddress());
                            }
                            // The broadcast is sent first, then PlayActivity is started with the
                            // same target in DEVICE_PLAYER_IP.
                            mContext.sendBroadcast(intent);
                            isOpen.put(position, false);
                            notifyDataSetChanged();
                            Intent intent11 = new Intent();
                            intent11.setClass(mContext, PlayActivity.class);
                            // The else branch only runs for j of 1 or more, since j == 0 without
                            // devices returned earlier, so j - 1 indexes a device.
                            if(j == 0 && hasAudio){
                                intent11.putExtra("DEVICE_PLAYER_IP", "allDevices");
                            }else{
                                intent11.putExtra("DEVICE_PLAYER_IP", mDeviceList.get(j - 1).getDeviceIPAddress());
                            }
                            mContext.startActivity(intent11);
                        }
                    }
                }
            });
            mRadioGroup_contentAudio.addView(columnTextView, i, params);

        }

    }

    /**
     * Same as reset but leaves the redraw to the caller.
     */
    public void resetAudio() {

        Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = (Integer) entry.getKey();
            isOpen.put(key, false);
        }

    }

    /**
     * 获取Column栏目 用户屏幕宽度
     * 
     * 
     * @return
     */
    @SuppressWarnings("deprecation")
    private int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's width in pixels into dm.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        return screenWidth;
    }

    /**
     * Caches the row views found at inflation so that recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView tvNumber;
        TextView tvTitle;
        TextView tvAuthor;
        ImageView imgCollectTrack;
        ImageView imgAudioSelect;
        LinearLayout layoutAudio;
    }

    /**
     * Long toast, shown only when the all-devices tab is tapped.
     */
    private void showLoadDataToast() {
        Toast.makeText(
                mContext,
                mContext.getResources().getString(R.string.cloud_data_loading),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Every message is logged at error level under the class tag.
     */
    private void log(String str) {
        Log.e(TAG, str);
    }
}
