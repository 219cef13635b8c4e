/*
 * Backs a list of tracks in which each row shows its number and title and can expand a tab strip
 * for choosing where to play that track. Pressing a row's audio icon closes every other row and
 * records the change in isOpen. It also fills the strip with an all-devices tab plus one tab per
 * discovered DLNA device, or with add-device and phone-play tabs when no device is found. Choosing
 * a playback tab builds a play intent from mMusicList, broadcasts it with a target device address
 * and opens PlayActivity. setTrackDate must supply a MusicInfo list aligned with the track list by
 * position, because the play and collect actions index it with the row position.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.activity.SearchAudioActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.base.QtingTrackDateResult;
import com.quavidex.wifiaudio.db.DatabaseHelper;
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

public class QtingTracksAdapter extends BaseAdapter {
    private static final String TAG = "CloudTracksAdapter";
    private Context mContext;
    private View layView;
    private Handler mHandler;
    private boolean isAudioSelect = false;//音频控制按钮未选中

    private ArrayList<QtingTrackDateResult> mTrackList;
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    /**
     * Maps a row position to whether its panel is expanded. A key appears once getView has bound
     * that position, and the only place that sets true also sets every other key false, so at most
     * one row is open.
     */
    private HashMap<Integer, Boolean> isOpen = new HashMap<>();
    private SQLiteDatabase mDB;
    /**
     * These tab-strip views belong to whichever row initView was given last, and the tab-building
     * methods write into that strip.
     */
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    private List<Device> mDeviceList = new ArrayList<>();
    private int columnSelectIndex = 0;
    public ImageView shade_left;
    public ImageView shade_right;
    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    private boolean isLive = false;
    LayoutInflater inflater = null;
    /**
     * Holds the holder of the row bound most recently, so it changes with every getView call.
     */
    private ViewHolder mHolder = null;
    static class ViewHolder {
        TextView tvNumber;
        TextView tvTitle;
        TextView tvAuthor;
        ImageView imgSelectAudio;
        ImageView imgCollectTrack;
        LinearLayout layoutAudio;
    }

    /**
     * The context must be an Activity, because it is cast here to read the screen width and later
     * to change the window's alpha. Tabs take a third of the screen width, so a 1080-pixel screen
     * gives 360-pixel tabs with three visible at once. The track list is kept by reference, and
     * the writable database comes from the DatabaseHelper singleton.
     */
    public QtingTracksAdapter(Context context, ArrayList<QtingTrackDateResult> mImEntityList, View layView, Handler hander, boolean isLive) {
        mContext = context;
        mTrackList = mImEntityList;
        this.layView = layView;
        mHandler = hander;
        this.isLive = isLive;
        log("mTrackList sizeof  :" + mTrackList.size());
        mScreenWidth = getWindowsWidth((Activity) mContext);
        mItemWidth = mScreenWidth / 3;
        DatabaseHelper mySql = DatabaseHelper.getInstance(mContext);
        mDB = mySql.getWritableDatabase();
    }

    public void live(boolean isLive) {
        this.isLive = isLive;
    }


    /**
     * Collapses every row and replaces the contents of the play list with the given items, which
     * are copied into the adapter's own list. It does not call notifyDataSetChanged.
     */
    public void setTrackDate(ArrayList<MusicInfo> mMusicList) {
        Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            // A put on a key that already exists does not structurally modify the HashMap, so the
            // iteration continues without a ConcurrentModificationException.
            isOpen.put(key, false);
        }
        this.mMusicList.clear();
        this.mMusicList.addAll(mMusicList);
        log("mMusicList sizeof  :" + this.mMusicList.size());
    }

    /**
     * Collapses every row and redraws the list; tab clicks call this before acting on the tab.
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
        return mTrackList == null ? 0 : mTrackList.size();
    }

    @Override
    public long getItemId(int postion) {
        log("getItemId  :" + postion);
        return postion;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        View cView = convertView;
        if(cView == null) {
            cView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_track, null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView)cView.findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView)cView.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView)cView.findViewById(R.id.tv_author);
            mHolder.imgSelectAudio = (ImageView)cView.findViewById(R.id.img_audio_select);
            mHolder.imgCollectTrack = (ImageView)cView.findViewById(R.id.img_collect);
            cView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) cView.getTag();
        }
        // The panel is looked up on every bind rather than cached in the holder. It is hidden
        // first so that a recycled view never shows the previous row's panel.
        final LinearLayout layoutAudio = (LinearLayout) cView.findViewById(R.id.lay_audio);
        final View view = cView;
        // The listeners run later, when mHolder may already point at another row's holder, so they
        // capture this row's view and holder in finals.
        final ViewHolder holder = mHolder;

        final QtingTrackDateResult trackInfo = mTrackList.get(position);
        // Row numbers shown to the user start at 1.
        mHolder.tvNumber.setText("" + (position + 1));
        mHolder.tvTitle.setText(trackInfo.getTitle());
        mHolder.tvAuthor.setVisibility(View.INVISIBLE);
        layoutAudio.setVisibility(View.GONE);
        // Registering each bound position lets the toggle loops reach it; positions that were
        // never bound stay absent from the map.
        if (isOpen.get(position) == null) {
            isOpen.put(position, false);
        }
        if (isOpen.get(position)) {
            // An open row rebuilds its strip on every bind, because the view may have been
            // recycled and the tabs come from the current device list.
            initView(view);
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
                // The strip is filled before the state changes so that the tabs are ready when the
                // rebind shows the panel.
                initView(view);
                setChangelView(position);

                final Iterator<Map.Entry<Integer, Boolean>> it = isOpen.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Boolean> entry = it.next();
                    Integer key = entry.getKey();
                    // The Integer key is unboxed for the comparison. The clicked row flips
                    // according to its current visibility and every other row closes, so pressing
                    // an open row collapses it and pressing another row moves the panel there.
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
                // Notifies the handler, then rebinds so the new isOpen values take effect.
                updateTrackUI();
                notifyDataSetChanged();
            }
        });

        // Every bind resets the collect icon to the add drawable.
        mHolder.imgCollectTrack.setImageResource(R.drawable.ic_add);
        mHolder.imgCollectTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes mMusicList by the row position, so setTrackDate must have supplied at
                // least position + 1 items; otherwise get throws IndexOutOfBoundsException.
                MusicInfo musicInfo = mMusicList.get(position);
                Iterator<Map.Entry<Integer, Boolean>> it = isOpen.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Boolean> entry = it.next();
                    Integer key = entry.getKey();
                    isOpen.put(key, false);
                }

                holder.imgCollectTrack.setImageResource(R.drawable.ic_added);
                // Restores full opacity, opens DialogView for this single track, then dims the
                // window to 30 percent opacity.
                backgroundAlpha(1f);
                ArrayList<MusicInfo> a = new ArrayList<>();
                a.add(musicInfo);
                DialogView.getInstance(mContext, layView, mHandler, a);
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 0.3f;
                ((Activity) mContext).getWindow().setAttributes(lp);
                updateTrackUI();
                notifyDataSetChanged();
            }
        });
        return cView;
    }

    /**
     * Posts a new message whose what is 20062 to the handler given in the constructor.
     */
    private void updateTrackUI(){
        Message msg = new Message();
        msg.what = 20062;
        mHandler.sendMessage(msg);
    }
    /**
     * Sets the activity window's alpha, where 1 is opaque and lower values are dimmer.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Binds the tab-strip views from the given row, which is the clicked row or an open row being
     * bound, so the fields below refer to the strip of the row bound last.
     */
    private void initView(View cView) {
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) cView.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) cView.findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) cView.findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) cView.findViewById(R.id.rl_column);
        shade_left = (ImageView) cView.findViewById(R.id.shade_left);
        shade_right = (ImageView) cView.findViewById(R.id.shade_right);

    }

    /**
     * Refreshes the device list and then fills the strip for row p. initView must already have
     * pointed the strip fields at that row's view.
     */
    private void setChangelView(int p) {
        initColumnData();
        initTabColumn(p);
    }

    /**
     * Copies the current devices into mDeviceList, which the tab labels and click handlers index
     * as tab number minus one.
     */
    private void initColumnData() {
        DLNAContainer.getInstance();
        List<Device> deviceList = DLNAContainer.getDevices();
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
    }

    /**
     * With N devices this builds N + 1 tabs, all-devices first and then one per device; with none
     * it builds the two local tabs. For example, two devices give tab 0 for all devices, tab 1 for
     * the first device and tab 2 for the second.
     */
    private void initTabColumn(int p) {
        boolean isHasAudio = false;
        if (mDeviceList.size() > 0) {
            isHasAudio = true;
        } else {
            isHasAudio = false;
        }
        if (isHasAudio) {
            initDeviceTab(p, mDeviceList.size() + 1);
        } else {
            initLocalTab(p, 2);
        }
    }

    /**
     * Tab 0 opens SearchAudioActivity to add a device and collapses the row. Tab 1 plays on the
     * phone: it broadcasts the play intent with deviceIP set to localPlayer and opens PlayActivity
     * aimed at the same target.
     */
    private void initLocalTab(final int position, int colunmCount) {
        mRadioGroup_content.removeAllViews();
        int count = colunmCount;
        // Gives the scroll view the screen width, the shade views and the more-columns views
        // before any tabs are added.
        mColumnHorizontalScrollView.setParam((Activity) mContext, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView = ColumnTab.initTextView(mContext, i);
            if (i == 0) {
                columnTextView.setText(mContext.getResources().getString(R.string.add_device));
            } else {
                columnTextView.setText(mContext.getResources().getString(R.string.phone_play));
            }
            // The click listener needs a final copy of the loop index to know which tab it belongs
            // to.
            final int j = i;
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                    // Walks all the tabs so that only the clicked one ends up selected; the tab's
                    // action runs once, when the loop reaches the clicked view.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                            Intent intent = new Intent();
                            if (j == 0) {
                                intent.setClass(mContext, SearchAudioActivity.class);
                                intent.putExtra("from", "addDevice");
                                mContext.startActivity(intent);
                                isOpen.put(position, false);
                                notifyDataSetChanged();
                            } else {
                                showLoadDataToast();
                                // playMusic sets the action, playlist and index extras before the
                                // device extra is added and the intent is broadcast.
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
            // Each tab is inserted at its own index with a width of mItemWidth, which keeps child
            // order matching tab numbers.
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    private void initDeviceTab(final int position, int colunmCount) {
        mRadioGroup_content.removeAllViews();
        int count = colunmCount;
        mColumnHorizontalScrollView.setParam((Activity) mContext, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView = ColumnTab.initTextView(mContext, i);
            if (i == 0) {
                columnTextView.setText(mContext.getResources().getString(R.string.all_audio));
            } else {
                columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());
            }

            final int j = i;
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                            Intent intent = new Intent();
                            showLoadDataToast();
                            // playMusic runs first so the broadcast carries the action, playlist
                            // and index. Tab 0 targets allDevices and tab j targets the address of
                            // device j - 1, and PlayActivity receives the same target.
                            playMusic(intent, position);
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
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    private void showLoadDataToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
    }


    /**
     * Builds a window of at most 100 tracks around the tapped row and stores it with the row's
     * index inside that window. With 250 tracks and position 10, items 10 to 109 are sent with
     * index 0. With position 200 only 50 tracks follow, so the last 100 (150 to 249) are sent and
     * the index becomes 200 - 150 = 50. Lists of 100 or fewer are sent whole with the index
     * unchanged.
     */
    private void playMusic(Intent intent, int position) {
        ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
        if (mMusicList.size() > 100) {
            if (mMusicList.size() - position >= 100) {
                for (int i = 0; i < 100; i++) {
                    playList.add(mMusicList.get((position + i)));
                }
                position = 0;
            } else {
                for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
                    playList.add(mMusicList.get(i));
                }
                position -= (mMusicList.size() - 100);
            }
        } else {
            // The adapter's own list object goes into the extra; no copy is made here.
            playList = mMusicList;
        }
        intent.setAction("com.quavidex.wifiaudio.play");
        intent.putExtra("musicInfoList", playList);
        intent.putExtra("listIndex", position);
    }

    /**
     * Records the chosen tab, scrolls the strip to it and marks only that tab as selected.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {

            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            // Centres the tab on the screen. A tab at left 720 and 360 wide on a 1080-pixel screen
            // gives 720 + 180 - 540 = 360 as the scroll offset.
            int i2 = l + k / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * Returns the width in pixels of the activity's default display.
     */
    private int getWindowsWidth(Activity mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * Every message is logged at error level under the tag CloudTracksAdapter.
     */
    private void log(String message) {
        Log.e(TAG, message);
    }
}
