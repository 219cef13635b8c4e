/*
 * Backs a ListView of DLNA browse results, picking one of three row layouts per item: music
 * tracks, containers and any other object. Tapping a track broadcasts a play request carrying the
 * whole list as MusicInfo and the tapped index. Tapping its left icon expands a panel of tabs, one
 * per discovered renderer plus "all" and phone entries, that sends the same request aimed at a
 * chosen target. Tapping a container asks the hosting ContentActivity to load that container's
 * children, so the context passed in must be that activity. The isopen map records which row's
 * panel is open; setSongDate, container taps and play requests all close every panel through
 * reset.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.quavidex.wifiaudio.activity.ContentActivity;
import com.quavidex.wifiaudio.activity.SearchAudioActivity;
import com.quavidex.wifiaudio.base.Holder;
import com.quavidex.wifiaudio.base.Item;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class ServerContentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MusicInfo> mMusic = new ArrayList<MusicInfo>();
    /**
     * Maps a row position to whether its device panel is open; a position enters the map only
     * after getView has bound a track row there.
     */
    private HashMap<Integer, Boolean> isopen = new HashMap<Integer, Boolean>();

    public ImageView shade_left;
    public ImageView shade_right;
    private int columnSelectIndex = 0;
    private int mScreenWidth = 0;
    /**
     * One third of the screen width, so three device tabs fill a row; a 1080 px screen gives 360
     * px tabs.
     */
    private int mItemWidth = 0;
    /**
     * Snapshot of the renderers known to DLNAContainer, refreshed only by initColumnData; row taps
     * decide between local and last-device playback from this snapshot.
     */
    private List<Device> deviceList;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;

    private SQLiteDatabase mDB;

    private ArrayList<Item> playMusic = new ArrayList<Item>();

    private ArrayList<Item> mItems;

    private ListView mListView;

    /**
     * The items list is held by reference, not copied; a null list becomes an empty one so
     * getCount and setSongDate still work.
     */
    public ServerContentAdapter(ArrayList<Item> items, Context context,
                                ListView listView) {
        this.context = context;
        mListView = listView;
        // Loads the device snapshot before any row exists, so a track tap works even if no panel
        // was ever opened.
        initColumnData();

        DatabaseHelper mySql = DatabaseHelper.getInstance(context);
        mDB = mySql.getWritableDatabase();


        mScreenWidth = getWindowsWidth((Activity) context);
        mItemWidth = mScreenWidth / 3;

        if (items != null) {
            mItems = items;
            makeMusicInfo(mItems);
        } else {
            mItems = new ArrayList<Item>();
        }

    }

    /**
     * Replaces the rows in place and rebuilds mMusic so that play-request indices keep matching
     * adapter positions.
     */
    public void setSongDate(ArrayList<Item> items) {
        mItems.clear();
        mItems.addAll(items);

        makeMusicInfo(mItems);
        notifyDataSetChanged();
    }


    /**
     * Closes every panel; writing a new value for an existing key while iterating the entry set is
     * not a structural change, so no ConcurrentModificationException is thrown. Nothing is redrawn
     * when the map is empty.
     */
    public void reset() {
        Iterator<Map.Entry<Integer, Boolean>> iter = isopen.entrySet().iterator();
        boolean needUpdate = false;
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            Boolean val = false;
            isopen.put(key, val);
            needUpdate = true;
        }
        if (needUpdate) {
            notifyDataSetChanged();
        }
    }

    //获取屏幕的宽度px
    private int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Reuse is decided by whether the recycled view contains img_left, which only the track layout
     * has. A track row needs a view with it, any other row needs one without it; container and
     * plain rows both bind through R.id.title, so their layouts are reused for each other.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        LinearLayout lay;
        // Every branch writes the shared mHolder field, so it is valid only for the rest of this
        // call.
        final Item musicInfo = mItems.get(position);
        if (convertView == null) {
            if ("object.item.audioItem.musicTrack".equals(musicInfo.getObjectClass())) {
                view = LayoutInflater.from(context).inflate(R.layout.item_music, null);
                mHolder = new Holder();
                mHolder.title = (TextView) view.findViewById(R.id.tv_title);
                mHolder.artist = (TextView) view.findViewById(R.id.tv_artist);
                mHolder.imgLeft = (ImageView) view.findViewById(R.id.img_left);
                mHolder.imgRight = (ImageView) view.findViewById(R.id.img_right);
                mHolder.songNumber = (TextView) view.findViewById(R.id.tv_number);
            } else if (musicInfo.getObjectClass() != null && musicInfo.getObjectClass().startsWith("object.container")) {
                view = LayoutInflater.from(context).inflate(R.layout.container_item, null);
                mHolder = new Holder();
                mHolder.title = (TextView) view.findViewById(R.id.title);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
                mHolder = new Holder();
                mHolder.title = (TextView) view.findViewById(R.id.title);
            }
            view.setTag(mHolder);
        } else { //convertView 不为空
            if (convertView.findViewById(R.id.img_left) == null && "object.item.audioItem.musicTrack".equals(musicInfo.getObjectClass())) {
                view = LayoutInflater.from(context).inflate(R.layout.item_music, null);
                mHolder = new Holder();
                mHolder.title = (TextView) view.findViewById(R.id.tv_title);
                mHolder.artist = (TextView) view.findViewById(R.id.tv_artist);
                mHolder.imgLeft = (ImageView) view.findViewById(R.id.img_left);
                mHolder.imgRight = (ImageView) view.findViewById(R.id.img_right);
                mHolder.songNumber = (TextView) view.findViewById(R.id.tv_number);
                view.setTag(mHolder);
            } else if (convertView.findViewById(R.id.img_left) != null && musicInfo.getObjectClass() != null && musicInfo.getObjectClass().startsWith("object.container")) {
                view = LayoutInflater.from(context).inflate(R.layout.container_item, null);
                mHolder = new Holder();
                mHolder.title = (TextView) view.findViewById(R.id.title);
                view.setTag(mHolder);
            } else if (convertView.findViewById(R.id.img_left) != null && !"object.item.audioItem.musicTrack".equals(musicInfo.getObjectClass())) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
                mHolder = new Holder();
                mHolder.title = (TextView) view.findViewById(R.id.title);
                view.setTag(mHolder);
            } else {
                view = convertView;
                mHolder = (Holder) view.getTag();
            }


        }

        if ("object.item.audioItem.musicTrack".equals(musicInfo.getObjectClass())) {
            lay = (LinearLayout) view.findViewById(R.id.lay_audio);
            final View itemView = view;
            mHolder.imgLeft.setVisibility(View.VISIBLE);
            mHolder.imgRight.setVisibility(View.GONE);
            mHolder.title.setText(musicInfo.getTitle());
            mHolder.artist.setText(musicInfo.getArtist());
            // Shows a 1-based track number: position 0 displays "1".
            mHolder.songNumber.setText(position + 1 + "");

            // Seeds the entry so the unboxing on the next test cannot hit null.
            if (isopen.get(position) == null) {
                isopen.put(position, false);
            }

            if (isopen.get(position)) {
                // Panel views and tabs are rebuilt for this row each time it is bound open,
                // because recycled rows may belong to another position.
                initView(itemView);
                setChangelView(position);
                lay.setVisibility(View.VISIBLE);
                mHolder.imgLeft.setImageResource(R.drawable.ic_audio_choose);
            } else {
                lay.setVisibility(View.GONE);
                mHolder.imgLeft.setImageResource(R.drawable.ic_audio_normal);
            }

            mHolder.imgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Points the shared column fields at this row's panel and rebuilds its tabs
                    // before toggling, so the tabs are ready once the row is redrawn open.
                    initView(itemView);
                    setChangelView(position);
                    Iterator<Map.Entry<Integer, Boolean>> iter = isopen.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = iter.next();
                        Integer key = entry.getKey();
                        // key is unboxed for the comparison with position. The tapped row flips
                        // its state while every other row is closed, so at most one panel is open.
                        if (key == position) {
                            if (lay.getVisibility() == View.GONE) {
                                isopen.put(position, true);
                            } else {
                                Boolean val = false;
                                isopen.put(position, val);
                            }
                        } else {
                            Boolean val = false;
                            isopen.put(key, val);
                        }
                    }
                    notifyDataSetChanged();
                    // lay is not rebound until the next layout pass, so GONE here means the panel
                    // has just been opened. If the row is the last or second-last visible one, the
                    // list scrolls two rows down; with rows 10 to 17 showing and row 17 tapped,
                    // selection moves to 12.
                    if (lay.getVisibility() == View.GONE) {
                        int firstVPos = mListView.getFirstVisiblePosition();
                        int lastVPos = mListView.getLastVisiblePosition();
                        if (position == lastVPos || position == lastVPos - 1) {
                            mListView.setSelection(firstVPos + 2);
                        }

                    }

                }
            });
            final ContentActivity activity = (ContentActivity) context;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    // Records the position in the activity before playback is requested.
                    activity.putScrollStack(position);

                    Intent localIntent = new Intent("com.quavidex.wifiaudio.play");
                    // The full MusicInfo list plus listIndex lets the receiver locate the tapped
                    // track; this relies on mMusic holding one entry per row.
                    localIntent.putExtra("musicInfoList", mMusic);
                    localIntent.putExtra("listIndex", position);
                    // Uses the cached snapshot: with no renderers the track plays on the phone,
                    // otherwise on the last device used.
                    if (deviceList.size() == 0) {
                        showLoadDataToast();
                        localIntent.putExtra("deviceIP", "localPlayer");
                    } else {
                        localIntent.putExtra("deviceIP", "lastDevice");
                    }
                    context.sendBroadcast(localIntent);
                    reset();

                }
            });

        } else if (musicInfo.getObjectClass() != null && musicInfo.getObjectClass().startsWith("object.container")) {

            final ContentActivity activity = (ContentActivity) context;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    activity.putScrollStack(position);

                    // Loads the container's children; reset then closes panels, since stored
                    // positions belong to the old list.
                    activity.getList(musicInfo.getId());
                    reset();
                }

            });
            TextView title = (TextView) view.findViewById(R.id.title);
            if (musicInfo != null && title != null) {
                title.setText(musicInfo.getTitle());
            }
        } else {
            //行布局其他类型，直接设置title
            view.setOnClickListener(null);
            view.setClickable(false);
            TextView title = (TextView) view.findViewById(R.id.title);
            if (musicInfo != null && title != null) {
                title.setText(musicInfo.getTitle());
            }
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers must read rows by position from the adapter's list
        // instead.
        return null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }


    private Holder mHolder = null;

    /**
     * Must run before initTabColumn, which adds tabs to mRadioGroup_content and hands these views
     * to the scroll view.
     */
    private void initView(final View v) {
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) v.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) v.findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) v.findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) v.findViewById(R.id.rl_column);
        shade_left = (ImageView) v.findViewById(R.id.shade_left);
        shade_right = (ImageView) v.findViewById(R.id.shade_right);
    }

    /*
    * 选择某一首歌播放，设置底部相关显示
    * */
    private void setChangelView(int pos) {
        // Re-reads the device list first so the tabs match the renderers currently known to
        // DLNAContainer.
        initColumnData();
        initTabColumn(pos);
    }

    /**
     * 初始化栏目数据
     */
    private void initColumnData() {
        DLNAContainer dlnaContainer = DLNAContainer.getInstance();
        deviceList = dlnaContainer.getDevices();
    }

    /**
     * 初始化Tab栏目项
     */
    private void initTabColumn(final int selectPosition) {
        mRadioGroup_content.removeAllViews();
        int count = deviceList.size() + 2;
        boolean isHasAudio = deviceList.size() > 0;

        mColumnHorizontalScrollView.setParam((Activity) context, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        // Tab ids equal their indices 0..count-1.
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView columnTextView = new TextView(context);
            columnTextView.setTextAppearance(context, R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setSingleLine(true);
            columnTextView.setEllipsize(TextUtils.TruncateAt.END);
            // Padding is in pixels, while setTextSize(16) below is in scaled pixels by default.
            columnTextView.setPadding(16, 0, 16, 0);
            columnTextView.setId(i);
            final int index = i;
            if (i == count - 1) {
                columnTextView.setText(context.getResources().getString(R.string.phone_play));
            } else if (i == 0) {
                if (isHasAudio) {
                    columnTextView.setText(context.getResources().getString(R.string.all_audio));
                } else {
                    columnTextView.setText(context.getResources().getString(R.string.add_device));
                }
            } else {
                // Offset by one because tab 0 is the "all" or "add device" entry.
                columnTextView.setText(deviceList.get(i - 1).getFriendlyName());
            }
            columnTextView.setTextColor(context.getResources().getColorStateList(R.color.audio_text));
            columnTextView.setTextSize(16);
            // Captures whether devices existed when the tabs were built, so tab 0 keeps that
            // meaning until the tabs are rebuilt.
            final boolean hasAudio = isHasAudio;
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks only the tapped tab as selected; only the tapped tab sends a request.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            Intent localIntent = new Intent("com.quavidex.wifiaudio.play");
                            localIntent.putExtra("musicInfoList", mMusic);
                            // selectPosition is the track row that owns this panel, not the tab
                            // index.
                            localIntent.putExtra("listIndex", selectPosition);
                            // Chooses the target: the last tab plays on the phone, tab 0 on all
                            // devices, and any other tab on the matching device's IP address.
                            if (index == count - 1) {
                                localIntent.putExtra("deviceIP", "localPlayer");
                            } else if (index == 0) {
                                if (hasAudio) {
                                    showLoadDataToast();
                                    localIntent.putExtra("deviceIP", "allDevices");
                                } else {
                                    // With no devices tab 0 opens the device search screen, tagged
                                    // as coming from "addDevice", and only closes this row's
                                    // panel.
                                    Intent intent = new Intent(context, SearchAudioActivity.class);
                                    intent.putExtra("from", "addDevice");
                                    context.startActivity(intent);
                                    //关闭选择面板
                                    isopen.put(selectPosition, false);
                                    notifyDataSetChanged();
                                    // Returns before the broadcast and before reset, so no play
                                    // request is sent for this choice.
                                    return;
                                }
                            } else {
                                showLoadDataToast();
                                localIntent.putExtra("deviceIP", deviceList.get(index - 1).getDeviceIPAddress());
                            }
                            context.sendBroadcast(localIntent);
                        }
                    }
                    // Closes every panel once a target has been chosen.
                    reset();
                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    private void showLoadDataToast() {
        Toast.makeText(context, context.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
    }

    /**
     * Creates one MusicInfo for every item, containers included, so mMusic indices line up with
     * adapter positions; fields with no source in Item get empty strings or zero.
     */
    private void makeMusicInfo(ArrayList<Item> list) {
        mMusic.clear();
        for (Item item : list) {
            MusicInfo musicInfo = new MusicInfo(item.getTitle(), item.getRes(), "", item.getArtist(), 0, 0, "", "", item.getAlbum(), 0, 0, item.getCoverArtFile(), "", 0);
            mMusic.add(musicInfo);
        }
    }
}
