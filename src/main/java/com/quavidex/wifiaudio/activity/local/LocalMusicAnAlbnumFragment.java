/*
 * Lists the local songs of one album, optionally narrowed to one artist, and starts playback when
 * a song is tapped. onCreateView reads the album and artist names from its arguments, reads the
 * DLNA device list, queries MediaStore synchronously and hands the songs to SongAdapter. A tap
 * builds a play list of at most 100 songs around the tapped one, broadcasts it with the start
 * index and the target, and opens PlayActivity. mHandler, passed into SongAdapter, handles
 * messages that refresh the list or call DeleteUtil.deleteFile.
 */
package com.quavidex.wifiaudio.activity.local;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.SongAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.DeleteUtil;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * 本地音乐二级分类下的某一个专辑界面
 */
public class LocalMusicAnAlbnumFragment extends LocalMusicBaseFragment {
	public static final String TAG = "LocalMusicAnAlbnumFragment";

	ArrayList<MusicInfo> musicList;
	SongAdapter adapter;
	ListView lvClassification;
	String albnum = "";
	String artists = "";
	ImageView imPlayPause;
	boolean isFirstPlay = false;
	boolean isPlay = false;
	int musicIndex = 0;// 当前选中的歌曲序号

	private List<Device> deviceList;
	private View layView;
	ToastUI toastUi;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are required. LocalMusicActivity.addAnAblnumsFragment sets the album key and
		// sets the artist key only when an artist is given, so artists may be null.
		albnum = getArguments().getString("key_albnum_name");
		artists = getArguments().getString("key_artists_name");
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		layView = rootView.findViewById(R.id.lay_local);
		DLNAContainer.getInstance();
		// The device list is read once here; playMusicList uses its size to choose between the
		// local player and the last device.
		deviceList = DLNAContainer.getDevices();
		initTitle();
		// The query runs on the UI thread before the list is set up, so initListView receives
		// either a filled list or null.
		musicList = searchLocation();
		initListView(rootView);
		toastUi = new ToastUI(getActivity());
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public String getBackStackTag() {
		return TAG;
	}

	private void initTitle() {
		super.setHead(albnum);
	}

