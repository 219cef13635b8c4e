/*
 * Lists the tracks of one iHeart entry, named by the "name" extra, and sends a chosen track with
 * its neighbours to the last used playback device. loadData shows a progress dialog and asks
 * IheartCountryTrack for tracks matching the name. mHandler appends each returned batch to
 * mTrackList, then updateUI rebuilds mMusicList from all of mTrackList and hands it to the
 * adapter. On a tap, up to 100 entries of mMusicList are broadcast as a play list and PlayActivity
 * is opened. A play-status receiver keeps the title-bar animation in step, and a 15-second timeout
 * reports a network error if loading has not finished.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.annotation.SuppressLint;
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
import com.quavidex.wifiaudio.iheart.http.IheartCountryTrack;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class IheartCountryTrackActivity extends BaseActivity{

	private static final String TAG = IheartCountryTrackActivity.class.getSimpleName();
	private Context mContext;
	// UI variable
	private LinearLayout mLayoutTitle;
	private ImageView imgBack;	
	private ImageView imgSearch;
	private ImageView imgPlayList;
	private RelativeLayout layPlaystate;
	private AnimationDrawable animation;	
	private TextView tvTitle;
	private ListView mLvTracks;
	private String mTitle= "";

	private static final int TIME_DELAY = 15 * 1000; 
	private static final int MSG_CLOSE_DIALOG = 10000;
	private int mTotal;

	/**
	 * MusicInfo forms of every entry in mTrackList, rebuilt in full by getMusicData on each batch,
	 * so indices match mTrackList; taps index into this list.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private List<IheartTrackHitInfo> mTrackList = new ArrayList<IheartTrackHitInfo>();

	private IheartCountryTrack iheartTrack = null;

	private ProgressDialog mProgressDialog;

	private PlaylistReceiver receiver;
	private boolean playState;
	private CloudIheartTracksAdapter mTrackAdapter;
	/**
	 * DLNA devices obtained in onCreate; an empty list makes taps show the unsupported toast
	 * instead of playing.
	 */
	private List<Device> deviceList;
	/**
	 * Handles IheartCountryTrack's result messages and the local timeout; it returns early once
	 * onDestroy has cleared mContext, so late messages touch no views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
			case 20060:
				log("MSG_GET_CATEGORY_TRACK_SUCC");
				//更新ui
				Bundle b = msg.getData();
				mTotal = b.getInt("count");
				// Batch of tracks from the response's "track" entry; only mTrackList is updated
				// here, and updateUI derives the play data from it.
				ArrayList trackList = (ArrayList) b.getSerializable("track");

				mTrackList.addAll(trackList);

				log("mTrackList sizeof:" + mTrackList.size());
				dismissDialog();
				updateUI();
				break;
			case 20061:
				log("MSG_GET_CATEGORY_TRACK_FAIL");
				dismissDialog();
				showNetworkErrorToast();
				break;

			case MSG_CLOSE_DIALOG:
				log("MSG_CLOSE_DIALOG");
				// The timeout message is never removed; when a response already closed the dialog,
				// mProgressDialog is null and nothing is shown.
				if (mProgressDialog != null) {
					dismissDialog();
					showNetworkErrorToast();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IheartCountryTrackActivity.this.finish();
		}
	};

	View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

	private void setClickListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IheartCountryTrackActivity.this.finish();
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
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("name");
		DLNAContainer.getInstance();
		deviceList = DLNAContainer.getDevices();

		initUI();
		regReceiver();
		loadData();
	}

	/**
	 * init ui elements
	 */
	private void initUI() {

		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// Requires the "name" extra; it is shown upper-cased here and is the query in loadData.
		tvTitle.setText(mTitle.toUpperCase());
		tvTitle.setVisibility(View.VISIBLE);

		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		animation = (AnimationDrawable) imgPlayList.getBackground();
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}

		imgBack = (ImageView) findViewById(R.id.img_left);
		mLvTracks = (ListView) findViewById(R.id.lv_category);
		mTrackAdapter = new CloudIheartTracksAdapter(mContext, mTrackList, mLvTracks);
		mLvTracks.setAdapter(mTrackAdapter);
		mLvTracks.setClickable(true);
		mLvTracks.setOnItemClickListener(mItemClickListener);
		mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {
			

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Calls the adapter's reset each time the user starts a touch-drag scroll; flings
				// and the idle state are ignored.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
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

	/**
	 * update ui elements
	 */
	private void updateUI() {
		// getMusicData must run first so setTrackDate receives a list matching the current
		// mTrackList.
		getMusicData();
		mTrackAdapter.setTrackDate(mMusicList);
		mTrackAdapter.notifyDataSetChanged();
	}

	/**
	 * Every track yields exactly one MusicInfo, keeping mMusicList index-aligned with mTrackList;
	 * for example a track with null pls and hls streams but an stw stream gets its stw URL, and
	 * one with no stream at all still gets an entry with an empty URL.
	 */
	private void getMusicData() {
		log("getMusicData mTracksList size:" + mTrackList.size());
		String strTitle = "";
		String strMUrl = "";//pls_stream优先，其次hls_stream
		String strLUrl = "";//stw_stream优先，其次shoutcast_stream
		String strUrl = "";//mu优先。若无则用l
		String strArtist = "";
		String strAId = "";
		String strLogo = "";
		mMusicList.clear();
		for (int i = 0; i < mTrackList.size(); i++) {
			IheartTrackHitInfo info = mTrackList.get(i);
			strTitle = info.getName();
			// getStreams() is dereferenced for each track, so every entry must carry a streams
			// object.
			if (info.getStreams().getPls_stream() != null) {
				strMUrl = info.getStreams().getPls_stream();
			}else if (info.getStreams().getHls_stream() != null) {
				strMUrl = info.getStreams().getHls_stream();
			}else {
				strMUrl = "";
			}
			if (info.getStreams().getStw_stream() != null) {
				strLUrl = info.getStreams().getStw_stream();
			}else if (info.getStreams().getShoutcast_stream() != null) {
				strLUrl = info.getStreams().getShoutcast_stream();
			}else {
				strLUrl = "";
			}
			strArtist = info.getDescription();
			strAId = "" + info.getId();
			
			strLogo = info.getLogo();

			strUrl = strMUrl;

			// The fallback is taken only when the main URL is null or empty by TextUtils.isEmpty
			// and the fallback URL is not.
			if(TextUtils.isEmpty(strMUrl) && (!TextUtils.isEmpty(strLUrl))){
				strUrl = strLUrl;
			}
			mMusicList.add(new MusicInfo(strTitle, strUrl, "", strArtist, 0, 0, strAId, "", strLogo, 0, 0, "", "", 0, 3));
		}
	}

	/**
	 * play the selected track on the last used device
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			log("mItemClickListener  arg2:"+position+"  arg3:"+id);
			if (deviceList.size() > 0) {
				showLoadDataToast();
				int playPosition = (int) id;
				ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
				// The row id is used as the index into mMusicList. Lists over 100 entries are cut
				// to a 100-entry window and playPosition is shifted to keep the tapped track: with
				// 250 entries and a tap at 30, 250 - 30 = 220 ≥ 100, so entries 30..129 are sent
				// with index 0. A tap at 200 leaves only 50, so the last 100 (150..249) are sent
				// with index 200 - 150 = 50. With 100 or fewer, the whole list and unchanged index
				// are sent.
				if (mMusicList.size() > 100) {
					if (mMusicList.size() - playPosition >= 100) {
						for (int i = 0; i < 100; i++) {
							playList.add(mMusicList.get(playPosition+i));
						}
						playPosition = 0;
					}else {
						for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
							playList.add(mMusicList.get(i));
						}
						playPosition -= mMusicList.size() - 100;
					}
				}else {
					playList = mMusicList;
				}
				// The play list, its start index and the "lastDevice" target travel in a
				// broadcast; PlayActivity is then opened for the same target.
				Intent intent = new Intent("com.quavidex.wifiaudio.playLiveProgram");
				intent.putExtra("musicInfoList", playList);
				intent.putExtra("listIndex", playPosition);//int position
				intent.putExtra("deviceIP", "lastDevice");
				mContext.sendBroadcast(intent);
				Intent intentPlay = new Intent();
				intentPlay.setClass(mContext, PlayActivity.class);
				intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
				startActivity(intentPlay);
			}else {
				showNoAudioToast();
			}
		}
	};

	/**
	 * request data from iheart server
	 */
	private void loadData() {
		showDialog();
		mTrackList.clear();
		// The fetcher is created once and reused by later calls; if getTrack throws a
		// JSONException, only the trace is printed and the dialog stays until the timeout shows
		// the network error toast.
		if (iheartTrack == null) {
			iheartTrack = new IheartCountryTrack(mContext, mHandler);
		}
		try {
			iheartTrack.getTrack(mTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * register broadcast receiver
	 */
	private void regReceiver() {
		receiver = new IheartCountryTrackActivity.PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", getResources()
				.getString(R.string.cloud_data_loading), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	/**
	 * Nulls the field so repeat calls do nothing and the timeout handler can tell that loading
	 * finished.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	private void showLoadDataToast() {
		Toast.makeText(mContext,
				mContext.getResources().getString(R.string.cloud_data_loading),
				Toast.LENGTH_LONG).show();
	}
	private void showNetworkErrorToast() {
		Toast.makeText(
				mContext,
				mContext.getResources().getString(
						R.string.network_error), Toast.LENGTH_LONG)
						.show();
	}
	private void showNoAudioToast() {
		Toast.makeText(
				mContext,
				mContext.getResources().getString(
						R.string.cloud_local_unsupport), Toast.LENGTH_SHORT).show();
	}
	class PlaylistReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Sets the title-bar animation from the Constants.SHARE_PLAYING extra, treating an
			// absent extra as not playing.
			if (arg1.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				playState = arg1.getBooleanExtra(Constants.SHARE_PLAYING, false);
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate, then clears mContext so mHandler drops queued
		// messages.
		unregisterReceiver(receiver);
		super.onDestroy();
		mContext = null;
	}


	private void log(String msg) {
		Log.e(TAG, msg);
	}

}
