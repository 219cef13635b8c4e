/*
 * Plays music in the background from broadcasts alone: local files and cloud URLs go through one
 * shared MediaPlayer, and live radio channels go through the fm.qingting player agent. MyReceiver
 * turns each action into a call to play, pause, resume, stop, previous, next or the live-radio
 * path. Those calls share the static track list, the current index, the last chosen entry in info,
 * and the success flag. After a successful start, the completion listener picks the next track by
 * play mode. A handler tick broadcasts the position once a second, and every state change is also
 * reported to the RenderController taken from RenderUtils.
 */
package com.quavidex.wifiaudio.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;

import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTCallback;
import fm.qingting.sdk.QTPlayerAgent;
import fm.qingting.sdk.QTRequest;
import fm.qingting.sdk.QTResponse;
import fm.qingting.sdk.QtOpenApiAgent;
import fm.qingting.sdk.model.v6.LiveChannelInfo;
import fm.qingting.sdk.model.v6.MediaInfo;

import java.io.File;
import java.util.ArrayList;

/**播放音乐的服务*/
@SuppressLint("NewApi")
public class PlayerService extends Service {
	public final static String TAG = "PlayerService";
	/**
	 * Created in onCreate and released and set to null in onDestroy; every playback path reuses
	 * this one instance after reset().
	 */
	public static MediaPlayer mediaPlayer = null;// 媒体播放器
	/**
	 * Replaced only when a PLAY_MUSIC or PLAY_LIVE_PROGRAM broadcast carries a "musicinfo" list;
	 * without that extra, the previous list stays and new indexes point into it.
	 */
	private static ArrayList<MusicInfo> mp3Infos;// 音乐信息列表
	/**
	 * Index into mp3Infos; next, previous and the list-loop completion path keep it in 0..size-1
	 * by wrapping.
	 */
	private int current = 0; // 记录当前正在播放的音乐
	public final static String PLAY_MUSIC = "com.wwj.action.PLAY_MUSIC";
	public final static String PLAY_SDMUSIC = "com.wwj.action.PLAY_SDMUSIC";
	public final static String CTL_ACTION = "com.wwj.action.CTL_ACTION";
	public final static String UPDATE_ACTION = "com.wwj.action.UPDATE_ACTION";
	public final static String MUSIC_CURRENT = "com.wwj.action.MUSIC_CURRENT";
	public final static String MUSIC_DURATION = "com.wwj.action.MUSIC_DURATION";
	public final static String SHOW_LRC = "com.wwj.action.SHOW_LRC";
	public final static String PLAY_LIVE_PROGRAM = "com.wwj.action.PLAY_LIVE_PROGRAM";
	//蜻蜓FM的SDK实例
	private static QtOpenApiAgent mQTAagent;
	private static QTPlayerAgent mQTplayer;
	
	// 播放状态：0 列表循环  1 单曲循环  2 随机播放
    public final static String SET_PLAYZT = "com.wwj.action.SET_PLAYZT";
	/**
	 * status is the play mode read by the completion listener: 0 advances through the list, 1
	 * repeats the track, 2 picks a random track.
	 */
	private int msg, currentTime, maxTime, duration, status = 0;
	private boolean isPause;
	public static void udpmp3info() {

	}
	
	/**
	 * Set only when a call pauses playback, so that the idle call state resumes what the phone
	 * interrupted and nothing the user paused.
	 */
	private boolean isPausedByPhone;
	private int index = 0; // 记录当前正在播放的音乐
	/**
	 * Looked up under "localPlayer" when PLAY_MUSIC or PLAY_LIVE_PROGRAM arrives, and null before
	 * that, which is why most uses check it first.
	 */
	private RenderController renderCP;
	
