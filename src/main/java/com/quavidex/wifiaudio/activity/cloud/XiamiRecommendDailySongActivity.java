/*
 * Loads a list of daily recommended songs, shows it, and hands the songs to a player. Startup
 * shows a loading dialog and requests the daily list. mHandler gets the reply and then fetches
 * each song's detail one at a time, starting each request from the previous reply and collecting
 * results in mTracksSongList. After the last detail it builds MusicInfo entries for the adapter.
 * Row taps and "play all" broadcast a play intent and open PlayActivity, and a registered receiver
 * starts or stops the play-state animation.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudXiamiRecommendTracksAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.xiami.http.XiamiRecommendDailySongs;
import com.quavidex.wifiaudio.xiami.http.XiamiSongDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class XiamiRecommendDailySongActivity extends BaseActivity {

	private static final String TAG = XiamiRecommendDailySongActivity.class.getSimpleName();
	/**
	 * Code for the delayed loading timeout, kept apart from the request reply codes 20087, 20088,
	 * 20104 and 20105 handled in mHandler.
	 */
	private static final int MSG_CLOSE_DIALOG = 10000;
	private ProgressDialog mProgressDialog;
	/**
	 * Timeout in milliseconds (30 seconds), restarted for each song detail request.
	 */
	private static final int TIME_DELAY = 30000;
	private Context mContext;

	private LinearLayout mLayoutTitle;
	private ImageView imgSearch;
	private TextView tvTitle;
	private ImageView imgPlayList;
	private RelativeLayout layPlaystate;

	private ImageView imgBack;
	private ImageView imgCover;
	private ImageView imgHotKey;
	private TextView tvTrackNum;
	private TextView tvSelectNum;
	private LinearLayout mLayoutPlayAll;
	private PlaylistReceiver receiver;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ListView mLvTracks;
	private CloudXiamiRecommendTracksAdapter mTracksAdapter;

	/**
	 * Entries from the daily list reply; mTracksSongList holds the detail entities in request
	 * order, and mMusicList is rebuilt from those.
	 */
	private ArrayList<XiamiSongEntity> mTracksList = new ArrayList<XiamiSongEntity>();
	private String mAlbumLogo;
	/**
	 * Position in mTracksList of the next detail to request; getSongListenFileBySongId increments
	 * it right after sending.
	 */
	private int mIndex = 0;
	private ArrayList<XiamiSongEntity> mTracksSongList = new ArrayList<XiamiSongEntity>();
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

	private XiamiRecommendDailySongs dailySong = null; // 日推歌曲
	private XiamiSongDetail songDetail = null; // 歌曲详情

	private AnimationDrawable animation;
	private List<Device> deviceList;
	private boolean playState;

	/**
	 * Replies and timeouts come here; the mContext check makes every message a no-op once
	 * onDestroy has cleared it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mContext != null) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case MSG_CLOSE_DIALOG:
					log("MSG_CLOSE_DIALOG");
					// The 30 second timeout starts again with each song request. It only reports
					// an error if the dialog is still showing; a load that finished first has
					// already set mProgressDialog to null, so the late message does nothing.
					if (mProgressDialog != null) {
						dismissDialog();
						showNetworkErrorToast();
					}
					break;
				// Chain trace with 3 tracks: asking for entry 0 sets mIndex to 1; each reply asks
				// for the next entry until mIndex reaches 3, then the dialog closes and the UI
				// fills. A null song is skipped but the chain goes on, so the list can be shorter
				// than mTracksList.
				case 20087: // song detail received
					log("MSG_GET_SONG_DETAIL_SUCC");
					XiamiSongEntity song = (XiamiSongEntity) bundle.getSerializable("track");
					if (song != null) {
						mTracksSongList.add(song);
					}
					if (mIndex < mTracksList.size()) {
						getSongListenFileBySongId(mTracksList.get(mIndex).getSong_id());
					} else {
						dismissDialog();
						updateUI();
					}
					break;
				// One failed detail ends the chain; details already collected are not shown
				// because updateUI is not reached.
				case 20088: // song detail request failed
					log("MSG_GET_SONG_DETAIL_FAIL");
					dismissDialog();
					showNetworkErrorToast();
					break;

				// With an empty track list no detail request starts, so the dialog stays until the
				// timeout message closes it with the error toast.
				case 20104: // daily songs received
					log("MSG_GET_RECOMMEND_DAILY_SONGS_SUCC");
					mAlbumLogo = bundle.getString("logo");
					ArrayList<XiamiSongEntity> tracksList = (ArrayList<XiamiSongEntity>) bundle.getSerializable("track");
					mTracksList.addAll(tracksList);
					if (mTracksList != null) {
						log("mTracksList sizeof:" + mTracksList.size());
					}
					if (mTracksList.size() > 0) {
						// Clears earlier details so the chain starting at entry 0 fills the list
						// from scratch.
						mTracksSongList.clear();
						getSongListenFileBySongId(mTracksList.get(0).getSong_id());
					}
					break;
				case 20105: // daily songs request failed
					log("MSG_GET_RECOMMEND_DAILY_SONGS_FAIL");
					dismissDialog();
					showNetworkErrorToast();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	};

	private void setClickListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layPlaystate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PlayActivity.class);
				startActivity(intent);
			}
		});

		// Sends the whole mMusicList with no listIndex, and only when DLNAContainer reported at
		// least one device; otherwise only a toast is shown.
		mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isHasAudio = false;
				if (deviceList.size() > 0) {
					isHasAudio = true;
				}
				if (isHasAudio) {
					showLoadDataToast();

					mTracksAdapter.reset();
					// 发送播放列表事件
					Intent intent = new Intent("com.quavidex.wifiaudio.play");
					intent.putExtra("musicInfoList", mMusicList);
					intent.putExtra("deviceIP", "lastDevice");
					sendBroadcast(intent);
					Intent intentPlay = new Intent();
					intentPlay.setClass(mContext, PlayActivity.class);
					intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
					startActivity(intentPlay);
				} else {
					showNoAudioToast();
				}

			}
		});
	}

	/**
	 * mContext must be set before initUI, which uses it for resources and the adapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_xiami_collect_track);
		super.onCreate(savedInstanceState);
		mContext = this;

		DLNAContainer.getInstance();
		deviceList = DLNAContainer.getDevices();

		// Views and the adapter must exist before loadData, because handler replies write to them.
		initUI();
		regReceiver();
		loadData();
	}

	private void initUI() {
		mLayoutTitle = (LinearLayout) this.findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);

		imgSearch = (ImageView) this.findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText(mContext.getResources().getString(R.string.cloud_category_recommend_daily_songs));
		tvTitle.setVisibility(View.VISIBLE);
		imgPlayList = (ImageView) this.findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) this.findViewById(R.id.lay_playstate);
		animation = (AnimationDrawable) imgPlayList.getBackground();
		// Starting state comes from Constants.IS_PLAYING; PlaylistReceiver updates it after that.
		playState = Constants.IS_PLAYING;
		if (playState)
			animation.start();
		else
			animation.stop();

		imgBack = (ImageView) this.findViewById(R.id.img_left);
		imgCover = (ImageView) this.findViewById(R.id.img_cover);
		mLayoutPlayAll = (LinearLayout) this.findViewById(R.id.layout_playall);
		imgHotKey = (ImageView) this.findViewById(R.id.img_hotkey);
		imgHotKey.setVisibility(View.GONE);
		tvTrackNum = (TextView) this.findViewById(R.id.tv_trackcount);
		tvSelectNum = (TextView) this.findViewById(R.id.tv_select);
		tvSelectNum.setVisibility(View.GONE);
		mLvTracks = (ListView) this.findViewById(R.id.list_track);

		// The adapter shares mTracksSongList, so entries added by the handler show after
		// notifyDataSetChanged.
		mTracksAdapter = new CloudXiamiRecommendTracksAdapter(mContext, mTracksSongList, mLvTracks);
		mLvTracks.setAdapter(mTracksAdapter);
		mLvTracks.setClickable(true);
		mLvTracks.setOnItemClickListener(mItemClickListener);
		mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mTracksAdapter.reset();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		setClickListener();
	}

	/**
	 * Shows the dialog, which also starts the first timeout, then sends the list request; the
	 * helper is created once and reused.
	 */
	private void loadData() {
		showDialog();
		mTracksList.clear();

		if (dailySong == null) {
			dailySong = new XiamiRecommendDailySongs(mContext, mHandler);
		}
		dailySong.requestDailySongs();

	}

	// 通过song_id获取歌曲的listen_file
	private void getSongListenFileBySongId(int songId) {
		// The detail reply comes back later through mHandler as 20087 or 20088.
		if (songDetail == null) {
			songDetail = new XiamiSongDetail(mContext, mHandler);
		}
		songDetail.requestSongs(songId);
		// Only one timeout is pending at a time, and each request gets a full 30 seconds.
		mHandler.removeMessages(MSG_CLOSE_DIALOG);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
		mIndex++;
	}

	private void updateUI() {
		if (mAlbumLogo != null)
			imageLoader.displayImage(mAlbumLogo, imgCover, options);
		// The count is the number of details received, not the number of entries in the daily
		// list.
		tvTrackNum.setText(getString(R.string.cloud_track_total_count, mTracksSongList.size()));

		getMusicData();
		mTracksAdapter.setTrackDate(mMusicList);
		mTracksAdapter.notifyDataSetChanged();
	}

	private void getMusicData() {
		log("getMusicData mTracksSongList size:" + mTracksSongList.size());
		mMusicList.clear();
		for (int j = 0; j < mTracksSongList.size(); j++) {
			XiamiSongEntity track = mTracksSongList.get(j);
			String name = track.getSong_name();
			String url = track.getListen_file();
			String artist = track.getArtist_name();
			// The length is multiplied by 1000, so a length of 245 becomes 245000.
			int duration = track.getLength() * 1000;
			String mAlbumId = track.getAlbum_id() + "";
			String mSongId = track.getSong_id() + "";

			String logo = mAlbumLogo;
			// Every entry uses the logo from the daily list reply and the daily-songs title string
			// as its source label.
			mMusicList.add(new MusicInfo(name, url, "", artist, duration, mAlbumId, mSongId, mAlbumLogo, 0, "",
					"", 0, 0, mContext.getResources().getString(R.string.cloud_category_recommend_daily_songs)));

		}
	}

	/**
	 * The receiver registered here is unregistered in onDestroy.
	 */
	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	private void showDialog() {
		// The dialog is indeterminate; the delayed message closes it if loading does not finish
		// within TIME_DELAY.
		mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes a late MSG_CLOSE_DIALOG do nothing.
			mProgressDialog = null;
		}
	}

	private void showNetworkErrorToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	private void showLoadDataToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
	}

	private void showNoAudioToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_local_unsupport), Toast.LENGTH_SHORT).show();
	}

	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
		// Cleared after super.onDestroy so handler messages arriving afterwards are ignored.
		mContext = null;
	}

	private void log(String str) {
		Log.e(TAG, str);
	}

	class PlaylistReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				// A missing extra counts as not playing and stops the animation.
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
				if (playState)
					animation.start();
				else
					animation.stop();
			}
		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			showLoadDataToast();
			// The row id arg3 is used as the index into mMusicList.
			int position = (int) arg3;
			ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
			// Lists over 100 songs are cut to a window of 100. For size 250: position 30 sends
			// items 30 to 129 with index 0, and position 200 sends items 150 to 249 with index 200
			// - 150 = 50. Lists of 100 or fewer go whole with the tapped index.
			if (mMusicList.size() > 100) {
				if (mMusicList.size() - position >= 100) {
					for (int i = 0; i < 100; i++) {
						musicList.add(mMusicList.get(position + i));
					}
					position = 0;
				} else {
					for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
						musicList.add(mMusicList.get(i));
					}
					position = position - (mMusicList.size() - 100);
				}
			} else {
				musicList = mMusicList;
			}
			// 发送播放列表事件
			Intent intent = new Intent("com.quavidex.wifiaudio.play");
			intent.putExtra("musicInfoList", musicList);
			intent.putExtra("listIndex", position);
			// With no device known the song plays on the local player; otherwise it goes to the
			// last used device, and PlayActivity gets the same target.
			if (deviceList.size() == 0) {
				intent.putExtra("deviceIP", "localPlayer");
			} else {
				intent.putExtra("deviceIP", "lastDevice");
			}
			mContext.sendBroadcast(intent);
			Intent intentPlay = new Intent();
			intentPlay.setClass(mContext, PlayActivity.class);

			if (deviceList.size() == 0) {
				intentPlay.putExtra("DEVICE_PLAYER_IP", "localPlayer");
			} else {
				intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
			}
			startActivity(intentPlay);
		}
	};

	/**
	 * Closes the screen, like the back image listener set in setClickListener.
	 */
	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Opens PlayActivity with no extras, like the play-state area listener.
	 */
	View.OnClickListener playListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

}
