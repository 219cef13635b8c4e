/*
 * Drives the player screen in one of two modes: a networked renderer (mDevice set) or playback on
 * the phone itself (mDevice null). In renderer mode, RenderController reaches this fragment
 * through setPlayer and posts MManager.MessageType messages to the handler from getHandle, and
 * handleMessage updates the bar, time texts and buttons. In local mode, HomeReceiver takes
 * progress broadcasts, and the buttons send "com.wwj.action.CTL_ACTION" broadcasts with a MSG code
 * instead of calling the controller. initPlayerFragment must run before onCreateView, since view
 * setup reads mDeviceCP and mDevice. mMusicLength is in seconds, while currentTime and maxTime are
 * in milliseconds.
 */
package com.quavidex.wifiaudio.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.SettingAudioActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.dlna.DLNAUtil;
import com.quavidex.wifiaudio.dlna.DeviceParam;
import com.quavidex.wifiaudio.http.SwitchMode;
import com.quavidex.wifiaudio.playcontrol.CircleSeekBar;
import com.quavidex.wifiaudio.playcontrol.MManager;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.MediaUtil;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.utils.VolUtil;
import com.quavidex.wifiaudio.utils.isLocalMusic;

import fm.qingting.sdk.QTPlayerAgent;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

/**
 * 播放界面
 */
public class PlayerFragment extends Fragment {
	private HomeReceiver homeReceiver;
	
	/**
	 * Controller bound in initPlayerFragment; every renderer command and the current track list
	 * and track info come from it.
	 */
	private RenderController mDeviceCP;
	/**
	 * Null selects local playback everywhere in this class: which receiver is registered, which
	 * button actions run and the units used by the seek bar.
	 */
	private Device mDevice;
	/**
	 * Holds the renderer's UDN, not a network address, and is null in local mode. It is the key
	 * passed to RenderUtils.isSyncDevices and MediaUtil.asyncLoadCloudFile.
	 */
	private String mDeviceIP;
	
	private Handler mHandler;
	private View mView;
	private CircleSeekBar mVolumeBar;
	private ProgressBar mSeekBar;
	private ImageView bt_play;
	private TextView play_duration;
	private TextView play_position;
	private ImageView bt_previous;
	private ImageView bt_afterward;
	private ImageView mPlayMode;
	/**
	 * Indexed by play mode 0..2; the play mode button cycles through exactly these three entries.
	 */
	private final int mPlayModeIMG[] = {R.drawable.play_in_turn, R.drawable.play_circle_one, R.drawable.play_random};
	private TextView mError;
	private ArrayList<MusicInfo> mMusicInfoList;
	private MusicInfo mCurInfo;
	private static final String TAG = "PlayerFragment";
	/**
	 * Track length in seconds for renderer mode; 0 means unknown, which turns off the position
	 * limits in handleMessage and updatePositionText.
	 */
	private int mMusicLength = 0;
	/**
	 * Title last shown, compared with mCurInfo's title to detect a track change so the duration
	 * text is redrawn once per track.
	 */
	private String MusicName = "";
	private ImageView imgBlePlay;
	/**
	 * Local-mode position and length in milliseconds, set by HomeReceiver and reused by initView
	 * when the view is rebuilt.
	 */
	private int currentTime = 0;
	private int maxTime = 0;
	private Receiver mReceiver;
	/**
	 * True while a delayed QTFMGetPosi callback is pending, so at most one such callback is queued
	 * at a time.
	 */
	private boolean mLiveGetposi = false;
	
	/**
	 * Binds the controller at construction time so that onCreateView can use mDeviceCP straight
	 * away.
	 */
	public PlayerFragment(RenderController dvStatus) {
		initPlayerFragment(dvStatus);
	}
	
