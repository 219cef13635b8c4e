/*
 * Binds a list of live radio entries to rows showing a cover, a title and two buttons, each of
 * which expands a horizontal tab strip inside the row. One strip picks where to play: the phone,
 * all devices, or one discovered UPnP device. The other picks a numbered hotkey for the entry.
 * Open or closed state is kept per position in two maps; a click closes every other row's strip
 * and any strip of the other kind. Strip views are looked up from the clicked row into shared
 * fields and rebuilt each time, after the device list is re-read from DLNAContainer. Tab clicks
 * either broadcast a play request and open PlayActivity, or store the hotkey through SqlUtil and
 * push it to devices through HotKeyOpt.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.activity.SearchAudioActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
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

public class CollectLiveAdapter extends BaseAdapter {
	private Context mContext;
	private List<MusicInfo> mZhuBoAlbumList;
	private ListView mListView;
	/**
	 * Audio strip open flag by list position. A missing key counts as closed; getView inserts
	 * false on first bind.
	 */
	private HashMap<Integer,Boolean>isopen=new HashMap<Integer,Boolean>();
	/**
	 * Hotkey strip open flag by list position, kept the same way as isopen.
	 */
	private HashMap<Integer,Boolean>isHotkeyOpen=new HashMap<Integer,Boolean>();
	private Handler mHandler;
	LayoutInflater inflater=null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * This and the strip view fields below point at the views of whichever row last had its strip
	 * built, not at one fixed row.
	 */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private ColumnHorizontalScrollView mColumnHorizontalScrollViewAudio;

	public ImageView shade_left;//head bar左阴影部分
	public ImageView shade_right;//head bar右阴影部分
	public ImageView shade_leftAudio;//head bar左阴影部分
	public ImageView shade_rightAudio;//head bar右阴影部分
	LinearLayout ll_more_columns;//头部bar显示删除更多频道
	LinearLayout mRadioGroup_content;//头部标签
	LinearLayout ll_more_columnsAudio;//头部bar显示删除更多频道
	LinearLayout mRadioGroup_contentAudio;//头部标签
	RelativeLayout rl_column;//总头部bar

	RelativeLayout rl_columnAudio;//总头部bar
	/**
	 * Snapshot of DLNAContainer devices, taken when a strip is built; setHotKey sends to exactly
	 * these devices.
	 */
	private List<Device> mDeviceList = new ArrayList<Device>();

	private int mScreenWidth = 0;
	private int mItemWidthAudio = 0;// 一个Item宽度
	private int mItemWidth = 0;// 一个Item宽度
	
	private int mHotKeyValue = 0;
	private HotKeyOpt mHotKeyOpt = null;
	
	/**
	 * Indexed by hotkey number: index 0 is the no-key icon and indexes 1 to 9 are keys, so stored
	 * values must stay within 0..9.
	 */
	int[] imageHotkeyId = { R.drawable.icon_hotkey_null, R.drawable.icon_hotkey_1,R.drawable.icon_hotkey_2,
			R.drawable.icon_hotkey_3, R.drawable.icon_hotkey_4, R.drawable.icon_hotkey_5, R.drawable.icon_hotkey_6,
			R.drawable.icon_hotkey_7, R.drawable.icon_hotkey_8, R.drawable.icon_hotkey_9 }; 
	
	/**
	 * Same indexing as imageHotkeyId, used for the row button while its hotkey strip is open.
	 */
	int[] imageHotkeyEnableId = { R.drawable.icon_hotkey_enable_null, R.drawable.icon_hotkey_enable_1,R.drawable.icon_hotkey_enable_2,
			R.drawable.icon_hotkey_enable_3, R.drawable.icon_hotkey_enable_4, R.drawable.icon_hotkey_enable_5, R.drawable.icon_hotkey_enable_6,
			R.drawable.icon_hotkey_enable_7, R.drawable.icon_hotkey_enable_8, R.drawable.icon_hotkey_enable_9 };
	/**
	 * The context must be an Activity, since it is cast to read the screen width. For a 1080 px
	 * wide screen, audio tabs are 360 px wide and hotkey tabs are 216 px.
	 */
	public CollectLiveAdapter(Context context, List<MusicInfo> zhuboAlbumList,Handler handler,ListView listview) {
		mContext = context;
		mZhuBoAlbumList = zhuboAlbumList;
		mHandler=handler;
		mListView=listview;
		mScreenWidth = getWindowsWidth((Activity)context);
		mItemWidthAudio = mScreenWidth / 3;
		mItemWidth = mScreenWidth / 5;
		options=ImageOptions.getListOptions();
	}

	/**
	 * Appends to the list the adapter holds, which is the caller's own list object, and does
	 * nothing when that list is null. It does not notify the view, so new rows appear on the next
	 * notifyDataSetChanged.
	 */
	public void refresh(List<MusicInfo> zhuboAlbumList){  
    	if(mZhuBoAlbumList!=null){
    		mZhuBoAlbumList.addAll(zhuboAlbumList);
    	}
    }
	
	
	@Override
	public int getCount() {
		// A null list is shown as an empty list.
		return mZhuBoAlbumList == null ? 0 : mZhuBoAlbumList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Each bind reads the row's stored hotkey and both open flags, then shows or hides the two
	 * strips. The click listeners capture this position and this row view, so a recycled view gets
	 * fresh listeners on every bind.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		final View cView;
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collect_live, null);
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

		cView= convertView;
		 holder=mHolder;
		// These containers are not cached in ViewHolder; their visibility is set from the two maps
		// on each bind.
		final LinearLayout layAudio=(LinearLayout) convertView.findViewById(R.id.lay_audio);
		final LinearLayout layHotKey=(LinearLayout) convertView.findViewById(R.id.lay_hotkey);
		final MusicInfo albums = mZhuBoAlbumList.get(position);
		if (albums.getCoverUrl() != null) {
			imageLoader.displayImage(albums.getCoverUrl(),
					mHolder.imgAlbum, options);
		}	
		mHolder.tvTitle.setText(albums.getTitle());

		// The stored hotkey for this live id picks the icon below. It also overwrites the shared
		// field that the hotkey tab clicks read back later.
		mHotKeyValue = SqlUtil.queryLiveHotKey(mContext,""+albums.getLiveId());
		
		// Recording false here also makes the position a key, which the toggle loops in the click
		// listeners rely on to find it.
		if(isHotkeyOpen.get(position)==null){
			isHotkeyOpen.put(position, false);
		}
		if(isHotkeyOpen.get(position)){
			layHotKey.setVisibility(View.VISIBLE);	
			mHolder.imgRight.setImageResource(imageHotkeyEnableId[mHotKeyValue]);
		}else{
			layHotKey.setVisibility(View.GONE);
			mHolder.imgRight.setImageResource(imageHotkeyId[mHotKeyValue]);
		}
		if(isopen.get(position)==null){
			isopen.put(position, false);
		}
		// An open audio strip is filled again on every bind, so it shows the devices present at
		// that moment.
		if(isopen.get(position)){
			initViewAudio(cView);
			setChangelViewAudio(position);
			layAudio.setVisibility(View.VISIBLE);			
			mHolder.imgLeft.setImageResource(R.drawable.ic_audio_choose);
		}else{
			layAudio.setVisibility(View.GONE);
			mHolder.imgLeft.setImageResource(R.drawable.ic_audio_normal);
		}
		
		mHolder.imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing every hotkey strip first keeps only one kind of strip open.
				resetHotkey();
				// The strip views are rebuilt from this row's view, because the fields point at
				// whichever row was clicked or bound open last.
				initViewAudio(cView);
				setChangelViewAudio(position);
				// The clicked position flips according to its current visibility, and every other
				// key is set false. Replacing values of existing keys is not a structural change,
				// so the HashMap iterator stays valid.
				Iterator iter = isopen.entrySet().iterator();
				while (iter.hasNext()) {
				    Map.Entry entry = (Map.Entry) iter.next();
				    Integer key = (Integer) entry.getKey();
				    if(key==position){
				    	if(layAudio.getVisibility()==View.GONE){
				    		isopen.put(position, true);				    		
				    	}else{
				    		isopen.put(position, false);	
				    	}
				    }else{
				    	isopen.put(key, false);  
				    } 
				}
				notifyDataSetChanged();
				// notifyDataSetChanged only schedules a relayout, so layAudio still shows its
				// state from before the click: GONE means the strip is opening. If the row is the
				// last or second-last visible one, the list moves two rows down so the strip can
				// be seen.
				int firstVPos = mListView.getFirstVisiblePosition();
				int lastVPos = mListView.getLastVisiblePosition();
				if ((layAudio.getVisibility() == View.GONE)) {
					if (position == lastVPos || position == lastVPos - 1) {
						mListView.setSelection(firstVPos+2);
					}					
				}
				
			}
		});
		
		mHolder.imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the audio button: it closes all audio strips, rebuilds this row's hotkey
				// strip, toggles this row and closes the others.
				resetAudio();
				initView(cView);
				setChangelView(position,holder.imgRight);
				Iterator iter = isHotkeyOpen.entrySet().iterator();
				while (iter.hasNext()) {
				    Map.Entry entry = (Map.Entry) iter.next();
				    Integer key = (Integer) entry.getKey();
				    
				    if(key==position){
				    	if(layHotKey.getVisibility()==View.GONE){
				    		isHotkeyOpen.put(position, true);				    		
				    	}else{
				    		isHotkeyOpen.put(position, false);	
				    	}
				    }else{
				    	isHotkeyOpen.put(key, false);  
				    } 
				}
				notifyDataSetChanged();
				int firstVPos = mListView.getFirstVisiblePosition();
				int lastVPos = mListView.getLastVisiblePosition();
				if ((layHotKey.getVisibility() == View.GONE)) {
					if (position == lastVPos || position == lastVPos - 1) {
						mListView.setSelection(firstVPos+2);
					}					
				}
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * The default of 9 gives 10 tabs in initTabColumn, one for "no key" plus keys 1 to 9, which
	 * matches the ten icons.
	 */
	private int getHotKeyNum(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("wifiAudio", Context.MODE_PRIVATE);
		int hotkeyNum = sharedPreferences.getInt("hotkeyNumber", 9);
		return hotkeyNum;
	}
	
	/**
	 * Builds one icon tab per hotkey number, starting with "none", into the hotkey fields set by
	 * initView, which must run first.
	 */
	private void initTabColumn(final int position,final ImageView imgRight) {
		mRadioGroup_content.removeAllViews();
		int count = getHotKeyNum() + 1;
		mItemWidth = mScreenWidth / 5;

		mColumnHorizontalScrollView.setParam((Activity)mContext, mScreenWidth, mRadioGroup_content, shade_left, shade_right,
				ll_more_columns, rl_column);
		// Vertical margin of 10 × (density + 0.5): at density 3.0 that is (int)35.0 = 35 px, and
		// the image padding below is 3 × 3 = 9 px.
		int padding = (int) (10 * (mContext.getResources().getDisplayMetrics().density + 0.5f));
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(mItemWidth, LayoutParams.MATCH_PARENT);
			ImageView columnImageView = new ImageView(mContext);
			columnImageView.setImageResource(imageHotkeyId[i]);
			params.setMargins(0, padding, 0,padding);
			int imgPadding = (int) (3 * (mContext.getResources().getDisplayMetrics().density));
			columnImageView.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
			columnImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					resetHotkey();
					// The value is re-read because the shared mHotKeyValue field is overwritten
					// whenever any row is bound.
					mHotKeyValue = SqlUtil.queryLiveHotKey(mContext,""+mZhuBoAlbumList.get(position).getLiveId());
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							
							// The cases are: picking key i > 0 sends key i with this entry's live
							// id; picking "none" over stored key k sends key k with id 0, which
							// gives an empty URL; picking "none" when nothing is stored sends
							// nothing.
							if((i != 0 || mHotKeyValue != 0)){
								if(i == 0){
									setHotKey(mHotKeyValue, 0);
								}else{
									setHotKey(i,mZhuBoAlbumList.get(position).getLiveId());
								}
							}
							mHotKeyValue = i;
							// The choice is saved even when sending failed, then the strip is
							// closed and the row icon shows the chosen key.
							SqlUtil.updataLiveHotKey(mContext,""+mZhuBoAlbumList.get(position).getLiveId(), i);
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
	 * Gets the HotKeyOpt instance on first use. An id of 0 leaves the URL empty. A JSONException
	 * for one device is printed and the loop moves on to the next, and with an empty device list
	 * nothing is sent.
	 */
	private void setHotKey(int numkey, int albumID){
		if(mHotKeyOpt == null){
			mHotKeyOpt = HotKeyOpt.getInstance(mContext,mHandler);
		}
		String url = "";
		if(albumID != 0){
			url = "http://3rd.ximalaya.com/albums/"+albumID+"/tracks?i_am=YOUR_PARTNER_ID&uni="+WifiAudioAplication.getInstance().getDeviceID();
		}
		for(int index = 0; index < mDeviceList.size(); index++){
			try {
				mHotKeyOpt.setHotKey(mDeviceList.get(index).getDeviceIPAddress(), numkey, url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
	}
	/**
	 * Points the hotkey strip fields at this row's views so that the later setParam and addView
	 * calls act on the clicked row.
	 */
	private void initView(View v) {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) v.findViewById(R.id.mColumnHorizontalScrollViewhotkey);
		mRadioGroup_content = (LinearLayout) v.findViewById(R.id.mRadioGroup_contenthotkey);
		ll_more_columns=(LinearLayout)v.findViewById(R.id.ll_more_columnshotkey);
		rl_column = (RelativeLayout) v.findViewById(R.id.rl_columnhotkey);
		shade_left = (ImageView) v.findViewById(R.id.shade_lefthotkey);
		shade_right = (ImageView) v.findViewById(R.id.shade_righthotkey);
	}
	
	private void initViewAudio(View v) {
		mColumnHorizontalScrollViewAudio = (ColumnHorizontalScrollView) v.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_contentAudio = (LinearLayout) v.findViewById(R.id.mRadioGroup_content);
		ll_more_columnsAudio=(LinearLayout)v.findViewById(R.id.ll_more_columns);

		rl_columnAudio = (RelativeLayout) v.findViewById(R.id.rl_column);
		shade_leftAudio = (ImageView) v.findViewById(R.id.shade_left);
		shade_rightAudio = (ImageView) v.findViewById(R.id.shade_right);
	}
	
	/**
	 * Re-reads the device list before building tabs, so setHotKey targets the devices known at
	 * this click.
	 */
	private void setChangelView(int position,final ImageView imgRight) {
		initColumnDataAudio();
		initTabColumn(position,imgRight);
	}
	private void setChangelViewAudio(int position) {
		initColumnDataAudio();
		initTabColumnAudio(position);
	}
	/**
	 * Clearing first makes the list mirror the container, without adding a second copy of devices
	 * already present.
	 */
	private void initColumnDataAudio() {
		DLNAContainer.getInstance();
		List<Device> devices = DLNAContainer.getDevices();
		mDeviceList.clear();
		mDeviceList.addAll(devices);
	}
	

	/**
	 * For example, two devices give three tabs ("all" and one per device), while no devices give
	 * the two local tabs.
	 */
	private void initTabColumnAudio(int position) {
		boolean isHasAudio = (mDeviceList.size() > 0) ? true : false;
		if (isHasAudio) {
			initDeviceTab(position, mDeviceList.size()+1);
		} else {
			initLocalTab(position, 2);
		}
	}
	/**
	 * Tab 0 opens device search; tab 1 plays this entry on the phone.
	 */
	private void initLocalTab(int position, int count) {
		mRadioGroup_contentAudio.removeAllViews();
		mColumnHorizontalScrollViewAudio.setParam(
				(Activity) mContext, mScreenWidth, mRadioGroup_contentAudio,
				shade_leftAudio, shade_rightAudio, ll_more_columnsAudio, rl_columnAudio);
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(mItemWidthAudio,
					LayoutParams.MATCH_PARENT);
			TextView columnTextView = ColumnTab.initTextView(mContext, i);
			if (i == 0) {
				columnTextView.setText(mContext.getResources().getString(
						R.string.add_device));
			} else {
				columnTextView.setText(mContext.getResources().getString(
						R.string.phone_play));
			}
			final int j = i;
			columnTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears every row's open flag before acting. Only the search branch below
					// calls notifyDataSetChanged to hide the strip.
					resetAudio();
					for (int i = 0; i < mRadioGroup_contentAudio.getChildCount(); i++) {
						View localView = mRadioGroup_contentAudio.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							if(j==0){
								Intent intent = new Intent();
								intent.setClass(mContext, SearchAudioActivity.class);
								intent.putExtra("from", "addDevice");
								mContext.startActivity(intent);
								
								isopen.put(position, false);
								notifyDataSetChanged();
							}else{
								showLoadDataToast();
								// The broadcast carries a one-item list plus a target id; the same
								// target is passed to PlayActivity.
								Intent intent=new Intent("com.quavidex.wifiaudio.playLiveProgram");
								String coverUrl="";
								MusicInfo trackResult=mZhuBoAlbumList.get(position);
								String title=trackResult.getTitle();
								int liveId = trackResult.getLiveId();
								// The stream address is built from the entry's live id, and the
								// cover defaults to empty when the row has none.
								String playUrl = "http://hls.qingting.fm/live/"+ liveId +".m3u8?";
								
								if(trackResult.getCoverUrl()!=null){
									coverUrl=trackResult.getCoverUrl();
								}
								
								MusicInfo mInfo = new MusicInfo(title, playUrl, "", "", 0, 0, "", "", "", 2, 0, coverUrl, "", 0, liveId);
								ArrayList<MusicInfo>music=new ArrayList<MusicInfo>();
								music.add(mInfo);

								intent.putExtra("musicInfoList", music);
								intent.putExtra("deviceIP", "localPlayer");
								mContext.sendBroadcast(intent);
								Intent intentPlay=new Intent();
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
	 * Tab i > 0 is labelled with device i − 1, and the same offset maps a click back to that
	 * device's IP address.
	 */
	private void initDeviceTab(int position,int count) {
		mRadioGroup_contentAudio.removeAllViews();
		mColumnHorizontalScrollViewAudio.setParam(
				(Activity) mContext, mScreenWidth, mRadioGroup_contentAudio,
				shade_leftAudio, shade_rightAudio, ll_more_columnsAudio, rl_columnAudio);
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(mItemWidthAudio,
					LayoutParams.MATCH_PARENT);
			TextView columnTextView = ColumnTab.initTextView(mContext, i);
			if (i == 0) {
				columnTextView.setText(mContext.getResources().getString(
						R.string.all_audio));
			} else {
				columnTextView.setText(mDeviceList.get(i - 1)
						.getFriendlyName());
			}
			final int j = i;
			columnTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							resetAudio();
							for (int i = 0; i < mRadioGroup_contentAudio.getChildCount(); i++) {
								View localView = mRadioGroup_contentAudio
										.getChildAt(i);
								if (localView != v)
									localView.setSelected(false);
								else {
									localView.setSelected(true);
									showLoadDataToast();
									Intent intent=new Intent("com.quavidex.wifiaudio.playLiveProgram");
									String coverUrl="";
									MusicInfo trackResult=mZhuBoAlbumList.get(position);
									String title=trackResult.getTitle();
									int liveId = trackResult.getLiveId();
									String playUrl = "http://hls.qingting.fm/live/"+ liveId +".m3u8?";
									
									if(trackResult.getCoverUrl()!=null){
										coverUrl=trackResult.getCoverUrl();
									}
									
									MusicInfo mInfo = new MusicInfo(title, playUrl, "", "", 0, 0, "", "", "", 2, 0, coverUrl, "", 0, liveId);
									ArrayList<MusicInfo>music=new ArrayList<MusicInfo>();
									music.add(mInfo);

									intent.putExtra("musicInfoList", music);

									// Tab 0 sends to every device, and any other tab sends to the
									// IP address of its own device.
									if (j == 0) {
										intent.putExtra("deviceIP", "allDevices");
									} else{
										intent.putExtra("deviceIP",mDeviceList.get(j - 1).getDeviceIPAddress());
									}
									mContext.sendBroadcast(intent);
									
									Intent intentPlay=new Intent();
									intentPlay.setClass(mContext, PlayActivity.class);
									if (j == 0) {
										intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");
									} else {
										intentPlay.putExtra("DEVICE_PLAYER_IP",mDeviceList.get(j - 1).getDeviceIPAddress());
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
	  * Marks every known row closed without refreshing the view; callers call notifyDataSetChanged
	  * or let the next bind show it.
	  */
	 public void resetAudio(){ 
	        Iterator<Map.Entry<Integer, Boolean>> iter = isopen.entrySet().iterator();  
	        while (iter.hasNext()) {  
	            Map.Entry<Integer, Boolean> entry = iter.next(); 
	            Integer key = entry.getKey();  
	            isopen.put(key, false);	            
	        } 
	    }
	 /**
	  * Works the same way as resetAudio, for the hotkey strips.
	  */
	 public void resetHotkey(){ 
	        Iterator<Map.Entry<Integer, Boolean>> iter = isHotkeyOpen.entrySet().iterator();  
	        while (iter.hasNext()) {  
	            Map.Entry<Integer, Boolean> entry = iter.next(); 
	            Integer key = entry.getKey();  
	            isHotkeyOpen.put(key, false);	            
	        } 
	    }
	
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ImageView imgAlbum;
		TextView tvTitle;
		TextView tvIntro;
		ImageView imgLeft;
		ImageView imgRight;
		ImageView imgMore;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	private int getWindowsWidth(Activity a) {
		// Returns the pixel width of the default display, read once in the constructor.
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	/**
	 * A long toast shown before each play request is sent.
	 */
	private void showLoadDataToast(){
		Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
	}
}
