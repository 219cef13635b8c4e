/*
 * Shows the songs of one Xiami collection and hands them to the player. onCreate reads the
 * collection id, title, cover URL and count from the launching intent, then loadData asks
 * XiamiCollectDetail for the track list. mHandler receives that reply and walks the tracks one at
 * a time through XiamiSongDetail, and each reply triggers the next request through the shared
 * counter mIndex. When the walk ends, the gathered songs are turned into MusicInfo objects and
 * shown by the adapter. Taps send a play broadcast and open PlayActivity, and a play-status
 * broadcast drives the title-bar animation.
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
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.xiami.http.XiamiCollectDetail;
import com.quavidex.wifiaudio.xiami.http.XiamiSongDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class XiamiCollectTrackActivity extends BaseActivity {

	private static final String TAG = XiamiCollectTrackActivity.class.getSimpleName();
	/**
	 * Handler code for the load timeout, kept apart from the numeric reply codes in mHandler's
	 * switch.
	 */
	private static final int MSG_CLOSE_DIALOG = 10000;// 进度条消息
	/**
	 * Timeout in milliseconds; showDialog arms it and each song request re-arms it, so it measures
	 * 20 s since the last request, not the whole load.
	 */
	private static final int TIME_DELAY = 20000;// 超时等待时间

	private ProgressDialog mProgressDialog;

	private AnimationDrawable animation;
	private DisplayImageOptions options;
	private Context mContext;
	private PlaylistReceiver receiver;

	private ImageView imgBack;
	private ImageView imgPlayList;
	private ImageView imgSearch;
	private RelativeLayout layPlaystate;

	private LinearLayout mLayoutTitle;
	private TextView tvTitle;

	private LinearLayout mLayoutPlayAll;
	private ImageView imgCover;
	private ImageView imgHotKey;
	private TextView tvTrackNum;
	private TextView tvSelectNum;

	private ListView mLvTracks;
	private CloudXiamiCollectTracksAdapter mTracksAdapter;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Raw tracks from the collection reply; their order fixes which song id each step of the
	 * detail chain asks for.
	 */
	private ArrayList<XiamiSongEntity> mTracksList = new ArrayList<XiamiSongEntity>();
	/**
	 * Index of the next track in mTracksList to request; getSongListenFileBySongId advances it
	 * after each request, and mHandler compares it with the list size to end the chain.
	 */
	private int mIndex = 0;
	/**
	 * Song details gathered by the chain, in reply order; a track whose detail fails is left out,
	 * so positions here need not match mTracksList.
	 */
	private ArrayList<XiamiSongEntity> mTracksSongList = new ArrayList<XiamiSongEntity>();
	/**
	 * MusicInfo form of mTracksSongList, rebuilt by getMusicData; it backs the adapter and is the
	 * list sent to the player.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

	private int mListId;// 歌单ID
	private String mAlbumName;
	private String mAlbumUrl;
	private int mTrackNumTotal;
	private boolean playState;
	private int mPageNumCur;
	/**
	 * Renderer list read from DLNAContainer at creation; whether it is empty decides between the
	 * local player and the last device.
	 */
	private List<Device> deviceList;

	private XiamiCollectDetail collectDetail = null;
	private XiamiSongDetail songDetail = null;

	/**
	 * 返回监听
	 */
	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 进入播放界面
	 */
	View.OnClickListener playListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_xiami_collect_track);
		super.onCreate(savedInstanceState);
		mContext = this;

		Intent intent = getIntent();
		// Extras from the caller: count and title label the screen, track_id selects the
		// collection to load, and url is the cover, also copied into each MusicInfo.
		mTrackNumTotal = intent.getIntExtra("count", 0);
		mListId = intent.getIntExtra("track_id", 0);
		mAlbumName = intent.getStringExtra("title");
		mAlbumUrl = intent.getStringExtra("url");

        deviceList = DLNAContainer.getInstance().getDevices();
		initUI();
		regReceiver();

		// Comes after initUI because the reply path ends in updateUI, which needs the adapter
		// initUI creates.
		loadData();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// 标题栏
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
		// Starts the animation from the global play flag; PlaylistReceiver keeps it in step
		// afterwards.
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}
		imgBack = (ImageView) findViewById(R.id.img_left);
		// 播放所有
		imgCover = (ImageView) findViewById(R.id.img_cover);
		// The cover is only loaded when the caller passed a URL.
		if (mAlbumUrl != null) {
			imageLoader.displayImage(mAlbumUrl, imgCover, options);
		}
		mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);
		imgHotKey = (ImageView) findViewById(R.id.img_hotkey);
		imgHotKey.setVisibility(View.GONE);
		tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
		tvTrackNum.setText(getString(R.string.cloud_track_total_count, mTrackNumTotal));
		tvSelectNum = (TextView) findViewById(R.id.tv_select);
		tvSelectNum.setVisibility(View.GONE);

		// 音频列表
		mLvTracks = (ListView) findViewById(R.id.list_track);
		// The adapter starts on the empty mTracksList; updateUI later hands it mMusicList through
		// setTrackDate.
		mTracksAdapter = new CloudXiamiCollectTracksAdapter(mContext, mTracksList, mLvTracks);
		mLvTracks.setAdapter(mTracksAdapter);
		mLvTracks.setClickable(true);
		mLvTracks.setOnItemClickListener(mItemClickListener);
		// 触摸滚动listView时，重置适配器
		mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a touch-driven scroll resets the adapter; flings and the idle state leave
				// it alone.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

					mTracksAdapter.reset();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		setClickListener();
	}

	/**
	 * 添加监听
	 */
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

		mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Play all needs at least one known renderer; it sends the whole mMusicList with
				// no listIndex extra, unlike a single tap.
				boolean isHasAudio = deviceList.size() > 0 ? true : false;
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

	/**
	 * 加载数据
	 * 
	 * @method loadData()
	 */
	private void loadData() {
		// showDialog also arms the timeout, so a collection request that never answers ends with
		// the network-error toast.
		showDialog();
		// Cleared before the request so the success case appends to an empty list.
		mTracksList.clear();
		if (collectDetail == null) {
			// Created once and reused; it reports back through mHandler.
			collectDetail = new XiamiCollectDetail(mContext, mHandler);
		}
		// 获取歌曲列表
		collectDetail.requestCollectDetail(mListId);
	}

	/**
	 * 通过歌曲ID获取试听地址
	 * 
	 * @method getSongListenFileBySongId()
	 */
	private void getSongListenFileBySongId(int songId) {
		if (songDetail == null) {
			songDetail = new XiamiSongDetail(mContext, mHandler);
		}
		songDetail.requestSongs(songId);
		// Removing first keeps one pending timeout at a time, so the clock restarts at every song
		// request.
		mHandler.removeMessages(MSG_CLOSE_DIALOG);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
		// Advanced after the request, so it already points at the next track when the reply
		// arrives. With three tracks: request 0 sets it to 1, request 1 to 2, request 2 to 3, and
		// the third reply finds 3 is not below 3 and ends the chain.
		mIndex++;
	}

	/**
	 * MusicInfo结构Data数据
	 * 
	 * @method updateUI()
	 */
	private void updateUI() {
		// The list is rebuilt before the adapter gets it, since setTrackDate receives mMusicList
		// itself.
		getMusicData();
		mTracksAdapter.setTrackDate(mMusicList);
		mTracksAdapter.notifyDataSetChanged();
	}

	/**
	 * 把歌曲信息转换为MusicInfo列表
	 * 
	 * @method getMusicData()
	 */
	private void getMusicData() {
		log("getMusicData mTracksSongList size:" + mTracksSongList.size());
		// Rebuilt from scratch so repeated calls do not duplicate songs.
		mMusicList.clear();
		for (int index = 0; index < mTracksSongList.size(); index++) {
			XiamiSongEntity track = mTracksSongList.get(index);
			String title = track.getSong_name();
			String cloudUrlM = track.getListen_file();
			String artist = track.getArtist_name();
			// The entity length is in seconds and MusicInfo takes milliseconds, so 215 becomes
			// 215000.
			int duration = track.getLength() * 1000;
			String albumId = "" + track.getAlbum_id();
			String songId = "" + track.getSong_id();
			String mAlbumUrl = this.mAlbumUrl;
			// Every song gets the collection's cover URL and title.
			MusicInfo musicInfo = new MusicInfo(title, cloudUrlM, "", artist, duration, albumId, songId, mAlbumUrl, 0, "", "", 0, 0, mAlbumName);
			mMusicList.add(musicInfo);
		}
	}

	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		// Only play-status broadcasts are received; onDestroy unregisters this receiver.
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	/**
	 * 每个Item监听
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			showLoadDataToast();
			// The row id, not arg2, is used as the index into mMusicList.
			int pos = (int) arg3;
			// MusicInfo结构歌曲信息
			ArrayList<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();
			// Lists over 100 songs are cut to a 100-song window, and pos is shifted so it still
			// points at the tapped song inside that window.
			if (mMusicList.size() > 100) {
				// 从点击位置起最多取100首
				if (mMusicList.size() - pos >= 100) {
					// 后100首足够
					for (int i = 0; i < 100; i++) {
						musicInfoList.add(mMusicList.get(pos + i));
					}
					// The window starts at the tapped song, so its index is 0. With 250 songs and
					// a tap at 40, songs 40 to 139 are sent with index 0.
					pos = 0;
				} else {
					// 取全部音乐的最后100首
					for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
						musicInfoList.add(mMusicList.get(i));
					}
					// Shift into window coordinates: with 250 songs and a tap at 200, songs 150 to
					// 249 are sent and pos becomes 200 - 150 = 50.
					pos -= (mMusicList.size() - 100);
				}
			} else {
				// At 100 songs or fewer the full list is sent and pos stays as tapped.
				musicInfoList = mMusicList;
			}
			// 发送广播
			Intent intent = new Intent("com.quavidex.wifiaudio.play");
			intent.putExtra("musicInfoList", musicInfoList);
			intent.putExtra("listIndex", pos);
			// With no renderer known the song plays on the local player; the broadcast and
			// PlayActivity get the same target.
			if (deviceList.size() == 0) {
				intent.putExtra("deviceIP", "localPlayer");
			} else {
				intent.putExtra("deviceIP", "lastDevice");
			}
			mContext.sendBroadcast(intent);
			// 播放界面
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
	 * 消息处理:显示适配器
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mContext is cleared in onDestroy, so replies or timeouts arriving after the screen
			// is gone are dropped here.
			if (mContext == null) {
				return;
			}
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 20075:// MSG_GET_COLLECT_DETAIL_SUCC
				log("MSG_GET_COLLECT_DETAIL_SUCC");
				mPageNumCur = bundle.getInt("pager");
				mTrackNumTotal = bundle.getInt("count");
				ArrayList<XiamiSongEntity> tracksList = (ArrayList<XiamiSongEntity>) bundle.getSerializable("collect");
				mTracksList.addAll(tracksList);
				if (mTracksList != null) {
					log("mTracksList sizeof:" + mTracksList.size());
				}
				// Starts the detail chain at the first track; an empty collection starts nothing
				// and the dialog stays until the timeout fires.
				if (mTracksList.size() > 0) {
					mTracksSongList.clear();
					getSongListenFileBySongId(mTracksList.get(0).getSong_id());
				}
				break;
			case 20076:// MSG_GET_COLLECT_DETAIL_FAIL
				log("MSG_GET_COLLECT_DETAIL_FAIL");
				dismissDialog();
				showNetworkErrorToast();
				break;
			case 20087:// MSG_GET_SONG_DETAIL_SUCC
				log("MSG_GET_SONG_DETAIL_SUCC");
				XiamiSongEntity track = (XiamiSongEntity) bundle.getSerializable("track");
				if (track != null) {
					mTracksSongList.add(track);
				}
				// 通过歌曲ID获取试听地址
				if (mIndex < mTracksList.size()) {
					getSongListenFileBySongId(mTracksList.get(mIndex).getSong_id());
				} else {
	
					// Last reply: closing the dialog sets mProgressDialog to null, so the
					// still-queued timeout later does nothing.
					dismissDialog();
					updateUI();
				}
				break;
			// A failed song detail is skipped and the chain moves on to the remaining songs.
			case 20088:// MSG_GET_SONG_DETAIL_FAIL
				log("MSG_GET_SONG_DETAIL_FAIL");
				if (mIndex < mTracksList.size()) {
					getSongListenFileBySongId(mTracksList.get(mIndex).getSong_id());
				} else {
					dismissDialog();
					updateUI();
				}
				break;
			// Acts only while the dialog is open; after dismissDialog the field is null and a late
			// timeout is ignored.
			case MSG_CLOSE_DIALOG:
				log("MSG_CLOSE_DIALOG");
				if (mProgressDialog != null) {
					dismissDialog();
					showNetworkErrorToast();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 接收广播，改变控制的播放状态
	 */
	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				// A missing extra reads as not playing.
				boolean playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
				XiamiCollectTrackActivity.this.playState = playState;
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}

	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
		// Queued without removing earlier ones; the first song request clears it through
		// removeMessages.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void dismissDialog() {
		// The null check makes a second dismiss a no-op, since both the end of the chain and the
		// timeout can call it.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showNetworkErrorToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	private void showLoadDataToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_SHORT).show();
	}

	private void showNoAudioToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_local_unsupport), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
		// Cleared after the receiver is gone so mHandler's null check stops any later message
		// handling.
		mContext = null;
	}


	private void log(String str) {
		// Logs at error level under the class name.
		Log.e(TAG, str);
	}
}
