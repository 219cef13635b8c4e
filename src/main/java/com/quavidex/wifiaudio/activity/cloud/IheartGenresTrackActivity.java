/*
 * Lists the tracks of one iHeart genre, named by the "name" extra, and starts playback of the
 * tapped track on a networked device. loadData shows a progress dialog with a 15-second timeout
 * and asks IheartGenresTrack for tracks through mHandler. Each reply is appended to mTrackList,
 * and updateUI rebuilds mMusicList from it so that both lists share the same indices. A tap
 * broadcasts a window of at most 100 MusicInfo entries with a start index and opens PlayActivity.
 * The tap only does this when DLNAContainer reported devices at creation.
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
import android.text.TextUtils;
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
import com.quavidex.wifiaudio.adapter.CloudIheartTracksAdapter;
import com.quavidex.wifiaudio.base.IheartTrackHitInfo;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.iheart.http.IheartGenresTrack;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class IheartGenresTrackActivity extends BaseActivity {
	private static final String TAG = IheartGenresTrackActivity.class
			.getSimpleName();
	private static final int MSG_CLOSE_DIALOG = 10000;
	private static final int TIME_DELAY = 1000 * 15;
	private String mTitle;
	private int mTotal;
	/**
	 * Raw track results; cleared in loadData and appended by message 20060.
	 */
	private List<IheartTrackHitInfo> mTrackList = new ArrayList<IheartTrackHitInfo>();

	private CloudIheartTracksAdapter mTrackAdapter;
	private ListView mLvTracks;
	private boolean playState;
	private Context mContext;
	private IheartGenresTrack iheartGenresTrack = null;
	private ProgressDialog mProgressDialog;

	private PlaylistReceiver receiver;
	private LinearLayout mLayoutTitle;
	private ImageView imgBack;
	private RelativeLayout layPlaystate;
	private ImageView imgSearch;
	private ImageView imgPlayList;
	private TextView tvTitle;

	private AnimationDrawable animation;

	/**
	 * 播放列表
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	/**
	 * Read once in onCreate; each tap checks only whether it is empty.
	 */
	private List<Device> deviceList;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mContext is null only after onDestroy, so late replies and the pending timeout are
			// dropped.
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
			case MSG_CLOSE_DIALOG:
				// 连接超时处理
				log("MSG_CLOSE_DIALOG");
				// dismissDialog nulls the dialog, so a timeout arriving after a reply shows no
				// error.
				if (mProgressDialog != null) {
					dismissDialog();
					showNetworkErrorToast();
				}
				break;
			// Message 20060 carries the total under "count" and a page of tracks under "track";
			// message 20061 only closes the dialog and reports a network error.
			case 20060: {
				log("MSG_GET_CATEGORY_TRACK_SUCC");
				Bundle bundle = msg.getData();
				mTotal = bundle.getInt("count");
				ArrayList<IheartTrackHitInfo> mTrackPageList = (ArrayList<IheartTrackHitInfo>) bundle
						.getSerializable("track");
				mTrackList.addAll(mTrackPageList);

				log("mTrackList sizeof:" + mTrackList.size());
				dismissDialog();
				updateUI();
			}
				break;
			case 20061: {
				log("MSG_GET_CATEGORY_TRACK_FAIL");
				dismissDialog();
				showNetworkErrorToast();
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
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
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_iheart_category);
		super.onCreate(savedInstanceState);
		mContext = this;
		// Read before initUI and loadData, because it sets the title and is the query passed to
		// getTrack.
		mTitle = getIntent().getStringExtra("name");
		// 获取设备列表
		DLNAContainer.getInstance();
		deviceList = DLNAContainer.getDevices();

		initUI();

		regReceiver();
		loadData();
	}

	private void initUI() {
		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mTitle);
		tvTitle.setVisibility(View.VISIBLE);
		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		animation = (AnimationDrawable) imgPlayList.getBackground();
		/*
		 * 判断当前是否是播放状态
		 */
		playState = Constants.IS_PLAYING;
		if (playState) {

			animation.start();
		} else {
			animation.stop();
		}
		imgBack = (ImageView) findViewById(R.id.img_left);

		mLvTracks = (ListView) findViewById(R.id.lv_category);
		mTrackAdapter = new CloudIheartTracksAdapter(mContext, mTrackList,mLvTracks);
		mLvTracks.setAdapter(mTrackAdapter);
		mLvTracks.setClickable(true);
		mLvTracks.setOnItemClickListener(mItemClickListener);

		mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Called only when a finger drag starts, not on flings or when scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mTrackAdapter.reset();
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		setClickListener();
	}

	private void updateUI() {
		// getMusicData must run first so the adapter receives the rebuilt list before it redraws.
		getMusicData();
		mTrackAdapter.setTrackDate(mMusicList);
		mTrackAdapter.notifyDataSetChanged();
	}

	private void getMusicData() {
		log("getMusicData mTracksList size:" + mTrackList.size());
		mMusicList.clear();
		for (int i = 0; i < mTrackList.size(); i++) {
			String trackTitle;
			String url;
			String streamingUrl;
			String artist;
			String album;
			String coverUrl;

			IheartTrackHitInfo track = mTrackList.get(i);
			trackTitle = track.getName();

			// The playback URL prefers the HLS stream, then PLS, else empty.
			if (track.getStreams().getHls_stream() != null) {
				url = track.getStreams().getHls_stream();
			} else if (track.getStreams().getPls_stream() != null) {
				url = track.getStreams().getPls_stream();
			} else {
				url = "";
			}

			// A fallback URL prefers the Shoutcast stream, then STW, else empty.
			if (track.getStreams().getShoutcast_stream() != null) {
				streamingUrl = track.getStreams().getShoutcast_stream();
			} else if (track.getStreams().getStw_stream() != null) {
				streamingUrl = track.getStreams().getStw_stream();
			} else {
				streamingUrl = "";
			}
			// The description fills the artist slot, and the numeric id, as text, fills the album
			// slot.
			artist = track.getDescription();
			album = track.getId() + "";
			coverUrl = track.getLogo();

			// The fallback is used only when neither HLS nor PLS exists. For example, a track with
			// only a Shoutcast stream plays that stream.
			if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(streamingUrl)) {
				url = streamingUrl;
			}

			// Every track gets an entry even when both URLs are empty, which keeps the indices
			// aligned with mTrackList.
			mMusicList.add(new MusicInfo(trackTitle, url, "", artist, 0, 0,
					album, "", coverUrl, 0, 0, "", "", 0, 3));
		}
	}

	private void loadData() {
		showDialog();
		mTrackList.clear();
		if (iheartGenresTrack == null) {
			iheartGenresTrack = new IheartGenresTrack(mContext, mHandler);
		}
		try {
			// On a JSONException no reply reaches the handler, so the dialog stays until the
			// 15-second timeout closes it with an error.
			iheartGenresTrack.getTrack(mTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 注册一个广播
	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		this.registerReceiver(receiver, filter);
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			// With no devices listed, nothing is sent and a "local unsupported" toast is shown.
			if (deviceList.size() > 0) {
				showLoadDataToast();

				// send at most 100 tracks, starting at the clicked one where possible
				int index = (int) arg3;
				ArrayList<MusicInfo> sendMusicList = new ArrayList<MusicInfo>();
				if (mMusicList.size() > 100) {
					// For 250 tracks and index 50, 250-50=200≥100, so tracks 50–149 are sent and
					// the start index becomes 0.
					if (mMusicList.size() - index >= 100) {
						for (int i = 0; i < 100; i++) {
							sendMusicList.add(mMusicList.get(index + i));
						}
						index = 0;
					} else {
						// For 250 tracks and index 200, only 50 remain, so the last 100 (150–249)
						// are sent and the index becomes 200-150=50, still the clicked track.
						for (int i = mMusicList.size()
								- 100; i < mMusicList
								.size(); i++) {
							sendMusicList.add(mMusicList.get(i));
						}
						index = (int) arg3
								- (mMusicList.size() - 100);
					}

				} else {
					// With 100 or fewer tracks the whole list is sent and the clicked index is
					// kept as is.
					sendMusicList = mMusicList;
				}
				Intent intent = new Intent(
						"com.quavidex.wifiaudio.playLiveProgram");
				intent.putExtra("musicInfoList", sendMusicList);
				intent.putExtra("listIndex", index);
				intent.putExtra("deviceIP",
						"lastDevice");

				// The broadcast hands the list to the playback side; PlayActivity is opened
				// afterwards to show it.
				mContext.sendBroadcast(intent);

				Intent intentPlay = new Intent();
				intentPlay.setClass(mContext, PlayActivity.class);
				intentPlay.putExtra("DEVICE_PLAYER_IP",
						"lastDevice");
				startActivity(intentPlay);
			} else {
				showNoAudioToast();
			}
		}

	};

	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}

	};

	View.OnClickListener playListener = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", mContext
				.getResources().getString(R.string.cloud_data_loading), true);
		// The timeout is never cancelled; the handler's null check on mProgressDialog makes a late
		// firing a no-op.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showLoadDataToast() {
		String errorTip = mContext.getResources().getString(
				R.string.cloud_data_loading);
		Toast.makeText(mContext, errorTip, Toast.LENGTH_LONG).show();
	}

	private void showNetworkErrorToast() {
		String errorTip = mContext.getResources().getString(
				R.string.network_error);
		Toast.makeText(mContext, errorTip, Toast.LENGTH_LONG).show();
	}

	private void showNoAudioToast() {
		String tip = mContext.getResources().getString(
				R.string.cloud_local_unsupport);
		Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Unregistering the receiver and then nulling mContext keeps broadcasts and handler
		// messages from touching the finished screen.
		unregisterReceiver(receiver);
		super.onDestroy();
		mContext = null;
	}

	private void log(String log) {
		Log.e(TAG, log);
	}

	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The play-state flag in the extra defaults to false when missing, which stops the
			// animation.
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING,
						false);
				if (playState) {

					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}
}
