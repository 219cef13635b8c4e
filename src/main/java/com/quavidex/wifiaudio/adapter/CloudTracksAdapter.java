/*
 * Binds a list of cloud tracks to rows, each with an expandable panel that holds a horizontal tab
 * strip of playback targets. The isOpen map, keyed by row position, records which panels are
 * expanded, and a select click leaves at most one open. A panel's tabs are built from the
 * DLNAContainer device list: with no devices they are "add device" and local-phone playback,
 * otherwise "all devices" plus one tab per device. Tapping a playback tab trims mMusicList to at
 * most 100 tracks, broadcasts a play intent naming the target, and opens PlayActivity. The collect
 * icon opens a DialogView for that one track and dims the window. setTrackDate must supply a music
 * list that lines up with the track positions, and the context must be an Activity.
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
import com.quavidex.wifiaudio.entity.TrackEntity;
import com.quavidex.wifiaudio.utils.ColumnTab;
import com.quavidex.wifiaudio.utils.DialogView;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class CloudTracksAdapter extends BaseAdapter{
    private static final String TAG = "CloudTracksAdapter";
    private Context mContext;
    /**
     * Held by reference and drives the row count and the number, title and nickname text of each
     * row.
     */
    private ArrayList<TrackEntity> mTrackList;
    private boolean isAudioSelect = false;
    private View layView;
    private Handler mHandler ;
    /**
     * Only written by selectTab.
     */
    private int columnSelectIndex = 0;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    private ListView mListView;
    public ImageView shade_left;
    public ImageView shade_right;

    /**
     * Both are computed once in the constructor. Each tab is a third of the screen, so a
     * 1080-pixel display gives 360-pixel tabs and three tabs fill the width.
     */
    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    LayoutInflater inflater = null;
    /**
     * Matched to mTrackList by position. Playback and collect both index it with the row position.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    /**
     * Each row that has been bound gets a key here, and true means its audio panel is expanded.
     */
    private HashMap<Integer,Boolean> isOpen = new HashMap<Integer, Boolean>();
    private SQLiteDatabase mDB;

    /**
     * The context is cast to Activity here and in several handlers, so it must be an Activity.
     */
    public CloudTracksAdapter(Context cxt, ArrayList<TrackEntity> trackList,View view,Handler hander,ListView listView){
        mContext = cxt;
        mTrackList = trackList;
        layView = view;
        mHandler = hander;
        mListView = listView;
        log("mTrackList sizeof  :"+mTrackList.size());
        mScreenWidth = getWindowsWidth((Activity)cxt);
        mItemWidth = mScreenWidth / 3;
        // The writable database comes from the DatabaseHelper singleton and is kept for the
        // adapter's lifetime.
        DatabaseHelper mySql = DatabaseHelper.getInstance(mContext);
        mDB = mySql.getWritableDatabase();

    }

    /**
     * Collapses every known row and copies the given items into the adapter's own list. Unlike
     * reset, it does not call notifyDataSetChanged.
     */
    public void setTrackDate(ArrayList<MusicInfo> musicInfo){
        // Calling put on a key that already exists only replaces its value, so doing it while
        // iterating entrySet does not change the map's structure.
        for(Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isOpen.put(key,false);
        }
        mMusicList.clear();
        mMusicList.addAll(musicInfo);
        log("mMusicList sizeof  :" + mMusicList.size());
    }

    /**
     * Collapses all rows and redraws. Tab clicks call this before they act.
     */
    public void reset(){
        for (Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isOpen.put(key, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null track list shows as an empty list rather than throwing.
        return mTrackList == null? 0: mTrackList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :"+position);
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View cView;
        // Rows are inflated with no parent, which the InflateParams suppression covers.
        if(null == convertView){
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_track,null);
            mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            mHolder.imgSelectAudio = (ImageView) convertView.findViewById(R.id.img_audio_select);
            mHolder.imgCollectTrack = (ImageView) convertView.findViewById(R.id.img_collect);
            cView = convertView;
            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
            cView = convertView;
        }
        // mHolder is overwritten on every bind, so the click listeners capture this final copy to
        // keep this row's views.
        final ViewHolder holder = mHolder;
        final LinearLayout layoutAudio = (LinearLayout) convertView.findViewById(R.id.lay_audio);
        TrackEntity track = mTrackList.get(position);
        // Row numbers are 1-based, so position 0 shows "1".
        holder.tvNumber.setText(""+(position+1));
        holder.tvTitle.setText(track.getTitle());
        holder.tvAuthor.setText(track.getNickname());
        layoutAudio.setVisibility(View.GONE);

        // Inserting false here gives every bound row a key, which the toggle loop in the select
        // click needs, because it only visits existing keys.
        if (isOpen.get(position) ==null){
            isOpen.put(position,false);
        }
        // An open row rebuilds its tab strip on every bind, so the device list is read again each
        // time.
        if (isOpen.get(position)){
            initView(cView);
            setChangelView(position);
            layoutAudio.setVisibility(View.VISIBLE);
            holder.imgSelectAudio.setImageResource(R.drawable.ic_audio_choose);
        }else {
            layoutAudio.setVisibility(View.GONE);
            holder.imgSelectAudio.setImageResource(R.drawable.ic_audio_normal);
        }

        holder.imgSelectAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab-strip fields are rebound to this row's views on each click and whenever
                // an open row is bound, so they point at the strip of the row bound last.
                initView(cView);

                setChangelView(position);

                for (Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<Integer, Boolean> entry = iter.next();
                    Integer key = entry.getKey();
                    // key is an Integer and position an int, so the Integer is unboxed and the
                    // values are compared, not the references.
                    if(key == position){
                        // The visibility still shows the state before this click, so a GONE panel
                        // is marked open and a visible one closed.
                        if(layoutAudio.getVisibility() == View.GONE){

                            isOpen.put(position, true);
                        }else {
                            isOpen.put(position, false);
                        }
                    } else {
                        isOpen.put(key, false);
                    }
                }
                updateTrackUI();
                notifyDataSetChanged();
                // Example: when the first visible position is 5, the last is 12 and position 11
                // was tapped, the list is set to start at 7.
                if(layoutAudio.getVisibility() == View.GONE){
                    int visibleFirstPosi = mListView.getFirstVisiblePosition();
                    int visibleLastPosi = mListView.getLastVisiblePosition();
                    if(position == visibleLastPosi || position == visibleLastPosi-1){
                        mListView.setSelection(visibleFirstPosi+2);
                    }
                }
            }
        });

        holder.imgCollectTrack.setImageResource(R.drawable.ic_add);
        holder.imgCollectTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If mMusicList has no entry for this position, the get throws, so it must be
                // filled to match mTrackList before rows are tapped.
                MusicInfo musicInfo = mMusicList.get(position);
                for (Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<Integer, Boolean> entry = iter.next();
                    Integer key = entry.getKey();
                    isOpen.put(key, false);
                }
                holder.imgCollectTrack.setImageResource(R.drawable.ic_added);

                // The window alpha is set back to 1 first, then lowered to 0.3 while the dialog is
                // shown.
                backgroundAlpha(1.f);

                ArrayList<MusicInfo> selected = new ArrayList<MusicInfo>();
                selected.add(musicInfo);
                DialogView.getInstance(mContext, layView, mHandler, selected);

                WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
                lp.alpha = 0.3f;
                ((Activity)mContext).getWindow().setAttributes(lp);

                updateTrackUI();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    /**
     * Sends message code 20062 to the handler given in the constructor so the owner can update its
     * track UI.
     */
    private void updateTrackUI() {
        Message msg = new Message();
        msg.what = 20062;
        mHandler.sendMessage(msg);
    }

    /**
     * Sets the alpha of the whole Activity window: 1 is fully opaque and lower values fade it.
     */
    public void backgroundAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity)mContext).getWindow().setAttributes(lp);
    }

    /**
     * Points the shared tab-strip fields at the views inside the given row. Every later tab method
     * works on whatever row was bound here last.
     */
    private void initView(View convertView){
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView)convertView.
                findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) convertView.findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout)convertView.findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) convertView.findViewById(R.id.rl_column);
        shade_left = (ImageView)convertView.findViewById(R.id.shade_left);
        shade_right = (ImageView)convertView.findViewById(R.id.shade_right);
    }

    /**
     * The device data must be loaded before the tabs are built, because initTabColumn sizes and
     * labels the strip from mDeviceList.
     */
    private void setChangelView(int position) {
        initColumnData();
        initTabColumn(position);
    }

    private List<Device> mDeviceList = new ArrayList<Device>();

    /**
     * The static device list is copied into mDeviceList. Device tabs later read it by index at
     * click time, so any rebuild of any strip refills it.
     */
    private void initColumnData() {
        DLNAContainer.getInstance();
        List<Device> deviceList = DLNAContainer.getDevices();
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
    }

    /**
     * Example: with no devices the strip gets 2 tabs, and with 2 devices it gets 3 tabs (all
     * devices plus one per device).
     */
    private void initTabColumn(int position) {
        boolean isHasAudio;
        if (mDeviceList.size()>0){
            isHasAudio = true;
        }else {
            isHasAudio = false;
        }
        if (!isHasAudio){
            initLocalTab(position,2);
        }else {
            initDeviceTab(position,mDeviceList.size()+1);
        }
    }

    /**
     * Scratch holder reused across getView calls. Only the final local copy made in getView is
     * safe to capture in the listeners.
     */
    private  ViewHolder mHolder = null;

    static class ViewHolder{
        TextView tvNumber;
        TextView tvTitle;
        TextView tvAuthor;
        ImageView imgCollectTrack;
        ImageView imgSelectAudio;
        LinearLayout layoutAudio;
    }

    private void initLocalTab(final int position,int Count) {
        // Old tabs are removed first so that rebuilding the strip for an open row does not pile up
        // duplicates.
        mRadioGroup_content.removeAllViews();
        int count = Count;
        mColumnHorizontalScrollView.setParam((Activity) mContext, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        for (int i = 0; i< count; i++){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.FILL_PARENT);
            TextView columnTextView = ColumnTab.initTextView(mContext,i);
            // Tab 0 opens device search, and tab 1 plays on the phone itself.
            if (i==0){
                columnTextView.setText(mContext.getResources().getString(R.string.add_device));
            }else {
                columnTextView.setText(mContext.getResources().getString(R.string.phone_play));
            }
            final int tabIndex = i;
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reset collapses every row, including this one, before the chosen action
                    // runs.
                    reset();
                    // Only the tapped tab is marked selected, and only that tab launches an
                    // action.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            Intent intent = new Intent();
                            if (tabIndex == 0) {
                                intent.setClass(mContext, SearchAudioActivity.class);
                                intent.putExtra("from","addDevice");
                                mContext.startActivity(intent);

                                isOpen.put(position, false);
                                notifyDataSetChanged();
                            } else {
                                // playMusic sets the action and list extras on the intent, so it
                                // must run before the target is added and the broadcast is sent.
                                showLoadDataToast();
                                playMusic(intent,position);
                                intent.putExtra("deviceIP","localPlayer");
                                mContext.sendBroadcast(intent);

                                Intent intentPlay = new Intent();
                                intentPlay.setClass(mContext,PlayActivity.class);
                                intentPlay.putExtra("DEVICE_PLAYER_IP","localPlayer");
                                mContext.startActivity(intentPlay);
                            }
                        }
                    }
                }
            });
            mRadioGroup_content.addView(columnTextView,i,params);
        }
    }

    /**
     * Tab 0 targets all devices, and tab i targets mDeviceList entry i - 1.
     */
    private void initDeviceTab(final int position,int Count) {
        mRadioGroup_content.removeAllViews();
        int count = Count;
        mColumnHorizontalScrollView.setParam((Activity)mContext, mScreenWidth, mRadioGroup_content, shade_left,
                shade_right, ll_more_columns, rl_column);
        for (int i = 0; i< count; i++){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
                    LinearLayout.LayoutParams.FILL_PARENT);
            TextView columnTextView = ColumnTab.initTextView(mContext,i);
            if(i == 0) {
                columnTextView.setText(mContext.getResources().getString(R.string.all_audio));
            } else {
                // Tabs are offset by one from the device list because tab 0 is the "all" tab.
                columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());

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
                            showLoadDataToast();
                            playMusic(intent,position);

                            if (tabIndex == 0) {
                                intent.putExtra("deviceIP","allDevices");
                            } else {
                                // The same device address goes into the broadcast and into the
                                // PlayActivity extras, so both agree on the target.
                                intent.putExtra("deviceIP",mDeviceList.get(tabIndex-1).getDeviceIPAddress());
                            }
                            mContext.sendBroadcast(intent);

                            Intent intentPlay = new Intent();
                            intentPlay.setClass(mContext,PlayActivity.class);
                            if (tabIndex == 0) {
                                intentPlay.putExtra("DEVICE_PLAYER_IP","allDevices");
                            } else {
                                intentPlay.putExtra("DEVICE_PLAYER_IP",mDeviceList.get(tabIndex-1).getDeviceIPAddress());
                            }
                            mContext.startActivity(intentPlay);
                        }
                    }
                }
            });
            mRadioGroup_content.addView(columnTextView,i,params);
        }
    }

    /**
     * Scrolls the strip so the chosen tab is centred and marks only that tab selected.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            // Centre offset: a tab at left 720 with width 360 on a 1080-pixel screen gives 720 +
            // 180 - 540 = 360.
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

    private void showLoadDataToast() {
        Toast.makeText(mContext,mContext.getResources().getString(R.string.cloud_data_loading),Toast.LENGTH_LONG).show();
    }

    // Sends at most 100 tracks, shifting the index into the trimmed list
    private void playMusic(Intent intent, int position) {
        ArrayList<MusicInfo> soundEffectList = mMusicList;
        int playIndex = position;

        if(mMusicList.size()> 100){
            ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
            // Example with 250 tracks: tapping position 30 leaves 220 tracks to the end, so tracks
            // 30 to 129 are sent and play starts at index 0.
            if(mMusicList.size()-position >= 100){
                for(int i=0;i<100;i++){
                    playList.add(mMusicList.get(position+i));
                }
                playIndex = 0;
            } else {
                // Example with 250 tracks: tapping position 200 leaves only 50 tracks to the end,
                // so the last 100 (150 to 249) are sent and the index becomes 200 - 150 = 50.
                for(int i=mMusicList.size()-100;i<mMusicList.size();i++){
                    playList.add(mMusicList.get(i));
                }
                playIndex = position-(mMusicList.size()-100);
            }
            soundEffectList = playList;
        } else {
            // With 100 tracks or fewer, the whole list is sent and the index is the row position
            // unchanged.
            soundEffectList = mMusicList;
        }
        // This action string is what receivers of the play broadcast match on.
        intent.setAction("com.quavidex.wifiaudio.play");
        intent.putExtra("musicInfoList",soundEffectList);
        intent.putExtra("listIndex",playIndex);
    }


    /**
     * Reads the width of the default display in pixels, which then drives both the tab width and
     * the centring scroll.
     */
    private int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * Every message is logged at error level under the adapter's tag.
     */
    private void log(String message){
        Log.e(TAG,message);
    }
}