	private Handler createHandler () {
		return new Handler () {
			@SuppressLint("NewApi") @Override
			public void handleMessage(android.os.Message msg) {
				// Messages can still arrive after the fragment has detached; they are dropped
				// because the cases use views and getActivity.
				if (PlayerFragment.this.getActivity() == null) {
					return;
				}
				// msg.what is treated as the ordinal of MManager.MessageType, so senders must use
				// that enum's order; a value outside it throws.
				MManager.MessageType mt = MManager.MessageType.values()[msg.what];
				switch (mt) {
				case MSG_PLAY_MUSICLENGTH:
					// Length arrives in seconds: the bar max takes it as is, and the text gets
					// milliseconds, for example 215 s becomes 215000 ms.
					int lengthSeconds = (Integer) msg.obj;
					mMusicLength = lengthSeconds;
					logshow("MSG_PALY_MUSICLENGTH = " + lengthSeconds);
					mSeekBar.setMax(lengthSeconds);
					updateDurationText(lengthSeconds * 1000);
					break;
				case MSG_FRAGMENT_UPDATE:
				case MSG_PLAY_TRUE:
					updatePlayerData();
					initView(mView);
					break;
				case MSG_DURATION_UPDATE:
					updateDuration();
					updateDurationText(mMusicLength * 1000);
					break;
				case MSG_PLAY_POSITIO:
					int posi = (Integer) msg.obj;
					// The bar only moves while the position is within the known length or the
					// length is still 0; for example, 230 s on a 215 s track leaves the bar
					// unchanged.
					if(posi <= mMusicLength || mMusicLength == 0){
						mSeekBar.setProgress(posi);
					}
					updatePositionText(posi * 1000);
					currentTime = posi * 1000;
					maxTime = mMusicLength * 1000;
					// A new title means a new track, so the duration text is set once from maxTime
					// and MusicName records the title to suppress repeats.
					if(mCurInfo != null && !MusicName.equals(mCurInfo.getTitle())) {
						RenderUtils.logshow(mCurInfo.toString());
						MusicName = mCurInfo.getTitle();
						if(maxTime != 0){
							play_duration.setText("" + RenderUtils.getTimeFromInt(maxTime));
						}
					}
					// A position report proves the device is answering, so any connect error shown
					// earlier is hidden.
					if (mError.getVisibility() == View.VISIBLE) {
						mError.setVisibility(View.INVISIBLE);
					}
					break;
				case MSG_PLAY_PAUSE :
					bt_play.setImageResource(R.drawable.play);
					break;
				case MSG_PLAY_STOP:
					bt_play.setImageResource(R.drawable.play);
					mSeekBar.setProgress(0);
					updatePositionText(0);
					break;
				case MSG_PLAY_IS_HIJACKED:
					logshow("MSG_PLAY_IS_HIJACKED");
					bt_play.setImageResource(R.drawable.play);
					mSeekBar.setProgress(0);
					updatePositionText(0);
					break;
				case MSG_PLAY_GOON :
					bt_play.setImageResource(R.drawable.pause);
					break;
				case MSG_GET_PLAY_VOICE :
					int voice = (Integer) msg.obj;
					logshow("get volumebar voice = " + voice);
					mVolumeBar.setProgress(voice);
					break;
				case MSG_GET_PLAY_MODE:
					int playMode = (Integer) msg.obj;
					logshow("get play mode = " + playMode);
					mPlayMode.setImageResource(mPlayModeIMG[playMode]);
					break;
				case MSG_UPDATE_DEVICE_PARAM :
					updateDeviceParam();
					break;
				case MSG_SHOW_DEVICE_CONNECT_ERROR :
					logshow("MSG_SHOW_DEVICE_CONNECT_ERROR");
					mError.setVisibility(View.VISIBLE);
					break;
				case MSG_SHOW_DEVICE_NOT_RESPOND :
					logshow("MSG_SHOW_DEVICE_NOT_RESPOND");
					break;
				case MSG_SHOW_DEVICE_CONNECT_SUCCESS :
					if (mError.getVisibility() == View.VISIBLE) {
						mError.setVisibility(View.INVISIBLE);
					}
					String state = (String) msg.obj;
					if (state != null) {
						// Maps the renderer's transport state string to the play/pause icon; any
						// other state leaves the icon unchanged.
						if (state.equals("STOPPED") || state.equals("NO_MEDIA_PRESENT")) {
							bt_play.setImageResource(R.drawable.play);
						} else if (mMusicInfoList == null && state.equals("PLAYING")) {
							bt_play.setImageResource(R.drawable.pause);
						} else if (state.equals("PLAYING")) {
							bt_play.setImageResource(R.drawable.pause);
						}
					}
					break;
				case MSG_GET_MEDIA_INFO:
					// Media info from the device is only taken when this app supplied no track
					// list and the device is playing; otherwise the controller's own current track
					// stays.
					if (mMusicInfoList != null || !mDeviceCP.getPlayStatus())
						break;
					MusicInfo info = (MusicInfo) msg.obj;
					mCurInfo = info;
					initView(mView);
					break;
				}
			}
		};
	}
	
