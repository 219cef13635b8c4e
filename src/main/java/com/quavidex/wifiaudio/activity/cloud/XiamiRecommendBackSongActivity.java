/*
 * Fetches a recommended song list and then requests each song's details one at a time, chaining
 * every request from the handler's reply to the one before. A progress dialog covers the load, and
 * a 30-second timeout message is re-armed with each request, so a stalled call dismisses the
 * dialog with an error toast. When the last detail arrives, the songs become MusicInfo entries in
 * mMusicList, which the list adapter shows. Tapping a row or "play all" sends that list in a play
 * broadcast and opens PlayActivity. The target is the last DLNA device, or the local player when
 * no device is known.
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
import com.quavidex.wifiaudio.xiami.http.XiamiRecommendBackSongs;
import com.quavidex.wifiaudio.xiami.http.XiamiSongDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class XiamiRecommendBackSongActivity extends BaseActivity{
	private static final String TAG = XiamiRecommendBackSongActivity.class.getSimpleName();
	/**
	 * What identifies the timeout message and sets its delay in milliseconds: 30*1000 is 30
	 * seconds. showDialog posts it first, and each song request removes and reposts it.
	 */
	private static final int MSG_CLOSE_DIALOG = 10000;
	private static final int TIME_DELAY = 30*1000;
	
	private Context mContext;
	
	private LinearLayout  mLayoutTitle;
	private ImageView     imgSearch,imgBack;
	private TextView 	  tvTitle;
	private ImageView	  imgCover;
	private ImageView	  imgHotKey;
	private TextView      tvTrackNum;
	private TextView      tvSelectNum;
	private ListView      mLvTracks;
	private LinearLayout  mLayoutPlayAll;
	private CloudXiamiRecommendTracksAdapter mTracksAdapter;
	
	private ImageView  	  imgPlayList;
	private RelativeLayout layPlaystate;
	private boolean 	  playState;
	private AnimationDrawable animation;
	
	/**
	 * Taken once in onCreate from DLNAContainer. Its size picks between the local player and the
	 * last device on row taps, and it gates "play all".
	 */
	private List<Device> deviceList;
	/**
	 * Raw tracks from the list request, in the order the server returned them. Only their song ids
	 * are used, to drive the detail requests.
	 */
	private ArrayList<XiamiSongEntity> mTracksList = new ArrayList<XiamiSongEntity>();
	/**
	 * Position of the next track in mTracksList whose details will be requested. It is incremented
	 * right after each request is sent, so during a fetch it is one past the track in flight.
	 */
	private int    mIndex = 0;
	/**
	 * Detailed songs in arrival order. The adapter received this same list in initUI, and
	 * getMusicData converts it into mMusicList.
	 */
	private ArrayList<XiamiSongEntity> mTracksSongList = new ArrayList<XiamiSongEntity>();
	/**
	 * Play-ready entries rebuilt in getMusicData. This list, or a 100-entry slice of it, is what
	 * the play broadcasts carry.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	/**
	 * Cover URL for the header image and for every MusicInfo entry. While it is null, updateUI
	 * skips loading the cover.
	 */
	private String mAlbumLogo;
	
	/**
	 * Request helpers created on first use and reused afterwards. Both post their results to
	 * mHandler.
	 */
	private XiamiRecommendBackSongs backSong = null;
	private XiamiSongDetail songDetail = null;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();  
	private DisplayImageOptions options;
	private ProgressDialog mProgressDialog;
	
	private PlaylistReceiver	 	receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_xiami_collect_track);
		super.onCreate(savedInstanceState);
		mContext =  this;
		deviceList = DLNAContainer.getInstance().getDevices();
		initUI();
		regReceiver();
		loadData();
	}
	
	private void initUI() {
		mLayoutTitle = (LinearLayout)findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView)findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(mContext.getResources().getString(R.string.cloud_category_recommend_back_songs));
		tvTitle.setVisibility(View.VISIBLE);
        imgPlayList=(ImageView)findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate=(RelativeLayout)findViewById(R.id.lay_playstate);
        animation = (AnimationDrawable)imgPlayList.getBackground();
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}
		imgBack   = (ImageView)this.findViewById(R.id.img_left);
		imgCover  = (ImageView)this.findViewById(R.id.img_cover);
		mLayoutPlayAll = (LinearLayout)this.findViewById(R.id.layout_playall);
		imgHotKey = (ImageView)this.findViewById(R.id.img_hotkey);
		imgHotKey.setVisibility(View.GONE);
		tvTrackNum = (TextView)this.findViewById(R.id.tv_trackcount);
		tvSelectNum = (TextView)this.findViewById(R.id.tv_select);
		tvSelectNum.setVisibility(View.GONE);
		mLvTracks = (ListView)this.findViewById(R.id.list_track);
		mTracksAdapter = new CloudXiamiRecommendTracksAdapter(mContext, mTracksSongList, mLvTracks);
		mLvTracks.setAdapter(mTracksAdapter);
		mLvTracks.setClickable(true);
		mLvTracks.setOnItemClickListener(mItemClickListener);
		mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			// Calls the adapter's reset only when the user starts a touch drag. Flings and the
			// idle state leave it alone.
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					mTracksAdapter.reset();
				}
			}
			
		});
		setClickListener();
	}
	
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
				public void onClick(View v) {
					// "Play all" needs at least one known device and otherwise shows the
					// unsupported-local toast. It sends the whole mMusicList with no 100-entry cap
					// and no listIndex, aimed at "lastDevice".
					boolean isHasAudio = deviceList.size()>0? true: false;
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
	
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			showLoadDataToast();
			// The row id becomes the start index. With more than 100 songs, only a 100-song window
			// is sent, and the index is shifted to point at the same song inside that window.
			int index =(int)arg3;
			ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
			
			if (mMusicList.size() > 100) {
				// For example, with 150 songs and index 30, 150-30 = 120 is at least 100, so songs
				// 30 to 129 are sent and the tapped song is first, at index 0.
				if ((mMusicList.size()-index) >= 100) {
					for (int i=0; i<100; i++) {
						playList.add(mMusicList.get(index+i));
					}
					index =0;
				} else {
					// For example, with 150 songs and index 120, only 30 remain, so the last 100
					// songs (50 to 149) are sent and the index becomes 120-50 = 70.
					for (int i=(mMusicList.size()-100); i<mMusicList.size(); i++) {
						playList.add(mMusicList.get(i));
					}
					index -= (mMusicList.size() - 100);
				}
			} else {
				// With 100 or fewer songs, the list itself is sent and the index stays the tapped
				// row.
				playList = mMusicList;
			}
			
			Intent intent = new Intent("com.quavidex.wifiaudio.play");
			intent.putExtra("musicInfoList", playList);
			intent.putExtra("listIndex", index);
			// When no device is known, both the broadcast and PlayActivity are sent to
			// "localPlayer", so the two stay aimed at the same player.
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
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets mContext to null, so replies or timeouts that arrive after the screen
			// is gone are dropped here.
			if (null == mContext) { return;}
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 20106:
				log ("MSG_GET_RECOMMEND_BACK_SONGS_SUCC");
				ArrayList<XiamiSongEntity> tracksList = (ArrayList<XiamiSongEntity>) bundle.getSerializable("track");
				// The new tracks are appended, and then the detail chain starts from the first
				// track. If the list is empty, no request follows, and the dialog stays up until
				// the timeout closes it with the error toast.
				mTracksList.addAll(tracksList);
				if (null != mTracksList) {
					log ("mTracksList sizeof:"+mTracksList.size());
				}
				
				if (mTracksList.size() > 0) {
					mTracksSongList.clear();
					getSongListenFileBySongId(mTracksList.get(0).getSong_id());
				}
				break;
			case 20107:
				log ("MSG_GET_RECOMMEND_BACK_SONGS_FAIL");
				dismissDialog();
				showNetworkErrorToast();
				break;
			case 20087:
				log ("MSG_GET_SONG_DETAIL_SUCC");
				XiamiSongEntity song = (XiamiSongEntity) bundle.getSerializable("track");
				// The song is kept only when the reply carries one, and the chain goes on either
				// way. For example, with 3 tracks: request 0 sets mIndex to 1, then 1 sets it to
				// 2, then 2 sets it to 3. The third reply finds 3 < 3 false and shows the list.
				if (null != song) {
					mTracksSongList.add(song);
				}
				if (mIndex < mTracksList.size()) {
					getSongListenFileBySongId(mTracksList.get(mIndex).getSong_id());
				} else {
					dismissDialog();
					updateUI();
				}
				break;
			case 20088:
				// A failed detail request ends the chain. The songs fetched so far stay in
				// mTracksSongList but are not turned into mMusicList or shown.
				log ("MSG_GET_SONG_DETAIL_FAIL");
				dismissDialog();
				showNetworkErrorToast();
				break;
			case MSG_CLOSE_DIALOG:
				log ("MSG_CLOSE_DIALOG");
				// The delayed timeout starts again with each song request; it checks whether the
				// dialog is still open and stays quiet if loading already finished.
				if (null != mProgressDialog) {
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
	
	/**
	 * showDialog also arms the first timeout, which covers the list request until the first song
	 * request re-arms it.
	 */
	private void loadData() {
		showDialog();
		mTracksList.clear();
		if (null == backSong) {
			backSong = new XiamiRecommendBackSongs(mContext,mHandler);
		}
		backSong.requestBackSongs();
	}
	
	private void getSongListenFileBySongId(int song_id) {
		if (null == songDetail) {
			songDetail = new XiamiSongDetail(mContext,mHandler);
		}
		// The request is sent first and the timeout is then reset, so the 30 seconds count from
		// the latest request and not from the start of the load.
		songDetail.requestSongs(song_id);
		mHandler.removeMessages(MSG_CLOSE_DIALOG);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
		mIndex++;
	}
	
	private void updateUI() {
		// Runs once, after the last detail reply. It sets the track count from mTracksSongList,
		// rebuilds mMusicList, and hands that list to the adapter before asking it to redraw.
		if (null != mAlbumLogo) {
			imageLoader.displayImage(mAlbumLogo, imgCover, options);
		}
		tvTrackNum.setText(getString(R.string.cloud_track_total_count, mTracksSongList.size()));
		getMusicData();
		mTracksAdapter.setTrackDate(mMusicList);
		mTracksAdapter.notifyDataSetChanged();
	}
	
	private void getMusicData() {
		log ("getMusicData mTracksSongList size:"+mTracksSongList.size());
        mMusicList.clear();
        for (int i = 0; i < mTracksSongList.size(); i++) {
            XiamiSongEntity track = mTracksSongList.get(i);
            String track_name = track.getSong_name();
            String cloudUrlM = track.getListen_file();
            String artist_name = track.getArtist_name();
            // The track length is multiplied by 1000 before it goes into MusicInfo, so a length of
            // 240 becomes 240000.
            int length = track.getLength()*1000;
            String album_id = "" + track.getAlbum_id();
            String song_id = "" + track.getSong_id();
            String tag_name = "";
            String album_logo = mAlbumLogo;
            mMusicList.add(new MusicInfo(track_name, cloudUrlM, "", artist_name, length, album_id, song_id, album_logo, 0, 
            		tag_name, "", 0, 0,mContext.getResources().getString(R.string.cloud_category_recommend_daily_songs)));
        }
    }
	
	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}
	
	private void showDialog() {
    	// The dialog is modal and indeterminate. The delayed message posted next is the fallback
    	// that closes it if no reply ends the load.
    	mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
    	mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }
    
    private void dismissDialog() {
	    if (null != mProgressDialog) {
	    	mProgressDialog.dismiss();
	    	// Clearing the field is what lets a later timeout message see that loading already
	    	// ended and stay silent.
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
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
		// mContext is cleared after super.onDestroy, and the handler checks this field so that
		// late network replies do no work.
		mContext = null;
	}
	
	private void log(String value) {
		Log.e(TAG, value);
	}
	
	/**
	 * 广播接收器
	 * 
	 */
	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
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
