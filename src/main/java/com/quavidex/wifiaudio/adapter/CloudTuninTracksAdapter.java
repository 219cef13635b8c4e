/*
 * Shows cloud radio tracks as list rows, each with a button that opens an inline strip listing the
 * current DLNA devices. The isOpen map records which row's strip is shown. A tap on the button
 * opens that row and closes all others. The strip views are shared fields, pointed at one row at a
 * time by initViewAudio before setChangelViewAudio fills them with a fresh device snapshot.
 * Picking a device broadcasts the MusicInfo at the same position, which setTrackDate must supply
 * beforehand, and then opens PlayActivity for that device or for all devices.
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
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.TuninTrackEntity;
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

public class CloudTuninTracksAdapter extends BaseAdapter {
	private static final String TAG = "CloudTuninTracksAdapter";
	/**
	 * Shared image loader singleton; each row's artwork goes through it with the list display
	 * options set in the constructor.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the caller's list reference from the constructor, so getCount and getView read that
	 * list directly.
	 */
	private List<TuninTrackEntity> mTrackList = new ArrayList<TuninTrackEntity>();
	/**
	 * Playable entries that must line up index by index with mTrackList, because a device tap on
	 * row N plays mMusicList.get(N).
	 */
	private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private Context mContext;

	
	LayoutInflater inflater = null;
	/**
	 * Row position to whether its device strip is open; getView adds a false entry for every
	 * position it binds.
	 */
	private HashMap<Integer, Boolean> isOpen = new HashMap<Integer, Boolean>();

	/**
	 * These strip views belong to whichever row initViewAudio last looked at, not to every row at
	 * once.
	 */
	private ColumnHorizontalScrollView mColumnHorizontalScrollViewAudio;
	LinearLayout mRadioGroup_contentAudio;
	LinearLayout ll_more_columnsAudio;
	RelativeLayout rl_columnAudio;
	public ImageView shade_leftAudio;
	public ImageView shade_rightAudio;
	/**
	 * Snapshot of the DLNA device list, copied again every time a strip is built so later changes
	 * in the container don't shift indexes mid-build.
	 */
	private List<Device> mDeviceList = new ArrayList<Device>();

	private int mScreenWidth = 0;
	private int mItemWidthAudio = 0;
	private DisplayImageOptions options;
	private ListView mListView;

	public CloudTuninTracksAdapter(Context context, List<TuninTrackEntity> trackList, ListView listView) {
		mContext = context;
		mTrackList = trackList;
		options = ImageOptions.getListOptions();
		mListView = listView;
		// The context is cast to Activity here, so passing any other kind of Context throws at
		// construction; each strip column takes a third of the width, e.g. 1080 px gives 360 px
		// columns.
		mScreenWidth = getWindowsWidth((Activity) mContext);
		mItemWidthAudio = mScreenWidth / 3;
		log("mTrackList sizeof  :" + mTrackList.size());
	}
	

	/**
	 * Replaces the playable list with a copy of the given one; it must be called before a user can
	 * pick a device, or the lookup by row position fails.
	 */
	public void setTrackDate(ArrayList<MusicInfo> musicInfo) {
		mMusicList.clear();
		mMusicList.addAll(musicInfo);
		log("mMusicList sizeof  :" + mMusicList.size());
		log("mTrackList sizeof  :" + mTrackList.size());
	}

	/**
	 * Marks every known row closed and asks the list to redraw, so all strips collapse.
	 */
	public void reset() {
		for (Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			Integer key = entry.getKey();
			isOpen.put(key, false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		log("getCount  :"+mTrackList.size());
		return mTrackList == null ? 0 : mTrackList.size();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		log("getView  position:"+position);
		final  View itemView;
		final  ViewHolder mHolder;
		if (convertView==null) {
			// Inflating with a null parent means the layout's own root layout parameters are not
			// applied against the list.
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_tunin_track, null);

			mHolder = new ViewHolder();
			mHolder.imgTrack = (ImageView)itemView.findViewById(R.id.img_track);
			mHolder.tvName = (TextView) itemView.findViewById(R.id.tv_title);
			mHolder.imgAudioSelect = (ImageView) itemView.findViewById(R.id.img_audioselect);
			itemView.setTag(mHolder);
		} else {
			itemView = convertView;
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// The strip container is looked up on each bind rather than stored in the holder.
		final LinearLayout layAudio = (LinearLayout) itemView.findViewById(R.id.lay_audio);

		final TuninTrackEntity track = mTrackList.get(position);
		// With no image URL the image view is left as is, so a recycled row keeps whatever artwork
		// it showed before.
		if (track.getImage() != null) {
			imageLoader.displayImage(track.getImage(), mHolder.imgTrack, options);
		}
		mHolder.tvName.setText(track.getTitle());
		
		// Seeding false here is what lets the click handler find the tapped position, since that
		// loop only changes keys already in the map.
		if (isOpen.get(position) == null) {
			isOpen.put(position, false);
		}

		// An open row rebuilds its strip on every bind, so the device list shown follows the
		// container's current state.
		if (isOpen.get(position)) {
			initViewAudio(itemView);
			setChangelViewAudio(position);
			layAudio.setVisibility(View.VISIBLE);
			mHolder.imgAudioSelect.setImageResource(R.drawable.ic_audio_choose);
		} else {
			layAudio.setVisibility(View.GONE);
			mHolder.imgAudioSelect.setImageResource(R.drawable.ic_audio_normal);
		}

		mHolder.imgAudioSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The strip is rebuilt before the open state flips, so a row that is about to open
				// already holds current device columns.
				initViewAudio(itemView);
				setChangelViewAudio(position);

				// Only the tapped row changes state and every other entry is forced false, so at
				// most one strip is open after a tap; put on an existing key during this loop
				// changes only values, not the map's structure.
				for (Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter
						.hasNext();) {
					Map.Entry<Integer, Boolean> entry = iter.next();
					Integer key = entry.getKey();
					if (key == position) {
						// The visibility still holds its value from before the tap, so GONE here
						// means the row is now opening.
						if (layAudio.getVisibility() == View.GONE) {
							isOpen.put(position, true);
						} else {
							isOpen.put(position, false);
						}
					} else {
						isOpen.put(key, false);
					}
				}
				// The redraw happens on the list's next layout pass, so layAudio below still
				// reflects the state before this tap.
				notifyDataSetChanged();
				int mFirstVPos = mListView.getFirstVisiblePosition();// 这是第一个可见的item位置信息。
				int mLastVPos = mListView.getLastVisiblePosition();// 这是最后一个可见的item位置信息。
				// When a row near the bottom opens, the list jumps so its strip can be seen, e.g.
				// first visible 5, last visible 9, tapping row 8 or 9 selects row 7.
				if (layAudio.getVisibility() == View.GONE) {
					if (position == mLastVPos || position == (mLastVPos - 1)) {
						mListView.setSelection(mFirstVPos+2);
					}
				}
			}
		});
		return itemView;
	}

	/**
	 * Points the shared strip fields at the views inside the tapped row or the open row being
	 * bound. This must run before the strip is built, which reads these fields.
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
	 * Order matters: the device snapshot must be taken before the columns are built from it.
	 */
	private void setChangelViewAudio(final int position) {
		initColumnDataAudio();
		initTabColumnAudio(position);
	}

	private void initColumnDataAudio() {
		List<Device> deviceList = DLNAContainer.getInstance().getDevices();
		mDeviceList.clear();
		mDeviceList.addAll(deviceList);
	}

	private void initTabColumnAudio(final int position) {
		// Old columns are removed first, so rebuilding never stacks a second set of columns.
		mRadioGroup_contentAudio.removeAllViews();
		int count;
		boolean isHasAudio;
		// Both branches give one column more than there are devices: with 2 devices the strip is
		// "all" plus 2 device names, with none it is the single add-device column.
		if (mDeviceList.size() > 0) {
			count = mDeviceList.size() + 1;
			isHasAudio = true;
		} else {
			count = mDeviceList.size() + 1;
			isHasAudio = false;
		}
		// Hands the scroll view the fields that initViewAudio just set, so the strip must have
		// been pointed at the right row first.
		mColumnHorizontalScrollViewAudio.setParam((Activity) mContext, mScreenWidth, mRadioGroup_contentAudio,
				shade_leftAudio, shade_rightAudio, ll_more_columnsAudio, rl_columnAudio);

		for (int i = 0; i < count; i++) {
			final int column = i;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidthAudio, LinearLayout.LayoutParams.MATCH_PARENT);
			final TextView columnTextView = new TextView(mContext);
			columnTextView.setTextAppearance(mContext, R.style.top_category_scroll_view_item_text);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setSingleLine(true);
			columnTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			columnTextView.setPadding(16, 0, 16, 0);
			// Each column's id is its index, with 0 as the leading all-or-add column and i naming
			// device i - 1.
			columnTextView.setId(i);
			// A TextView only scrolls a marquee while selected or focused, so every column starts
			// selected for long names to scroll.
			columnTextView.setSelected(true);

			if (i == 0) {
				if (isHasAudio) {
					columnTextView.setText(mContext.getResources().getString(R.string.all_audio));
				} else {
					columnTextView.setText(mContext.getResources().getString(R.string.add_device));
				}
			} else {
				columnTextView.setText(mDeviceList.get(i - 1).getFriendlyName());
			}
			columnTextView.setTextColor(mContext.getResources().getColorStateList(R.color.audio_text));
			columnTextView.setTextSize(16);

			// Copied into a final local so the click handler sees the device state from when this
			// column was built.
			final boolean hasAudio = isHasAudio;
			
			columnTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the open flags without a redraw; the redraw follows once the chosen
					// action has run.
					resetAudio();
					// Marks only the tapped column selected, and only that column's pass builds
					// and sends the play request.
					for (int j = 0; j < mRadioGroup_contentAudio.getChildCount(); j++) {
						View checkView = mRadioGroup_contentAudio.getChildAt(j);
						if (checkView != v) {
							checkView.setSelected(false);
						} else {
							checkView.setSelected(true);
							Intent intent = new Intent("com.quavidex.wifiaudio.playLiveProgram");
							ArrayList<MusicInfo> music = new ArrayList<MusicInfo>();
							music.add(mMusicList.get(position));
							intent.putExtra("musicInfoList", music);
							// Column 0 with no devices opens device search marked as coming from
							// add-device, closes this row and returns before anything is
							// broadcast.
							if (column == 0) {
								if (!hasAudio) {
									Intent mIntent = new Intent(mContext, SearchAudioActivity.class);
									mIntent.putExtra("from", "addDevice");
									mContext.startActivity(mIntent);
									isOpen.put(position, false);
									notifyDataSetChanged();
									return;
								}
								// The all-devices column sends the fixed value "allDevices" in
								// place of a device IP.
								intent.putExtra("deviceIP", "allDevices");
							} else {
								intent.putExtra("deviceIP", mDeviceList.get(column - 1).getDeviceIPAddress());
							}
							showLoadDataToast();
							mContext.sendBroadcast(intent);
							isOpen.put(position, false);
							notifyDataSetChanged();
							Intent intentPlay = new Intent();
							intentPlay.setClass(mContext, PlayActivity.class);
							// Column 0 only gets here when devices exist, so the else branch
							// always has column of at least 1 and a valid device index.
							if (column == 0 && hasAudio) {
								intentPlay.putExtra("DEVICE_PLAYER_IP", "allDevices");
							} else {
								intentPlay.putExtra("DEVICE_PLAYER_IP", mDeviceList.get(column - 1).getDeviceIPAddress());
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
	 * Same clearing as reset but without redrawing, so the caller decides when the list refreshes.
	 */
	public void resetAudio() {
		for (Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			Integer key = entry.getKey();
			isOpen.put(key, false);
		}
	}
	
	/**
	 * Returns the full display width in pixels, which sets both the scroll strip width and the
	 * column width.
	 */
	private int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return  dm.widthPixels;
	}
	
	/**
	 * 正在加载数据提示
	 */
	private void showLoadDataToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_SHORT).show();
	}

	static class ViewHolder {
		ImageView imgTrack;
		TextView tvName;
		ImageView imgAudioSelect;
	}
	/**
	 * Every message is written at error level under this adapter's tag.
	 */
	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