	public PlayerService() {
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		logshow("service created");
		//对媒体播放器初始化
		mediaPlayer = new MediaPlayer();
		// The completion listener is attached before any track is played, so the end of the first
		// track already follows the play mode.
		setplayStop();
		
		myReceiver = new MyReceiver();
		//注册广播
		IntentFilter filter = new IntentFilter();
		 
		filter.addAction(CTL_ACTION);
		filter.addAction(SHOW_LRC);
		filter.addAction(PLAY_MUSIC);
		filter.addAction(PLAY_SDMUSIC);
		filter.addAction(PLAY_LIVE_PROGRAM);
		filter.addAction("android.intent.action.PHONE_STATE");
		// On API 33 and above, the receiver is registered with the not-exported flag, so other
		// apps' broadcasts of these custom actions do not reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}
		// Publishes the starting mode (list loop) so that a later MSG 9 control reads back a
		// defined value.
		RenderUtils.localPlayMode = status;
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The radio SDK is started early only when the start intent asks for it; otherwise
		// playLiveProgram starts it on first use.
		if(intent != null && intent.getBooleanExtra("liveProgram", false)){
			initQTAgent();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	//播放完成后执行的方法
	private void setplayStop() {
		// 播放完毕，停止播放
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// success is true only after a source was set and preparation began, so a failed
				// play() does not trigger a chained next track. MediaPlayer also calls
				// onCompletion after an error when no error listener is set.
				if(success){
					// With no list loaded, the already prepared source simply restarts.
					if (mp3Infos == null) {
						mediaPlayer.start();
					} else {
						if (status == 1) {
							mediaPlayer.start();
						} else if (status == 0) {
							// Example: with 3 tracks and current 2, the index becomes 3, which is
							// greater than 2, so it wraps to 0.
							current++;
							if (current > mp3Infos.size() - 1) {
								current = 0;// 第一首
							}
							// UPDATE_ACTION tells listeners the new index before play() loads it.
							Intent sendIntent = new Intent(UPDATE_ACTION);
							sendIntent.putExtra("current", current);// 装入下一曲
							sendIntent.putExtra("isDevice", false);
							sendBroadcast(sendIntent);
							play(0,null);
						} else if (status == 2) {
							// The random pick may land on the same track again.
							current = getRandomIndex(mp3Infos.size());
							Intent sendIntent = new Intent(UPDATE_ACTION);
							sendIntent.putExtra("current", current);// 装入下一曲
							sendIntent.putExtra("isDevice", false);
							sendBroadcast(sendIntent);
							play(0,null);
						}

					}
				}
			}
		});
	}

	protected int getRandomIndex(int end) {
		// 获得随机播放的下一曲
		int index = (int) (Math.random() * end);
		return index;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	private MusicInfo info;
	/**
	 * When currentTime is 0, the track is infos or, if infos is null, mp3Infos[current]; a nonzero
	 * currentTime reuses the last info. A non-empty SD path is prepared synchronously on the
	 * calling thread; otherwise the cloud URL is prepared asynchronously on a new thread. Playback
	 * starts in PreparedListener.
	 */
	private void play(int currentTime,MusicInfo infos) {
		// Cleared first so the completion listener stays inert until this attempt succeeds.
		success = false;
		MusicInfo music = null;
		try {
			RenderUtils.isMyPlay = true;
			if(infos == null){
				if(currentTime == 0){
					// Throws when the list is null or current is out of range; the outer catch
					// then retries.
					music = mp3Infos.get(current);
					logshow("infos==null");
				}
			}else{
				if(currentTime == 0){
					music = infos;
					logshow("infos!=null");
				}
			}
			if(music == null){
				music = info;
			}
			if(renderCP != null){
				renderCP.setPlayStatus(true);
				renderCP.setCurMusicInfo(music);
				renderCP.setCurIndex(current);
				renderCP.notifyPlayStatus(true);
			}
			if(!isEmpty(music.getSDUrl())){
				mediaPlayer.reset();
				File f = new File(music.getSDUrl());
				// A missing file shows a toast and stops without retrying, leaving success false.
				if(!f.exists()){
					Toast.makeText(WifiAudioAplication.getInstance().getApplicationContext(), R.string.play_music_error, Toast.LENGTH_LONG).show();
					logshow("The local music is not exist!");
					stop();
					return;
				}
				logshow("The local music exists!");
				mediaPlayer.setDataSource(music.getSDUrl());
				// info is updated only once the source is accepted, so a failed attempt keeps the
				// previous entry as the fallback.
				info = music;
				mediaPlayer.prepare();
				//对其进行准备
				mediaPlayer.setOnPreparedListener(new PreparedListener(currentTime));
				WifiAudioAplication.getInstance().getApplicationContext().sendBroadcast(new Intent("com.quavidex.wifiaudio.playerSwicthMusic"));
				success = true;
			}else{
				final MusicInfo cloudInfo = music;
				// This thread runs the MediaPlayer calls for cloud tracks off the caller's thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(cloudInfo.getCloudUrl());
							//对其进行准备
							mediaPlayer.prepareAsync();
							mediaPlayer.setOnPreparedListener(new PreparedListener(currentTime));
							WifiAudioAplication.getInstance().getApplicationContext().sendBroadcast(new Intent("com.quavidex.wifiaudio.playerSwicthMusic"));
							success = true;
							// A successful attempt resets the retry budget that both the local and
							// cloud paths share.
							mRetryCount = 0;
							info = cloudInfo;
						}catch(Exception e){
							e.printStackTrace();
							success = false;
							// Each retry calls play() again with the same entry, which starts
							// another thread. After five failures the counter resets and the toast
							// is posted through handler, because a Toast needs a thread with a
							// Looper.
							if(mRetryCount<5){
								mRetryCount +=1;
								logshow("Retry play cloud music " + mRetryCount +" time!");
								play(0,cloudInfo);
							}else{
								mRetryCount = 0;
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(WifiAudioAplication.getInstance().getApplicationContext(), R.string.play_music_error, Toast.LENGTH_LONG).show();
									}
								});
								logshow("Cloud music can not play after 5 retry!");
							}
						}
					}
				}).start();
			}
		}catch(Exception e){
			e.printStackTrace();
			success = false;
			// Covers local errors such as a failed prepare() or a null entry. Counts 0 through 4
			// allow five retries, after which the counter resets to 0.
			if(mRetryCount<5){
				mRetryCount +=1;
				logshow("Retry play local music " + mRetryCount +" time!");
				play(0,music);
			}else{
				mRetryCount = 0;
				Toast.makeText(WifiAudioAplication.getInstance().getApplicationContext(), R.string.play_music_error, Toast.LENGTH_LONG).show();
				logshow("Local music can not play after 5 retry!");
			}
		}
	}
	
	/**
	 * Shared by the local and cloud retry paths and reset on success or on giving up.
	 */
	private int mRetryCount = 0;

	/**
	 * Written by the calling thread and by the cloud thread, and read in onCompletion.
	 */
	private boolean success = false;
	
	/**
	 * Carries the start position from play() to the moment preparation completes.
	 */
	private final class PreparedListener implements
			MediaPlayer.OnPreparedListener {
		private int currentTime;

		public PreparedListener(int currentTime) {
			this.currentTime = currentTime;
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start(); // 开始播放
			// For a fresh start, the duration is stored on info and announced. removeMessages(1)
			// stops an older tick chain before a new one starts, so only one broadcast per second
			// is sent.
			if (currentTime == 0) {// 如果音乐不是从指定的位置开始播放
				maxTime = mediaPlayer.getDuration();// 获取文件的时间
				info.setDuration(maxTime);
				Sendcurrent();// 发送当前的位置
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
				
			} else if (currentTime > 0) {
				// A nonzero position seeks after start() instead of announcing a new track.
				mediaPlayer.seekTo(currentTime);// 跳到指定位置
			}
			Intent intent = new Intent();
			intent.setAction(MUSIC_DURATION);
			// MUSIC_DURATION is sent in both cases, including after a seek.
			duration = mediaPlayer.getDuration();// 获取歌曲总长度
			intent.putExtra("duration", duration);// 通过Intent来传递歌曲的总长度
			intent.putExtra("isDevice", false);
			sendBroadcast(intent);
		}
	}

	// 暂停音乐
	private void pause() {
		// The MediaPlayer is paused first. A live entry (nonzero live id) whose RenderController
		// holds a radio player is then paused as well; this needs info to be set.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			RenderUtils.isMyPlay = false;
			isPause = true;
			if(renderCP != null){
				renderCP.setPlayStatus(false);
				renderCP.notifyPlayStatus(false);
			}
		}
		QTPlayerAgent QTPlayer = renderCP != null ? renderCP.getQTPlayer() : null;
		if(QTPlayer != null && info.getLiveId() != 0){
			if(QTPlayer != null && QTPlayer.isPlaying()){
				QTPlayer.pause();
				RenderUtils.isMyPlay = false;
				isPause = true;
				if(renderCP != null){
					renderCP.setPlayStatus(false);
					renderCP.notifyPlayStatus(false);
				}
			}
		}
	}

	// 恢复播放
	private void resume() {
		// Works only after pause() set isPause. It resumes the radio player for a live entry that
		// renderCP holds, and the MediaPlayer otherwise.
		if (isPause) {
			QTPlayerAgent QTPlayer = renderCP != null ? renderCP.getQTPlayer() : null;
			if(QTPlayer != null && info.getLiveId() != 0){
				QTPlayer.play();
				isPause = false;
				RenderUtils.isMyPlay = true;
				if(renderCP != null){
					renderCP.setPlayStatus(true);
					renderCP.notifyPlayStatus(true);
				}
			}else{
				mediaPlayer.start();
				isPause = false;
				RenderUtils.isMyPlay = true;
				if(renderCP != null){
					renderCP.setPlayStatus(true);
					renderCP.notifyPlayStatus(true);
				}
			}
		}
	}

	/**
	 * Wraps backwards, for example current 0 in a list of 4 becomes 3.
	 */
	private void previous() {
		// 获得当前正在播放的歌曲的上一首的歌曲信息
		if(current>=1){
			current--;
		}else{
			current = mp3Infos.size()-1;
		}
		play(0,null);
	}

	private void next() {
		// 获得当前正在播放的歌曲的下一首歌曲信息
		if(current<mp3Infos.size()-1){
			current++;
		}else{
			current = 0;
		}
		play(0,null);
	}

	// 停止音乐
	public void stop() {
		// Acts only while this service is marked as the active player; the flag is cleared before
		// the controller is notified and the player stops.
		if (mediaPlayer != null && RenderUtils.isMyPlay) {
			RenderUtils.isMyPlay = false;
			if(renderCP != null){
				renderCP.setPlayStatus(false);
				renderCP.notifyPlayStatus(false);
			}
			mediaPlayer.stop();
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered inside the same null check, right after the player is
		// released.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer= null;
			unregisterReceiver(myReceiver);

		}
	}

	// 发送当前的音乐信息
	private void Sendcurrent() {
		// Reports the index and the duration that PreparedListener has just read.
		Intent sendIntent = new Intent(UPDATE_ACTION);
		sendIntent.putExtra("current", current);
		sendIntent.putExtra("maxTime", maxTime);
		sendIntent.putExtra("isDevice", false);
		sendBroadcast(sendIntent);

	}

	// 音乐的进度条
	public class ProgressBarasyncTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				RenderUtils.isMyPlay = true;
				mediaPlayer.reset();// 把各项参数恢复到初始状态
				RenderUtils.logshow("播放了本地音乐:" + mp3Infos.get(current).getSDUrl()
						+ "选项：" + current);
				mediaPlayer.setDataSource(mp3Infos.get(current).getSDUrl());
				mediaPlayer.prepare(); // 进行缓冲
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Echoes the first parameter as text, so the task must be run with at least one
			// Integer.
			return params[0].intValue() + "";
		}

		@Override
		protected void onPreExecute() {
			try {
				mediaPlayer.setOnPreparedListener(new PreparedListener(currentTime));// 注册一个监听器
				maxTime = mediaPlayer.getDuration();// 获取文件的时间
				mp3Infos.get(current).setDuration(maxTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (currentTime == 0) {// 如果音乐不是从指定的位置开始播放
				RenderUtils.logshow(mp3Infos.get(current).getAlbumId()
						+ "图片地址");
				Sendcurrent();// 发送当前的位置
				handler.sendEmptyMessage(1);// 更新
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int vlaue = values[0];
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	
	/**
	 * Converts a percentage to a stream step by truncation: 50 with a maximum of 15 gives 7.5,
	 * which becomes 7. FLAG_PLAY_SOUND plays the system feedback tone.
	 */
	private void setVolume(Context cxt,float volum){
		// 获取音频管理器  
		AudioManager am = (AudioManager)cxt.getSystemService(Context.AUDIO_SERVICE);  
		// 按百分比设置媒体音量
		float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int cur = (int)(volum/100f*max);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, cur,
		        AudioManager.FLAG_PLAY_SOUND);
	}
	/**
	 * Message 1 broadcasts the position and reposts itself every 1000 ms. The chain ends when the
	 * player is null or info is a live entry; info must be non-null.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mediaPlayer != null && info.getLiveId() == 0) {
					
					currentTime = mediaPlayer.getCurrentPosition(); // 获取当前音乐播放的位置
					Intent intent = new Intent();
					intent.setAction(MUSIC_CURRENT);
					intent.putExtra("musicInfo", info);
					intent.putExtra("current", current);
					intent.putExtra("currentTime", currentTime);
					intent.putExtra("maxTime", maxTime);
					intent.putExtra("isDevice", false);
					sendBroadcast(intent); // 发送当前播放进度广播
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		}
	};
	
	//接收播放控制发送过来的广播
	private MyReceiver myReceiver;
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the action string; any action not matched below is ignored.
			String action = intent.getAction();
			if (action.equals(SHOW_LRC)) {
				// Only moves the index, to -1 when "listPosition" is missing, and plays nothing.
				current = intent.getIntExtra("listPosition", -1);// 获取播放位置
			} else if (action.equals(PLAY_MUSIC)) {
				renderCP = RenderUtils.getPlayDevicesState().get("localPlayer");
				logshow("Start phone play music!");
				// 获取上一页面传来的音乐数据
				@SuppressWarnings("unchecked")
				ArrayList<MusicInfo> infos = (ArrayList<MusicInfo>) intent.getExtras().get("musicinfo");
				int trackIndex = intent.getIntExtra("current", 0);
				if(infos != null){
					logshow("new music play require, size:"+infos.size());
					mp3Infos = infos;
				}else{
					logshow("music list switch to !" + trackIndex);
				}
				// Live radio is stopped before local playback so both players do not sound at
				// once.
				if(mQTplayer != null && mQTplayer.isPlaying()){
					try{
						mQTplayer.stop();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				mediaPlayer.stop();
				current = trackIndex;
				// An empty list returns after the player has already been stopped.
				if (mp3Infos.size() == 0) { // 如果列表为空时 返回
					return;
				}
				play(0,mp3Infos.get(trackIndex));
			}else if (action.equals(PLAY_SDMUSIC)) {
				logshow("Start phone play SD music!");
				int trackIndex = intent.getIntExtra("current", 0);
				current = trackIndex;
				play(0,null);
			} else if (action.equals(CTL_ACTION)) {
				// MSG codes run from 1 to 10; any other value only logs.
				msg = intent.getIntExtra("MSG", 0);
				logshow("Control action begin : "+msg);
				if (msg == 1) { // 播放
					play(0,null);
				} else if (msg == 2) { // 暂停
					pause();
				} else if (msg == 3) {// 停止
					stop();
				} else if (msg == 4) {// 继续播放
					resume();
				} else if (msg == 5) {// 上一首
					previous();
				} else if (msg == 6) {// 下一首
					next();
				} else if (msg == 7) {// 进度更新
					// A position in milliseconds, or -1 when "progress" is missing. Only the seek
					// for a cloud source is wrapped in try.
					currentTime = intent.getIntExtra("progress", -1);
					if(!isEmpty(info.getCloudUrl())){
						try{
							mediaPlayer.seekTo(currentTime);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						mediaPlayer.seekTo(currentTime);
					}
				} else if (msg == 8) { // 获取总时间
					// Starts a tick chain without clearing one that is already running.
					handler.sendEmptyMessage(1);// 播放
				} else if (msg == 9){
					// Adopts whatever mode another component stored in RenderUtils.localPlayMode.
					status = RenderUtils.localPlayMode;
				}else if (msg == 10){
					// "progress" carries a 0..100 percentage here.
					int volum = intent.getIntExtra("progress", -1) ;
					logshow("SET_VOLUME = "+(float)volum/100);
					setVolume(context, volum);
				}

			}else if (action.equals(SET_PLAYZT)) {
				// Stores MSG as the play mode and attaches the completion listener again; other
				// values change nothing.
				int control = intent.getIntExtra("MSG", 0) ;
				switch (control) {

				case 1:
					status = 1;
					setplayStop();
					break;
				case 2:
					status = 2;
					setplayStop();
					break;
				case 3:
					status = 3;
					setplayStop();
					break;
				case 4:
					status = 4;
					setplayStop();
					break;
				}
			}else if(action.equals("android.intent.action.PHONE_STATE")){
				// The current state is read from TelephonyManager and not from the broadcast
				// extras.
				TelephonyManager telephony = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				int state = telephony.getCallState();
				switch(state){
					case TelephonyManager.CALL_STATE_RINGING:
						// A live channel that is playing is paused through the radio player, and
						// local playback through pause(); both record that the phone did it.
						if(mQTplayer != null && info.getLiveId() != 0 && mQTplayer.isPlaying()){
							isPausedByPhone  = true;
							mQTplayer.pause();
						}else if(RenderUtils.isMyPlay){
							isPausedByPhone  = true;
							pause();
						}
						//响铃并等待接听
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						//无任何状态时
						if(mQTplayer != null && isPausedByPhone && info.getLiveId() != 0){
							mQTplayer.play();
							isPausedByPhone = false;
						}else if(isPausedByPhone){
							resume();
							isPausedByPhone  = false;
						}
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						//接听电话
						if(mQTplayer != null && info.getLiveId() != 0 && mQTplayer.isPlaying()){
							isPausedByPhone  = true;
							mQTplayer.pause();
						}else if(RenderUtils.isMyPlay){
							isPausedByPhone  = true;
							pause();
						}
						break;
				}
			}else if(action.equals(PLAY_LIVE_PROGRAM)){
				renderCP = RenderUtils.getPlayDevicesState().get("localPlayer");
				logshow("play live program!");
				// 获取上一页面传来的音乐数据
				@SuppressWarnings("unchecked")
				ArrayList<MusicInfo> infos = (ArrayList<MusicInfo>) intent.getExtras().get("musicinfo");
				if(infos != null){
					mp3Infos = infos;
					info = mp3Infos.get(0);
					mediaPlayer.stop();
					current = 0;
					playLiveProgram();
				}else{
					logshow("play live program error!");
				}
			}
		}
	}
	
	
	/**
	 * Starts the agent only once. The callback ignores the response, then gets the player,
	 * initialises it if needed and attaches the state listener.
	 */
	private void initQTAgent() {
		if (mQTAagent == null) {
			mQTAagent = QtOpenApiAgent.getInstance();
			try {
				mQTAagent.init(WifiAudioAplication.getInstance().getApplicationContext(), new QTCallback() {

					@Override
					public void onQTCallback(QTResponse resp) {
							logshow("init QTAgent success!");
							mQTplayer = QTPlayerAgent.getInstance();
							if (!mQTplayer.isInitialed()) {
								try {
									mQTplayer.init(WifiAudioAplication.getInstance().getApplicationContext());
								} catch (QtException e) {
									e.printStackTrace();
								}
							}
							mQTplayer.setPlayStatusListener(new QtPlayStateListener());
					}
				}, QTRequest.RequestVersion.V6);
			} catch (QtException e) {
				Log.e("QTAPI", e.getErrorMessage());
			}

		} else {
			logshow("QTAgent already run!");
		}
	}

	private class QtPlayStateListener implements QTPlayerAgent.OnPlayStateChangeListener {

		@Override
		public void onPlayStateChange(int statusCode) {
		}

	}
	
	/**
	 * Stops any current radio, then tunes info's live id. On first use this waits for the agent's
	 * init callback and uses the controller captured at call time.
	 */
	private void playLiveProgram(){
		final int channelID = info.getLiveId();
		if(mQTplayer != null){
			mQTplayer.stop();
		}
		if (mQTAagent == null) {
			mQTAagent = QtOpenApiAgent.getInstance();
			final RenderController cp = renderCP;
			try {
				mQTAagent.init(WifiAudioAplication.getInstance().getApplicationContext(), new QTCallback() {

					@Override
					public void onQTCallback(QTResponse resp) {
						playLiveRadio(channelID,cp);
					}
				}, QTRequest.RequestVersion.V6);
			} catch (QtException e) {
				Log.e("QTAPI", e.getErrorMessage());
			}

		}else{
			playLiveRadio(channelID,renderCP);
		}
	}
	
	/**
	 * Creates and initialises the radio player when it does not exist yet. Any exception from
	 * tuning or from a null controller is caught and printed.
	 */
	private void playLiveRadio(int id,RenderController renderCP){
		if(mQTplayer == null){
			mQTplayer = QTPlayerAgent.getInstance();
			if(!mQTplayer.isInitialed()){
				try {
					mQTplayer.init(WifiAudioAplication.getInstance().getApplicationContext());
				} catch (QtException e) {
					e.printStackTrace();
				}
			}
			mQTplayer.setPlayStatusListener(new QtPlayStateListener());
		}
		LiveChannelInfo channel = new LiveChannelInfo();
		MediaInfo mediaInfo = new MediaInfo();
		mediaInfo.setmId(id);
		channel.setmMediaInfo(mediaInfo);
		try {
			RenderUtils.isMyPlay = true;
			mQTplayer.playLiveRadio(channel, 24);
			logshow("start play QT live radio : "+channel.toString());
			renderCP.setQTPlayer(mQTplayer);
			renderCP.notifyPlayStatus(true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true for null or "", which play() uses to choose between the SD path and the cloud
	 * URL.
	 */
	public boolean isEmpty(String str){
		return str == null || str.equals("") ?true: false;
	}
	
	private void logshow(String log) {
	}
}