	/**
	 * Resets device fields, makes the handler once, registers this fragment with the controller,
	 * and asks the controller for length, transport state and play mode when a device is present.
	 * It reads the track list and current track in between through updatePlayerData.
	 */
	public void initPlayerFragment(RenderController dvStatus) {
		mDeviceCP = null;
		mDevice = null;
		mDeviceIP = null;
		if (mHandler == null) {
			mHandler = createHandler();
		}
		mDeviceCP = dvStatus;
		mDeviceCP.setPlayer(this);
		mDevice = dvStatus.getDevice();
		if (mDevice != null) {
			mDeviceCP.getLength();
		}
		updatePlayerData();
		if (mDevice != null) {
			mDeviceIP = mDevice.getUDN();
		} else {
			mDeviceIP = null;
			if (mCurInfo != null && mCurInfo.getLiveId() != 0) {
				if (mDeviceCP.getQTPlayer() != null) {
				}
			}
		}
		if (mDeviceCP != null && mDevice != null) {
			mDeviceCP.getTransportState();
			mDeviceCP.getDevicePlayMode();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The handler is recreated here because onDestroyView clears it, and the fragment can
		// build its view again afterwards.
		mView = inflater.inflate(R.layout.fragment_player, container, false);
		if (mHandler == null) {
			mHandler = createHandler();
		}
		// Local mode listens for player progress broadcasts. Renderer mode listens only for device
		// updates and the wireless channel action. onDestroyView unregisters whichever receiver
		// was registered.
		if (mDevice == null) {
			setReceiver();
		} else {
			mReceiver = new Receiver();
			IntentFilter filter = new IntentFilter("com.quavidex.dlna.updateDevice");
			filter.addAction("ACTION_AUDIO_WIRELESSCHANNEL");
			getActivity().registerReceiver(mReceiver, filter);
		}
		// 获取连接类型
		getSwitchMode();
		mDeviceCP.setPlayer(this);
		initView(mView);
		// The controller reports the position as a string; getIntLength turns it into seconds and
		// the text needs milliseconds.
		updatePositionText(RenderUtils.getIntLength(mDeviceCP.getPosi()) * 1000);
		return mView;
	}

	/**
	 * 获取连接类型的接口
	 */
	private void getSwitchMode(){
		// Asks the device for its connection mode; the reply goes to the separate `handler` field
		// below, not to mHandler.
		try {
			if(mDevice!=null){
				SwitchMode switchMode = new SwitchMode(getActivity(), handler);
				switchMode.getMode(mDevice.getDeviceIPAddress());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives SwitchMode results under the codes shown; the mode is read from the "switchmode"
	 * extra, defaulting to 0, and is only logged.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 21032://获取设备连接方式成功
				logshow("MSG_GET_DEVICES_CONNECT_MODE_SUCC");
				Bundle bundle = msg.getData();
				int mode = bundle.getInt("switchmode", 0);
				logshow("mode:"+mode);
				break;

			case 21033://获取设备连接方式失败
				logshow("MSG_GET_DEVICES_CONNECT_MODE_FAIL");
				break;

			}
		}
	};
	
	/**
	 * Looks up and rebinds every control on each call, so a call on a track change or play event
	 * replaces the earlier listeners rather than adding to them.
	 */
	private void initView(View view) {
		
		ImageView albumart = (ImageView) view.findViewById(R.id.ibtn_player_albumart);
		imgBlePlay = (ImageView) view.findViewById(R.id.img_ble_play);
		imgBlePlay.setVisibility(View.GONE);
		ImageView bg = (ImageView) view.findViewById(R.id.player_background);
		if (mCurInfo != null){
			asygetBmp(albumart, bg);
		}
		mError = (TextView) mView.findViewById(R.id.error_message);
		bt_previous = (ImageView) view.findViewById(R.id.play_imgbt_previous);
		bt_previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mDeviceCP != null) {
					if (mDevice != null) {
						mDeviceCP.previous();
					} else {
						// Local mode has no controller command for this, so the previous button
						// sends the broadcast with MSG 5; next uses 6, pause 2, resume 4, play
						// mode 9 and volume 10.
						Intent intent = new Intent();
						intent.setAction("com.wwj.action.CTL_ACTION");
						intent.putExtra("MSG", 5);
						getActivity().sendBroadcast(intent);
					}
				}
			}
		}) ;
		bt_play = (ImageView) view.findViewById(R.id.play_imgbt_play);
		// Renderer mode takes the icon from the controller's play status; local mode takes it from
		// the shared RenderUtils.isMyPlay flag.
		if (mDevice != null) {
			if (mDeviceCP.getPlayStatus()) {
				bt_play.setImageResource(R.drawable.pause);
			} else {
				bt_play.setImageResource(R.drawable.play);
			}
		} else if (RenderUtils.isMyPlay) {
			bt_play.setImageResource(R.drawable.pause);
		} else {
			bt_play.setImageResource(R.drawable.play);
		}
		bt_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mDevice != null) {
					if (mDeviceCP.getPlayStatus()) {
						mDeviceCP.pause();
						// When this device belongs to a sync group, the same pause or play is also
						// sent to the group through the sync calls.
						if (RenderUtils.isSyncDevices(mDeviceIP)) {
							mDeviceCP.syncPause();
						}
					} else {
						if (mDeviceCP.getPauseStatus()) {
							mDeviceCP.doPlay();
							if (RenderUtils.isSyncDevices(mDeviceIP)) {
								mDeviceCP.syncDoPlay();
							}
						} else {
							mDeviceCP.doPlay();
							if (RenderUtils.isSyncDevices(mDeviceIP)) {
								mDeviceCP.syncDoPlay();
							}
						}
					}
				} else { // local play back
					if (RenderUtils.isMyPlay) { // the local play back is playing
						// The icon is flipped at once, before the local player answers; the next
						// MUSIC_CURRENT broadcast sets it again from isMyPlay.
						bt_play.setImageResource(R.drawable.play);
						Intent intent = new Intent();
						intent.setAction("com.wwj.action.CTL_ACTION");
						intent.putExtra("MSG", 2);
						getActivity().sendBroadcast(intent);
					} else {				// the local play back is pause
						bt_play.setImageResource(R.drawable.pause);
						Intent intent = new Intent();
						intent.setAction("com.wwj.action.CTL_ACTION");
						intent.putExtra("MSG", 4);
						getActivity().sendBroadcast(intent);
					}
				}
			}
		}) ;
		
		bt_afterward = (ImageView) view.findViewById(R.id.play_imgbt_afterward);
		bt_afterward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mDeviceCP != null){
					if (mDevice != null) {
						mDeviceCP.next();
					} else {
						Intent intent = new Intent();
						intent.setAction("com.wwj.action.CTL_ACTION");
						intent.putExtra("MSG", 6);
						getActivity().sendBroadcast(intent);
					}
				}
			}
		}) ;
		
		mPlayMode = (ImageView) view.findViewById(R.id.play_mode);
		if (mDevice != null) {
			mPlayMode.setImageResource(mPlayModeIMG[mDeviceCP.getPlayMode()]);
		} else {
			mPlayMode.setImageResource(mPlayModeIMG[RenderUtils.localPlayMode]);
		}
		mPlayMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mDevice != null) {
					int playMode = mDeviceCP.getPlayMode();
					// Cycles 0 to 1 to 2 and back to 0, for example mode 2 becomes 3 and wraps to
					// 0, matching the indexes of mPlayModeIMG.
					if (++playMode > 2) {
						playMode = 0;
					}
					mDeviceCP.setPlayMode(playMode);
					mPlayMode.setImageResource(mPlayModeIMG[playMode]);
				} else {
					// The local mode lives in the static RenderUtils.localPlayMode, so the local
					// player and later views read the same value; the broadcast with MSG 9
					// announces the change.
					RenderUtils.localPlayMode++;
					if (RenderUtils.localPlayMode > 2) {
						RenderUtils.localPlayMode = 0;
					}
					mPlayMode.setImageResource(mPlayModeIMG[RenderUtils.localPlayMode]);
					Intent intent = new Intent();
					intent.setAction("com.wwj.action.CTL_ACTION");
					intent.putExtra("MSG", 9);
					getActivity().sendBroadcast(intent);
				}
			}
		});
		
		if (mCurInfo != null) {
			final ImageView fav = (ImageView) view.findViewById(R.id.add_to_favor);
			final DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
			// The favourite key is the SD path when present, otherwise the cloud URL; the click
			// handler derives the same key again so the lookup, insert and delete all match.
			String url = "";
			if(isEmpty(mCurInfo.getSDUrl())){
				url = mCurInfo.getCloudUrl();
			} else {
				url = mCurInfo.getSDUrl();
			}
			boolean flag = false;
			// This name resolves to the imported isLocalMusic utility class, not the private
			// static method below. Tracks it accepts show a fixed, disabled favourite icon.
			if (isLocalMusic.check(mCurInfo.getSDUrl()) || isLocalMusic.check(mCurInfo.getCloudUrl()))
				flag = true;
			
			if(flag){
				fav.setImageResource(R.drawable.ic_collection_enable);
				fav.setEnabled(false);
			}else {
				fav.setEnabled(true);
				if (dbHelper.queryCollection(url)) {
					fav.setImageResource(R.drawable.ic_collection);
				} else {
					fav.setImageResource(R.drawable.favorite);
				}
			}
			
			fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "";
					if(isEmpty(mCurInfo.getSDUrl())){
						url = mCurInfo.getCloudUrl();
					} else {
						url = mCurInfo.getSDUrl();
					}
					// A track without a title cannot be collected; otherwise each click toggles
					// the favourite row in the database and the icon.
					if (isEmpty(mCurInfo.getTitle())) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.empty_collect_track), Toast.LENGTH_SHORT).show();
					} else if (!dbHelper.queryCollection(url)) {
						SqlUtil.addToFav(getActivity(), mCurInfo);
						fav.setImageResource(R.drawable.ic_collection);
						Toast.makeText(getActivity(), getActivity().getString(R.string.favorite), Toast.LENGTH_SHORT).show();
					} else {
						fav.setImageResource(R.drawable.favorite);
						SqlUtil.deleteFavTrack(getActivity(), url);
						Toast.makeText(getActivity(), getActivity().getString(R.string.unfavorite), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		ImageView sync = (ImageView) view.findViewById(R.id.sync_image);
		// The sync badge shows only while this device is in a sync group; in local mode mDeviceIP
		// is null.
		if (RenderUtils.isSyncDevices(mDeviceIP)) {
			sync.setVisibility(View.VISIBLE);
		} else {
			sync.setVisibility(View.GONE);
		}
		
		mVolumeBar = (CircleSeekBar) view.findViewById(R.id.circleSeekBar);
		if (mDevice != null) {
			mVolumeBar.setProgress(mDeviceCP.getVolume());
			mDeviceCP.getVoice();
		} else {
			getLocalVolume();
		}
		mVolumeBar.setOnSeekBarChangeListener(new CircleSeekBar.OnCircleSeekBarChangeListener() {
			ConcurrentHashMap<String, DeviceParam> dvManager = RenderUtils.getDevicesManager();
			// lastProgress holds the last raw progress, so a level change can be found by comparing
			// VolUtil levels of the old and new progress.
			int lastProgress = 0;
			@Override
			public void onStopTrackingTouch(CircleSeekBar seekBar, int progress) {
				// On release, the VolUtil level of the final position is what is sent and what is
				// stored in lastProgress.
				lastProgress = VolUtil.getLevel(progress);
				if (mDevice != null) {
					logshow("set volumebar voice = " + lastProgress);
					mDeviceCP.setVoice(lastProgress);
				} else {
					Intent intent = new Intent();
					intent.setAction("com.wwj.action.CTL_ACTION");
					intent.putExtra("MSG", 10);
					intent.putExtra("progress", lastProgress);
					getActivity().sendBroadcast(intent);
				}
			}
			@Override
			public void onProgressChanged(CircleSeekBar seekBar, int progress, boolean fromUser) {
				// Changes set by code, such as MSG_GET_PLAY_VOICE or getLocalVolume, are ignored,
				// so a volume read from the device is not sent straight back.
				if (!fromUser) return;
				int firstVol = VolUtil.getLevel(lastProgress);
				int SecVol = VolUtil.getLevel(progress);
				lastProgress = progress;
				// only send when the volume level actually changes
				if (firstVol == SecVol) return;
				if (mDevice != null) {
					logshow("set volumebar voice = " + lastProgress);
					mDeviceCP.setVoice(lastProgress);
				} else {
					Intent intent = new Intent();
					intent.setAction("com.wwj.action.CTL_ACTION");
					intent.putExtra("MSG", 10);
					intent.putExtra("progress", lastProgress);
					getActivity().sendBroadcast(intent);
				}
			}
		});
		
		play_position = (TextView) view.findViewById(R.id.play_position);
		play_duration = (TextView) view.findViewById(R.id.play_duration);
		mSeekBar = (ProgressBar) view.findViewById(R.id.seekbarmusic);
		// Units differ by mode. For a 215 s track, local mode uses max 215000 with progress in ms,
		// while renderer mode uses max 215 with progress in seconds.
		if(mDevice == null){
			updateDurationText(maxTime);
			mSeekBar.setMax(maxTime);
			mSeekBar.setProgress(currentTime);
		} else {
			updateDurationText(mMusicLength * 1000);
			mSeekBar.setMax(mMusicLength);
			mSeekBar.setProgress(RenderUtils.getIntLength(mDeviceCP.getPosi()));
		}
		ImageView setting = (ImageView) mView.findViewById(R.id.setting);
		// Settings exist only for a renderer and receive its UDN under the "deviceIP" extra.
		if(mDevice != null){
			setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SettingAudioActivity.class);
					intent.putExtra("deviceIP", mDevice.getUDN());
					getActivity().startActivity(intent);
				}
			});
		} else {
			setting.setVisibility(View.GONE);
		}
		// A track with a non-zero live id has no previous, next or play mode, so those controls
		// are greyed out and disabled.
		if (mCurInfo != null && mCurInfo.getLiveId() != 0 ) {
			bt_previous.setImageResource(R.drawable.previous_disable);
			bt_previous.setEnabled(false);
			bt_afterward.setImageResource(R.drawable.afterward_disable);
			bt_afterward.setEnabled(false);
			mPlayMode.setImageResource(R.drawable.playmode_disable);
			mPlayMode.setEnabled(false);
		}
	}
	
	/**
	 * Registers HomeReceiver for local-mode player broadcasts and device updates; it needs an
	 * attached activity and must be matched by the unregister in onDestroyView.
	 */
	public void setReceiver() {
		IntentFilter filter = new IntentFilter();
		homeReceiver = new HomeReceiver();
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		filter.addAction("com.quavidex.dlna.updateDevice");
		getActivity().registerReceiver(homeReceiver, filter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		logshow("onResume");
		// On return to the screen, the track data is reloaded from the controller and state and
		// play mode are requested again, since they may have changed while the fragment was
		// hidden.
		if (mDevice != null && mDeviceCP != null) {
			updatePlayerData();
			mDeviceCP.getTransportState();
			mDeviceCP.getDevicePlayMode();
			updateFavIcon();
			if (mDeviceCP.isHijacked()) {
				logshow("mDeviceCP.isHijacked()");
			}
			if (mDeviceCP.getPlayStatus()) {
				bt_play.setImageResource(R.drawable.pause);
				if (mMusicLength > 0) {
					updateDurationText(mMusicLength * 1000);
					mSeekBar.setMax(mMusicLength);
				}
			}
		} else {
			// bt_play is checked because it only exists once initView has run.
			if (RenderUtils.isMyPlay && bt_play != null) {
				bt_play.setImageResource(R.drawable.pause);
				updateFavIcon();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receivers from onCreateView and clears mHandler. getHandle then returns
		// null until onCreateView runs again, and MManager.sendMessage from the receivers gets
		// null.
		super.onDestroyView();
		logshow("onDestroy");
		if (homeReceiver != null) {
			getActivity().unregisterReceiver(homeReceiver);
			homeReceiver = null;
		}
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		mHandler = null;
	}

	/**
	 * Takes milliseconds. For a live track on the QT player the text is left as it is.
	 */
	private void updateDurationText(int length) {
		if ((mCurInfo != null && mCurInfo.getLiveId() != 0 && mDeviceCP.getQTPlayer() != null))
			return;
		if (play_duration != null) {
			play_duration.setText("" + RenderUtils.getTimeFromInt(length));
		}
	}

	/**
	 * Takes milliseconds. The text is only updated within the known length or while the length is
	 * 0; for example, 216000 ms on a 215 s track is dropped.
	 */
	private void updatePositionText(int length) {
		if ((mCurInfo != null && mCurInfo.getLiveId() != 0 && mDeviceCP.getQTPlayer() != null))
			return;
		if (play_position != null) {
			if(length <= mMusicLength * 1000 || mMusicLength == 0){
				play_position.setText("" + RenderUtils.getTimeFromInt(length));
			}
		}
	}

	/**
	 * Fills the album art and the blurred background from the first source that applies. That is
	 * the phone's media store artwork, then a cloud cover URL or album URL, then the default
	 * image. For a track served from this phone that has no ids, it first fills in mCurInfo's path
	 * and ids from MediaStore.
	 */
	private void asygetBmp(ImageView albumart, ImageView bg) {
		String cloudUrl = mCurInfo.getCloudUrl();
		if (isLocalMusic(cloudUrl) && TextUtils.isEmpty(mCurInfo.get_id()) && TextUtils.isEmpty(mCurInfo.getAlbumId())) {
			logshow("asyGetAlbumBmp cloudUrl=" + cloudUrl);
			try {
				// The media id is the last path segment without its extension, for example
				// ".../123.mp3" gives "123". A URL with no dot after the last slash throws here,
				// and that is caught below.
				String id = cloudUrl.substring(cloudUrl.lastIndexOf("/") + 1, cloudUrl.lastIndexOf("."));
				ContentResolver resolver = getActivity().getContentResolver();
				String selection = MediaStore.Audio.Media._ID + "=?";                // "where"的值
				Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, new String[] { id }, null);
				// When no row matches, the ids stay empty and the code falls through to the cloud
				// or default branch.
				if (cursor.moveToFirst()) {
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					long albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					mCurInfo.set_id(id);
					mCurInfo.setSDUrl(path);
					mCurInfo.setAlbumId(albumId + "");
				}
				cursor.close();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		if (!isEmpty(mCurInfo.getSDUrl()) && !isEmpty(mCurInfo.getAlbumId()) && !isEmpty(mCurInfo.get_id())) {
		    // Both the id and the album id must be numeric strings here; a null bitmap falls back
		    // to the default album image.
		    Bitmap bitmap = MediaUtil.getArtwork(getActivity(), Integer.valueOf(mCurInfo.get_id()), Integer.valueOf(mCurInfo.getAlbumId()), true, false);
		    if (bitmap == null) {
		        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album_default);        
		    }
		    albumart.setImageBitmap(bitmap);
		    MediaUtil.blur(getActivity(), bitmap, bg);
		} else if (!isEmpty(mCurInfo.getCloudUrl()) && (!isEmpty(mCurInfo.getCoverUrl()) || !isEmpty(mCurInfo.getAlbumUrl()))) {
			if (!isEmpty(mCurInfo.getCoverUrl())) {
				MediaUtil.asyncLoadCloudFile(getActivity(), null, albumart, bg, mCurInfo.getCoverUrl(), mDeviceIP);
			} else {
				MediaUtil.asyncLoadCloudFile(getActivity(), null, albumart, bg, mCurInfo.getAlbumUrl(), mDeviceIP);
			}
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album_default);
			albumart.setImageBitmap(bitmap);
            MediaUtil.blur(getActivity(), bitmap, bg);
		}
		
	}

	/**
	 * True when the URL is served over http from this phone's own address; null or empty gives
	 * false.
	 */
	private static boolean isLocalMusic(String url) {
		String localIP = "http://" + DLNAUtil.getLocalIpAddress();
		return !TextUtils.isEmpty(url) && url.startsWith(localIP);
	}

	/**
	 * Pulls the track list and current track from the controller, then recomputes the length; both
	 * are needed before the view can show the track.
	 */
	private void updatePlayerData() {
		if (mDeviceCP != null) {
			mMusicInfoList = mDeviceCP.getMusicList();
			mCurInfo = mDeviceCP.getCurMusicInfo();		
		}
		updateDuration();
	}
	
	/**
	 * Renderer mode only. The controller's duration is in seconds; when it is 0, the track's own
	 * duration in ms is used, for example 215000 becomes 215.
	 */
	private void updateDuration() {
		if (mDeviceCP != null && mDevice != null) {
			mMusicLength = mDeviceCP.getDuration();
			logshow("updateDuration, mMusicLength = " + mMusicLength);
			if (mMusicLength == 0 && mCurInfo != null) {
				mMusicLength = mCurInfo.getDuration() / 1000;
			}
			if (mSeekBar != null) {
				mSeekBar.setMax(mMusicLength);
			}
		}
	}
	
	/**
	 * Handler that the controller and receivers post MessageType messages to; it is null between
	 * onDestroyView and the next onCreateView.
	 */
	public Handler getHandle() {
		return mHandler;
	}
	
	/**
	 * Only null and "" count as empty; a string of spaces does not.
	 */
	public boolean isEmpty(String str) {
        if (str == null || str.equals("")) {
        	return true;
        } else {
        	return false;
        }
	}

	/**
	 * A renderer is asked again for volume and transport state; local mode reads the phone's music
	 * stream volume directly.
	 */
	private void updateDeviceParam() {
		if (mDevice != null) {
			mDeviceCP.getVoice();
			mDeviceCP.getTransportState();
		} else {
			getLocalVolume();
		}
	}
	
	/**
	 * Scales the music stream volume to 0..100 using float division, for example 7 of 15 gives 46.
	 */
	private void getLocalVolume() {
		AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float cur = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int vol = (int) ((cur / max) * 100);
		logshow("local player max vol = " + max + " cur = " + cur);
		mVolumeBar.setProgress(vol);
	}

	/**
	 * Repeats initView's favourite icon logic for the current track without rebinding the click
	 * listener; it returns early when there is no track.
	 */
	private void updateFavIcon() {
		ImageView fav = (ImageView) mView.findViewById(R.id.add_to_favor);
		DatabaseHelper  dbHelper = new DatabaseHelper(getActivity());
		if (mCurInfo == null) 
			return;
		String url = "";
		if(isEmpty(mCurInfo.getSDUrl())){
			url = mCurInfo.getCloudUrl();
		} else {
			url = mCurInfo.getSDUrl();
		}
		boolean flag = false;
		if (isLocalMusic.check(mCurInfo.getSDUrl()) || isLocalMusic.check(mCurInfo.getCloudUrl()))
			flag = true;
		if(flag){
			fav.setImageResource(R.drawable.ic_collection_enable);
			fav.setEnabled(false);
		}else {
			fav.setEnabled(true);
			if (dbHelper.queryCollection(url)) {
				fav.setImageResource(R.drawable.ic_collection);
			} else {
				fav.setImageResource(R.drawable.favorite);
			}
		}
	}
	
	/**
	 * While the QT player plays, writes the controller's getCurSysTime into the duration text and
	 * reschedules itself every 1000 ms on mHandler. The loop ends once the player stops.
	 */
	private void QTFMGetPosi() {
		QTPlayerAgent player = mDeviceCP.getQTPlayer(); 
		if (player.isPlaying()) {
			if (play_duration != null) {
				play_duration.setText("" + mDeviceCP.getCurSysTime());
			}
			logshow("QTFMGetPosi posi= " + mDeviceCP.getCurSysTime());
			if (!mLiveGetposi) {
				mLiveGetposi = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLiveGetposi = false;
						QTFMGetPosi();
					}
				}, 1000);
			}
		} else {
			mLiveGetposi = false;
		}
	}
	
	/**
	 * Local-mode receiver: applies player progress broadcasts to the views and forwards device
	 * updates to the handler.
	 */
	public class HomeReceiver extends BroadcastReceiver {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.wwj.action.MUSIC_CURRENT")) {
				// Both extras are in milliseconds, and the broadcast also carries the current
				// track.
				currentTime = intent.getIntExtra("currentTime", 0);
				maxTime = intent.getIntExtra("maxTime", 0);
				mCurInfo = (MusicInfo) intent.getSerializableExtra("musicInfo");

				// only local music player need to update UI
				 if(mCurInfo != null && !MusicName.equals(mCurInfo.getTitle())) {
					 logshow(mCurInfo.toString());
					 initView(mView);
					 if (mSeekBar != null) {
						// 同步最大拖动条
						mSeekBar.setMax(maxTime);
						// 同步歌名
						MusicName = mCurInfo.getTitle();
					}
					// 设置时长
					if(maxTime != 0 && play_duration != null){
						play_duration.setText("" + RenderUtils.getTimeFromInt(maxTime));
					}
				}
				 // 当前播放时间
				if (currentTime != 0 && play_position != null) {
					// The position text changes only for a non-zero time below the track length.
					if(currentTime < maxTime){
						play_position.setText("" + RenderUtils.getTimeFromInt(currentTime));
					}
				}
				// 控制播放和停止按钮图标
				if (bt_play != null) {
					if (RenderUtils.isMyPlay) {
						bt_play.setImageResource(R.drawable.pause);
					} else {
						bt_play.setImageResource(R.drawable.play);
					}
				}

				// 当前进度条
				if (mSeekBar != null) {
					mSeekBar.setProgress(currentTime);
				}
			} else if (action.equals("com.quavidex.dlna.updateDevice")) {
				// Forwarded as MSG_UPDATE_DEVICE_PARAM so the work runs in handleMessage, which
				// skips it once detached.
				MManager.sendMessage(mHandler, MManager.MessageType.MSG_UPDATE_DEVICE_PARAM, null);
			}
		}

	}
	
	/**
	 * Logs at error level under a fixed tag.
	 */
	private void logshow(String log) {
		Log.e("PlayerFragment", log);
	}
	
	/**
	 * Renderer-mode receiver: forwards device updates to the handler, and for the wireless channel
	 * action only logs the reported type.
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.dlna.updateDevice")) {
				MManager.sendMessage(mHandler, MManager.MessageType.MSG_UPDATE_DEVICE_PARAM, null);
			} else if (intent.getAction().equals(
					"ACTION_AUDIO_WIRELESSCHANNEL")) {
				String type = intent
						.getStringExtra("INTENT_AUDIO_WIRELESSCHANNEL");
				if (type != null) {
					Log.e(TAG, "type:" + type);
					if (type.equals("BT")) {
					}
				}
			}
		}
	}
	
}
