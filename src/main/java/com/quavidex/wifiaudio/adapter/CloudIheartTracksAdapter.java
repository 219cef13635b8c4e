/*
 * Shows a list of tracks (logo, name, description) where each row can expand a horizontal strip of
 * playback-device columns. Tapping a row's selector opens that row and closes every other row.
 * Each time an open row is bound, its strip is rebuilt from the current DLNA device list. Tapping
 * a column broadcasts a play request and then opens PlayActivity. The request carries the
 * MusicInfo at the row's position, taken from the list given to setTrackDate, and either a device
 * IP or "allDevices". When no device is known, the first column opens SearchAudioActivity instead.
 * The strip's views live in shared fields, so initViewAudio must run before setChangelViewAudio.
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
import com.quavidex.wifiaudio.base.IheartTrackHitInfo;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class CloudIheartTracksAdapter extends BaseAdapter {

	private static final String TAG = "CloudIheartTracksAdapter";

	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Replaced by the caller's list in the constructor, so the adapter shows that same list
	 * object; a caller that changes it must then call notifyDataSetChanged.
	 */
	private List<IheartTrackHitInfo> mTrackList = new ArrayList<IheartTrackHitInfo>();
	/**
	 * Kept parallel to mTrackList by position: a column tap reads the entry at the row's position.
	 */
	private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private ListView mListView;

	LayoutInflater inflater = null;
	// Row position -> whether the device picker of that row is expanded
	private HashMap<Integer, Boolean> isopen = new HashMap<Integer, Boolean>();

	/**
	 * Snapshot of the known devices, refreshed on every strip rebuild; column i > 0 maps to entry
	 * i - 1.
	 */
	private List<Device> mDeviceList = new ArrayList<Device>();

	private int mScreenWidth = 0;
	/**
	 * Each column is a third of the screen, e.g. 1080 px wide gives 360 px, so three columns fit
	 * before the strip scrolls.
	 */
	private int mItemWidthAudio = 0;

	private ColumnHorizontalScrollView mColumnHorizontalScrollViewAudio;
	LinearLayout mRadioGroup_contentAudio;
	LinearLayout ll_more_columnsAudio;
	RelativeLayout rl_columnAudio;
	public ImageView shade_leftAudio;
	public ImageView shade_rightAudio;

	public CloudIheartTracksAdapter(Context context, List<IheartTrackHitInfo> tracksList, ListView listView) {
		this.mContext = context;
		this.mTrackList = tracksList;
		options = ImageOptions.getListOptions();
		mListView = listView;
		
		// The context must be an Activity, or this cast throws.
		mScreenWidth = getWindowsWidth((Activity) mContext);
		mItemWidthAudio = mScreenWidth / 3;

		log("mTrackList sizeof  :" + mTrackList.size());
	}

	/**
	 * Replaces the earlier entries with a copy of the given ones but does not redraw the list.
	 */
	public void setTrackDate(ArrayList<MusicInfo> musicInfo) {
		mMusicList.clear();
		mMusicList.addAll(musicInfo);

		log("mMusicList sizeof  :" + mMusicList.size());
		log("mTrackList sizeof  :" + mTrackList.size());

	}

	/**
	 * Rewriting values of keys that already exist is not a structural change, so the iteration
	 * stays valid; only positions bound so far are in the map.
	 */
	public void reset() {
		Iterator<Map.Entry<Integer, Boolean>> iter = isopen.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			Integer key = (Integer) entry.getKey();
			isopen.put(key, false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		log("getCount  :" + mTrackList.size());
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		log("getView  position:" + position);

		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_iheart_track, null);
			mHolder = new ViewHolder();
			mHolder.imgTrack = (ImageView) convertView.findViewById(R.id.img_track);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.tvDesciption = (TextView) convertView.findViewById(R.id.tv_description);
			mHolder.imgAudioSelect = (ImageView) convertView.findViewById(R.id.img_audioselect);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Final copy so the click listener can reach this row's view.
		final View cView = convertView;

		// Looked up on every bind rather than cached in the holder.
		final LinearLayout layAudio= (LinearLayout) convertView.findViewById(R.id.lay_audio);

		IheartTrackHitInfo track = mTrackList.get(position);

		if (track.getLogo() != null) {
			imageLoader.displayImage(track.getLogo(), mHolder.imgTrack, options);
		}
		mHolder.tvName.setText(track.getName());
		mHolder.tvDesciption.setText(track.getDescription());

		// Registers each position on first bind, so the loops in reset, resetAudio and the click
		// handler cover every position shown so far.
		if (isopen.get(position) == null) {
			isopen.put(position, false);
		}

		// An open row rebuilds its strip on each bind, so the columns follow the devices known at
		// that moment.
		if (isopen.get(position)) {

			initViewAudio(cView);
			setChangelViewAudio(position);
			layAudio.setVisibility(View.VISIBLE);
			mHolder.imgAudioSelect.setImageResource(R.drawable.ic_audio_choose);
		} else {
			layAudio.setVisibility(View.GONE);
			mHolder.imgAudioSelect.setImageResource(R.drawable.ic_audio_normal);
		}

		mHolder.imgAudioSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The strip's views are looked up from the clicked row's own view, which may be a
				// recycled view. The shared fields then point at whichever row was clicked or bound
				// open last.
				initViewAudio(cView);
				setChangelViewAudio(position);
				// The clicked position toggles from the strip's current visibility and every other
				// position is closed, so at most one row is open.
				Iterator<Map.Entry<Integer, Boolean>> iter = isopen.entrySet().iterator();
				while (iter.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iter.next();
					Integer key = (Integer) entry.getKey();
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

				// The redraw has not run yet, so GONE here means this row is being opened. If it
				// is one of the last two visible rows, the list jumps so the first visible
				// position + 2 becomes the top. For example, with rows 10 to 17 visible, opening
				// row 17 selects row 12.
				int firstVPos = mListView.getFirstVisiblePosition();
				int lastVPos = mListView.getLastVisiblePosition();
				if(layAudio.getVisibility() == View.GONE && (position == lastVPos || position == lastVPos-1) ){
					mListView.setSelection(firstVPos + 2);
				}
			}
		});

		return convertView;
	}
	
	
	/**
	 * Points the shared strip fields at the views inside the given row.
	 */
	private void initViewAudio(View mView) {

		mColumnHorizontalScrollViewAudio = (ColumnHorizontalScrollView) mView.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_contentAudio = (LinearLayout) mView.findViewById(R.id.mRadioGroup_content);
		ll_more_columnsAudio = (LinearLayout) mView.findViewById(R.id.ll_more_columns);
		rl_columnAudio = (RelativeLayout) mView.findViewById(R.id.rl_column);
		shade_leftAudio = (ImageView) mView.findViewById(R.id.shade_left);
		shade_rightAudio = (ImageView) mView.findViewById(R.id.shade_right);
	}
	
	/**
	 * Refreshes the device snapshot first, because the columns are built from it.
	 */
	private void setChangelViewAudio(int pos) {
		initColumnDataAudio();
		initTabColumnAudio(pos);
	}

	private void initColumnDataAudio() {
		List<Device> deviceList = DLNAContainer.getInstance().getDevices();

		mDeviceList.clear();
		mDeviceList.addAll(deviceList);

	}

	private void initTabColumnAudio(final int pos) {
		// Drops the columns of any earlier build before adding new ones.
		mRadioGroup_contentAudio.removeAllViews();

		// One leading column plus one per device: 2 devices give 3 columns, where column 0 is all
		// devices and columns 1 and 2 are the devices.
		int count = mDeviceList.size() + 1;
		 boolean isHasAudio =  (mDeviceList.size()>0) ? true:false;
		
		// Passes the screen width and the shade and column views the scroll view works with.
		mColumnHorizontalScrollViewAudio.setParam((Activity) mContext, mScreenWidth, mRadioGroup_contentAudio,
				shade_leftAudio, shade_rightAudio, ll_more_columnsAudio, rl_columnAudio);

		for (int i = 0; i < count; i++) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidthAudio, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView columnTextView = new TextView(mContext);
			columnTextView.setTextAppearance(mContext, R.style.top_category_scroll_view_item_text);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setSingleLine(true);
			columnTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			columnTextView.setPadding(16, 0, 16, 0);
			// The id equals the column index.
			columnTextView.setId(i);
			// A marquee only scrolls while its view is selected.
			columnTextView.setSelected(true);
			// First column: all devices, or "add device" when none is known
			if (i == 0) {
				if(isHasAudio)
				{
					columnTextView.setText(mContext.getResources().getString(R.string.all_audio));
				} else {
					columnTextView.setText(mContext.getResources().getString(R.string.add_device));
				}
			} else {
				columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());
			}

			columnTextView.setTextColor(mContext.getResources().getColorStateList(R.color.audio_text));
		
			columnTextView.setTextSize(16.0F);
			// Captures the column index for the listener, which the loop variable cannot provide.
			final int j = i;
			columnTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Clears every open flag without a redraw; the branches below redraw later.
					resetAudio();
					// Marks only the tapped column as selected.
					for (int i = 0; i < mRadioGroup_contentAudio.getChildCount(); i++) {
						View localView = mRadioGroup_contentAudio.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							Intent intent = new Intent("com.quavidex.wifiaudio.playLiveProgram");
							ArrayList<MusicInfo> music = new ArrayList<MusicInfo>();
							// Requires that setTrackDate has supplied at least pos + 1 entries.
							music.add(mMusicList.get(pos));
							intent.putExtra("musicInfoList", music);
							if(j == 0){
								// With no devices, column 0 opens the search screen tagged
								// "addDevice", closes the row and returns without broadcasting or
								// opening the player.
								if(!isHasAudio){
									
									Intent intent11 = new Intent(mContext, SearchAudioActivity.class);
									intent11.putExtra("from", "addDevice");
									mContext.startActivity(intent11);
									
									isopen.put(pos, false);
									notifyDataSetChanged();
									return;
								}else
									intent.putExtra("deviceIP", "allDevices");
							}
							else{
								// A device column sends that device's IP address.
								intent.putExtra("deviceIP", mDeviceList.get(j - 1).getDeviceIPAddress());
							}
							
							showLoadDataToast();
							
							
							
							mContext.sendBroadcast(intent);
							
							isopen.put(pos, false);
							notifyDataSetChanged();
							
							Intent intentPlay = new Intent();
							intentPlay.setClass(mContext, PlayActivity.class);
							// Gives the player the same target that the broadcast carried.
							if(j == 0 && isHasAudio){
								intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");
							} else {
								intentPlay.putExtra("DEVICE_PLAYER_IP", mDeviceList.get(j-1).getDeviceIPAddress());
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
	 * Same as reset but with no redraw; callers must trigger one.
	 */
	public void resetAudio(){
		Iterator<Map.Entry<Integer, Boolean>> iter = isopen.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			Integer key = (Integer) entry.getKey();
			isopen.put(key, false);
		}
	}
	
	

	/**
	 * Returns the width of the default display in pixels.
	 */
	private int getWindowsWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;

	}

	private void showLoadDataToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
	}

	/**
	 * Caches the row's child views so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		ImageView imgTrack;
		ImageView imgAudioSelect;
		TextView tvName;
		TextView tvDesciption;
	}

	private void log(String str) {
		Log.e(TAG, str);
	}
}
