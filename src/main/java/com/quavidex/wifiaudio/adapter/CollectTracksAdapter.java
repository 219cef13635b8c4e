/*
 * Shows a list of tracks in which each row can open an inline bar of playback targets, and a tap
 * on a target starts playback. The bar offers an "all" tab plus one tab per DLNA device, or "add
 * device" and "phone play" tabs when no device is known. Tapping a target broadcasts a play intent
 * with up to 100 tracks and opens PlayActivity. isOpen records which row is expanded and isChose
 * which rows are selected in selection mode; both are keyed by position and filled lazily by
 * getView. The tab-bar view fields are shared and are re-pointed at the row being opened by
 * initView, which must run before setChangelView builds the tabs into them.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.quavidex.wifiaudio.utils.ColumnTab;
import com.quavidex.wifiaudio.utils.DialogView;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class CollectTracksAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; playMusic may put this same list object into the play intent.
     */
    private ArrayList<MusicInfo> mTrackList;
    private ListView mListView;
    private View layView;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mRadioGroup_content;
    RelativeLayout rl_column;
    private LinearLayout ll_more_columns;
    private Handler mHandler;
    /**
     * Position to expanded flag; after a tap on a select button only the tapped row can be true.
     */
    private HashMap<Integer, Boolean> isOpen = new HashMap<>();
    /**
     * Position to selected flag, read in selection mode, returned by choseMusic and replaced
     * wholesale by choseAll.
     */
    public HashMap<Integer, Boolean> isChose = new HashMap<>();
    /**
     * These tab-bar views belong to whichever row initView last bound, not to a fixed row.
     */
    public ImageView shade_left;
    public ImageView shade_right;
    private List<Device> mDeviceList = new ArrayList<>();
    private int mScreenWidth = 0;
    /**
     * One third of the screen width, so three tabs fit across; a 1080 px screen gives 360 px per
     * tab.
     */
    private int mItemWidth = 0;
    private boolean isChoose = false;
    private boolean isElect = false;

    public CollectTracksAdapter(Context context, ArrayList<MusicInfo> trackList,
                                View view, Handler handler, ListView listView) {
        mContext = context;
        mTrackList = trackList;
        layView = view;
        mHandler = handler;
        mListView = listView;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mScreenWidth = getWindowsWidth((Activity) context);
        mItemWidth = mScreenWidth / 3;
    }

    public void isChosed() {
        isChoose = true;
        notifyDataSetChanged();
    }

    public void unChosed() {
        isChoose = false;
        // Sets indexes 0 to size()-1 to false instead of clearing the map, so later getView calls
        // find false rather than null.
        for (int i = 0; i < isChose.size(); i++) {
            isChose.put(i, false);
        }
        notifyDataSetChanged();
    }

    public HashMap<Integer, Boolean> choseMusic() {
        return isChose;
    }

    public boolean isElect() {
        return isElect;
    }

    public void choseAll(HashMap<Integer, Boolean> map) {
        // Adopts the caller's map object itself, so later changes made through either reference
        // are shared.
        this.isChose = map;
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
        return position;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_collect_track, null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertView
                    .findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView
                    .findViewById(R.id.tv_author);
            mHolder.imgSelectAudio = (ImageView) convertView
                    .findViewById(R.id.img_audio_select);
            mHolder.imgCollectTrack = (ImageView) convertView
                    .findViewById(R.id.img_collect);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Copied into finals so the click listeners below can capture the row view and holder
        // bound at this moment.
        final View cView = convertView;
        final ViewHolder holder = mHolder;
        // The expandable bar is looked up on every bind rather than cached in the holder.
        final LinearLayout layoutAudio = (LinearLayout) convertView
                .findViewById(R.id.lay_audio);
        final MusicInfo track = mTrackList.get(position);
        // In selection mode the number is replaced by a checkbox drawable and both action buttons
        // are hidden; normal mode restores the 1-based number and clears the background left from
        // a recycled row.
        if (isChoose) {
            mHolder.tvNumber.setText("");
            mHolder.tvNumber
                    .setBackgroundResource(R.drawable.ic_playlist_choose);
            mHolder.imgSelectAudio.setVisibility(View.GONE);
            mHolder.imgCollectTrack.setVisibility(View.GONE);
        } else {
            mHolder.tvNumber.setText("" + (position + 1));
            mHolder.tvNumber.setBackground(null);
            mHolder.imgSelectAudio.setVisibility(View.VISIBLE);
            mHolder.imgCollectTrack.setVisibility(View.VISIBLE);
        }
        mHolder.tvTitle.setText(track.getTitle());
        mHolder.tvAuthor.setText(track.getArtist());
        // Collapsed first so a recycled row never carries another position's open bar.
        layoutAudio.setVisibility(View.GONE);
        if (isChoose) {
            // Defaults a missing entry to false so the unboxing on the next line cannot hit null.
            if (isChose.get(position) == null) {
                isChose.put(position, false);
            }
            if (isChose.get(position)) {
                mHolder.tvNumber
                        .setBackgroundResource(R.drawable.ic_playlist_chosed);
            } else {
                mHolder.tvNumber
                        .setBackgroundResource(R.drawable.ic_playlist_choose);
            }
        }
        // Same lazy default for isOpen; it also guarantees the click handler below finds this
        // position as a key.
        if (isOpen.get(position) == null) {
            isOpen.put(position, false);
        }
        // Re-binding an open row rebuilds its tabs and points the shared tab fields at this row
        // view.
        if (isOpen.get(position)) {
            initView(convertView);
            setChangelView(position);
            layoutAudio.setVisibility(View.VISIBLE);
            mHolder.imgSelectAudio.setImageResource(R.drawable.ic_audio_choose);
        } else {
            layoutAudio.setVisibility(View.GONE);
            mHolder.imgSelectAudio.setImageResource(R.drawable.ic_audio_normal);
        }
        mHolder.imgSelectAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends what-code 10002 to the handler, the same code the collect button sends.
                mHandler.sendEmptyMessage(10002);
                // The shared fields must point at this row before setChangelView fills them with
                // tabs.
                initView(cView);
                setChangelView(position);
                // Toggles the tapped row by its current bar visibility and sets every other key to
                // false, leaving at most one row open. Calling put on keys that already exist
                // changes no structure, so the iteration does not throw
                // ConcurrentModificationException.
                Iterator iter = isOpen.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer key = (Integer) entry.getKey();
                    if (key.intValue() == position) {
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
                // notifyDataSetChanged only requests a new layout, so the bar is still in its old
                // state here; GONE means the row is now opening.
                if (layoutAudio.getVisibility() == View.GONE) {
                    int firstVPos = mListView.getFirstVisiblePosition();
                    int lastVPos = mListView.getLastVisiblePosition();
                    // Gives an opening row near the bottom room to show its bar; for example, with
                    // rows 10 to 17 visible, tapping 16 or 17 scrolls so row 12 becomes the first
                    // visible row.
                    if (position == lastVPos || position == (lastVPos - 1)) {
                        mListView.setSelection(firstVPos + 2);
                    }
                }
            }
        });
        mHolder.imgCollectTrack.setImageResource(R.drawable.ic_add);
        mHolder.imgCollectTrack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<MusicInfo> tracks = new ArrayList<>();
                tracks.add(mTrackList.get(position));

                // Collapses any open bar before the collect dialog appears.
                reset();
                mHandler.sendEmptyMessage(10002);
                // The added icon lasts only until this row is bound again, because each bind sets
                // ic_add.
                holder.imgCollectTrack.setImageResource(R.drawable.ic_added);
                // Alpha is reset to full and then set to 0.3 below, which dims the activity behind
                // the dialog.
                backgroundAlpha(1f);
                DialogView.getInstance(mContext, layView, mHandler, tracks);
                WindowManager.LayoutParams lp = ((Activity) mContext)
                        .getWindow().getAttributes();
                lp.alpha = 0.3f;
                ((Activity) mContext).getWindow().setAttributes(lp);

            }
        });
        return convertView;
    }

    /**
     * Re-points the shared tab-bar fields at the views inside the given row.
     */
    private void initView(View convertView) {
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) convertView.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) convertView.findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) convertView.findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) convertView.findViewById(R.id.rl_column);
        shade_left = (ImageView) convertView.findViewById(R.id.shade_left);
        shade_right = (ImageView) convertView.findViewById(R.id.shade_right);
    }

    private void setChangelView(int position) {
        initColumnData();
        initTabColumn(position);
    }

    private void initColumnData() {
        DLNAContainer.getInstance();
        // Copies the current device list into mDeviceList, so tab index i maps to device i-1 as of
        // this bind.
        List<Device> deviceList = DLNAContainer.getDevices();
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
    }

    private void initTabColumn(int position) {
        boolean isHasAudio = false;
        // With devices there is one "all" tab plus one tab per device, so 3 devices give 4 tabs;
        // with none there are two local tabs.
        if (mDeviceList.size() > 0) {
            isHasAudio = true;
        }
        if (isHasAudio) {
            initDeviceTab(position, mDeviceList.size() + 1);
        } else {
            initLocalTab(position, 2);
        }
    }

    private void initLocalTab(final int position, int count) {
        // Cleared first so re-binding an open row does not add a second set of tabs.
        mRadioGroup_content.removeAllViews();
        mColumnHorizontalScrollView.setParam((Activity) mContext, mScreenWidth,
                mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView columnTextView = ColumnTab.initTextView(mContext, i);
            if (i == 0) {
                columnTextView.setText(mContext.getResources().getString(R.string.add_device));
            } else {
                columnTextView.setText(mContext.getResources().getString(R.string.phone_play));
            }
            // Final copy of the loop index for the listener; 0 is the add-device tab and 1 is
            // phone playback.
            final int j = i;
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                    // Marks only the tapped tab as selected, and the play or open action runs
                    // once, for the matching child.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            Intent intent = new Intent();
                            if (j == 0) {
                                intent.setClass(mContext, SearchAudioActivity.class);
                                intent.putExtra("from", "addDevice");
                                mContext.startActivity(intent);
                                // Opening the device search collapses this row's bar.
                                isOpen.put(position, false);
                                notifyDataSetChanged();
                            } else {
                                showLoadDataToast();
                                // playMusic sets the action and the track extras before the target
                                // address is added.
                                playMusic(intent, position);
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
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    private void initDeviceTab(final int position, int count) {
        mRadioGroup_content.removeAllViews();
        mColumnHorizontalScrollView.setParam((Activity) mContext, mScreenWidth,
                mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView columnTextView = ColumnTab.initTextView(mContext, i);
            if (i == 0) {
                columnTextView.setText(mContext.getResources().getString(R.string.all_audio));
            } else {
                // Tab i maps to device i-1, because tab 0 is the "all" target.
                columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());
            }
            final int j = i;
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            Intent intent = new Intent();
                            showLoadDataToast();
                            playMusic(intent, position);
                            // The same target value, "allDevices" or the device IP, goes into the
                            // broadcast and into the PlayActivity extra.
                            if (j == 0) {
                                intent.putExtra("deviceIP", "allDevices");
                            } else {
                                intent.putExtra("deviceIP", mDeviceList.get(j - 1)
                                        .getDeviceIPAddress());
                            }
                            mContext.sendBroadcast(intent);
                            Intent intentPlay = new Intent();
                            intentPlay.setClass(mContext, PlayActivity.class);
                            if (j == 0) {
                                intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");
                            } else {
                                intentPlay.putExtra("DEVICE_PLAYER_IP", mDeviceList.get(j - 1)
                                        .getDeviceIPAddress());
                            }
                            mContext.startActivity(intentPlay);
                        }
                    }
                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    // Fills the play intent with at most 100 tracks around the selected index
    private void playMusic(Intent intent, int index) {
        ArrayList<MusicInfo> playList = new ArrayList<>();
        // Worked cases: with 250 tracks and index 30, 220 tracks remain, so tracks 30 to 129 are
        // sent with index 0. With index 200 only 50 remain, so tracks 150 to 249 are sent with
        // index 200 - 150 = 50. With 100 or fewer tracks, the whole list is sent with the index
        // unchanged.
        if (mTrackList.size() > 100) {
            if (mTrackList.size() - index >= 100) {
                for (int i = 0; i < 100; i++) {
                    playList.add(mTrackList.get(index + i));
                }
                index = 0;
            } else {
                for (int i = (mTrackList.size() - 100); i < mTrackList.size(); i++) {
                    playList.add(mTrackList.get(i));
                }
                index = index - (mTrackList.size() - 100);
            }
        } else {
            // Sends the adapter's own list object rather than a copy.
            playList = mTrackList;
        }
        intent.setAction("com.quavidex.wifiaudio.play");
        // An ArrayList resolves to the Serializable overload of putExtra, so every MusicInfo must
        // serialize when the broadcast is sent.
        intent.putExtra("musicInfoList", playList);
        intent.putExtra("listIndex", index);
    }

    // 获取Windows宽度
    private int getWindowsWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Width in pixels of the default display.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    static class ViewHolder {
        TextView tvNumber;
        TextView tvTitle;
        TextView tvAuthor;
        ImageView imgSelectAudio;
        ImageView imgCollectTrack;
        LinearLayout layoutAudio;
    }


    public void reset() {
        // Sets every known position to collapsed and then refreshes; as in the click handler,
        // putting to existing keys does not disturb the iterator.
        Iterator iter = isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = (Map.Entry) iter.next();
            Integer key = entry.getKey();
            isOpen.put(key, false);
        }
        notifyDataSetChanged();
    }

    /**
     * A value of 1 leaves the window fully opaque and lower values make it more transparent;
     * mContext must be an Activity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    private void showLoadDataToast() {
        // A long toast shown just before each play request is sent.
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
    }
}
