/*
 * Backs a ListView of live-radio albums. Each row shows a cover, a title and a description, and
 * can expand one of two panels: a horizontal strip of playback-target tabs, or a strip of numbered
 * hotkey slots. Expanded state lives in two maps keyed by row position. Clicking either row button
 * clears the other map, so after a click at most one panel is open in the whole list. Opening a
 * panel points the shared strip fields at that row's views through initView or initViewAudio,
 * reloads the DLNA device list, then rebuilds the tabs. Target tabs broadcast a play request and
 * open PlayActivity, while hotkey tabs push the chosen slot to every known device and save it
 * through SqlUtil.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.activity.SearchAudioActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.base.QtingAlbumTrackResult;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.http.HotKeyOpt;
import com.quavidex.wifiaudio.utils.ColumnTab;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class QtingLiveAlbumAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Rows to display, held by reference. refresh appends to this same list, so the caller's list
     * grows too.
     */
    private List<QtingAlbumTrackResult> mZhuBoAlbumList;
    /**
     * Maps a row position to whether its playback-target panel is open. A key is added the first
     * time getView binds that position, and the toggle loops only visit keys already present.
     */
    private HashMap<Integer, Boolean> isopen = new HashMap<Integer, Boolean>();
    /**
     * Same scheme for the hotkey panel. It is cleared by resetHotkey and set to false for a row
     * when one of its hotkey tabs is chosen.
     */
    private HashMap<Integer, Boolean> isHotkeyOpen = new HashMap<Integer, Boolean>();
    private ListView mListView;

    private Handler mHandler;
    LayoutInflater inflater = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * These strip fields are shared by all rows and are re-pointed by initView at whichever row's
     * hotkey panel was last opened. The ...Audio set below is re-pointed by initViewAudio in the
     * same way.
     */
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    public ImageView shade_left;
    public ImageView shade_right;

    private ColumnHorizontalScrollView mColumnHorizontalScrollViewAudio;
    LinearLayout mRadioGroup_contentAudio;
    LinearLayout ll_more_columnsAudio;
    RelativeLayout rl_columnAudio;
    public ImageView shade_leftAudio;
    public ImageView shade_rightAudio;
    /**
     * Snapshot of the DLNA container's devices, refilled by initColumnDataAudio before each strip
     * build. setHotKey sends to these devices, and device tab k maps to entry k - 1.
     */
    private List<Device> mDeviceList = new ArrayList<Device>();
    private int mScreenWidth = 0;
    /**
     * Tab widths: a third of the screen for target tabs and a fifth for hotkey tabs, e.g. a 1080
     * px wide screen gives 360 and 216.
     */
    private int mItemWidthAudio = 0;
    private int mItemWidth = 0;
    /**
     * Stored hotkey slot of the most recently bound or clicked row, used as the index into the two
     * icon arrays below. Each array has ten entries, with slot 0 as the empty icon.
     */
    private int mHotKeyValue = 0;

    private HotKeyOpt mHotKeyOpt = null;

    /**
     * Icons for slots 0 to 9 shown while the hotkey panel is closed. imageHotkeyEnableId holds the
     * same slots for the open state.
     */
    int[] imageHotkeyId = {
            R.drawable.icon_hotkey_null,
            R.drawable.icon_hotkey_1,
            R.drawable.icon_hotkey_2,
            R.drawable.icon_hotkey_3,
            R.drawable.icon_hotkey_4,
            R.drawable.icon_hotkey_5,
            R.drawable.icon_hotkey_6,
            R.drawable.icon_hotkey_7,
            R.drawable.icon_hotkey_8,
            R.drawable.icon_hotkey_9
    };

    int[] imageHotkeyEnableId = {
            R.drawable.icon_hotkey_enable_null,
            R.drawable.icon_hotkey_enable_1,
            R.drawable.icon_hotkey_enable_2,
            R.drawable.icon_hotkey_enable_3,
            R.drawable.icon_hotkey_enable_4,
            R.drawable.icon_hotkey_enable_5,
            R.drawable.icon_hotkey_enable_6,
            R.drawable.icon_hotkey_enable_7,
            R.drawable.icon_hotkey_enable_8,
            R.drawable.icon_hotkey_enable_9
    };

    /**
     * mContext must be an Activity, because it is cast to one here to measure the screen and later
     * to configure the strips. Any other Context throws ClassCastException.
     */
    public QtingLiveAlbumAdapter(Context mContext, List<QtingAlbumTrackResult> zhuboAlbumList, Handler handler, ListView listView) {
        this.mContext = mContext;
        this.mZhuBoAlbumList = zhuboAlbumList;
        this.mHandler = handler;
        this.mListView = listView;

        mScreenWidth = getWindowsWidth((Activity) mContext);
        mItemWidthAudio = mScreenWidth / 3;
        mItemWidth = mScreenWidth / 5;
        options = ImageOptions.getListOptions();
    }

    /**
     * Appends to the existing list without calling notifyDataSetChanged, so the caller must do
     * that for the new rows to appear. If the adapter was built with a null list, the call does
     * nothing.
     */
    public void refresh(List<QtingAlbumTrackResult> list) {
        if (mZhuBoAlbumList != null) {
            mZhuBoAlbumList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mZhuBoAlbumList == null ? 0 : mZhuBoAlbumList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Closes every target panel and rebinds, leaving hotkey panels as they are. Writing false over
     * existing keys while walking entrySet is allowed, because replacing a value in a HashMap is
     * not a structural change.
     */
    public void reset() {
        Iterator<Map.Entry<Integer, Boolean>> iter = isopen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isopen.put(key, false);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips findViewById for them.
     */
    static class ViewHolder {
        ImageView imgAlbum;
        TextView tvTitle;
        TextView tvIntro;
        ImageView imgLeft;
        ImageView imgRight;
        ImageView imgMore;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View cView;
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_qting_live, null);
            mHolder = new ViewHolder();
            mHolder.imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            mHolder.imgLeft = (ImageView) convertView.findViewById(R.id.img_left);
            mHolder.imgRight = (ImageView) convertView.findViewById(R.id.img_right);
            mHolder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        cView = convertView;
        final ViewHolder holder = mHolder;

        // The panel containers are looked up on each bind rather than cached in the holder. The
        // click listeners capture them to read the panel's state as it was before the rebind.
        final LinearLayout layAudio = (LinearLayout) convertView.findViewById(R.id.lay_audio);
        final LinearLayout layHotKey = (LinearLayout) convertView.findViewById(R.id.lay_hotkey);

        // The row views are recycled, so every field below is rebound here from the album at this
        // position, and with no thumbs the image is reset to the empty-uri image; a stale value
        // would otherwise show another album's data.
        QtingAlbumTrackResult albums = mZhuBoAlbumList.get(position);
        if (albums.getThumbs() != null) {
            imageLoader.displayImage(albums.getThumbs().getMedium_thumb(), mHolder.imgAlbum, options);
        } else {
            imageLoader.displayImage(null, mHolder.imgAlbum, options);
        }
        mHolder.tvTitle.setText(albums.getTitle());
        mHolder.tvIntro.setText(albums.getDescription());

        // The first bind of a position records it as closed, so the toggle loops later find this
        // key.
        if (isHotkeyOpen.get(position) == null) {
            isHotkeyOpen.put(position, false);
        }

        // Reads the saved slot for this album id from the database on every bind, so the icon
        // follows changes written by the hotkey tabs.
        mHotKeyValue = SqlUtil.queryLiveHotKey(mContext, albums.getId() + "");

        // Open rows use the enabled icon set and closed rows the plain set, both indexed by the
        // stored slot.
        if (isHotkeyOpen.get(position)) {
            layHotKey.setVisibility(View.VISIBLE);
            holder.imgRight.setImageResource(imageHotkeyEnableId[mHotKeyValue]);
        } else {
            layHotKey.setVisibility(View.GONE);
            holder.imgRight.setImageResource(imageHotkeyId[mHotKeyValue]);
        }

        if (isopen.get(position) == null) {
            isopen.put(position, false);
        }

        // An open row rebuilds its target strip on every bind, because the shared strip fields may
        // point at another row's views and the device list may have changed.
        if (isopen.get(position)) {
            initViewAudio(cView);
            setChangelViewAudio(position);
            layAudio.setVisibility(View.VISIBLE);
            holder.imgLeft.setImageResource(R.drawable.ic_audio_choose);
        } else {
            layAudio.setVisibility(View.GONE);
            holder.imgLeft.setImageResource(R.drawable.ic_audio_normal);
        }

        holder.imgLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes any hotkey panel, then builds the strip into this row before the map
                // update decides whether the strip will be shown.
                resetHotkey();
                initViewAudio(cView);
                setChangelViewAudio(position);

                Iterator iter = isopen.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer key = (Integer) entry.getKey();

                    // key == position unboxes the Integer, so this is a value comparison. The
                    // panel's current visibility decides the toggle: e.g. if row 3 is closed it
                    // becomes true, while every other recorded row becomes false.
                    if (key == position) {
                        if (layAudio.getVisibility() == View.GONE) {
                            isopen.put(position, true);
                        } else {
                            isopen.put(position, false);
                        }
                    } else {
                        isopen.put(key, false);
                    }
                }
                notifyDataSetChanged();
                // notifyDataSetChanged only schedules the rebind, so layAudio still shows the
                // state from before this click, and GONE here means the panel is being opened. If
                // that row is one of the last two visible, selecting firstVPos + 2 scrolls two
                // rows down to bring the panel into view, e.g. rows 10 to 15 visible and row 14
                // clicked gives setSelection(12).
                int firstVPos = mListView.getFirstVisiblePosition();
                int lastVPos = mListView.getLastVisiblePosition();
                //判断当前点击的是否为最后两个Item
                if ((layAudio.getVisibility() == View.GONE) && ((position == lastVPos) || (position == lastVPos - 1))) {
                    mListView.setSelection(firstVPos + 2);
                }
            }
        });

        holder.imgRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the target button: it closes target panels, points the hotkey strip
                // fields at this row, reloads devices and rebuilds the slot tabs before toggling.
                resetAudio();
                initView(cView);
                setChangelView(position, holder.imgRight);
                Iterator iter = isHotkeyOpen.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer key = (Integer) entry.getKey();

                    if (key == position) {
                        if (layHotKey.getVisibility() == View.GONE) {
                            isHotkeyOpen.put(position, true);
                        } else {
                            isHotkeyOpen.put(position, false);
                        }
                    } else {
                        isHotkeyOpen.put(key, false);
                    }
                }

                notifyDataSetChanged();//adapter提供的刷新界面的方法
                int firstVPos = mListView.getFirstVisiblePosition();
                int lastVPos = mListView.getLastVisiblePosition();
                //判断当前点击的是否为最后两个Item
                if ((layHotKey.getVisibility() == View.GONE) && ((position == lastVPos) || (position == lastVPos - 1))) {
                    mListView.setSelection(firstVPos + 2);
                }

            }
        });

        return convertView;
    }

    /**
     * Number of numbered slots, read from the wifiAudio preferences and 9 when unset.
     * initTabColumn adds one more tab for the empty slot 0.
     */
    private int getHotKeyNum() {
        SharedPreferences preferences = mContext.getSharedPreferences("wifiAudio", Context.MODE_PRIVATE);
        int hotkeyNum = preferences.getInt("hotkeyNumber", 9);
        return hotkeyNum;
    }

    /**
     * Rebuilds the hotkey strip of the row last passed to initView with getHotKeyNum() + 1 tabs,
     * where tab i shows icon i; e.g. the default of 9 gives tabs 0 to 9.
     */
    private void initTabColumn(final int position, final ImageView imgRight) {
        mRadioGroup_content.removeAllViews();
        int count = getHotKeyNum() + 1;

        mItemWidth = mScreenWidth / 5;//一个Item宽度为屏幕的1/5
        mColumnHorizontalScrollView.setParam((Activity) mContext, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        final float density = mContext.getResources().getDisplayMetrics().density;
        final float factor = 0.5F;
        final float left = 10.0F;
        // The vertical margin in pixels grows with density: density 2.0 gives (2.0 + 0.5) * 10 =
        // 25 px at top and bottom.
        float f = (density + factor) * left;//根据屏幕密度算偏差值
        for (int i = 0; i < count; i++) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, -1);

            final ImageView columnImageView = new ImageView(mContext);
            columnImageView.setImageResource(imageHotkeyId[i]);
            params.setMargins(0, (int) f, 0, (int) f);
            // Inner padding of 3 dp, e.g. 6 px at density 2.
            int pad = (int) (3 * mContext.getResources().getDisplayMetrics().density);
            columnImageView.setPadding(pad, pad, pad, pad);
            columnImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetHotkey();
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                            // Re-reads the saved slot before sending. Choosing tab 0 when slot 0
                            // is already saved sends nothing. Tab 0 with slot k saved sends slot k
                            // with album id 0, which setHotKey turns into an empty address. Any
                            // other tab i sends slot i with this album's address; e.g. with 4
                            // saved and tab 0 chosen, the call is setHotKey(4, 0).
                            mHotKeyValue = SqlUtil.queryLiveHotKey(mContext, mZhuBoAlbumList.get(position).getId() + "");
                            if (!(i == 0 && mHotKeyValue == 0)) {
                                if (i == 0) {
                                    setHotKey(mHotKeyValue, 0);
                                } else {
                                    setHotKey(i, mZhuBoAlbumList.get(position).getId());
                                }
                            }

                            // Saves the chosen slot, including 0, then shows its icon and closes
                            // the panel through the map and a rebind.
                            mHotKeyValue = i;
                            SqlUtil.updataLiveHotKey(mContext, mZhuBoAlbumList.get(position).getId() + "", mHotKeyValue);

                            imgRight.setImageResource(imageHotkeyId[i]);
                            isHotkeyOpen.put(position, false);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            mRadioGroup_content.addView(columnImageView, i, params);

        }
    }

    /**
     * Sends slot numkey to each device in mDeviceList, so setChangelView must have refilled the
     * list first. HotKeyOpt is fetched on first use with this adapter's handler. An album id of 0
     * leaves the address empty; otherwise the address carries the album id and the app's device
     * id. A JSONException on one device is printed and the loop moves on to the next.
     */
    private void setHotKey(int numkey, int albumID) {
        if (mHotKeyOpt == null) {
            mHotKeyOpt = HotKeyOpt.getInstance(mContext, mHandler);
        }

        String url = "";
        if (albumID != 0) {
            url = "http://3rd.ximalaya.com/albums/" + albumID + "/tracks?i_am=YOUR_APP_ID&uni=" + WifiAudioAplication.getInstance().getDeviceID();
        }

        for (int index = 0; index < mDeviceList.size(); index++) {
            try {
                mHotKeyOpt.setHotKey(mDeviceList.get(index).getDeviceIPAddress(), numkey, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points the shared hotkey strip fields at the views inside the given row, so initTabColumn
     * then works on that row only.
     */
    private void initView(View view) {
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollViewhotkey);
        mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_contenthotkey);
        ll_more_columns = (LinearLayout) view.findViewById(R.id.ll_more_columnshotkey);
        rl_column = (RelativeLayout) view.findViewById(R.id.rl_columnhotkey);
        shade_left = (ImageView) view.findViewById(R.id.shade_lefthotkey);
        shade_right = (ImageView) view.findViewById(R.id.shade_righthotkey);
    }

    /**
     * Does the same for the target strip fields, which initTabColumnAudio and its two builders
     * use.
     */
    private void initViewAudio(View view) {
        mColumnHorizontalScrollViewAudio = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_contentAudio = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        ll_more_columnsAudio = (LinearLayout) view.findViewById(R.id.ll_more_columns);
        rl_columnAudio = (RelativeLayout) view.findViewById(R.id.rl_column);
        shade_leftAudio = (ImageView) view.findViewById(R.id.shade_left);
        shade_rightAudio = (ImageView) view.findViewById(R.id.shade_right);
    }

    /**
     * Refreshes the device list first because the hotkey tabs send to it through setHotKey.
     */
    private void setChangelView(final int position, final ImageView imgRight) {
        initColumnDataAudio();
        initTabColumn(position, imgRight);
    }

    private void setChangelViewAudio(final int position) {
        initColumnDataAudio();
        initTabColumnAudio(position);
    }

    /**
     * Clears before addAll so that no device is listed twice across rebuilds. Tab indices then
     * match this snapshot until the next rebuild.
     */
    private void initColumnDataAudio() {
        List<Device> deviceList = DLNAContainer.getInstance().getDevices();
        mDeviceList.clear();

        mDeviceList.addAll(deviceList);
    }

    /**
     * With n devices, builds n + 1 tabs: all devices, then one per device. With none, builds two
     * tabs: add device, and play on the phone.
     */
    private void initTabColumnAudio(int position) {
        boolean isHasAudio = mDeviceList.size() > 0 ? true : false;
        if (isHasAudio) {
            initDeviceTab(position, mDeviceList.size() + 1);
        } else {
            initLocalTab(position, 2);
        }
    }

    /**
     * Tab 0 opens the device search screen and closes this row's panel; tab 1 plays on the phone.
     */
    private void initLocalTab(final int position, int count) {
        mRadioGroup_contentAudio.removeAllViews();
        mColumnHorizontalScrollViewAudio.setParam((Activity) mContext, mScreenWidth, mRadioGroup_contentAudio, shade_leftAudio, shade_rightAudio, ll_more_columnsAudio, rl_columnAudio);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidthAudio, -1);
            final TextView columnTextView = ColumnTab.initTextView(mContext, i);
            if (i == 0) {
                columnTextView.setText(mContext.getResources().getString(R.string.add_device));
            } else {
                columnTextView.setText(mContext.getResources().getString(R.string.phone_play));
            }
            // j keeps the tab index for the listener, whose own loop variable i walks the strip's
            // children instead.
            final int j = i;

            columnTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // resetAudio clears the open flags without rebinding, so on the play tab the
                    // panel stays visible until the next notifyDataSetChanged.
                    resetAudio();
                    for (int i = 0; i < mRadioGroup_contentAudio.getChildCount(); i++) {
                        View localView = mRadioGroup_contentAudio.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                            if (j == 0) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, SearchAudioActivity.class);
                                intent.putExtra("from", "addDevice");
                                mContext.startActivity(intent);
                                isopen.put(position, false);
                                notifyDataSetChanged();
                            } else {
                                showLoadDataToast();
                                // Broadcasts a play request carrying a one-item list for this live
                                // channel. The stream address is an HLS playlist built from the
                                // album id, and the cover is the large thumb or an empty string.
                                // The localPlayer marker routes playback to the phone, and
                                // PlayActivity is opened with the same marker.
                                Intent intent = new Intent("com.quavidex.wifiaudio.playLiveProgram");
                                String coverUrl = "";
                                QtingAlbumTrackResult trackResult = mZhuBoAlbumList.get(position);
                                String title = trackResult.getTitle();
                                int liveId = trackResult.getId();
                                String cloudUrl = "http://hls.qingting.fm/live/" + liveId + ".m3u8?";
                                if (trackResult.getThumbs() != null) {
                                    coverUrl = trackResult.getThumbs().getLarge_thumb();
                                }
                                MusicInfo mInfo = new MusicInfo(title, cloudUrl, "",
                                        "", 0, 0, "", "", "",
                                        2, 0, coverUrl, "", 0, liveId);
                                ArrayList<MusicInfo> music = new ArrayList<MusicInfo>();
                                music.add(mInfo);
                                intent.putExtra("musicInfoList", music);
                                intent.putExtra("deviceIP", "localPlayer");
                                mContext.sendBroadcast(intent);

                                Intent intentPlay = new Intent();
                                intentPlay.setClass(mContext, PlayActivity.class);
                                intentPlay.putExtra("DEVICE_PLAYER_IP", "localPlayer");
                                mContext.startActivity(intentPlay);
                            }

                        }
                    }
                }
            });
            mRadioGroup_contentAudio.addView(columnTextView, i, params);
        }
    }

    /**
     * Tab 0 targets all devices and tab k targets mDeviceList entry k - 1. E.g. with two devices,
     * tab 2 sends the second device's IP address in both the broadcast and the PlayActivity
     * intent.
     */
    private void initDeviceTab (final int position, int count) {
        mRadioGroup_contentAudio.removeAllViews();
        mColumnHorizontalScrollViewAudio.setParam((Activity) mContext, mScreenWidth, mRadioGroup_contentAudio, shade_leftAudio, shade_rightAudio, ll_more_columnsAudio, rl_columnAudio);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidthAudio, -1);
            final TextView columnTextView = ColumnTab.initTextView(mContext, i);
            if (i == 0) {
                columnTextView.setText(mContext.getResources().getString(R.string.all_audio));
            } else {
                columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());
            }

            final int j = i;
            columnTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetAudio();
                    for (int i = 0; i < mRadioGroup_contentAudio.getChildCount(); i++) {
                        View localView = mRadioGroup_contentAudio.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);

                            showLoadDataToast();
                            Intent intent = new Intent("com.quavidex.wifiaudio.playLiveProgram");
                            String coverUrl = "";
                            QtingAlbumTrackResult trackResult = mZhuBoAlbumList.get(position);
                            String title = trackResult.getTitle();
                            int liveId = trackResult.getId();
                            String cloudUrl = "http://hls.qingting.fm/live/" + liveId + ".m3u8?";
                            if (trackResult.getThumbs() != null) {
                                coverUrl = trackResult.getThumbs().getLarge_thumb();
                            }
                            MusicInfo mInfo = new MusicInfo(title, cloudUrl, "", "", 0, 0, "", "", "",
                                    2, 0, coverUrl, "", 0, liveId);
                            ArrayList<MusicInfo> music = new ArrayList<MusicInfo>();
                            music.add(mInfo);
                            intent.putExtra("musicInfoList", music);
                            // deviceIP and DEVICE_PLAYER_IP carry the same target, so the receiver
                            // and the play screen agree on where playback goes.
                            if (j == 0) {
                                intent.putExtra("deviceIP", "allDevices");
                            } else {
                                intent.putExtra("deviceIP", mDeviceList.get(j - 1).getDeviceIPAddress());
                            }
                            mContext.sendBroadcast(intent);

                            Intent intentPlay = new Intent();
                            intentPlay.setClass(mContext, PlayActivity.class);
                            if (j == 0) {
                                intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");
                            } else {
                                intentPlay.putExtra("DEVICE_PLAYER_IP", mDeviceList.get(j - 1).getDeviceIPAddress());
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
     * Closes every target panel without rebinding; the panel views change only at the next
     * notifyDataSetChanged.
     */
    public void resetAudio() {
        Iterator<Map.Entry<Integer, Boolean>> iter = isopen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isopen.put(key, false);
        }
    }

    /**
     * Closes every hotkey panel without rebinding. Replacing existing values during iteration is
     * allowed for the same reason as in reset.
     */
    public void resetHotkey() {
        Iterator<Map.Entry<Integer, Boolean>> iter = isHotkeyOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isHotkeyOpen.put(key, false);
        }
    }

    /**
     * Full display width in pixels from the activity's window manager; every tab width is derived
     * from it.
     */
    private int getWindowsWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Long toast saying cloud data is loading, shown before each play request.
     */
    private void showLoadDataToast () {
        Toast.makeText (mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
    }
}
