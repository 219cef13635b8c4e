/*
 * Controls playback on one UPnP renderer device for the player screen. It starts tracks from a
 * music list, serving local files through an embedded NanoHTTPD server and cloud tracks by their
 * URL, and it forwards pause, stop, seek, volume and play-mode actions to an IController. Blocking
 * device calls run on new threads and report back through MManager messages to the PlayerFragment
 * handler, and through broadcast intents. A successful play() starts a polling chain: getLength()
 * leads to getLengthRunnable, then getPositio(), then getPositionRunnable every 5 s, while
 * SmoothPosiRunnable advances the shown position once a second between polls. A controller that is
 * the main device of a sync group forwards its actions to the other controllers held by
 * RenderUtils, and a sync slave seeks to match the main device's position.
 */
package com.quavidex.wifiaudio.playcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.base.DeviceSlaveInfo;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAUtil;
import com.quavidex.wifiaudio.dlna.DeviceMediaInfo;
import com.quavidex.wifiaudio.dlna.DeviceParam;
import com.quavidex.wifiaudio.dlna.IController;
import com.quavidex.wifiaudio.dlna.MultiPointController;
import com.quavidex.wifiaudio.dlna.NanoHTTPD;
import com.quavidex.wifiaudio.entity.DeviceInfoEntity;
import com.quavidex.wifiaudio.entity.DeviceSlaveEntity;
import com.quavidex.wifiaudio.entity.TrackPlayListEntity;
import com.quavidex.wifiaudio.fragment.PlayerFragment;
import com.quavidex.wifiaudio.http.DevicesInfo;
import com.quavidex.wifiaudio.http.DevicesSync;
import com.quavidex.wifiaudio.http.PlayList;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.DeleteUtil;
import com.quavidex.wifiaudio.utils.HotKeyUtil;
import com.quavidex.wifiaudio.utils.PlaylistJson;

import fm.qingting.sdk.QTPlayerAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;
import org.json.JSONException;
import org.json.JSONObject;


public class RenderController {

	protected static final String TAG = "RenderController";
	/**
	 * Issues the UPnP actions. The player constructor creates a MultiPointController; the
	 * device-only constructor leaves it null.
	 */
	IController controller = null;
	Device mDevice = null;
	/**
	 * Unique device name. It is the key into the RenderUtils maps, the deviceIP or deviceUdn extra
	 * in broadcasts, and the parent UDN given to sub devices.
	 */
	private String mDeviceUDN = null;
	/**
	 * Track length in seconds, as read by RenderUtils.getIntLength. A value of 0 means unknown:
	 * getLengthRunnable retries, and getPositio re-reads the track metadata.
	 */
	int mMediaDuration = 0;
	boolean mPlaying =  false;
	/**
	 * True while a play, previous or next request is in flight. updateTransportState ignores
	 * device state reports while it is set, so a transient STOPPED does not reset the UI.
	 */
	private boolean mSwitching = false;
	boolean mIsPaused = false;
	/**
	 * Set once conFailCount passes MAX_FAIL_LIMIT. getPositionRunnable then ends the polling loop
	 * and stops the smoother.
	 */
	private boolean mBrokenOff = false;
	/**
	 * When true, goon() also posts a fresh play(). It is cleared on every successful play and on
	 * transport state changes.
	 */
	boolean mIsHijacked = false;
	MusicInfo mCurInfo;
	public int getleng = 0;
	/**
	 * Last relative time string from the device position info. goon() passes it as the resume
	 * point.
	 */
	private String mRelTime ;
	/**
	 * True while the getPositio loop is meant to keep running. getLengthRunnable starts the loop
	 * only when this is false.
	 */
	private Boolean mPositionPolling = false;
	
	/**
	 * Retries made by getLengthRunnable while the device reports a zero length. After 2 retries it
	 * falls back to the local duration.
	 */
	private int mLengthRetryCount = 0;
	/**
	 * Duration in milliseconds, taken from the MusicInfo or probed with MediaPlayer in play(). It
	 * is divided by 1000 when used as the fallback length.
	 */
	private int mLocalMediaDuration = 0;
	/**
	 * Track length in milliseconds, recomputed from mMediaDuration on every MSG_PLAY_POSITIO
	 * message.
	 */
	protected int maxTime;
	/**
	 * Device position in milliseconds. Sync slaves read it through getCurTime() on the main
	 * device.
	 */
	private int currentTime;
	/**
	 * Play mode. In onCompletion, 1 advances the index with wrap-around, 2 picks a random index,
	 * and 0 keeps the index. getDevicePlayMode resets device values above 2 to 0.
	 */
	private int mPlayMode = 0;
	/**
	 * Raw duration string as returned by controller.getMediaDuration, or built by updateDuration.
	 * getLengthRunnable parses it.
	 */
	private String mediaDuration;
	private ArrayList<MusicInfo> mMusicInfoList;

	private int mCurIndex;
	/**
	 * Consecutive failed length or position requests. It is capped at MAX_FAIL_LIMIT + 1 and reset
	 * to 0 by any success.
	 */
	private int conFailCount = 0;
	private int mVolume;
	/**
	 * With a poll every 5 s, the controller turns broken on the 16th consecutive failure, about 80
	 * s after the device stops answering.
	 */
	protected final static int MAX_FAIL_LIMIT = 15;
	/**
	 * Gap in seconds between the smoothed UI position and the device position that makes
	 * getPositio correct the smoother.
	 */
	protected final static int SMOOTH_POSITION_DELAY = 5;
	private int zeroPosiCount = 0;
	/**
	 * Last device position in seconds handled by MSG_PLAY_POSITIO. doPlay() resumes the smoother
	 * from it.
	 */
	private int mLastPosition = 0;
	/**
	 * Position in seconds shown in the UI. SmoothPosiRunnable adds 1 each second, and getPositio
	 * corrects it against the device.
	 */
	private int mSmoothPosition = 0;
	/**
	 * Holds the smoother still while it is ahead of the device, until a delayed runnable releases
	 * it.
	 */
	private boolean mSmoothPosiDelay = false;
	private boolean mSmoothPosiRun = false;
	private boolean mSeeking = false;
	/**
	 * Guards against overlapping setVoice calls. It is cleared when the call ends, or after 6 s by
	 * a posted runnable.
	 */
	private boolean mIsAjustParam = false;
	private boolean mDeviceAlive = true;
	/**
	 * One flag shared by getLength and getPositio, so at most one of the two requests is in
	 * flight. Code that needs a request to start clears it first.
	 */
	private boolean mGettingPosi = false;
	/**
	 * Keeps getTransportState to one request in flight; extra calls return at once.
	 */
	private boolean mGettingTransport = false;
	
	/**
	 * Serves local files to the renderer. play() dereferences it, so callers create it first and
	 * wait 1.5 s, as playStart and onCompletion do.
	 */
	private NanoHTTPD mHttpServer;
	private int mPort;
	/**
	 * Created lazily with mHandler, so its replies arrive on mHandler as the numeric codes handled
	 * below.
	 */
	private PlayList mPlayList = null;
	private String mStartTime = null;
	private String mMute;
	/**
	 * Retry count for failed playlist index and playlist push requests. Up to 3 retries are made,
	 * 100 ms apart.
	 */
	private int mRetryCount = 0;
	/**
	 * True when this main device has 3 or more sub devices.
	 */
	private boolean isMax = false;
	private QTPlayerAgent mQTplayer;
	private boolean mPlaySuccess;

	private boolean mIsSyncMain = false;
	private boolean mIsSyncSub = false;
	private boolean mIsRenderSub = false;
	/**
	 * Connected sub devices of this main device, each tagged with this device's UDN as parent.
	 */
	private ArrayList<DeviceSlaveEntity> mSubDevices;
	private DeviceSlaveEntity mSyncDevice;
	private DevicesSync mDeviceSyncCtl = null;
	private Context context ;
	private Bitmap mAlbumBitmap;
	PlayerFragment mPlayer;
	
	/**
	 * Static guard for setPlayMode fan-out. While the main device loops over its peers, each
	 * peer's own setPlayMode finds the flag set and returns after its device call, so the fan-out
	 * does not recurse.
	 */
	private static boolean sPushingPlayMode = false;
	private ArrayList<SyncDevice > mSubDevicesDebug;
	private SyncDevice mSyncDeviceDebug;

	@SuppressLint("NewApi")
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 21016: // set playlist index succeeded
				// Clears mGettingPosi and mPositionPolling so that the following getLength() is
				// not skipped and position polling starts again for the new index.
				resetDVDao();
				if (context != null) {
					if(mPlayer != null){
						MManager.sendMessage(mPlayer.getHandle(), MManager.MessageType.MSG_FRAGMENT_UPDATE, "");
					}
					Intent intent = new Intent("com.quavidex.wifiaudio.playerSwicthMusic");
					intent.putExtra("deviceIP", mDeviceUDN);
					context.sendBroadcast(intent);
				}
				getLength();
				
				logshow("MSG_SET_PLAYLIST_INDEX_SUCC!");
				break;
				
			case 21017: // set playlist index failed
				logshow("MSG_SET_PLAYLIST_INDEX_FAIL!,try again");
				// Each failure reply schedules one retry. For example, failures at counts 0, 1 and
				// 2 retry with counts 1, 2 and 3; the next failure finds 3, resets the count and
				// stops.
				if(mRetryCount<3){
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							try {
								mRetryCount++;
								mPlayList.setPlayListIndex(mDevice.getDeviceIPAddress(), mCurIndex);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 100);
				}else{
					mRetryCount = 0;
				}
				break;

