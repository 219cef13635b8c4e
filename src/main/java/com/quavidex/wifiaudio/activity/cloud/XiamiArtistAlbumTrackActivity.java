/*
 * Shows the tracks of one music album from the Xiami cloud service and starts their playback.
 * onCreate reads the album from the launching intent, builds the header and list, then requests
 * the album's song list. Each handler reply for a song's detail triggers the request for the next
 * one, through the shared counter mIndex, and the list is filled once the chain ends. Tapping a
 * row or play-all broadcasts a MusicInfo list and opens PlayActivity. A 30-second timeout message
 * closes the loading dialog with a network error, and a receiver starts or stops the play-state
 * animation.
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
import com.quavidex.wifiaudio.adapter.CloudXiamiCollectTracksAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.XiamiAlbumEntity;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.quavidex.wifiaudio.xiami.http.XiamiAlbumDetail;
import com.quavidex.wifiaudio.xiami.http.XiamiCollectDetail;
import com.quavidex.wifiaudio.xiami.http.XiamiSongDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class XiamiArtistAlbumTrackActivity extends BaseActivity {
	private final static String TAG = XiamiArtistAlbumTrackActivity.class
			.getSimpleName();

	// UI
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView imgBack, imgPlayList;

	private RelativeLayout layPlaystate;;

	private ImageView imgSearch, imgCover, imgHotKey;
	private TextView tvTitle, tvTrackNum;
	private DisplayImageOptions options;
	// UI: LinearLayout
	private LinearLayout mLayoutTitle, mLayoutPlayAll;
	// UI: Album List
	private ListView mLvTracks;
	// UI Adapter
	private CloudXiamiCollectTracksAdapter mTracksAdapter;
	// Handler's Message
	private static final int MSG_CLOSE_DIALOG = 10000;
	// 加载进度框超时时间 (ms)
	private static final int TIME_DELAY = 30000;
	private static final int PAGER_NUM = 20;
	/**
	 * Replaced in onCreate by the intent's "album" extra, which initVariable then reads, so that
	 * extra must be present.
	 */
	private XiamiAlbumEntity mAlbumInfo = new XiamiAlbumEntity();
	/**
	 * Raw track list from the album reply; the adapter receives it at construction, and loadData
	 * clears it before each request.
	 */
	private ArrayList<XiamiSongEntity> mTracksList = new ArrayList<XiamiSongEntity>();;
	/**
	 * Taken from the album's song count, not from the loaded list, so the header can show a total
	 * before any track arrives.
	 */
	private int mTrackNumTotal;
	private ProgressDialog mProgressDialog;

	private Context mContext;
	private int mAlbumId;
	private String mAlbumName;
	private String mAlbumLogo;
	/**
	 * Index of the next track whose detail will be requested; getSongListenFileBySongId increments
	 * it after each request.
	 */
	private int mIndex = 0;
	/**
	 * Detailed song entities in reply order; a null reply adds nothing, so this list can be
	 * shorter than mTracksList.
	 */
	private ArrayList<XiamiSongEntity> mTracksSongList = new ArrayList<XiamiSongEntity>();
	private XiamiCollectDetail collectDetail = null;
	private TextView tvSelectNum;
	/**
	 * Rebuilt from mTracksSongList by getMusicData; it is what the adapter displays and what the
	 * play intents carry.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

	private PlaylistReceiver receiver;
	private AnimationDrawable animation;
	private boolean playState;
	/**
	 * Read once in onCreate; an empty list sends playback to "localPlayer" and makes play-all show
	 * an unsupported toast.
	 */
	private List<Device> deviceList;

	private XiamiAlbumDetail albumDetail = null;
	private XiamiSongDetail songDetail = null;

	/**
	 * mContext is nulled in onDestroy, so replies or timeouts that arrive after the activity is
	 * destroyed are dropped here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mContext != null) {
				Bundle data = msg.getData();
				switch (msg.what) {
				case MSG_CLOSE_DIALOG:
					log("MSG_CLOSE_DIALOG");
					// dismissDialog nulls mProgressDialog, so a timeout firing after loading
					// already finished shows no error.
					if (mProgressDialog != null) {
						dismissDialog();
						showNetworkErrorToast();
					}
					break;
				// MSG_GET_ALBUMS_DETAIL_SUCC
				case 20085:
					log("MSG_GET_ALBUMS_DETAIL_SUCC");
					ArrayList<XiamiSongEntity> mCollectList = (ArrayList<XiamiSongEntity>) data
							.getSerializable("track");
					if (mCollectList != null) {
						mTracksList.addAll(mCollectList);
						log("mTracksList sizeof:" + mTracksList.size());

					}
					// With no tracks nothing dismisses the dialog, so it stays until the timeout
					// closes it with the network-error toast.
					if (mTracksList.size() > 0) {
						mTracksSongList.clear();
						getSongListenFileBySongId(mTracksList.get(0)
								.getSong_id());
					}
					break;
				// MSG_GET_ALBUMS_DETAIL_FAIL
				case 20086:
					log("MSG_GET_ALBUMS_DETAIL_FAIL");
					dismissDialog();
					showNetworkErrorToast();
					break;
				// MSG_GET_SONG_DETAIL_SUCC
				case 20087:
					log("MSG_GET_SONG_DETAIL_SUCC");
					XiamiSongEntity mSongList = (XiamiSongEntity) data
							.getSerializable("track");
					if (mSongList != null) {
						mTracksSongList.add(mSongList);
					}

					// 逐首请求歌曲详情，全部完成后刷新列表
					if (mIndex < mTracksList.size()) {
						getSongListenFileBySongId(mTracksList.get(mIndex)
								.getSong_id());
					} else {
						dismissDialog();
						updateUI();

					}
					break;
				// MSG_GET_SONG_DETAIL_FAIL
				case 20088:
					log("MSG_GET_SONG_DETAIL_FAIL");
					// A failed detail stops the chain, and the songs collected so far are still
					// shown before the error toast.
					dismissDialog();
					updateUI();
					showNetworkErrorToast();
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};
	// ListView的点击事件
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			log("mItemClickListener" + "  arg2:" + position + "  arg3:" + id);
			showLoadDataToast();
			// The adapter's row id, not the position, indexes into mMusicList.
			int index = (int) id;
			ArrayList<MusicInfo> mList = new ArrayList<MusicInfo>();
			// 播放列表最多 100 首
			if (mMusicList.size() > 100) {
				if (mMusicList.size() - index >= 100) {
					for (int i = 0; i < 100; i++)
						mList.add(mMusicList.get(index + i));
					index = 0;
				} else {
					for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++)
						mList.add(mMusicList.get(i));
					index = index - (mMusicList.size() - 100);
				}

			} else
				mList = mMusicList;

			Intent intent = new Intent("com.quavidex.wifiaudio.play");
			intent.putExtra("musicInfoList", mList);
			intent.putExtra("listIndex", index);
			// The same device choice is made again below for PlayActivity, so both receive a
			// matching target.
			if (deviceList.size() == 0) {
				intent.putExtra("deviceIP", "localPlayer");
			} else {
				intent.putExtra("deviceIP", "lastDevice");
			}
			// The play broadcast goes out before PlayActivity is started.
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
				intent.setClass(mContext,
						PlayActivity.class);
				startActivity(intent);
			}
		});
		// Play-all needs a DLNA device, sends the whole mMusicList with no 100-song cap and no
		// listIndex, and always targets "lastDevice".
		mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isHasAudio;
				if (deviceList.size() > 0) {
					isHasAudio = true;
				} else {
					isHasAudio = false;
				}

				if (isHasAudio) {
					showLoadDataToast();
					mTracksAdapter.reset();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_xiami_collect_track);
		super.onCreate(savedInstanceState);
		mContext = this;
		mAlbumInfo = (XiamiAlbumEntity) getIntent().getSerializableExtra(
				"album");
		DLNAContainer.getInstance();
		deviceList = DLNAContainer.getDevices();

		// initVariable must run before initUI, which displays the album name, logo and count it
		// sets.
		initVariable();
		initUI();
		regReceiver();
		loadData();
	}

	private void initVariable() {
		options = ImageOptions.getListOptions();
		mTrackNumTotal = mAlbumInfo.getSong_count();
		mAlbumId = mAlbumInfo.getAlbum_id();
		mAlbumName = mAlbumInfo.getAlbum_name();
		mAlbumLogo = mAlbumInfo.getAlbum_logo();
		log("onCreate mAlbumId:" + mAlbumId + "   mAlbumName:" + mAlbumName);

	}

	private void initUI() {
		// 01 Title
		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mAlbumName);
		tvTitle.setVisibility(View.VISIBLE);
		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		animation = (AnimationDrawable) imgPlayList.getBackground();
		// Starting value comes from Constants.IS_PLAYING; PlaylistReceiver keeps it current
		// afterwards.
		playState = Constants.IS_PLAYING;
		if (playState == true) {
			animation.start();
		} else {
			animation.stop();
		}
		imgBack = (ImageView) findViewById(R.id.img_left);
		// 02 AlbumInfo
		imgCover = (ImageView) findViewById(R.id.img_cover);
		// The cover is loaded only when the album has a logo; otherwise the layout's default image
		// stays.
		if (mAlbumLogo != null) {
			imageLoader.displayImage(mAlbumLogo, imgCover, options);
		}
		mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);
		imgHotKey = (ImageView) findViewById(R.id.img_hotkey);
		imgHotKey.setVisibility(View.GONE);
		tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
		tvTrackNum.setText(getString(R.string.cloud_track_total_count,
				mTrackNumTotal));
		// Selecet number
		tvSelectNum = (TextView) findViewById(R.id.tv_select);
		tvSelectNum.setVisibility(View.GONE);
		// 04 Track List
		mLvTracks = (ListView) findViewById(R.id.list_track);
		mTracksAdapter = new CloudXiamiCollectTracksAdapter(mContext,
				mTracksList, mLvTracks);
		mLvTracks.setAdapter(mTracksAdapter);
		mLvTracks.setClickable(true);
		mLvTracks.setOnItemClickListener(mItemClickListener);

		mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is reset whenever the user begins dragging the list, the same call
				// play-all makes before playback.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mTracksAdapter.reset();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		setClickListener();
	}

	/**
	 * Shows the dialog, arms the first timeout and asks for the album's songs; the reply arrives
	 * in mHandler as code 20085 or 20086.
	 */
	private void loadData() {
		showDialog();
		mTracksList.clear();
		if (albumDetail == null) {
			albumDetail = new XiamiAlbumDetail(mContext, mHandler);
		}
		albumDetail.requestSongs(mAlbumId);
	}

	/**
	 * Each request re-arms the timeout: the pending one is removed and a new 30 s one posted, so
	 * the error shows only if a single request goes unanswered for 30 s.
	 */
	private void getSongListenFileBySongId(int songId) {
		if (songDetail == null) {
			songDetail = new XiamiSongDetail(mContext, mHandler);
		}
		songDetail.requestSongs(songId);
		mHandler.removeMessages(MSG_CLOSE_DIALOG);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
		// Incremented after the request, so the handler's next check sees the following index.
		mIndex++;
	}

	/**
	 * Rebuilds the MusicInfo list and hands it to the adapter; it runs only after the detail chain
	 * ends or fails.
	 */
	private void updateUI() {
		getMusicData();
		mTracksAdapter.setTrackDate(mMusicList);
		mTracksAdapter.notifyDataSetChanged();
	}

	private void getMusicData() {
		log("getMusicData mTracksSongList size:" + mTracksSongList.size());
		mMusicList.clear();
		for (int i = 0; i < mTracksSongList.size(); i++) {
			XiamiSongEntity trackInfo = mTracksSongList.get(i);
			String title = trackInfo.getSong_name();
			String cloudUrlM = trackInfo.getListen_file();
			String artist = trackInfo.getArtist_name();
			// The song length is scaled by 1000, so 215 becomes 215000.
			int duration = trackInfo.getLength() * 1000;
			String albumId = trackInfo.getAlbum_id() + "";
			String song_id = trackInfo.getSong_id() + "";
			// Both artwork fields and the album name come from this activity's album, not from the
			// song entity.
			String albumlogo = mAlbumLogo;
			mMusicList.add(new MusicInfo(title, cloudUrlM, "", artist, duration,
					albumId, song_id, mAlbumLogo, 0, "", albumlogo, 0, 0,
					mAlbumName));
		}
	}

	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		// Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
		// activity.
		registerReceiver(receiver, filter);
	}

	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "",
				getResources().getString(R.string.cloud_data_loading), true);
		// This posts the first timeout; later song requests replace it with fresh ones.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Nulling marks loading as finished; the timeout case and this method both check it.
			mProgressDialog = null;
		}
	}

	private void showNetworkErrorToast() {
		Toast.makeText(mContext,
				mContext.getResources().getString(R.string.network_error),
				Toast.LENGTH_LONG).show();
	}

	private void showLoadDataToast() {
		Toast.makeText(mContext,
				mContext.getResources().getString(R.string.cloud_data_loading),
				Toast.LENGTH_LONG).show();
	}

	private void showNoAudioToast() {
		Toast.makeText(mContext,
				mContext.getResources()
						.getString(R.string.cloud_local_unsupport),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// The receiver goes first, then mContext is nulled so mHandler ignores any later replies.
		unregisterReceiver(receiver);
		super.onDestroy();
		mContext = null;
	}

	class PlaylistReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				// A missing extra counts as not playing and stops the animation.
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING,
						false);
				if (playState == true) {
					animation.start();
				} else {
					animation.stop();
				}

			}
		}

	}

	private void log(String message) {
		// Every message is logged at error level under the class's simple name.
		Log.e(TAG, message);
	}
}