	private void initListView(View rootView) {
		lvClassification = (ListView) rootView.findViewById(R.id.lv_classification);
		// mHandler is set by a field initializer, so it already exists when it is handed to the
		// adapter here.
		adapter = new SongAdapter(musicList, getActivity(),
										lvClassification,
										Constants.MUSICLIST_LOCATION,
										layView,mHandler);
		adapter.setSortSwitch(true);
		lvClassification.setAdapter(adapter);

		lvClassification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The tapped index is taken as the row id minus the list's header count, so it
				// relies on the ids SongAdapter returns.
				position = (int) id - lvClassification.getHeaderViewsCount();
				musicIndex = position;
				isPlay = true;
				isFirstPlay = true;
				playMusicList(musicIndex);
				toastUi.showShort(getString(R.string.cloud_data_loading));
			}
		});

		lvClassification.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter's reset is called only when the user starts a touch-driven scroll.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					adapter.reset();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 查找本地歌曲
	 */
	private ArrayList<MusicInfo> searchLocation() {
		// Returns the matching audio rows, ordered by title, that have a title and a path that
		// contains a dot and does not end in .mp4. It returns null if the query fails and an empty
		// list if nothing matches.
		ArrayList<MusicInfo> temp = new ArrayList<MusicInfo>();
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		// With no artist, the filter is on the album alone. Both values go through LIKE, so a % or
		// _ inside a name acts as a wildcard.
		if (isEmptyString(artists)) {
			selection = AudioColumns.ALBUM + " like ? ";
			selectionArgs = new String[]{albnum};
		} else {
			selection = AudioColumns.ALBUM + " like ? and " + AudioColumns.ARTIST + " like ?";
			selectionArgs = new String[]{albnum, artists};
		}
		ContentResolver resolver = getActivity().getContentResolver();
		// Passing null for the columns returns every column, which covers the reads below: title,
		// _data, duration, artist, _id, album id and album.
		Cursor cursor = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI,
				columns, selection, selectionArgs, Audio.Media.TITLE
				+ " COLLATE LOCALIZED ASC");
		if (cursor == null) {
			temp = null;
		} else {
			boolean isFirst = cursor.moveToFirst();
			while (isFirst) {
				String name = cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));
	        	String url = cursor.getString(cursor.getColumnIndex("_data"));
				int duration = cursor.getInt(cursor.getColumnIndex(Audio.Media.DURATION));
				String artist = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
				long id = cursor.getLong(cursor.getColumnIndex(AudioColumns._ID));
				long albumId = cursor.getInt(cursor
						.getColumnIndex(AudioColumns.ALBUM_ID));
				String albnums = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));
				if (!TextUtils.isEmpty(name) && !url.endsWith(".mp4") && url.contains(".")) {
					// Fields that MediaStore does not supply here are passed as empty strings or
					// 0, and the album id and song id are converted to strings.
					MusicInfo musicInfo = new MusicInfo(name, 
					        							"", 
					        							url, 
					        							artist, 
					        							duration, 
					        							albumId+"", 
					        							id+"", 
					        							"", 
					        							0, 
					        							"", 
					        							"",
            											0, 
            											0,
            											albnums);
					temp.add(musicInfo);
				}
				isFirst = cursor.moveToNext();
			}
			cursor.close();
		}
		return temp;
	}

	private boolean isEmptyString(String string) {
		return string == null || "".equals(string);
	}

	/**
	 * Example: with 250 songs and index 30, the list is songs 30 to 129 and the index becomes 0.
	 * With index 200 only 50 songs remain, so songs 150 to 249 are taken and the index becomes 200
	 * - 150 = 50.
	 */
	private void playMusicList(int index) {
		ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
		if (musicList.size() > 100) { // 超过100首，只添加100首，不超过，全部添加
			if (musicList.size() - index >= 100) { // 足够的100首歌曲
				for (int i = 0; i < 100; i++) {
					playList.add(musicList.get(index + i));
				}
				index = 0;
			} else { // 不够100首了，声请的歌曲数不够，需要往回取
				for (int i = musicList.size() - 100; i < musicList.size(); i++) {
					playList.add(musicList.get(i));
				}
				index = index - (musicList.size() - 100);
			}
		} else { // 歌曲列表不足100首歌，我们就不处理了
			// With 100 songs or fewer, the whole list is sent and the index is unchanged.
			playList = musicList;
		}
		// The broadcast carries the list, the index into it and the target. The target is
		// localPlayer when the device list is empty and lastDevice otherwise. PlayActivity is then
		// started with the same target.
		Intent intent = new Intent("com.quavidex.wifiaudio.play");
		intent.putExtra("musicInfoList", playList);
		intent.putExtra("listIndex", index);
		if (deviceList.size() == 0) { // 没有设备连接，发送给本地PlayerCore
			intent.putExtra("deviceIP", "localPlayer");
		} else {
			// 如果有设备连接
			intent.putExtra("deviceIP", "lastDevice");
		}
		getActivity().sendBroadcast(intent);
		Intent intentPlay = new Intent();
		intentPlay.setClass(getActivity(), PlayActivity.class);
		if (deviceList.size() == 0) { // 没有设备连接，发送给本地PlayerCore
			intentPlay.putExtra("DEVICE_PLAYER_IP", "localPlayer");
		} else {
			// 如果有设备连接
			intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
		}
		getActivity().startActivity(intentPlay);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 10001: // 刷新列表
				adapter.notifyDataSetChanged();
				break;
			// Both codes take the same action: each logs which code arrived and then calls
			// DeleteUtil.deleteFile.
			case 21006:
				Log.e("isEmpty", "MSG_SET_TRACK_HOTKEY_SUCC");
				DeleteUtil.deleteFile(getActivity());
				break;
			case 21007:
				Log.e("isEmpty", "MSG_SET_TRACK_HOTKEY_FAIL");
				DeleteUtil.deleteFile(getActivity());
				break;
			default:
				break;
			}
		}
	};
}