			case 21024: // current play list received
				logshow("MSG_GET_CURRENT_PLAY_LIST_SUCC!");
				int mTrackNumTotal = bundle.getInt("count");
				ArrayList<TrackPlayListEntity> tracks = (ArrayList<TrackPlayListEntity>) bundle.getSerializable("track");
				// A count of 0 leaves any existing mMusicInfoList unchanged.
				if (mTrackNumTotal > 0) {
					if (mMusicInfoList == null) {
						mMusicInfoList = new ArrayList<MusicInfo>();
					}
					mMusicInfoList.clear();
					for (TrackPlayListEntity track : tracks) {
						if (track != null) {
							MusicInfo music = new MusicInfo("", "", "", "", 0,
									0, "", "", "", 0, 0, "",
									"", 0);

							// Each field is re-read as UTF-8 from its ISO-8859-1 bytes. Then any
							// '%' not followed by two hex digits becomes "%25", so URLDecoder does
							// not throw, and the result is URL-decoded; for example "100%" becomes
							// "100%25" and decodes back to "100%".
							if (!isEmpty(track.getContent_url())) {
								try {
									music.setCloudUrl(URLDecoder
											.decode(new String(track.getContent_url()
													.getBytes("iso-8859-1"),"utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
													"utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								music.setCloudUrl("");
							}

							if (!isEmpty(track.getTitle())) {
								try {
									music.setTitle(URLDecoder.decode(new String(
											track.getTitle().getBytes("iso-8859-1"),
											"utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
											"utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								music.setTitle("unknown");
							}

							if (!TextUtils.isEmpty(track.getArtist())) {
								try {
									music.setArtist(URLDecoder.decode(new String(
											track.getArtist().getBytes("iso-8859-1"),
											"utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
											"utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

							} else {
								music.setArtist("unknown");
							}

							if (!TextUtils.isEmpty(track.getAlbum())) {
								try {
									music.setAlbums(URLDecoder.decode(new String(
											track.getAlbum().getBytes("iso-8859-1"),
											"utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
											"utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

							} else {
								music.setAlbums("unknown");
							}

							if (!TextUtils.isEmpty(track.getCover_url())) {
								try {
									music.setCoverUrl(URLDecoder.decode(new String(
											track.getCover_url().getBytes("iso-8859-1"),
											"utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
											"utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								music.setCoverUrl("");
							}
							mMusicInfoList.add(music);
						}
					}
				}
						
				// Notifies the UI whenever a list exists, even if this reply was empty. This
				// broadcast carries no deviceIP extra.
				if (mMusicInfoList == null) {
				} else {
					if (mPlayer != null) {
						MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_FRAGMENT_UPDATE, "");
					}
					Intent intent = new Intent(
							"com.quavidex.wifiaudio.playerSwicthMusic");
					context.sendBroadcast(intent);
				}
				
				break;

			case 21025: // getting current play list failed
				logshow("MSG_GET_CURRENT_PLAY_LIST_FAIL!");
				break;

			case 21048: // devices sync info received
				logshow("MSG_GET_DEVICES_SYNC_INFO_SUCC");
				List<DeviceSlaveInfo> slave = (List<DeviceSlaveInfo>) bundle.getSerializable("deviceInfo");
				if (slave == null) {
					logshow("slave is null");
					return;
				}
				int count = slave.size();
				if (mSubDevices == null) {
					mSubDevices = new ArrayList<DeviceSlaveEntity>();
				} else {
					mSubDevices.clear();
				}

				if (count > 0 && slave != null) {
					logshow("sync device num = " + count);
					for (DeviceSlaveInfo sub : slave) {
						// Only connected slaves are kept.
						if (sub.getConnected()) {
							mSubDevices.add(sub.getHost());
						}
					}
					// Removes at most one entry whose IP equals the fixed address. The break right
					// after remove ends the for-each, so the iterator is not advanced after the
					// list changed, which would throw ConcurrentModificationException.
					for (DeviceSlaveEntity en : mSubDevices) {
						if (en.getIp().equals("10.10.10.254")) {
							mSubDevices.remove(en);
							break;
						}
					}
					for (DeviceSlaveEntity en : mSubDevices) {
						en.setParentUDN(mDeviceUDN);					
					}
						// The flags follow the size after that removal: 0 clears main status, 1 or
						// 2 sets main, 3 or more also sets isMax.
						if(mSubDevices.size() == 0){
							logshow("mSubDevices size is zero");
							mIsSyncMain = false;
							isMax = false;
						}else{
							mIsSyncMain = true;
							if(mSubDevices.size() >=3){
								isMax = true;
							}else{
								isMax = false;
							}
						}
				} else {
					logshow("no sync devices!");
					isMax = false;
					mIsSyncMain = false;
				}

				// Other components reload device state from this broadcast.
				Intent intent = new Intent(
						"com.quavidex.dlna.updateDevice");
				context.sendBroadcast(intent);
				break;

			case 21049: // slave devices sync info received
				logshow("MSG_GET_SLAVE_DEVICES_SYNC_INFO_SUCC");
				mIsRenderSub = true;
				break;

			case 21050: // getting devices sync info failed
				logshow("MSG_GET_DEVICES_SYNC_INFO_FAIL");
				if (mSubDevices != null) {
					mSubDevices.clear();
					mSubDevices = null;
				}
					mIsRenderSub = false;
					mIsSyncMain = false;
				isMax = false;
				break;

			case 21087: // push playlist and play succeeded
				logshow("MSG_PUSH_PLAYLIST_AND_PLAY_SUCC!");
				// Resets the retry count and deletes the cached playlist file 500 ms after
				// success.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mRetryCount  = 0;
						HotKeyUtil.deleteFile(Constants.HOTKEY_CACHE_PATH);
					}
				}, 500);
				break;
				
			case 21088: // push playlist and play failed
				logshow("MSG_PUSH_PLAYLIST_AND_PLAY_FAIL!");
				// Re-sends the same cached file, up to 3 times, 100 ms apart, with the same
				// counting as the index retries above.
				if(mRetryCount<3){
					mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											try {
												mRetryCount ++;
												mPlayList.setPlayListPlay(mDevice.getDeviceIPAddress(), Constants.HOTKEY_CACHE_PATH);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, 100);
								}else{
									mRetryCount = 0;
								}
				break;

			case 21018: // push playlist succeeded
				logshow("MSG_PUSH_PLAYLIST_EX_SUCC!");
				
				// After the playlist is pushed, the current index is set 500 ms later; that reply
				// comes back as 21016 or 21017. The cached file is then deleted.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							mRetryCount = 0;
							mPlayList.setPlayListIndex(mDevice.getDeviceIPAddress(), mCurIndex);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						DeleteUtil.deleteFile(context);
					}
				}, 500);
				break;

			case 21019: // push playlist failed
				logshow("MSG_PUSH_PLAYLIST_EX_FAIL!");
				DeleteUtil.deleteFile(context);
				break;

			default:
				break;
			}

			// Any code below the number of MManager message types is read as an ordinal of
			// MessageType.
			if (msg.what < MManager.MessageType.values().length) {
				MManager.MessageType mt = MManager.MessageType.values()[msg.what];
				switch (mt) {
				case MSG_PLAY_MUSICLENGTH:
					int length = (Integer) msg.obj;
					mMediaDuration = length;
					logshow("MSG_PALY_MUSICLENGTH = " + mMediaDuration);
					break;
				case MSG_PLAY_TRUE:
					mCurInfo = (MusicInfo) msg.obj;
					logshow("MSG_PALY_TRUE music="+mCurInfo.toString());
					break;
				case MSG_PLAY_POSITIO:
					int posi = (Integer) msg.obj;
					// Position arrives in seconds and is stored in milliseconds, so it can be
					// compared with the main device's getCurTime().
					currentTime = posi *1000;
					maxTime = mMediaDuration *1000;
					// a sync slave follows the main device's track and position
					if(RenderUtils.isSyncMainDevice(mDeviceUDN) == false && RenderUtils.isSyncDevices(mDeviceUDN)){
						RenderController mainDV = RenderUtils.getMainDeviceStatus();
						final int curSyncTime = mainDV.getCurTime();
						MusicInfo curMusic = mainDV.getCurMusicInfo();
						int curMusicIndex = mainDV.getCurIndex();
						int adjustSlot = 1;
						// Allowed drift before a slave seeks: 1000 ms for local tracks and 2000 ms
						// for cloud tracks. For example, with the main device at 62000 ms on a
						// cloud track and this slave at 59000 ms, the 3000 ms gap exceeds 2000, so
						// the slave seeks to 62 + 1 = 63 s.
						int synSlot = 1000;
						if(!isEmpty(curMusic.getCloudUrl())){
							adjustSlot = 1;
							synSlot = 2000;
						}
						// Correction runs only when the main device is playing and not broken,
						// this slave is not mid-seek and has a new position, and both are on the
						// same title and index.
						if(mainDV.getPlayStatus()&&!mSeeking&&mLastPosition!=posi&&!mainDV.getBrokenState()
							&&curMusic.getTitle().equals(mCurInfo.getTitle())&& curMusicIndex == mCurIndex){
							
							if(Math.abs(currentTime - curSyncTime) > synSlot){
							
							int adjustTime = curSyncTime/1000+adjustSlot;
							seek(RenderUtils.secToTime(adjustTime));
							}
						}else if(mainDV.getPlayStatus()&&!mainDV.getBrokenState()&&!curMusic.getTitle().equals(mCurInfo.getTitle())){
							mCurInfo = curMusic;
							mCurIndex = curMusicIndex;
							mMusicInfoList = mainDV.getMusicList();
			            	stop();
			            	final int adSlot = adjustSlot;
			            	mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									playIndexMusic();
									int adjustTime = (curSyncTime/1000)+adSlot+2;
									seek(RenderUtils.secToTime(adjustTime));
								}
							}, 1000);
	
						}
					}else{
						if(mLastPosition != posi){
	
							logshow("currentTime:"+posi+"maxTime:"+mMediaDuration);
						}
					}
					
					if(mLastPosition != posi){
						mLastPosition = posi;
					}
					
					break;
				default:
					break;

				}
			}

		}
	};
	
	
	
	/**
	 * Runs 5 s after getLength's request. A parsed length of 0 keeps the previous value. Two zero
	 * results retry; a third falls back to mLocalMediaDuration / 1000 (for example 215000 ms gives
	 * 215 s) and asks again. A nonzero length starts position polling once and is sent to the UI.
	 * mGettingPosi is cleared first so that getLength or getPositio can start.
	 */
	private Runnable getLengthRunnable = new Runnable() {
		
		@Override
		public void run() {
			int duration = RenderUtils.getIntLength(mediaDuration);
            if(duration == 0){
            	duration = mMediaDuration;
            }
            mMediaDuration = duration;
            mGettingPosi = false;
            if(mMediaDuration == 0 &&  mLengthRetryCount < 2){
            	mLengthRetryCount ++;
				getLength();
            }else if(mMediaDuration == 0){
            	mLengthRetryCount = 0;
            	mMediaDuration = mLocalMediaDuration/1000;
				getLength();
			}else{
				logshow("getLength ispositio is" + String.valueOf(mPositionPolling));
				// Position polling is started only once per track. play() and resetDVDao() clear
				// mPositionPolling so that it starts again.
				if(!mPositionPolling){
					getPositio();
					mPositionPolling = true;
				}
				if (mPlayer != null) {
					MManager.sendMessage(mPlayer.getHandle(),
							MManager.MessageType.MSG_PLAY_MUSICLENGTH, mMediaDuration);
				}
			}
            
		}
	};
	
	
	/**
	 * Clears the single-flight flag and continues the position loop unless the device became
	 * broken.
	 */
	private Runnable getPositionRunnable = new Runnable() {
		
		@Override
		public void run() {
			mGettingPosi = false;
			if(mBrokenOff){
	            mSmoothPosiRun = false;
	            mPositionPolling = false;
			}
			if(mPositionPolling){
				getPositio();
			}

		}
	};
	
	/**
	 * One UI tick. Each run adds 1 s and posts the position, and reschedules until the track
	 * length is reached; with mMediaDuration 180, the run that posts 180 stops and resets the
	 * counter to 0. The ticker pauses while mSmoothPosiDelay is set.
	 */
	private Runnable SmoothPosiRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mSmoothPosiRun&&!mSmoothPosiDelay){
				logshow("mSmoothPosition = " + mSmoothPosition);
				mSmoothPosition ++;
				if (mPlayer != null) {
					logshow("mPlayer = "+String.valueOf(mPlayer));
					MManager.sendMessage(mPlayer.getHandle(),
							MManager.MessageType.MSG_PLAY_POSITIO, mSmoothPosition);
				}
				if(mSmoothPosition < mMediaDuration){
					showUISmoothPosition();
				}else{
					mSmoothPosiRun = false;
					mSmoothPosition = 0;
				}
			}
		}
	};
	
	/**
	 * Stores only the device. Controller, context and mPlayer stay null.
	 */
	public RenderController(Device device){
		mDevice = device;
	}
	
	/**
	 * Takes the application context and creates the controller. When a device is present it reads
	 * the volume, and it records the start time.
	 */
	public RenderController(PlayerFragment player, Device device,
			ArrayList<MusicInfo> musicList, int port,int pos) {
		mPlayer = player;
		context = WifiAudioAplication.getInstance().getApplicationContext();
		mDevice = device;
		if(mDevice !=null){
			mDeviceUDN =  device.getUDN();
		}
		mPort = port;
		mMusicInfoList = musicList;
		mCurIndex = pos;
		// With a device, pos is one-based (pos 1 selects element 0); without a device it is used
		// as a zero-based index.
		if(mMusicInfoList != null && mMusicInfoList.size() > 0){
			if(mDevice == null){
				mCurInfo = mMusicInfoList.get(mCurIndex);
			}else{
				mCurInfo = mMusicInfoList.get(mCurIndex-1);
			}
		}
		if(controller == null){
			controller = new MultiPointController();			
		}
		if(mDevice != null){
			getVoice();
		}
		
		setStartTime();
	}
	
	/**
	 * Advances to the next track and plays it. If the HTTP server is missing, it creates the
	 * server and runs again after 1.5 s. For example, in mode 1 with 5 tracks, index 4 becomes 5
	 * and wraps to 0; mode 0 replays the same index. A sync main stops its slaves first and
	 * restarts them with play() 1 s later.
	 */
	private void onCompletion(){
		if(mDevice == null){
			return;
		}
		if(mMusicInfoList != null){
			if(mHttpServer == null){
				createNanoHTTPD(mPort);
				mHandler.postDelayed(new Runnable() {
				
						@Override
						public void run() {
							Log.e("onCompletion", mDeviceUDN + ":new onCompletion!!!!");
							onCompletion();
						}
					}, 1500);
				}else{
					if (mPlayMode != 0) {
						if (mPlayMode == 1) {
							mCurIndex ++;
						if (mCurIndex > mMusicInfoList.size() - 1) {
							mCurIndex = 0;
								}
						} 
						else if (mPlayMode == 2) {
							mCurIndex = getRandomIndex(mMusicInfoList.size());
							logshow("随机播放index= " + mCurIndex);
						}
					}

					Log.e("onCompletion", mDeviceUDN + ":onCompletion!!!! next index = " + mCurIndex);
					stop();
					mCurInfo = mMusicInfoList.get(mCurIndex);
					if(RenderUtils.isSyncMainDevice(mDeviceUDN)){
						syncStop();
					}
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							play();
							if(RenderUtils.isSyncMainDevice(mDeviceUDN)){
								syncPlay();
							}
						}
					}, 1000);
					
				}
			}
	}
	
	/**
	 * Returns a value from 0 to end - 1. An end of 0 gives 0.
	 */
	protected int getRandomIndex(int end){
		int index =(int)(Math.random() * end);
		return index;
	}
	
	private String getMusicNanoPath(MusicInfo info){
		String sdPath = info.getSDUrl();
		// The suffix starts at the last '.' and is appended to the served URL, for example
		// "/12.mp3"; a path without '.' gets no suffix.
		int dot = sdPath.lastIndexOf(".");
		String sufName = dot < 0 ? "" : sdPath.substring(dot);
		String path = "http://"+DLNAUtil.getLocalIpAddress()+":"+mPort+"/"+info.get_id()+sufName;
		return path;
	}

	/**
	 * Resumes the device's current media without sending a URL. On success the smoother restarts
	 * from mLastPosition and the length and position chain is restarted. mPlaying here comes from
	 * transport reports handled by updateTransportState.
	 */
	public void doPlay(){
		if(mDevice == null || controller == null){
			Log.e("a", "device+controller为空了");
		}
		mSwitching = true;
		new Thread() {
			public void run() {
				mPlaySuccess = false;
				mPlaySuccess = controller.play(mDevice);
				
				mSwitching = false;
				if (mPlaySuccess) {
					if(mSmoothPosiRun == false){
						mSmoothPosition = mLastPosition;
						if (mPlayer != null) {
							MManager.sendMessage(mPlayer.getHandle(),
									MManager.MessageType.MSG_PLAY_POSITIO, mSmoothPosition);
						}
						mSmoothPosiRun  = true;
						mSmoothPosiDelay = false;
						showUISmoothPosition();
					}
					
					logshow("play start success!!!!!");
					notifyPlayStatus(true);
					if (mPlayer != null){
						MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_PLAY_GOON, "");
					}
					
					Intent intent = new Intent(
							"com.quavidex.wifiaudio.playerSwicthMusic");
					intent.putExtra("deviceIP", mDeviceUDN);
					context.sendBroadcast(intent);
					getLength();
				} else {
					if (mPlayer != null) {
						MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
					}
				}
			}
		}.start();
	}
	
