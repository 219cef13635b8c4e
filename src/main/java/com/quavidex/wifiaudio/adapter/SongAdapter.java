/*
 * Turns a list of songs into rows with a number, title, artist, an add button and an expand
 * button, and lets one row at a time open a strip of playback-target tabs. Opening a row copies
 * the DLNAContainer device list into deviceList and rebuilds that row's tab strip. Tapping a tab
 * packs up to 100 songs and a start index into a play broadcast via playMusic, adds the chosen
 * target, sends it and starts PlayActivity. With no devices, the strip instead offers adding a
 * device or playing on the phone. Expanded rows are tracked by position in isopen, and the strip
 * views live in fields that initView points at the latest opened row, so rows share one set of
 * them.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.quavidex.wifiaudio.base.Holder;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.ColumnTab;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.DialogView;
import com.quavidex.wifiaudio.utils.HanZiPinYinUtils;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

/**
 * The lint suppression covers isopen, which is a HashMap keyed by Integer positions rather than a
 * SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class SongAdapter extends BaseAdapter {

    /**
     * Row position to expanded flag. Entries are added as false the first time a position is
     * bound, a left-button tap leaves at most one true, and reset sets every entry to false
     * without removing it. Flags follow positions, not songs, so setSongDate leaves them attached
     * to whatever song lands at that position.
     */
    private HashMap<Integer, Boolean> isopen = new HashMap<Integer, Boolean>();

    private Context context;
    /**
     * Refilled on each expansion; tab i (for i >= 1) in the device strip stands for
     * deviceList.get(i - 1), and tab 0 is the all-devices tab.
     */
    private List<Device> deviceList = new ArrayList<Device>();
    /**
     * The list given to the constructor is kept as is, so setSongDate clears and refills the
     * caller's own list, and playMusic may hand this same list to the intent.
     */
    private ArrayList<MusicInfo> music;
    private int mScreenWidth = 0;
    /**
     * Set only by the six-argument constructor; both row buttons send it message 10002, and it is
     * passed on to DialogView.
     */
    private Handler mHandler;
    private ListView mListView;
    private View layView;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    public ImageView shade_left;
    public ImageView shade_right;
    /**
     * One third of the screen width, so three tabs fill a row; for example a 1080-pixel-wide
     * screen gives 360-pixel tabs.
     */
    private int mItemWidth = 0;
    /**
     * Compared against the Constants.MUSICLIST_* values in getView to decide whether the left
     * expand button is shown.
     */
    private int type;

    /**
     * 判断按字母排序开关
     */
    private boolean sort = false;

    /**
     * The context is cast to Activity to read the screen width, so it must be an Activity; a null
     * song list becomes an empty list so getCount returns 0.
     */
    public SongAdapter(ArrayList<MusicInfo> music, Context context, ListView mListView , int type) {
        super();
        this.context = context;
        this.mListView = mListView;
        this.type = type;
        mScreenWidth = getWindowsWidth((Activity)context);
        mItemWidth = mScreenWidth / 3;
        if (music != null) {
            this.music = music;
        } else {
            this.music = new ArrayList<MusicInfo>();
        }
    }

    /**
     * Same as the shorter constructor, plus the layout and handler that the add button hands to
     * DialogView.
     */
    public SongAdapter(ArrayList<MusicInfo> music, Context context, ListView mListView , int type , View layView , Handler mHandler) {
        super();
        this.context = context;
        this.mListView = mListView;
        this.type = type;
        this.layView = layView;
        this.mHandler = mHandler;
        mScreenWidth = getWindowsWidth((Activity)context);
        mItemWidth = mScreenWidth / 3;
        if (music != null) {
            this.music = music;
        } else {
            this.music = new ArrayList<MusicInfo>();
        }
    }

    /**
     * Does not refresh the list; the new setting shows on the next bind. While off, getView leaves
     * the letter-header visibility as the layout or recycled row had it.
     */
    public void setSortSwitch(boolean sort) {
        this.sort = sort;
    }

    /**
     * Replaces the contents in place and redraws; the expanded flags in isopen are kept.
     */
    public void setSongDate(ArrayList<MusicInfo> musicInfo) {
        music.clear();
        music.addAll(musicInfo);
        this.notifyDataSetChanged(); // 刷新列表
    }

    // 获取屏幕宽度
    private int getWindowsWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }


    /**
     * Binds one row: holder lookup, icon visibility by type, texts, optional letter header, the
     * add button's dialog, the expanded state, and the expand button's toggle.
     */
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder mHolder;

        // New rows are inflated and their child views cached in a Holder tag; recycled rows reuse
        // that holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_music, null);
            mHolder = new Holder();
            mHolder.title = (TextView) view.findViewById(R.id.tv_title);
            mHolder.artist = (TextView) view.findViewById(R.id.tv_artist);
            mHolder.imgLeft = (ImageView) view.findViewById(R.id.img_left);
            mHolder.imgRight = (ImageView) view.findViewById(R.id.img_right);
            mHolder.tvFirstLetter = (TextView) view.findViewById(R.id.tv_first_letter);
            mHolder.llFirstLetter = (LinearLayout) view.findViewById(R.id.ll_first_letter);

            mHolder.songNumber = (TextView) view.findViewById(R.id.tv_number); //序号

            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // The tab panel is looked up on every bind rather than kept in the holder; the listeners
        // below read its visibility.
        final LinearLayout lay = (LinearLayout) view.findViewById(R.id.lay_audio);
        final View itemView = view;

        //判断 type 类型  不同类型图标不同
        if (type == Constants.MUSICLIST_LOCATION) {
            mHolder.imgLeft.setVisibility(View.VISIBLE);
            mHolder.imgRight.setVisibility(View.VISIBLE);
        } else if (type == Constants.MUSICLIST_CLOUD) {
            mHolder.imgLeft.setVisibility(View.VISIBLE);
            mHolder.imgRight.setVisibility(View.VISIBLE);
        } else if (type == Constants.MUSICLIST_PLAYER) {
            mHolder.imgLeft.setVisibility(View.GONE);
            mHolder.imgRight.setVisibility(View.VISIBLE);
        } else if (type == Constants.MUSICLIST_COLLECTION) {
            mHolder.imgLeft.setVisibility(View.VISIBLE);
            mHolder.imgRight.setVisibility(View.VISIBLE);
        }

        final Holder holder = mHolder;

        final MusicInfo musicInfo = music.get(position);
        mHolder.title.setText(musicInfo.title);
        mHolder.artist.setText(musicInfo.artist);
        // Shown numbers are 1-based, so position 0 shows "1".
        mHolder.songNumber.setText((position + 1) + "");  //设置序号

        // Headers are computed only in sort mode; a row gets one when its first letter differs
        // from the row above, see isFirstLetter.
        if (sort) {
            if (isFirstLetter(position)) {
                mHolder.llFirstLetter.setVisibility(View.VISIBLE);
                mHolder.tvFirstLetter.setText(getFirstLetter(position));
            } else {
                mHolder.llFirstLetter.setVisibility(View.GONE);
            }
        }
        // Reset on every bind because a recycled row may still show the added icon set by an
        // earlier tap.
        mHolder.imgRight.setImageResource(R.drawable.ic_add);
        // Collapses every open row, marks the song as added, then opens DialogView with a one-song
        // list. The window alpha goes to 1 before the dialog is built and to 0.3 after it, so the
        // screen behind the dialog ends up dimmed.
        mHolder.imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();

                mHandler.sendEmptyMessage(10002);
                holder.imgRight.setImageResource(R.drawable.ic_added);

                backgroundAlpha(1f);   //背景变亮

                ArrayList<MusicInfo> selectedList = new ArrayList<MusicInfo>();
                selectedList.add(musicInfo);

                DialogView.getInstance(context, layView, mHandler, selectedList);

                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = 0.3f;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });

        // First bind of a position creates its flag as closed, so the unboxing on the next line
        // never sees null.
        if (isopen.get(position) == null) {
            isopen.put(position, false);
        }
        // An open row rebuilds its tab strip on every bind, which also points the shared strip
        // fields at this row's views.
        if (isopen.get(position)) {
            initView(itemView);
            setChangelView(position);
            lay.setVisibility(View.VISIBLE);
            mHolder.imgLeft.setImageResource(R.drawable.ic_audio_choose);
        } else {
            lay.setVisibility(View.GONE);
            mHolder.imgLeft.setImageResource(R.drawable.ic_audio_normal);

        }

        // Builds the strip on the tapped row, then toggles only this row's flag and closes every
        // other row. The tapped position already has an entry, because getView adds one before
        // this listener exists.
        mHolder.imgLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(10002);
                initView(itemView);
                setChangelView(position);
                Iterator iter = isopen.entrySet().iterator();

                // 只展开被点击的条目，其余全部收起
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer key = (Integer) entry.getKey();
                    if (key == position) {
                        // The panel still shows the state before this tap, because
                        // notifyDataSetChanged only redraws later. GONE therefore means the row
                        // was closed and is now opening.
                        if (lay.getVisibility() == View.GONE) {
                            isopen.put(position, true);
                        } else {
                            isopen.put(position, false);
                        }
                    } else {
                        isopen.put(key, false);
                    }
                }
                SongAdapter.this.notifyDataSetChanged();

                int firstVPos = mListView.getFirstVisiblePosition();
                int lastVPos = mListView.getLastVisiblePosition();

                Log.e("isEmpty", "firstVPos:" + firstVPos);
                Log.e("isEmpty", "lastVPos:" + lastVPos);

                // Only when opening one of the last two visible rows does the list move down two
                // rows, so the panel is not cut off. For example, with rows 3 to 10 visible,
                // tapping 9 or 10 calls setSelection(5).
                if(lay.getVisibility() == View.GONE && (position == lastVPos || position == lastVPos - 1)){
                    // 展开最后两个可见条目时向下滚动
                    mListView.setSelection(firstVPos + 2);
                }

            }
        });


        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns no item; rows are read from the list by position inside this adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return music.size();
    }

    /**
     * Views are looked up in the layout of the tapped row, or of an open row being bound, and
     * stored in fields. The tab builders work on the row that was tapped or bound open most
     * recently.
     */
    private void initView(View view) {

        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) view.findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
        shade_left = (ImageView) view.findViewById(R.id.shade_left);
        shade_right = (ImageView) view.findViewById(R.id.shade_right);
    }

    //设置changelView
    private void setChangelView(int position) {
        initColumnData();
        initTabColumn(position);

    }

    /**
     * 初始化Column栏目数据
     */
    private void initColumnData() {

        DLNAContainer.getInstance();
        List<Device> devices = DLNAContainer.getDevices();

        // Copies the container's devices so that tab indexes stay tied to this list until the next
        // expansion.
        deviceList.clear();
        deviceList.addAll(devices);
    }

    /**
     * 初始化Tab的列
     */
    private void initTabColumn(int position) {
        // With devices there is one "all audio" tab plus one tab per device, so 2 devices give 3
        // tabs. With none there are two tabs: add device and play on phone.
        boolean isHasAudio;
        if (deviceList.size() > 0) {
            isHasAudio = true;
        } else {
            isHasAudio = false;
        }
        if (isHasAudio) {
            initDeviceTab(position, deviceList.size() + 1); //设备数 +1
        } else {
            initLocalTab(position, 2);  //添加设备 + 本地播放
        }
    }

    /**
     * 设备数为0 时 tab 显示
     *
     * @param columnSize
     */
    private void initLocalTab(int position, int columnSize) {
        // Clears the previous tabs, because the strip is rebuilt on every bind of an open row and
        // would otherwise pile up tabs.
        mRadioGroup_content.removeAllViews();
        int count = columnSize;
        mColumnHorizontalScrollView.setParam((Activity) context,
                mScreenWidth, mRadioGroup_content, shade_left, shade_right,
                ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView = ColumnTab.initTextView(context, i);

            if (i == 0) {
                columnTextView.setText(context.getResources().getString(R.string.add_device));
            } else {
                columnTextView.setText(context.getResources().getString(R.string.phone_play));
            }

            // Copied into a final so the click listener knows which tab it belongs to.
            final int tabIndex = i;
            columnTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Collapses every row first, then marks only the tapped tab as selected before
                    // acting on it.
                    reset();

                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);

                            Intent intent = new Intent();
                            // The phone tab fills the play broadcast with the song window and the
                            // "localPlayer" target, sends it and opens PlayActivity with the same
                            // target. The add-device tab opens SearchAudioActivity instead and
                            // closes this row.
                            if (tabIndex != 0) {
                                showLoadDataToast();
                                // Sets the action and the song extras first; the target extra is
                                // added after it, before sending.
                                playMusic(intent, position);

                                //deviceIP = localPlayer        本地播放
                                intent.putExtra("deviceIP", "localPlayer");

                                context.sendBroadcast(intent);


                                //直接跳到播放页面
                                Intent intentPlay = new Intent();
                                intentPlay.setClass(context, PlayActivity.class);
                                //DEVICE_PLAYER_IP = localPlayer        本地播放
                                intentPlay.putExtra("DEVICE_PLAYER_IP", "localPlayer");
                                context.startActivity(intentPlay);
                            } else {
                                intent.setClass(context, SearchAudioActivity.class);
                                intent.putExtra("from", "addDevice");
                                context.startActivity(intent);
                                isopen.put(position, false);
                                SongAdapter.this.notifyDataSetChanged();
                            }

                        }
                    }
                }
            });


            // Each tab is inserted at its own index with a third of the screen width and the row's
            // full height.
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }


    /**
     * Like initLocalTab, but tab 0 targets "allDevices" and tab i targets the IP of
     * deviceList.get(i - 1). The same target goes into both the broadcast and the PlayActivity
     * intent.
     */
    private void initDeviceTab(int position, int columnSize) {
        mRadioGroup_content.removeAllViews();
        int count = columnSize;
        mColumnHorizontalScrollView.setParam((Activity) context,
                mScreenWidth, mRadioGroup_content, shade_left, shade_right,
                ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView = ColumnTab.initTextView(context, i);
            if (i == 0) {
                columnTextView.setText(context.getResources().getString(R.string.all_audio));
            } else {
                // Device tabs are labelled with each device's friendly name in list order.
                columnTextView.setText(deviceList.get(i - 1).getFriendlyName());
            }
            final int tabIndex = i;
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

                            // Every device tab plays: the toast shows, the song window is packed,
                            // and then the target chosen by tabIndex is added.
                            showLoadDataToast();
                            playMusic(intent, position);

                            if (tabIndex == 0) {
                                intent.putExtra("deviceIP", "allDevices");// 全部设备 标志
                            } else {
                                intent.putExtra("deviceIP", deviceList.get(tabIndex - 1).getDeviceIPAddress());// 设备ip
                            }
                            context.sendBroadcast(intent);

                            //跳到播放界面
                            Intent intentPlay = new Intent();
                            intentPlay.setClass(context, PlayActivity.class);
                            if (tabIndex == 0) {
                                intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");//全部设备 标志
                            } else {
                                intentPlay.putExtra("DEVICE_PLAYER_IP",
                                        deviceList.get(tabIndex - 1).getDeviceIPAddress());//具体设备的ip
                            }
                            context.startActivity(intentPlay);



                        }
                    }
                }
            });

            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * 把全部的孩子全设置成未选中
     */
    public void reset() {
        // Existing keys are only overwritten, not removed, so iterating while calling put changes
        // no map structure. The redraw then hides every panel.
        Iterator iter = isopen.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer key = (Integer) entry.getKey();

            isopen.put(key, false);
        }
        SongAdapter.this.notifyDataSetChanged();
    }

    /**
     * Sets the whole window's alpha, from 0.0 to 1.0; 1f restores full opacity after dimming.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }


    //加载数据显示Toast
    private void showLoadDataToast() {
        Toast.makeText(context, context.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
    }

    @SuppressLint("DefaultLocale")
    private String getFirstLetter(int position) {

        String titleNow = music.get(position).getTitle();

        if (isEmptyString(titleNow)) {
            return "";
        }

        char firstWord = titleNow.charAt(0);

        String pinyinTitle = HanZiPinYinUtils.getPinyinWithMark(String.valueOf(firstWord));

        if (isEmptyString(pinyinTitle)) {
            return "";
        }
        char titlePinyin = pinyinTitle.toUpperCase().charAt(0);

        if (titlePinyin > 'Z' || titlePinyin < 'A') {
            titlePinyin = '#';
        }
        return String.valueOf(titlePinyin);
    }

    /**
     * Position 0 always gets a header. An empty title or empty conversion on either side gets
     * none, and a leading letter equal to the row above gets none. A new A to Z letter gets one. A
     * non-letter gets one only right after a row whose letter is 'Z', so the "#" header appears
     * once, where the Z group ends.
     */
    private boolean isFirstLetter(int position) {
        if (position == 0) {
            return true;
        }
        String titleBefore = music.get(position - 1).getTitle();
        String titleNow = music.get(position).getTitle();

        if (isEmptyString(titleBefore) || isEmptyString(titleNow)) {
            return false;
        }

        char firstWordBefore = titleBefore.charAt(0);
        char firstWordNow = titleNow.charAt(0);

        String pinyinTitleBefore = HanZiPinYinUtils.getPinyinWithMark(String.valueOf(firstWordBefore));
        String pinyinTitleNow = HanZiPinYinUtils.getPinyinWithMark(String.valueOf(firstWordNow));

        if (isEmptyString(pinyinTitleBefore) || isEmptyString(pinyinTitleNow)) {
            return false;
        }

        pinyinTitleBefore = pinyinTitleBefore.toUpperCase();
        pinyinTitleNow = pinyinTitleNow.toUpperCase();

        if (pinyinTitleBefore.charAt(0) == pinyinTitleNow.charAt(0)) {
            return false;
        }

        if (pinyinTitleNow.charAt(0) <= 'Z' && pinyinTitleNow.charAt(0) >= 'A') {
            return true;
        } else {
            return pinyinTitleBefore.charAt(0) == 'Z';
        }
    }

    /**
     * 歌曲列表中是否存在首字母为firstLetter的歌曲
     *
     * @param firstLetter 首字母
     * @return 第一次出现首字母的位置
     */
    public int getPositionByFirstLetter(String firstLetter) {

        int position = -1;
        if (music != null) {
            for (int i = 0; i < music.size(); i++) {
                String pinyinTitle = HanZiPinYinUtils.getPinyinWithMark(music.get(i).getTitle());
                if (pinyinTitle == null) {
                    break;
                }
                pinyinTitle.trim();
                char titlePinyin = pinyinTitle.toUpperCase().charAt(0);

                if (titlePinyin > 'Z' || titlePinyin < 'A') {
                    if ("#".equals(firstLetter)) {
                        position = i;
                        break;
                    }
                    continue;
                } else {
                    if (firstLetter.equalsIgnoreCase(String.valueOf(titlePinyin))) {
                        position = i;
                        break;
                    }
                }

            }
        }
        return position;
    }

    private boolean isEmptyString(String string) {
        return string == null || "".equals(string);
    }

    /**
     * Limits the broadcast to 100 songs and shifts the index to match. For 250 songs and position
     * 30, it sends songs 30 to 129 with index 0. For position 200, fewer than 100 remain, so it
     * sends the last 100 songs (150 to 249) with index 200 - 150 = 50. A list of 100 or fewer is
     * sent whole with the index unchanged.
     */
    private void playMusic(Intent intent, int position) {

        ArrayList<MusicInfo> musicInfoArrayList = new ArrayList<MusicInfo>();

        if (music.size() > 100) {
            if (music.size() - position >= 100) {
                //position 之后100
                for (int i = 0; i < 100; i++) {
                    musicInfoArrayList.add(music.get(position + i));
                }
                position = 0;
            } else {
                //队列后100
                for (int i = music.size() - 100; i < music.size(); i++) {
                    musicInfoArrayList.add(music.get(i));
                }
                position -= music.size() - 100;
            }
        } else {
            musicInfoArrayList = music;
        }


        // The intent only gains an action and extras here; the caller adds the target and sends
        // it.
        intent.setAction("com.quavidex.wifiaudio.play");

        intent.putExtra("musicInfoList", musicInfoArrayList);// 装载了音乐信息的List
        intent.putExtra("listIndex", position);// 当前播放音乐处于List中的位置
    }


}
