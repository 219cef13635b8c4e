/*
 * Adapter for a list of cloud search results. Each row shows the track number, title and artist,
 * plus an add button and a toggle that expands a horizontal strip of playback targets. Which row
 * is expanded is tracked per list position in isOpen. When a row opens, the strip is rebuilt from
 * the current DLNA device list: a first column for all devices (or for adding one), then one
 * column per device. Clicking a column broadcasts a play intent carrying a one-track MusicInfo
 * list and a target IP, then starts PlayActivity. The add button hands the track to DialogView and
 * dims the window behind it.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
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
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.quavidex.wifiaudio.utils.DialogView;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class CloudTracksSearchAdapter extends BaseAdapter {
    private static final String TAG = "CloudTracksSearchAdapter";
    /** 上下文 */
    private Context mContext;
    /**
     * Passed on to DialogView.getInstance together with the handler when the add button opens the
     * dialog.
     */
    private View layView;
    private boolean isAudioSelect = false;
    /**
     * Grows page by page through refresh and is emptied only by cleanList; list positions index
     * straight into it.
     */
    private ArrayList<XiamiSongEntity> mTrackList = new ArrayList<XiamiSongEntity>();
    /**
     * Rebuilt by getMusicData with exactly one entry just before each play broadcast, which sends
     * it as the "musicInfoList" extra.
     */
    private ArrayList<MusicInfo> mMusicList =new ArrayList<MusicInfo>();
    ;//传参列表
    /**
     * Maps list position to expanded state. getView creates each entry as false the first time a
     * position is bound, so the toggle and collapse loops only reach positions that have been
     * shown at least once.
     */
    private HashMap<Integer,Boolean> isOpen=new HashMap<Integer, Boolean>();
    /**
     * Snapshot of DLNAContainer's devices, refilled each time a strip is built; column i refers to
     * mDeviceList.get(i - 1).
     */
    private List<Device> mDeviceList = new ArrayList<Device>();
    private Handler mHandler;
    private int columnSelectIndex = 0;

    /**
     * These column views are reassigned by initView to whichever row is being expanded, so they
     * hold that row's strip.
     */
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    public ImageView shade_left;
    public ImageView shade_right;
    private ListView mListView;
    private int mScreenWidth = 0;
    /**
     * One third of the screen width, so three columns fit across: a 1080 px screen gives 360 px
     * columns.
     */
    private int mItemWidth = 0;
    LayoutInflater inflater = null;
    /**
     * Holder of the row bound most recently; getView copies it into a final local so each click
     * listener keeps its own row's holder.
     */
    private ViewHolder mHolder = null;

    /**
     * The context must be an Activity, because it is cast to read the window width and later to
     * change window alpha.
     */
    public CloudTracksSearchAdapter(Context context, View view, Handler hander, ListView mListView) {
        mContext = context;
        this.layView = view;
        this.mHandler = hander;
        this.mListView = mListView;
        log("mTrackList sizeof  :" + mTrackList.size());
        mScreenWidth = getWindowsWidth((Activity) context);
        mItemWidth = mScreenWidth / 3;
        DatabaseHelper mySql = DatabaseHelper.getInstance(mContext);
        mDB = mySql.getWritableDatabase();
    }

    /**
     * Appends rather than replaces, and does not notify the list; isOpen keeps its entries, so
     * callers refresh the view themselves.
     */
    public void refresh(List<XiamiSongEntity> list) {
        log("refresh sizeof  :" + list.size());
        if (mTrackList != null) {
            mTrackList.addAll(list);
        }
    }
    /**
     * Clears the tracks without notifying and leaves expansion flags in isOpen untouched.
     */
    public void cleanList() {
        log("cleanList ...");
        mTrackList.clear();
    }
    /**
     * Collapses every row. Only values of keys that already exist are overwritten, so the map is
     * not structurally changed while it is being iterated.
     */
    public void reset() {
        log("reset ...");
        Iterator iter = isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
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
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    private SQLiteDatabase mDB = null;

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_search_track, null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) view.findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) view.findViewById(R.id.tv_author);
            mHolder.imgSelectAudio = (ImageView) view.findViewById(R.id.img_audio_select);
            mHolder.imgCollectTrack = (ImageView) view.findViewById(R.id.img_collect);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder)view.getTag();
        }
        final View itemView = view;
        final ViewHolder holder = mHolder;
        LinearLayout layoutAudio = (LinearLayout) view.findViewById(R.id.lay_audio);
        XiamiSongEntity track = mTrackList.get(position);
        mHolder.tvNumber.setText(""+(position+1));
        mHolder.tvTitle.setText(track.getSong_name());
        mHolder.tvAuthor.setText(track.getArtist_name());

        // Hidden first so a recycled view never keeps another row's expanded strip.
        layoutAudio.setVisibility(View.GONE);
        // Registers the position on its first bind, so the unboxing check below never sees null.
        if(isOpen.get(position) == null) {
            isOpen.put(position,false);
        }
        // An open row rebuilds its strip on every bind, reading the device list afresh.
        if(isOpen.get(position)) {
            initView(itemView);
            setChangelView(position);
            layoutAudio.setVisibility(View.VISIBLE);
            mHolder.imgSelectAudio.setImageResource(R.drawable.ic_audio_choose);
        }else {
            layoutAudio.setVisibility(View.GONE);
            mHolder.imgSelectAudio.setImageResource(R.drawable.ic_audio_normal);
        }

        mHolder.imgSelectAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The column views are looked up in the clicked row and in every open row that is
                // bound, so the shared column fields refer to the strip of the row bound last.
                initView(itemView);
                setChangelView(position);
                // The clicked position flips based on its layout's visibility at click time, and
                // every other known position is set to false, so after a click at most one row is
                // open.
                Iterator iter = isOpen.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer key = (Integer) entry.getKey();

                    if(key == position) {
                        if(layoutAudio.getVisibility() == View.GONE) {
                            isOpen.put(position,true);
                        }else {
                            isOpen.put(position,false);
                        }
                    }else {
                        isOpen.put(key,false);
                    }
                }
                updateTrackUI();
                notifyDataSetChanged();
                // The rows are rebound on a later layout pass, so this still reads the pre-click
                // visibility: GONE means the row is being opened. If it is the last or
                // next-to-last visible row, the list scrolls down two rows; with rows 10 to 17
                // visible, clicking 17 calls setSelection(12).
                if(layoutAudio.getVisibility() == View.GONE)
                {
                    int firstVPos = mListView.getFirstVisiblePosition();
                    int lastVPos = mListView.getLastVisiblePosition();
                    if(position == lastVPos || position == lastVPos-1) {
                        mListView.setSelection(firstVPos+2);
                    }
                }
            }
        });
        mHolder.imgCollectTrack.setImageResource(R.drawable.ic_add);
        // Builds a one-track MusicInfo list, collapses all rows, marks this row as added and opens
        // the dialog with the window behind it dimmed.
        mHolder.imgCollectTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 XiamiSongEntity track = mTrackList.get(position);
                String title = track.getSong_name();
                String cloudUrl = track.getListen_file();
                String artist = track.getArtist_name();
                // The track length is multiplied by 1000 for the MusicInfo duration, so 245
                // becomes 245000.
                int duration = track.getLength()*1000;
                String trackCover = track.getAlbum_logo();
                MusicInfo musicInfo = new MusicInfo(title, cloudUrl, "", artist, duration, 0,
                        "", "", "", 0, 0, trackCover, "",0);
                Iterator iter = isOpen.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer key = (Integer) entry.getKey();
                    isOpen.put(key,false);
                }

                // Uses the holder captured at bind time, so the icon changes on the row whose
                // button was clicked.
                holder.imgCollectTrack.setImageResource(R.drawable.ic_added);
                backgroundAlpha(1);

                ArrayList<MusicInfo> musicInfos = new ArrayList<MusicInfo>();
                musicInfos.add(musicInfo);
                DialogView.getInstance(mContext, layView, mHandler, musicInfos);

                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                // Set to 0.3 after the dialog is created; backgroundAlpha(1) restores full
                // opacity.
                lp.alpha = 0.3f;
                ((Activity) mContext).getWindow().setAttributes(lp);
                updateTrackUI();
                notifyDataSetChanged();
            }
        });
        return view;
    }

    private void updateTrackUI() {
    }

    /**
     * 设置添加歌曲到自己的专辑的取消添加对话窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // 1 makes the window fully opaque and 0.3 dims it; the value is written back through
        // setAttributes so it takes effect.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * 初始化控件
     */
    private void initView(View convertView) {
        // Looks up the strip views inside the given row and stores them in the shared fields that
        // initTabColumn uses.
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) convertView.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) convertView.findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) convertView.findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) convertView.findViewById(R.id.rl_column);
        shade_left = (ImageView) convertView.findViewById(R.id.shade_left);
        shade_right= (ImageView) convertView.findViewById(R.id.shade_right);
    }

    /**
     * The device list must be refilled before the columns are built, because initTabColumn sizes
     * and labels the columns from mDeviceList.
     */
    private void setChangelView(int position) {
        initColumnData();
        initTabColumn(position);
    }

    /**
     * 初始化Column栏目项
     */
    private void initColumnData() {
        List<Device> deviceList = DLNAContainer.getInstance().getDevices();
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
    }

    private void getMusicData(int position){
        log("getMusicData mTracksList");


        // Cleared first so the broadcast always carries only the track at this position.
        mMusicList.clear();
        XiamiSongEntity track = mTrackList.get(position);
        String title = track.getSong_name();
        String cloudUrl = track.getListen_file();
        String artist = track.getArtist_name();
        int duration = track.getLength()*1000;
        String trackCover = track.getAlbum_logo();

        MusicInfo musicInfo = new MusicInfo(title, cloudUrl, "", artist, duration, 0,
                "", "", "", 0, 0, trackCover, "",0);
        mMusicList.add(musicInfo);
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumn(int position) {
        // Old columns are dropped first. Column count is devices + 1: two devices give "all audio"
        // plus two named columns, and no devices give a single "add device" column.
        mRadioGroup_content.removeAllViews();
        int count = mDeviceList.size() + 1;

        boolean isHasAudio = (mDeviceList.size() > 0);
        mColumnHorizontalScrollView.setParam((Activity) mContext, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView = new TextView(mContext);
            columnTextView.setTextAppearance(mContext, R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setSingleLine(true);
            columnTextView.setEllipsize(TextUtils.TruncateAt.END);
            columnTextView.setPadding(16, 0, 16, 0);
            // The column index doubles as the view id.
            columnTextView.setId(i);
            if (i == 0) {
                if(isHasAudio){
                    columnTextView.setText(mContext.getResources().getString(R.string.all_audio));
                }else {
                    columnTextView.setText(mContext.getResources().getString(R.string.add_device));
                }
            } else {
                columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());
            }
            columnTextView.setTextColor(mContext.getResources().getColorStateList(R.color.audio_text));

            // Copied into finals so each click listener keeps its own column index and device
            // state.
            final int columnIndex = i;
            final boolean hasAudio=isHasAudio;
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks only the clicked column as selected; the play work runs inside the
                    // iteration that matches the clicked view.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v){
                            localView.setSelected(false);
                        }
                        else{
                            localView.setSelected(true);
                            log("PlayReceiver deviceList: " + mDeviceList.size()+"  mMusicList: "+mMusicList.size());
                            getMusicData(position);
                            Intent intent = new Intent("com.quavidex.wifiaudio.play");
                            intent.putExtra("musicInfoList", mMusicList);
                            // With no devices, column 0 opens SearchAudioActivity to add one,
                            // collapses the row and returns before anything is broadcast.
                            if(columnIndex == 0) {
                                if(!hasAudio) {
                                    Intent searchIntent = new Intent(mContext, SearchAudioActivity.class);
                                    searchIntent.putExtra("from","addDevice");
                                    mContext.startActivity(searchIntent);
                                    isOpen.put(position, false);
                                    notifyDataSetChanged();
                                    return;
                                }
                                intent.putExtra("deviceIP", "allDevices");
                            }else {
                                intent.putExtra("deviceIP", mDeviceList.get(columnIndex-1).getDeviceIPAddress());
                            }

                            Toast.makeText(mContext,mContext.getResources().getString(R.string.cloud_data_loading),
                                    Toast.LENGTH_LONG).show();

                            log("PlayReceiver j: " +columnIndex+"   position:"+position);
                            // The broadcast goes out before the row collapses and PlayActivity
                            // starts with the same target, either "allDevices" or the chosen
                            // device's IP.
                            mContext.sendBroadcast(intent);
                            isOpen.put(position, false);
                            notifyDataSetChanged();

                            Intent intentPlay = new Intent();
                            intentPlay.setClass(mContext, PlayActivity.class);
                            if(columnIndex == 0 && hasAudio) {
                                intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");
                            }
                            else {intentPlay.putExtra("DEVICE_PLAYER_IP", mDeviceList.get(columnIndex-1).getDeviceIPAddress());}
                            mContext.startActivity(intentPlay);
                        }
                    }


                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        // Scrolls so the chosen column is centred: offset = left + width/2 - screenWidth/2, so
        // left 720, width 360 on a 1080 px screen gives 360.
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int i2 = l + k / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        //判断是否选中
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
     * Row views found once at inflation and reused through the view tag.
     */
    static class ViewHolder {
        TextView tvNumber;
        TextView tvTitle;
        TextView tvAuthor;
        ImageView imgSelectAudio;
        ImageView imgCollectTrack;
        LinearLayout layoutAudio;
    }

    /**
     * 获取Column栏目 宽度
     */
    private int getWindowsWidth(Activity activity) {
        // Width in pixels of the activity's default display.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void log(String str) {
        // Every message is logged at error level.
        Log.e(TAG, str);
    }
}