	public void play(){
		// Resetting these restarts the length and position chain for the new track.
		mLengthRetryCount = 0;
		mMediaDuration = 0;
		mPositionPolling = false;
		logshow("play start!");
		if(mDevice == null || controller == null||mCurInfo==null){
			logshow("device+controller为空了"+", mDevice = " + mDevice + " controller = " + controller+"mCurInfo = "+mCurInfo);
			if(context != null){
				logshow("找不到设备！");
				if (mPlayer != null) {
					MManager.sendMessage(mPlayer.getHandle(),
							MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
				}
			}
			mSwitching = false;
			return;
		}
		mSwitching = true;
		new Thread() {
			public void run() {
				mPlaySuccess = false;
				logshow("info Duration - "+mCurInfo.getDuration());
				// A duration of 0 or less means unknown, so a local file is probed with
				// MediaPlayer, whose getDuration is in milliseconds. Cloud tracks without a
				// duration keep the previous mLocalMediaDuration.
				if(mCurInfo.getDuration() <= 0){
					logshow("getDuration - "+mCurInfo.getSDUrl());
					if(!isEmpty(mCurInfo.getSDUrl())){
						MediaPlayer media = new MediaPlayer();
						try {
						media.setDataSource(mCurInfo.getSDUrl());
						media.prepare();
						} catch (Exception e) {
						logshow(e.toString());
						}
						mLocalMediaDuration = media.getDuration();
						media.release();
					}
					logshow("release");
				}else{
					mLocalMediaDuration = mCurInfo.getDuration();
				}
				logshow("Duration= "+mLocalMediaDuration);
				String path;
				// Local files are played through the embedded server's URL, and cloud tracks by
				// their own URL. The server is told the current track in both cases.
				if(!isEmpty(mCurInfo.getSDUrl())){
					path =getMusicNanoPath(mCurInfo);
					mHttpServer.setMusicInfo(mCurInfo);
					logshow("local music = "+String.valueOf(mCurInfo));
				}else{
					path = mCurInfo.getCloudUrl();
					mHttpServer.setMusicInfo(mCurInfo);
					logshow("web music = "+String.valueOf(mCurInfo));
				}
				mCurInfo.setDuration(mLocalMediaDuration);
				mPlaySuccess = controller.play(mDevice,path,mCurInfo,mLocalMediaDuration);
				// Success sets the playing flags and resets the failure counters, then starts
				// getLength so polling begins.
				if (mPlaySuccess) {
					mIsPaused = false;
					mPlaying = true;
					mBrokenOff = false;
					mIsHijacked = false;
					zeroPosiCount = 0;
					conFailCount = 0;
					logshow("play start success!!!!!");
					notifyPlayStatus(true);
					if (mPlayer != null){
						MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_FRAGMENT_UPDATE, "");
					}
					
					Intent intent = new Intent(
							"com.quavidex.wifiaudio.playerSwicthMusic");
					intent.putExtra("deviceIP", mDeviceUDN);
					context.sendBroadcast(intent);
					getLength();
				} else {
					if (mPlayer != null) {
						MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
					}
				}
				// mSwitching is held for 2 s after the request, so transport reports from the
				// device's track change are ignored. It is released only if playback is marked as
				// playing.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mPlaying&&mSwitching){
							mSwitching = false;
		
						}						
					}
				}, 2000);
			
			}
		}.start();
	}
	
	/**
	 * Single-flight query of the transport state. On failure the device is marked not alive, and
	 * if it is already broken the playback flags are cleared. On success the broken state is
	 * cleared, the length and position chain restarts if polling had stopped, and the state is
	 * applied.
	 */
	public void getTransportState() {
		if(mGettingTransport){
			logshow("Already getting transport state, return!");
		}else{
			mGettingTransport = true;
			new Thread() {
				public void run() {
					logshow("getTransportState begin!");
					String state = controller.getTransportState(mDevice);
					boolean isSuccess = (state == null)?false:true;
					if(!isSuccess){
						if (mPlayer != null){
							MManager.sendMessage(mPlayer.getHandle(),
									MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
						}
						
						mDeviceAlive = false;
						
						if(mBrokenOff){
							mPlaying = false;
							mIsPaused = false;
							mSwitching = false;
							notifyPlayStatus(false);
							mSmoothPosiRun = false;
						}
					}else{
						if(mBrokenOff){
							mBrokenOff = false;
							conFailCount = 0;
						}
						if(!mPositionPolling){
							// Forces the shared flag off, so that getLength is not skipped because
							// of a request left in flight.
							mGettingPosi = false;
							getLength();
						}
						updateTransportState(state);
					}
					mGettingTransport = false;
					logshow("getTransportState : " + isSuccess + " state = " + state);			
				}
			}.start();
		}


	}

	/**
	 * Acts only while mPlaying is set. A successful pause stops the smoother and reports not
	 * playing.
	 */
	public void pause() {
		new Thread() {
			public void run() {
					if (mPlaying){
					boolean isSuccess = controller.pause(mDevice);
					if (isSuccess) {
						mSmoothPosiRun = false;
						if (mPlayer != null){
							MManager.sendMessage(mPlayer.getHandle(),
									MManager.MessageType.MSG_PLAY_PAUSE, "");
						}
						notifyPlayStatus(false);
					} else {
						if (mPlayer != null) {
							MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
						}
					}
					}
			}
		}.start();
	}

	/**
	 * Acts only when playing or paused. Success clears the length and the play flags.
	 */
	public void stop() {
		if(controller != null){
			new Thread() {
				public void run() {
					if (mPlaying || mIsPaused) {
						boolean isSuccess = controller.stop(mDevice);
						if (isSuccess) {
							mMediaDuration = 0;
							mIsPaused = false;
							mPlaying = false;
							mIsHijacked = false;
							logshow( "stop success!!!!!");
							if (mPlayer != null)
								MManager.sendMessage(mPlayer.getHandle(), MManager.MessageType.MSG_PLAY_STOP, null);
							notifyPlayStatus(false);
						}
						else if (mPlayer != null)
							MManager.sendMessage(mPlayer.getHandle(), MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
					}
				}
			}.start();
		}
	}

	/**
	 * Resumes from mRelTime. When the controller is marked hijacked, a play() is also posted, and
	 * both requests go out.
	 */
	public void goon() {
		if(mIsHijacked){
			mHandler.post(new Runnable() {
				public void run() {
					play();
				}
			});
		}
		new Thread() {
			public void run() {
					logshow("到了goon"+mRelTime);
					boolean isSuccess = controller.goon(mDevice,mRelTime);
					if (isSuccess) {
						mIsPaused = false;
						mPlaying = true;
						if (mPlayer != null){
							MManager.sendMessage(mPlayer.getHandle(),
									MManager.MessageType.MSG_PLAY_GOON, "");
						}
						notifyPlayStatus(true);
					} else {
						if (mPlayer != null) {
							MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
						}
					}
			}
		}.start();
	}

	/**
	 * Skips on the device itself and keeps mSwitching set until the call returns. In a sync group
	 * the request is also forwarded to the peers.
	 */
	public void previous() {
		mSwitching = true;
		new Thread() {
			public void run() {
						controller.previous(mDevice);
						mSwitching = false;
			}
		}.start();
		if(RenderUtils.isSyncDevices(mDeviceUDN)){
			syncPrevious();
		}
	}

	public void next() {
		mSwitching = true;
		new Thread() {
			public void run() {
						controller.next(mDevice);
						mSwitching = false;
			}
		}.start();
		if(RenderUtils.isSyncDevices(mDeviceUDN)){
			syncNext();
		}
	}

	/**
	 * Single-flight length request. A missing reply counts as a failure, and the 16th consecutive
	 * failure marks the device broken and ends the chain. Any other outcome, including a failure
	 * below the limit, schedules getLengthRunnable in 5 s to parse mediaDuration.
	 */
	public void getLength() {
		if(!mGettingPosi){
			mGettingPosi = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					mediaDuration = controller.getMediaDuration(mDevice);
					if(mediaDuration == null){
						logshow("get getLength fail!");
					if(conFailCount <= MAX_FAIL_LIMIT){
						conFailCount ++;
					}
					if(conFailCount > MAX_FAIL_LIMIT){
						mBrokenOff = true;
						logshow("getLength fail and set to broken state!");
						mGettingPosi = false;
						return;
					}
					}else{
						conFailCount = 0;
						mBrokenOff = false;
					}
					mHandler.removeCallbacks(getLengthRunnable);
					mHandler.postDelayed(getLengthRunnable, 5000);
				}
			}).start();
		}


	}

	/**
	 * Single-flight position poll. It updates the resume time, detects track changes made on the
	 * device, refreshes the current track and its length, posts the position to mHandler for sync
	 * handling, corrects the UI smoother and applies the transport state. Success or failure, it
	 * schedules the next poll.
	 */
	public void getPositio()  {
			if(!mGettingPosi){
				mGettingPosi = true;
				new Thread() {

					public void run() {
						DeviceMediaInfo mediaInfo = controller.getPositionInfo(mDevice);
						logshow("mediaInfo:"+mediaInfo);
						if(mediaInfo != null){
							mRelTime = mediaInfo.getRelTime();	
							mBrokenOff = false;
							conFailCount = 0;
							
							// The expected URL is built the same way play() built it, so a
							// different URI from the device means the device changed tracks.
							String path = null;
							boolean trackChange = false;
							logshow("mCurInfo:"+String.valueOf(mCurInfo));
							if(mCurInfo != null){
								if(!isEmpty(mCurInfo.getCloudUrl())){
									path = mCurInfo.getCloudUrl();
								}else if(!isEmpty(mCurInfo.getSDUrl())){
									path =getMusicNanoPath(mCurInfo);
								}
							}
							
							if(mediaInfo.getTrackURI()!=null){
								logshow("mediaInfo.getTrackURI():"+mediaInfo.getTrackURI());
							
							}
							logshow("path:"+TextUtils.equals(mediaInfo.getTrackURI(), path));
							if(mCurInfo!=null){
								logshow("mCurInfo:"+String.valueOf(mCurInfo));
								logshow("mCurInfo.getTitle():"+isEmpty(mCurInfo.getTitle()));
							}
							logshow("mediaInfo.getTrackMetaData())):"+isEmpty(mediaInfo.getTrackMetaData()));
							// A track change is either a different URI, or a current track with no
							// title while the device reports metadata.
							if((mediaInfo.getTrackURI() != null && !mediaInfo.getTrackURI().equals(path))
									||(mCurInfo!=null && isEmpty(mCurInfo.getTitle()) && !isEmpty(mediaInfo.getTrackMetaData()))){
								trackChange = true;
							}
							int position = RenderUtils.getIntLength(mRelTime);
							// Metadata is parsed on a track change, or while the length is still
							// unknown. Strings wrapped in braces are read as JSON; anything else
							// goes to controller.parseMetaData.
							if(mediaInfo.getTrackURI() != null &&(trackChange ||mMediaDuration == 0)){
								MusicInfo info = null;
								String metaData = mediaInfo.getTrackMetaData();
								if(metaData.startsWith("{") && metaData.endsWith("}")){
			                			info = parseJsonMetaData(metaData);
								}else{
								info = controller.parseMetaData(metaData);
								}
							logshow("info:"+info);
							if(info != null){								
								if(trackChange){
									if(mediaInfo.getTrackURI()!=null){
											info.setCloudUrl(mediaInfo.getTrackURI());
									}
									if(mediaInfo.getTrackDuration()!=null){
										info.setDuration(RenderUtils.getIntLength(mediaInfo.getTrackDuration()));
									}									
								}
								
								// When the URI matches a list entry, that entry becomes the
								// current track, so its local fields are kept; otherwise the
								// parsed info replaces it.
								if(mCurInfo!=null&&isMusicListMusic(info)){
										MusicInfo cur = getCurMusic(info);
										if(cur != null){
											mCurInfo = cur;
										}
								}else{
									mCurInfo = info;
								}
	
			                	// A metadata duration of 0 falls back to the device's track
			                	// duration string.
			                	if(info.getDuration()==0){
									mMediaDuration = RenderUtils.getIntLength(mediaInfo.getTrackDuration());
								}else{
									mMediaDuration = info.getDuration();
								}
							}else{
								String cloudUrl = "";
								String duration = "";
								if(mediaInfo.getTrackURI()!=null){
									cloudUrl = mediaInfo.getTrackURI();
								}
								if(mediaInfo.getTrackDuration()!=null){
									duration = mediaInfo.getTrackDuration();
								}
								MusicInfo info1 = new MusicInfo("",cloudUrl, "", "", RenderUtils.getIntLength(duration), 0, "",
										"", "", 0, 0, "", "", 0);
								if(mCurInfo!=null&&isMusicListMusic(info1)){
									MusicInfo cur = getCurMusic(info1);
									if(cur != null){
										mCurInfo = cur;
									}
								}else{
									mCurInfo = info1;
								}
								mMediaDuration = RenderUtils.getIntLength(duration);		
							}							
							logshow("get posi mMediaDuration = "+mMediaDuration);
							
							
								// A main device pushes its new index and list to the slaves.
								if(trackChange&&RenderUtils.isSyncMainDevice(mDeviceUDN)){
									syncPlayIndexMusic();
								}
							if (trackChange) {
								mSmoothPosition = 0;
								logshow("track change!!!");
								if (mPlayer != null) {
									MManager.sendMessage(mPlayer.getHandle(),
											MManager.MessageType.MSG_PLAY_POSITIO, mSmoothPosition);
								}
							}
							if (mPlayer != null){
								if(trackChange){
									MManager.sendMessage(mPlayer.getHandle(),
											MManager.MessageType.MSG_FRAGMENT_UPDATE, "");
									PlayActivity activity =(PlayActivity) mPlayer.getActivity();
									if(activity != null){
										activity.updateTitleInfo(mDevice);
									}
								}else{
									MManager.sendMessage(mPlayer.getHandle(),
											MManager.MessageType.MSG_DURATION_UPDATE, "");
								}
								
							}
							Intent intent = new Intent(
									"com.quavidex.wifiaudio.playerSwicthMusic");
							intent.putExtra("deviceIP", mDeviceUDN);
							context.sendBroadcast(intent);
						}
							// Position in seconds goes to this controller's own handler, where
							// MSG_PLAY_POSITIO does the sync-slave correction.
							MManager.sendMessage(mHandler,
									MManager.MessageType.MSG_PLAY_POSITIO, position);
							// While the device is playing: if the smoother is stopped, it jumps to
							// the device position when 5 or more seconds behind, then restarts. If
							// it runs 5 or more seconds ahead, it pauses for the gap (smooth 40,
							// device 34 pauses 6000 ms); if it is 5 or more behind, it jumps
							// forward.
							if(mediaInfo.getState() != null&&mediaInfo.getState().equals("PLAYING")){
								if (mSmoothPosiRun == false) {	
									if((position - mSmoothPosition) >= SMOOTH_POSITION_DELAY){
										mSmoothPosition = position;
									}
									if (mPlayer != null) {
										MManager.sendMessage(mPlayer.getHandle(),
												MManager.MessageType.MSG_PLAY_POSITIO, position);
									}
									mSmoothPosiRun  = true;
									mSmoothPosiDelay = false;
									showUISmoothPosition();
								}else{
									if(((mSmoothPosition - position) >= SMOOTH_POSITION_DELAY)
											&& mSmoothPosiRun == true
											&& mSmoothPosiDelay == false
											&& position != mLastPosition){
										mSmoothPosiDelay = true;
										int delay = (mSmoothPosition - position)*1000;
										mHandler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												mSmoothPosiDelay = false;
												showUISmoothPosition();
											}
										}, delay);
									}else if(((position - mSmoothPosition) >= SMOOTH_POSITION_DELAY)&&mSmoothPosiRun == true){
										mSmoothPosition = position;
									}
								}
							}else{
								// Any state other than PLAYING stops the smoother.
								mSmoothPosiRun = false;
							}
								updateTransportState(mediaInfo.getState());
						}else{
							// A failed poll counts toward MAX_FAIL_LIMIT. Beyond it, the device is
							// marked broken and the UI is told on every later failure.
							logshow("get posi fail!");
							if(conFailCount <= MAX_FAIL_LIMIT){
								conFailCount ++;
							}
							if(conFailCount > MAX_FAIL_LIMIT){
								mBrokenOff = true;
								logshow("get posi fail and set to broken state!");
							}
							if((conFailCount > MAX_FAIL_LIMIT) && mPlayer != null){
								MManager.sendMessage(mPlayer.getHandle(),
										MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
							}
							
						}
						
						// Polling loop: every getPositio run, whether it succeeds or fails,
						// schedules another run in 5 s. That run only continues while mPositionPolling is
						// true, and it stops once mBrokenOff is set.
						mHandler.removeCallbacks(getPositionRunnable);
						mHandler.postDelayed(getPositionRunnable, 5000);
					}			
				}.start();
			}
	}

	/**
	 * mSeeking keeps sync correction from issuing another seek while this one runs. A successful
	 * seek moves the smoother to the target in seconds.
	 */
	public void seek(final String targetPosition) {
		mSeeking = true;
		new Thread() {
			public void run() {
				boolean isSuccess = controller.seek(mDevice,targetPosition);
				if (isSuccess) {
					mPlaying = true;
					mSeeking = false;
					if (mPlayer != null){
						MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_PLAY_GOON, "");
					}
					logshow("seek success to posi = " + targetPosition);
					mSmoothPosition = RenderUtils.getIntLength(targetPosition);					
				} else {
					logshow("seek fail to posi = " + targetPosition);
					if (mPlayer != null) {
						MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
					}
				}
				
			}
		}.start();
		
	}

	/**
	 * Calls made while mIsAjustParam is set are dropped. The 6 s timer clears the guard if the
	 * device call has not returned by then. Success also updates the volume in the shared
	 * DeviceParam for this UDN and broadcasts a device update.
	 */
	public void setVoice(final int voice) {
		if (!mIsAjustParam) {
			mIsAjustParam = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mIsAjustParam) {
						mIsAjustParam = false;
					}
				}
			}, 6000);
			new Thread() {
				public void run() {
					boolean isSuccess = controller.setVoice(mDevice, voice);
					if (isSuccess) {
						mVolume = voice;
						ConcurrentHashMap<String, DeviceParam> dvManager = RenderUtils.getDevicesManager();
						if (mDevice != null) {
							DeviceParam para = dvManager.get(mDevice.getUDN());
							if (para == null) {
							} else {
								dvManager.get(mDevice.getUDN()).updateVolume(voice);
								Intent intent = new Intent("com.quavidex.dlna.updateDevice");
								context.sendBroadcast(intent);
							}
						}
						logshow("set voice = " + voice);
					} else {
						logshow("fail to set voice = " + voice);
						if (mPlayer != null) {
							MManager.sendMessage(mPlayer.getHandle(),
									MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
						}
					}
					mIsAjustParam = false;
				}
			}.start();
			}
	}

	/**
	 * A negative volume means the query failed and is not forwarded to the UI.
	 */
	public void getVoice() {
		new Thread() {

			public void run() {
				int voice = controller.getVoice(mDevice);
				mVolume = voice;
				if (voice < 0) {
				} else {
					 if(mPlayer != null){
						 MManager.sendMessage(mPlayer.getHandle(),
	 							MManager.MessageType.MSG_GET_PLAY_VOICE, voice);
					 }
				}
			}
		}.start();
	}

	/**
	 * Replaces mCurInfo with whatever the controller returns. The UI is told only for a non-null
	 * result.
	 */
	public void getMediaInfo() {
			new Thread() {
				public void run() {
					mCurInfo = controller.getMediaInfo(mDevice);
					if (mCurInfo != null ){
						if(mPlayer != null){
							logshow("getMediaInfo:"+mCurInfo.toString());
							MManager.sendMessage(mPlayer.getHandle(),
									MManager.MessageType.MSG_GET_MEDIA_INFO, mCurInfo);
						}
					}
				}
			}.start();
	}

	/**
	 * A negative mode means the query failed or is not supported. Modes above 2 are reset to 0 on
	 * the device before being stored.
	 */
	public void getDevicePlayMode() {
		new Thread() {
			public void run() {
				int playMode = controller.getPlayMode(mDevice);
				if(playMode >= 0){
					
					if(playMode > 2){
						playMode = 0;
						boolean isSuccess = controller.setPlayMode(mDevice, playMode);
						if (isSuccess) {
							mPlayMode = playMode;
						} else {
							logshow("fail to set play mode = " + playMode);
						}
					}else{
						mPlayMode = playMode;				
					}
					
					if(mPlayer != null){
						MManager.sendMessage(mPlayer.getHandle(),
							MManager.MessageType.MSG_GET_PLAY_MODE, mPlayMode);	
					}
				}else{
						logshow("getDevicePlayMode fail or play mode not support!");
				}
			}
		}.start();
	}

	public void setPlayMode(final int playMode) {
		// Stored before the device call so later local reads see the new mode at once.
		mPlayMode = playMode;
		new Thread() {

			public void run() {
				boolean isSuccess = controller.setPlayMode(mDevice, playMode);
				if (isSuccess) {
					mPlayMode = playMode;
					if(mPlayer != null){
						MManager.sendMessage(mPlayer.getHandle(),
						MManager.MessageType.MSG_GET_PLAY_MODE, mPlayMode);
					}
				} else {
					logshow("fail to set play mode = " + playMode);
					if (mPlayer != null) {
						MManager.sendMessage(mPlayer.getHandle(),
							MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, mCurInfo);
					}
				}
			}
		}.start();
		
			// The main device copies the mode to every other sync device. The static flag makes
			// each peer's setPlayMode return after its own device call.
			if(sPushingPlayMode){
				return;
			}
			sPushingPlayMode = true;
			try {
			ArrayList<String> dvIPs = RenderUtils.getSyncDevices();
			HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
			for(String ip : dvIPs){
				if(!ip.equals(mDeviceUDN)){
					RenderController renderCP = devicesState.get(ip);
					renderCP.setPlayMode(playMode);
				}
			}
			} finally {
				sPushingPlayMode = false;
			}
	}

	public void getMute() {
		new Thread() {
			public void run() {
				String mute = controller.getMute(mDevice);
				if (mute != null) {
					mMute = mute;
				} else {
					logshow(mDevice.getFriendlyName() + " getMute fail!");
				}			
			}
		}.start();
	}

	/**
	 * Clears mPositionPolling whatever the argument is, so the next getPositionRunnable run ends
	 * the loop.
	 */
	public void setPositioThre(boolean posit){
		mPositionPolling = false;
	}

	public MusicInfo getCurMusicInfo(){
		return mCurInfo;
	}
	
	public void updateCurMusicInfo(MusicInfo info){
		mCurInfo = info;
		Log.i(TAG, "updateCurMusicInfo:"+mCurInfo);
		if(mPlayer != null){
			logshow("updateCurMusicInfo:"+mCurInfo.toString());
			MManager.sendMessage(mPlayer.getHandle(),
					MManager.MessageType.MSG_GET_MEDIA_INFO, mCurInfo);
		}
	}
	
	public void setCurMusicInfo(MusicInfo info){
		mCurInfo = info;
	}
	
	
	
	public int getDuration(){
		return mMediaDuration;
	}
	
	/**
	 * Takes seconds and stores both forms, so getLengthRunnable's parse of mediaDuration gives the
	 * same value.
	 */
	public void updateDuration(int duration){
		mediaDuration = RenderUtils.secToTime(duration);
		mMediaDuration = duration;
		Log.i(TAG, "updateDuration:"+mMediaDuration);
		Log.i(TAG, "updateDuration:"+mediaDuration);
		if(mPlayer != null){
			MManager.sendMessage(mPlayer.getHandle(),
					MManager.MessageType.MSG_PLAY_MUSICLENGTH, mMediaDuration);
		}
	}
	
	public String getPosi(){
		return mRelTime;
	}
	
	
	public boolean getPlayStatus(){
		return mPlaying;
	}
	
	public void setPlayStatus(boolean play){
		mPlaying = play;
	}
	
	public boolean getPauseStatus(){
		return mIsPaused;
	}
	
	public void setPauseStatus(boolean pause){
		mIsPaused = pause;
	}
	
	/**
	 * Creates the HTTP server when needed and waits 1.5 s for it before play().
	 */
	public void playStart(){
		if(mHttpServer == null){
			logshow("n is null!");
			createNanoHTTPD(mPort);
			mHandler.postDelayed(new Runnable() {
			
					@Override
					public void run() {
						play();
					}
				}, 1500);
			}else{
				play();
			}
	}
	
	/**
	 * Writes the whole list with the current index as JSON to the cache file and asks the device
	 * to play it. Replies arrive on mHandler as 21087 or 21088. The 1.5 s delay applies only when
	 * the HTTP server had to be created.
	 */
	public void playIndexMusic(){
		if(mMusicInfoList == null || mMusicInfoList.size() == 0){
			return;
		}
		if(mHttpServer == null){
			logshow("n is null!");
			createNanoHTTPD(mPort);
			mHandler.postDelayed(new Runnable() {
			
					@Override
					public void run() {
						if(mPlayList == null){
							mPlayList = new PlayList(context, mHandler);
						}
						StringBuilder Url = PlaylistJson.createJsonString(mMusicInfoList, mCurIndex, mPort);
						logshow("playList:"+Url.toString());
						HotKeyUtil.saveFile(Url.toString());
						try {
							mPlayList.setPlayListPlay(mDevice.getDeviceIPAddress(), Constants.HOTKEY_CACHE_PATH);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1500);
			}else{
				if(mPlayList == null){
					mPlayList = new PlayList(context, mHandler);
				}
				StringBuilder Url = PlaylistJson.createJsonString(mMusicInfoList,mCurIndex, mPort);
                logshow("playList:"+Url.toString());
				HotKeyUtil.saveFile(Url.toString());
				try {
					mPlayList.setPlayListPlay(mDevice.getDeviceIPAddress(), Constants.HOTKEY_CACHE_PATH);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
	}
	
	/**
	 * Re-targets this controller at a new device and list. It clears length and position and uses
	 * the same index rule as the constructor (one-based with a device).
	 */
	public void flushRenderController(Device device, ArrayList<MusicInfo> musicList, int pos, int port){
		mMusicInfoList = musicList;
		mDevice = device;
		if(device !=null){
			mDeviceUDN =  device.getUDN();
		}
		mMediaDuration = 0;
		mRelTime = "00:00";
		mLastPosition = 0;
		mCurIndex = pos;
		if(mMusicInfoList != null && mMusicInfoList.size() > 0){
			if(mDevice == null){
				mCurInfo = mMusicInfoList.get(mCurIndex);
			}else{
				mCurInfo = mMusicInfoList.get(mCurIndex-1);
			}
		}
		if(mPort!= port){
			mPort = port;
		}
		if(mPlayer != null){
			MManager.sendMessage(mPlayer.getHandle(),
					MManager.MessageType.MSG_FRAGMENT_UPDATE, "");
		}
		setStartTime();
	}
	
	public void setPlayer(PlayerFragment player){
		mPlayer = player;
	}
	public Device getDevice(){
		return mDevice;
	}
	
	public ArrayList<MusicInfo> getMusicList(){
		return mMusicInfoList;
	}
	
	public int getPlayMode(){
		return mPlayMode;
	}
	
	public void updatePlayMode(int playMode){
		mPlayMode = playMode;
		Log.i(TAG, "updatePlayMode:"+mPlayMode);
		if(mPlayer != null){
			MManager.sendMessage(mPlayer.getHandle(),
			MManager.MessageType.MSG_GET_PLAY_MODE, mPlayMode);
		}
	}
	
	public int getVolume(){
		return mVolume;
	}
	
	public void updateVolume(int volume){
		mVolume = volume;
		Log.i(TAG, "updateVolume:"+volume);
		if(mPlayer != null){
			MManager.sendMessage(mPlayer.getHandle(),
			MManager.MessageType.MSG_GET_PLAY_VOICE, volume);
		}
	}
	
	public void setCurIndex(int index){
		mCurIndex = index;
	}
	
	public void updateCurIndex(int index){
		mCurIndex = index;
		Log.i(TAG, "updateCurIndex:"+mCurIndex);
	}
	
	public int getCurIndex(){
		return mCurIndex;
	}
	
	public int getCurTime(){
		return currentTime;
	}
	
	public boolean getBrokenState(){
		return mBrokenOff;
	}
	
	
	public boolean isEmpty(String str) {
		return (str == null || str.equals(""));
	}
	
	public void syncStop(){
		ArrayList<String> dvIPs = RenderUtils.getSyncDevices();
		HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
		for(String ip : dvIPs){
			if(!ip.equals(mDeviceUDN)){
				RenderController renderCP = devicesState.get(ip);
				if(renderCP != null){
					renderCP.stop();
				}
			}
		}
	}
	
	public void syncPlay(){
		ArrayList<String> dvIPs = RenderUtils.getSyncDevices();
		HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
		for(String ip : dvIPs){
			if(!ip.equals(mDeviceUDN)){
				RenderController renderCP = devicesState.get(ip);
				if(renderCP != null){
					renderCP.setCurMusicInfo(mCurInfo);
					renderCP.setCurIndex(mCurIndex);
					renderCP.play();
				}
			}
		}
	}
	
	public void syncDoPlay(){
		ArrayList<String> dvIPs = RenderUtils.getSyncDevices();
		HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
		for(String ip : dvIPs){
			if(!ip.equals(mDeviceUDN)){
				RenderController renderCP = devicesState.get(ip);
				if(renderCP != null){
					renderCP.doPlay();
				}
			}
		}
	}
	
	public void syncPlayIndexMusic(){
		ArrayList<String> dvIPs = RenderUtils.getSyncDevices();
		HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
		for(String ip : dvIPs){
			if(!ip.equals(mDeviceUDN)){
				RenderController renderCP = devicesState.get(ip);
				if(renderCP != null){
					renderCP.setCurIndex(mCurIndex);
					renderCP.playIndexMusic();
				}
			}
		}
	}
	
	public void syncPause(){
		ArrayList<String> dvIPs = RenderUtils.getSyncDevices();
		HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
		for(String ip : dvIPs){
			if(!ip.equals(mDeviceUDN)){
				RenderController renderCP = devicesState.get(ip);
				if(renderCP != null){
					renderCP.pause();
				}
			}
		}
	}
	
	public void syncGoon(){
		ArrayList<String> dvIPs = RenderUtils.getSyncDevices();
		HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
		for(String ip : dvIPs){
			if(!ip.equals(mDeviceUDN)){
				RenderController renderCP = devicesState.get(ip);
				if(renderCP != null){
					renderCP.goon();
				}
			}
		}
	}
	
	public void syncPrevious(){
		ArrayList<String> dvIPs = RenderUtils.getSyncDevices();
		HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
		for(String ip : dvIPs){
			if(!ip.equals(mDeviceUDN)){
				RenderController renderCP = devicesState.get(ip);
				if(renderCP != null){
					renderCP.previous();
				}
			}
		}
	}
	
	public void syncNext(){
		ArrayList<String> dvIPs = RenderUtils.getSyncDevices();
		HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
		for(String ip : dvIPs){
			if(!ip.equals(mDeviceUDN)){
				RenderController renderCP = devicesState.get(ip);
				if(renderCP != null){
					renderCP.next();
				}
			}
		}
	}
	
	public void updateDevice(Device device){
		mDevice = device;
		mDeviceUDN =  device.getUDN();
			
				getSyncState();
		Intent intent = new Intent(
				"com.quavidex.wifiaudio.addPlayDevice");
		context.sendBroadcast(intent);
	}
	
	public boolean isHijacked(){
		return mIsHijacked;
	}
	
	/**
	 * Keeps the global play flags in step. IS_PLAYING is cleared only when no controller in
	 * RenderUtils is playing, and IS_RENDER_PLAYING only when no device-backed one is. Each call
	 * also broadcasts this device's play or stop status.
	 */
	public void notifyPlayStatus(boolean play){
		if(play){
			if(mPlayer != null){
				PlayActivity activity =(PlayActivity) mPlayer.getActivity();
				if(activity != null){
					activity.updateTitleInfo(mDevice);
				}
			}
		}
		if(play&&mDevice != null&&Constants.IS_RENDER_PLAYING == false){
			Constants.IS_RENDER_PLAYING = true;
		}
		if(play&&Constants.IS_PLAYING == false){
			Constants.IS_PLAYING = true;
			logshow("notify player play!");
			Intent intent = new Intent(
					"com.quavidex.wifiaudio.playstatus");
			intent.putExtra(Constants.SHARE_PLAYING, true);
			context.sendBroadcast(intent);
		}else if(play == false&&Constants.IS_PLAYING){
			HashMap<String, RenderController> dvStatus = RenderUtils.getPlayDevicesState();
			Iterator<Map.Entry<String, RenderController>> iter = dvStatus.entrySet().iterator();
			boolean allStop = true;
			boolean allRenderStop = true;
			while (iter.hasNext()) {
				Map.Entry<String, RenderController> entry = iter.next();
				RenderController renderCP = entry.getValue();
				if(renderCP.getPlayStatus()){
					if(renderCP.getDevice() != null){
						allRenderStop = false;
					}
					allStop = false;
				}
			}
			if(allRenderStop){
				Constants.IS_RENDER_PLAYING = false;
			}
			if(allStop){
				logshow("notify not player play!");
				Constants.IS_PLAYING = false;
				Intent intent = new Intent(
						"com.quavidex.wifiaudio.playstatus");
				intent.putExtra(Constants.SHARE_PLAYING, false);
				context.sendBroadcast(intent);
			}
		}
		String s = play ? "play" : "stop";
		Intent intent = new Intent(
				"com.quavidex.wifiaudio.devicePlayStatus");
		intent.putExtra("deviceUdn", mDeviceUDN);
		intent.putExtra("playStatus", s);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Records the wall-clock time as "HH:mm:ss", for example "14:05:09", for getStartTime.
	 */
	private void setStartTime(){
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		mStartTime = df.format(System.currentTimeMillis());
		logshow("setStartTime = " + mStartTime);
	}
	
	public String getStartTime(){
		logshow("getStartTime = " + mStartTime);
		return mStartTime;
	}
	
	
	public String getCurSysTime(){
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String curTime = df.format(System.currentTimeMillis()) ;
		return curTime;
	}
	
	public QTPlayerAgent getQTPlayer(){
		return mQTplayer;
	}
	
	public void setQTPlayer(QTPlayerAgent p){
		mQTplayer = p;
	}
	
	public void setDeviceAliveState(boolean alive){
		mDeviceAlive = alive;
	}
	
	/**
	 * Builds the playlist JSON by hand. Local tracks use the server URL and others the cloud URL.
	 * The cover URL is preferred over the album URL. The first entry opens the object with "num"
	 * and the array, and the array is closed after the loop.
	 */
	public StringBuilder createJsonString(ArrayList<MusicInfo> musicList) {
		StringBuilder Url = null;
		for (MusicInfo info : musicList) {
			String playUrl =null;
			if(!isEmpty(info.getSDUrl())){
				playUrl = getMusicNanoPath(info);
			}else if(!isEmpty(info.getCloudUrl())){
				playUrl = info.getCloudUrl();
			}
			String title;
			if(isEmpty(info.getTitle())){
				title = "";
			}else{
				title = info.getTitle();
			}
			String coverUrl;
			if(isEmpty(info.getCoverUrl())){
				coverUrl = "";
			}else{
				coverUrl = info.getCoverUrl();
			}
			String albumUrl;
			if(isEmpty(coverUrl)){
				albumUrl = info.getAlbumUrl();
			}else{
				albumUrl = coverUrl;
			}
			if(isEmpty(albumUrl)){
				albumUrl = "";
			}
			// Backslashes are escaped before '/' and '"', so the backslashes added for those
			// characters are not doubled. For example, a"b becomes a\"b.
			title =title.replace("\\", "\\\\");
			coverUrl = coverUrl.replace("\\", "\\\\");
			albumUrl  = albumUrl.replace("\\", "\\\\");
			title = title.replace("/", "\\/");
			coverUrl = coverUrl.replace("/", "\\/");
			albumUrl  = albumUrl.replace("/", "\\/");
			title  =title.replace("\"", "\\\"");
			coverUrl = coverUrl.replace("\"", "\\\"");
			albumUrl = albumUrl.replace("\"", "\\\"");
			if(Url != null){
				if(playUrl!=null){
					Url.append(",{\"title\":" + "\""+ title + "\""+ ","
							+ "\"content_url\":" + "\"" +playUrl + "\"" + "," + "\"cover_url\":" + "\""+
							albumUrl + "\"" + "}");
				}else{
					Url.append(",{\"title\":" + "\""+ title + "\""+ "," + "\"content_url\":" + playUrl + "," + "\"cover_url\":" + "\""+
							albumUrl + "\"" + "}");
				}
			}else{
				Url = new StringBuilder();
				Url.append("{\"num\":" + musicList.size() + "," + "\"musiclist\":" +
						"[" + "{\"title\":" + "\"" + title + "\"" + "," + "\"content_url\":" + "\""+
						playUrl + "\"" + "," + "\"cover_url\":"  + "\""+ albumUrl + "\"" + "}" );
			}
		}
		Url.append("]}");
		return Url;
	}
	
	/**
	 * Maps UPnP transport states onto the local flags and notifies listeners only when a flag
	 * changes. Reports are ignored while mSwitching is set. Any non-null report marks the device
	 * alive.
	 */
	public void updateTransportState(String state) {
		mDeviceAlive = true;
		if (state != null) {
			if (state.equals("PLAYING")) {
				if (!mPlaying || mIsPaused){
				
					if(!mSwitching){
						mIsPaused = false;
					mPlaying = true;
					mBrokenOff = false;
					mIsHijacked = false;
					zeroPosiCount = 0;
					conFailCount = 0;
					if(mPlayer != null){
						MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_FRAGMENT_UPDATE, "");
					}
				
					notifyPlayStatus(true);
					}
				
				
				}
			} else if (state.equals("PAUSED_PLAYBACK")) {
				// Combined with the inner check, the paused branch acts only when not already
				// paused and not switching.
				if (!mIsPaused || mSwitching){
					
					if(!mSwitching){
						mIsPaused = true;
						mPlaying = false;
						mBrokenOff = false;
						mIsHijacked = false;
						zeroPosiCount = 0;
						conFailCount = 0;
						if(mPlayer != null){
							MManager.sendMessage(mPlayer.getHandle(),
									MManager.MessageType.MSG_FRAGMENT_UPDATE, "");
						}
						notifyPlayStatus(false);
					}
				}
				
			} else if(state.equals("STOPPED")||state.equals("NO_MEDIA_PRESENT")||state.equals("TRANSITIONING")){
				
				if((mPlaying||mIsPaused)&& !mSwitching){
					mMediaDuration = 0;
					mIsPaused = false;
					mPlaying = false;
					mIsHijacked = false;
					if(mPlayer != null){
						MManager.sendMessage(mPlayer.getHandle(),
								MManager.MessageType.MSG_FRAGMENT_UPDATE, "");
					}
					notifyPlayStatus(false);
				}
			}
			logshow("updateTransportState, mPlaying=" + mPlaying + " mSwitching="+ mSwitching + " state=" + state);
			if(mPlayer != null){
			}
		}
	}
	
	/**
	 * Play state is cleared only if the device has already shown trouble (a failure count, not
	 * alive, or broken). All three polling runnables are cancelled in every case.
	 */
	public void DLNANotifyDeviceRemoved(){
		if(conFailCount > 0||!mDeviceAlive||mBrokenOff){
			mBrokenOff = true;
			mPositionPolling = false;
			mSmoothPosiRun = false;
			mPlaying = false;
			mIsPaused = false;
			mSwitching = false;
			notifyPlayStatus(false);
			logshow("device removed and shutdown dv state monitor!");
		}
		mHandler.removeCallbacks(getLengthRunnable);
		mHandler.removeCallbacks(getPositionRunnable);
		mHandler.removeCallbacks(SmoothPosiRunnable);
	}
	
	/**
	 * Remove-then-post keeps at most one pending tick, 1 s out.
	 */
	private void showUISmoothPosition(){
		mHandler.removeCallbacks(SmoothPosiRunnable);
		mHandler.postDelayed(SmoothPosiRunnable, 1000);
	}
	
	/**
	 * Clears every playback, retry and polling flag, so the next getLength and getPositio start
	 * from scratch.
	 */
	public void resetDVDao(){
		mBrokenOff = false;
		mIsHijacked = false;
		mGettingPosi = false;
		zeroPosiCount = 0;
		conFailCount = 0;
		mLengthRetryCount = 0;
		mMediaDuration = 0;
		mRetryCount  = 0;
		mPositionPolling = false;
		mPlaying = false;
		mIsPaused = false;
		mSmoothPosiRun = false;
		mSmoothPosiDelay = false;
		mSmoothPosition = 0;
	}
	
	/**
	 * Reads the JSON fields, falling back to album when creator is empty, and turns "\/" back into
	 * "/". getString throws on a missing key, so the fields read before that key are kept and the
	 * rest stay empty.
	 */
	private MusicInfo parseJsonMetaData(String metaData){
		MusicInfo info = null;
		String title="";
		String artist="";
		String coverUrl ="";
		String cloudUrl ="";
		String duration ="";
		try {
			JSONObject data = new JSONObject(metaData);
			title = data.getString("title");
			artist = data.getString("creator");
			if(isEmpty(artist)){
				artist = data.getString("album");
			}
			cloudUrl = data.getString("trackURIs");
			duration = data.getString("duration");
			coverUrl = data.getString("albumArtURI");
			if(cloudUrl.contains("\\/")){
			cloudUrl = cloudUrl.replace("\\/", "/");
			}
			if(coverUrl.contains("\\/")){
				coverUrl = coverUrl.replace("\\/", "/");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		info = new MusicInfo(title, cloudUrl, "", artist, RenderUtils.getIntLength(duration), 0, "",
				"", "", 0, 0, coverUrl, "", 0);
		return info;
	}
	
	/**
	 * Asks the device for its current playlist only when no list is held. The reply arrives as
	 * 21024 or 21025.
	 */
	private void getDvPlayList(){
		if(mMusicInfoList == null){
			new Thread() {
				public void run() {
					if(mPlayList == null){
						mPlayList = new PlayList(context, mHandler);
					}
					try {
						mPlayList.getPlayList(mDevice.getDeviceIPAddress());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();	
		}
	}
	
	/**
	 * Requests the sync group of this device. Replies arrive on mHandler as 21048 or 21050.
	 */
	public void getSyncState(){
		if(mDeviceSyncCtl == null){
			mDeviceSyncCtl  = new DevicesSync(context, mHandler);
		}
		if(mDevice != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mDeviceSyncCtl.getDevicesSyncEx(mDevice.getDeviceIPAddress());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Starts every state query for a newly found device, including the length chain that leads to
	 * position polling.
	 */
	public void initDeviceState(){
		mDeviceAlive = true;
			
		getSyncState();
		getDvPlayList();
		getMediaInfo();
		getDevicePlayMode();
		getLength();
	}
	
	/**
	 * Matches by cloud URL, so local tracks match only when their cloud URL equals the device's
	 * URI. Entries with a null cloud URL are skipped.
	 */
	private boolean isMusicListMusic(MusicInfo track){
		boolean found = false;
		if(mMusicInfoList == null||mMusicInfoList.size() == 0){
			return false;
		}
		for(MusicInfo info : mMusicInfoList){
			if(info.getCloudUrl()!=null){
				if(info.getCloudUrl().equals(track.getCloudUrl())){
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * Same match as isMusicListMusic, returning the list entry itself.
	 */
	private MusicInfo getCurMusic(MusicInfo track){
		MusicInfo cur = null;
		if(mMusicInfoList == null||mMusicInfoList.size() == 0){
			return null;
		}
		for(MusicInfo info : mMusicInfoList){
			if(info.getCloudUrl()!=null){
				if(info.getCloudUrl().equals(track.getCloudUrl())){
					cur = info;
					break;
				}
			}
		}
		return cur;
	}
	
	/**
	 * Copies the given tracks into this controller's own list object.
	 */
	public void setMusicInfoList(ArrayList<MusicInfo> musicInfoList){
		if(mMusicInfoList!=null){
		mMusicInfoList.clear();
		}else{
			mMusicInfoList = new ArrayList<MusicInfo>();
		}
		mMusicInfoList.addAll(musicInfoList);
	}
	
	public Bitmap getAlbumBitmap(){
		return mAlbumBitmap;
	}
	
	public void setAlbumBitmap(Bitmap bmp){
		mAlbumBitmap = bmp;
	}
	
	public boolean isSyncMain(){
		return mIsSyncMain;
	}
	
	public void setSyncMain(boolean mainDevice){
		mIsSyncMain = mainDevice;
	}
	
	public boolean getIsMax(){
		return isMax;
	}
	
	public void setIsMax(boolean isMax) {
		this.isMax = isMax;
	}
	
	public boolean isSyncSub(){
		return mIsSyncSub;
	}
	
	public void setSyncSub(boolean isSyncSub){
		mIsSyncSub = isSyncSub;
	}
	
	public void setSyncSubDevice(DeviceSlaveEntity syncSub){
		mSyncDevice = syncSub;
	}
	
	public DeviceSlaveEntity getSyncSubDevice(){
		return mSyncDevice;
	}
	
	public ArrayList<DeviceSlaveEntity> getSubDevices(){
		if(mSubDevices == null){
			mSubDevices = new ArrayList<DeviceSlaveEntity>();
		}
		return mSubDevices;
	}
	
	/**
	 * Tags every given sub device with this UDN. An empty list clears main status; otherwise the
	 * main flag and isMax (3 or more) follow the copied list.
	 */
	public void updateSyncState(ArrayList<DeviceSlaveEntity> subDevices){
		
		if(mSubDevices != null){
			mSubDevices.clear();
			}else{
				mSubDevices = new ArrayList<DeviceSlaveEntity>();
			}

			for(DeviceSlaveEntity sub : subDevices){
				sub.setParentUDN(mDeviceUDN);
			}
			if(subDevices.size() == 0){
				mIsSyncMain = false;
				isMax = false;
			}else{
				mIsSyncMain = true;
				mSubDevices.addAll(subDevices);
				if(mSubDevices.size() >=3){
					isMax = true;
				}else{
					isMax = false;
				}
			}
	}
	

	public void setSyncSubDeviceDebug(SyncDevice syncSub){
		mSyncDeviceDebug = syncSub;
	}
	
	public SyncDevice getSyncSubDeviceDebug(){
		return mSyncDeviceDebug;
	}
	
	public ArrayList<SyncDevice> getSubDevicesDebug(){
		if(mSubDevicesDebug == null){
			mSubDevicesDebug = new ArrayList<SyncDevice>();
		}
		return mSubDevicesDebug;
	}
	
	/**
	 * Adding a sub device makes this controller a sync main.
	 */
	public void addSubDeviceDebug(SyncDevice subDevice){
		setSyncMain(true);
		if(mSubDevicesDebug == null){
			mSubDevicesDebug = new ArrayList<SyncDevice>();
		}
			mSubDevicesDebug.add(subDevice);
	}
	
	
	/**
	 * Stops and drops the server, so the next play path creates a new one.
	 */
	public void closeNanoHTTPD(){
		if(mHttpServer!=null){
			mHttpServer.stop();
			mHttpServer = null;
		}
	}
	
	public boolean isRenderSub(){
		return mIsRenderSub;
	}
	
	public void setRenderSub(boolean isRenderSub){
		mIsRenderSub = isRenderSub;
	}
	
	/**
	 * Fetches a sub device's name and stores it on the matching entry of mSubDevices, decoded the
	 * same way as the playlist fields.
	 */
	private void getSubDeviceName(final String IP){
		DevicesInfo dvInfo = new DevicesInfo(context, new Handler(){

			public void handleMessage(Message msg) {
				DeviceInfoEntity deviceInfo;
				switch (msg.what) {
				case 21020: // device info received
					deviceInfo = (DeviceInfoEntity) msg.getData().getSerializable("deviceInfo");
					String deviceName = deviceInfo.getDeviceName();
					for(DeviceSlaveEntity en : mSubDevices){
						if(en.getIp().equals(IP)){
							try {
								en.setName(URLDecoder.decode(new String(deviceName.getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"),"utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							break;
						}
					}
					break;
					
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		});
		
		try {
			dvInfo.getDevicesInfo(IP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * If the port is taken, it is reported to PlayReceiver, another port for this UDN is
	 * requested, and creation is retried with that port. On success mPort follows the port
	 * actually bound.
	 */
	private void createNanoHTTPD(int port) {
		try {
			mHttpServer = new NanoHTTPD(port, null,mMusicInfoList);
			mPort = port;
			logshow("createNanoHTTPD success, port : " + port);
		} catch (IOException e) {
			PlayReceiver.putOccupiedDevicePort(port);
			int newPort = PlayReceiver.getDevicePortOccupy(mDeviceUDN);
			logshow("createNanoHTTPD fail, port : " + port + " is occupied! Try new port : " + port);
			closeNanoHTTPD();
			createNanoHTTPD(newPort);
			e.printStackTrace();
		}
	}
	
	final void logshow(String log){
	}
	
}
