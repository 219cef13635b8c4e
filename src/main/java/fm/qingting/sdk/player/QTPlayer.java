/*
 * Wraps a native audio player library as a process-wide singleton that plays on-demand programs,
 * live channels and replays, caches program files, and turns native and network events into
 * listener events. `init` must run first. It binds a handler to a looper, sets up the native
 * player through a weak reference, starts a progress timer and starts a consumer thread that hands
 * queued URLs to the native side. Each play method records the stream type and the user intention,
 * builds a URL and enqueues it. Native state codes come back through `postEventFromNative` into
 * the handler, which updates `mStreamState` and dispatches events. For live channels, schedule
 * responses pick the program now airing, switch streams when its media id changes, and arm a timer
 * for the program's end.
 */
package fm.qingting.sdk.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import fm.qingting.common.IQTCache;
import fm.qingting.common.IQTPlayer;
import fm.qingting.common.IQTPlayerEventListener;
import fm.qingting.common.QTPlayerEvent;
import fm.qingting.configuration.ConfigurationManager;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTCallback;
import fm.qingting.sdk.QTPlayerAgent;
import fm.qingting.sdk.QTRequest;
import fm.qingting.sdk.QTResponse;
import fm.qingting.sdk.QtOpenApiAgent;
import fm.qingting.sdk.model.v6.BaseInfo;
import fm.qingting.sdk.model.v6.LiveChannelInfo;
import fm.qingting.sdk.model.v6.LiveProgramInfo;
import fm.qingting.sdk.model.v6.OnDemandProgramInfo;
import fm.qingting.sdk.model.v6.ProgramInfo;
import fm.qingting.sdk.openapi.v6.QTAPI;
import fm.qingting.sdk.player.download.DownloadHelper;
import fm.qingting.sdk.player.download.DownloadRequest;
import fm.qingting.sdk.player.download.DownloadResponse;
import fm.qingting.sdk.player.download.FileHelper;
import fm.qingting.util.AppInfo;
import fm.qingting.util.HttpHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object fills the player, cache, network-listener, download-listener and request-callback
 * roles, so this same instance is handed to the network monitor, the downloader and schedule
 * requests as their callback.
 */
public class QTPlayer implements IQTPlayer, IQTCache, INetworkEventListener,
		DownloadHelper.IOnDownloadListener, QTCallback {

	private final static String TAG = "QTPlayer";

	/**
	 * Computed once, when the class is loaded, from `AppInfo`.
	 */
	public final static String PLAYER_VERSION = AppInfo.getPlayerVersion();

	private Context mContext;

	private QTPlayerConfig mConfig;

	private BaseInfo mCurrentPlaying;

	/**
	 * The cursor to indicate the stream type
	 */
	private static final int STREAM_NONE = 0x00;
	private static final int STREAM_LIVE = 0x01;
	private static final int STREAM_ONDEMAND = 0x02;
	private static final int STREAM_REPLAY = 0x03;
	private static final int STREAM_UNKNOWN = 0x04;
	/**
	 * Set by each play entry point and cleared by `stop`. `STREAM_LIVE` switches duration and
	 * position to the live schedule, blocks `seek`, and lets schedule responses and
	 * `LiveProgramEnd` act.
	 */
	private int mStreamType = STREAM_NONE;
	/**
	 * The cursor to indicate the stream state
	 */
	private static final int STATE_INIT = 0x00;
	private static final int STATE_READY = 0x01;
	private static final int STATE_PLAYING = 0x02;
	private static final int STATE_PAUSED = 0x03;
	private static final int STATE_END = 0x04;
	private static final int STATE_ERROR = 0x05;
	/**
	 * Moves from INIT to READY in `init`. After that it is written only by the handler, as
	 * PLAYING, PAUSED or ERROR, when native messages arrive. `pause`, `play` and `seek` read it to
	 * decide whether to touch the native player.
	 */
	private int mStreamState = STATE_INIT;

	private static final int USER_INTENTION_STOP = 0x00;
	private static final int USER_INTENTION_PLAY = 0x01;
	private static final int USER_INTENTION_PAUSE = 0x02;
	private static final int USER_INTENTION_PAUSE_NETWORK = 0x03;
	/**
	 * What the caller last asked for, as opposed to what the native side reports. The handler, the
	 * progress timer and the network callbacks compare the two. For example, a STARTED message
	 * that arrives while the intention is STOP is paused again at once.
	 */
	private int mUserIntention = USER_INTENTION_STOP;
	/**
	 * The string object serves as the monitor around writes to `mUserIntention`.
	 */
	private String mLockUserIntention = "lockUserIntention";

	private int seekPosition;
	/**
	 * Set by `seek` and cleared by the next STARTED message. While it is set, a second seek is
	 * refused and progress ticks are skipped.
	 */
	private boolean mIsSeeking;
	/**
	 * Audio stream type given to `AudioTrack`. It is static, so the value from the config in
	 * `init` replaces the default for every later track.
	 */
	private static int STREAM_TYPE = 3;
	
	/**
	 * Receives a fixed state value from `stop`.
	 */
	private QTPlayerAgent.OnPlayStateChangeListener playStateListener = null;

	// ProgressTimer
	private Timer mUpdateHeadTimer;

	// player log
	private QTPlayerLog playerLog = QTPlayerLog.getInstance();

	/**
	 * Runs on the `Timer` thread. It posts a message instead of calling listeners directly, so
	 * that progress events reach listeners on the handler's looper thread.
	 */
	private class ProgressTimer extends TimerTask {

		/**
		 * Smallest change in position, in the units `getPosition` returns, that triggers a new
		 * progress event. A value of 1 means any change.
		 */
		private static final int THRESHOLD = 1;

		@Override
		public void run() {
			// Post progress messages to the handler while playing
			if (mNativeEventHandler != null && mUserIntention == USER_INTENTION_PLAY
					&& mStreamState == STATE_PLAYING) {
				if (!mIsSeeking) {
					int position = getPosition();
					// `position >= 0` drops the -1 failure value. The two-sided difference is an
					// absolute-value test, so a backward jump such as 120 to 30 also posts an
					// event.
					if (position >= 0
							&& (position - mLastPosition >= THRESHOLD || mLastPosition
									- position >= THRESHOLD)) {
						// Stored before sending, so the next tick compares against the last value
						// that was reported.
						mLastPosition = position;
						Message msg = mNativeEventHandler.obtainMessage(
								NativePlayerEventHandler.MEDIA_EVENT_PROGRESS,
								Integer.valueOf(mLastPosition));
						mNativeEventHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	// Live radio management
	private LiveChannelInfo mLiveChannel;
	/**
	 * Today's schedule for the current live channel, later extended with tomorrow's entries.
	 * `mLiveProgramIndex` points at the entry treated as airing.
	 */
	private ArrayList<LiveProgramInfo> mLiveProgramList;
	private int mLiveProgramIndex;
	/**
	 * Fires `LiveProgramEnd` at the current program's end. It is replaced by each `reSchedule` and
	 * cancelled by `clearLiveState`.
	 */
	private Timer mLiveProgramTimer;
	private int mLastPosition;

	// Async play
	private ArrayList<String> mPlayQueue;
	/**
	 * `mPlayQueue` holds URLs waiting for this thread. The queue is guarded by the `QTPlayer`
	 * instance monitor, the same lock the synchronized play methods hold.
	 */
	private Thread mConsumerThread;
	private Thread mProducerThread;

	// Threading management
	private int threadCount = 0;

	static {
		// Runs at class initialization, so the native methods are bound before any instance
		// exists.
		System.loadLibrary("qtplayer");
	}

	// Singleton player
	private static class SingletonContainer {
		/**
		 * Holder idiom: the instance is created on the first `getInstance` call, and JVM class
		 * initialization guarantees a single instance even when first calls race.
		 */
		private static QTPlayer instance = new QTPlayer();
	}

	public static QTPlayer getInstance() {
		return SingletonContainer.instance;
	}

	/**
	 * Does nothing, because all state that needs a `Context` or config is created in `init`.
	 */
	private QTPlayer() {
	}

	// Event listeners
	private ArrayList<IQTPlayerEventListener> listeners;

	/**
	 * The list is created lazily. Null listeners are ignored, but duplicates are not, so a
	 * listener registered twice receives every event twice.
	 */
	public void registerEventListener(IQTPlayerEventListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<IQTPlayerEventListener>();
		}
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Each listener gets its own `QTPlayerEvent`. An exception from one listener is logged and
	 * swallowed, so the listeners after it still receive the event.
	 */
	private void dispatchPlayerEvent(int type, Object info) {
		if (listeners != null) {
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				IQTPlayerEventListener listener = listeners.get(i);
				if (listener != null) {
					try {
						listener.onQingTingEvent(new QTPlayerEvent(type, info));
					} catch (Exception e) {
						Log.e(TAG, "dispatchEvent exception");
					}
				}
			}
		}
	}

	// NativePlayer functions
	private int mNativeContext;
	/**
	 * Created in `init`. When no looper is found it stays null, and native events and progress
	 * ticks are then dropped.
	 */
	private NativePlayerEventHandler mNativeEventHandler;

	/**
	 * The object passed here comes back as the first argument of `postEventFromNative`, which
	 * unwraps it as a `WeakReference`.
	 */
	private native void native_setup(Object QTPlayerThis);

	private native void native_start();

	private native void native_pause();

	private native void native_pause_read();

	private native void native_seekTo(int msec);

	private native void native_setTimeout(int connectionTimeout,
			int writeTimeout, int readTimeout);

	private native int native_getCurrentPosition();

	private native int native_getDuration();

	private native boolean native_isPlaying();

	private native boolean native_isLooping();

	private native void native_setLooping(boolean looping);

	/**
	 * Called only from the consumer thread in `consume`.
	 */
	private native void native_setDataSource(String filePath);

	private native String native_getDataSource();

	private native void native_addOption(String key, String value);

	private native void native_removeOption(String key);

	private native void native_removeAllOptions();

	private native void native_release();

	private String mProxyHost = null;
	private String mProxyHeaderName = null;

	public String getProxyHost() {
		return mProxyHost;
	}

	public String getProxyHeaderName() {
		return mProxyHeaderName;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Entry point for the native side. `what` must be one of the handler's MEDIA_ codes. Only
	 * `arg1` travels on as the message object, while `arg2` is only logged. If the player has been
	 * collected, the event is logged and dropped.
	 */
	private static void postEventFromNative(Object QTPlayerThis, int what,
			int arg1, String arg2) {

		QTPlayer player = (QTPlayer) ((WeakReference<?>) QTPlayerThis).get();
		Log.d(TAG, "postEventFromNative errorType: " + arg1 + ", errorMsg: "
				+ arg2);
		if (player == null) {
			Log.e(TAG, "postEventFromNative");
		} else {
			if (player.mNativeEventHandler != null) {
				Message msg = player.mNativeEventHandler.obtainMessage(what,
						Integer.valueOf(arg1));
				player.mNativeEventHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Runs on the looper chosen in `init` and translates native state codes into `mStreamState`
	 * changes and listener events. Because of this, native and progress events reach listeners on
	 * that looper's thread.
	 */
	private class NativePlayerEventHandler extends Handler {
		public static final int MEDIA_STATE_ERROR = 0;
		public static final int MEDIA_STATE_IDLE = 1;
		public static final int MEDIA_STATE_PREPARING = 2;
		public static final int MEDIA_STATE_PREPARED = 3;

		public static final int MEDIA_STATE_STARTED = 4;
		public static final int MEDIA_STATE_PAUSED = 5;
		public static final int MEDIA_STATE_COMPLETED = 6;

		public static final int MEDIA_STATE_END = 7;
		public static final int MEDIA_EVENT_PROGRESS = 8;

		private QTPlayer mMediaPlayer;

		public NativePlayerEventHandler(QTPlayer mp, Looper looper) {
			super(looper);
			mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {
			if (mMediaPlayer.mNativeContext == 0) {

			}

			switch (msg.what) {
			case MEDIA_STATE_IDLE: {
				Log.d(TAG, "state_idle");
				break;
			}
			case MEDIA_STATE_PREPARING: {
				Log.d(TAG, "state_preparing");
				break;
			}
			// Playback starts only if the intention is still PLAY. A pause or stop issued while
			// the source was loading leaves the source prepared but silent.
			case MEDIA_STATE_PREPARED: {
				// state_prepared
				if (mUserIntention == USER_INTENTION_PLAY) {
					native_start();
				} 
				break;
			}
			case MEDIA_STATE_STARTED: {
				// state_started
				mStreamState = STATE_PLAYING;
				// A stop arrived while the source was starting, so it is paused at once and no
				// PLAYER_PLAY event is sent.
				if (mUserIntention == USER_INTENTION_STOP) {
					native_pause();
				} else {
					dispatchPlayerEvent(QTPlayerEvent.Type.PLAYER_PLAY, msg.obj);
					// The first STARTED after `seek` counts as seek completion, so listeners
					// receive PLAYER_PLAY and then PLAYER_SEEK.
					if (mIsSeeking) {
						mIsSeeking = false;
						// seek completed
						dispatchPlayerEvent(QTPlayerEvent.Type.PLAYER_SEEK, msg.obj);
						// If the caller had paused before seeking, the native side is running
						// again after the seek, so the intention is set back to PLAY to match it.
						if (mUserIntention == USER_INTENTION_PAUSE) {
							synchronized (mLockUserIntention) {
								mUserIntention = USER_INTENTION_PLAY;
							}
						}
					}
				}
				
				break;
			}
			case MEDIA_STATE_PAUSED: {
				// state_paused
				mStreamState = STATE_PAUSED;
				dispatchPlayerEvent(QTPlayerEvent.Type.PLAYER_PAUSE, msg.obj);
				break;
			}
			// `mStreamState` is left at its previous value here.
			case MEDIA_STATE_COMPLETED: {
				// state_completed
				dispatchPlayerEvent(QTPlayerEvent.Type.PLAYER_END, msg.obj);
				break;
			}
			case MEDIA_STATE_ERROR: {
				// state_error
				mStreamState = STATE_ERROR;
				dispatchPlayerEvent(QTPlayerEvent.Type.PLAYER_ERROR, msg.obj);
				break;
			}
			// Posted by `ProgressTimer`, with the position as an `Integer` in `msg.obj`.
			case MEDIA_EVENT_PROGRESS: {
				dispatchPlayerEvent(QTPlayerEvent.Type.PLAYER_UPDATE_HEAD, msg.obj);
				break;
			}

			}

		}

	}

	/**
	 * Returns the seconds elapsed since today's occurrence of `startTime`, read as "HH:mm:ss";
	 * `endTime` is not read. Example: start "14:00:00" and now 14:05:30 gives 330. If the start is
	 * later today than now, the result is negative. For instance, start 23:00:00 at 00:30 gives
	 * -81000, which the `position >= 0` check in `ProgressTimer` filters out. A string without a
	 * seconds field throws, and `getPosition` turns that into -1.
	 */
	private int getLivePosition(String startTime, String endTime) {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());

		String[] split = startTime.split(":");
		int hour = Integer.parseInt(split[0]);
		int minute = Integer.parseInt(split[1]);
		int second = Integer.parseInt(split[2]);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		long startTimeSecond = c.getTimeInMillis();
		int livePosition = (int) ((now.getTimeInMillis() - startTimeSecond) / 1000);
		return livePosition;
	}

	private void play(String url) throws QtException {
		Log.d(TAG, "QTPlayer.play url: " + url);
		// The literal "NO_PLAY_URL" is treated like a missing URL.
		if (url == null || url.equals("") || url.equalsIgnoreCase("NO_PLAY_URL"))
			throw new QtException("Audio url missed.");

		// Try to send the url to the buffer instead of play right away.
		enqueue(url);
	}

	/**
	 * Loops for the life of the consumer thread. Each pass takes the newest queued URL and
	 * discards the older ones, then sleeps 150 ms. So three quick calls with URLs A, B and C
	 * inside one pass load only C. An interrupt is printed and the loop goes on.
	 */
	private void consume() {
		while(true) {
			String item = null;
			synchronized(this) {
		        if (mPlayQueue != null && mPlayQueue.size() > 0) {
		        	item = mPlayQueue.get(mPlayQueue.size() - 1);
		        	mPlayQueue.clear();
		        }
			}
			if (item != null) {
				native_setDataSource(item);
			}
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * `mPlayQueue` is created in `init`, so calling this before `init` throws
	 * `NullPointerException`.
	 */
	public void enqueue(String item) {
		synchronized(this) {
			mPlayQueue.add(item);
		}
	}
	
	/**
	 * Public method
	 * */
	public void init(Context context, QTPlayerConfig config) throws QtException {
		// The handler is built before `native_setup`, so events from the native side have
		// somewhere to go. A null config still runs `native_setup` and moves the state to READY
		// before the exception at the null check.
		this.mContext = context;
		this.mConfig = config;

		// Set audio stream type
		if (mConfig != null) {
			STREAM_TYPE = mConfig.getStreamType();
		}
		// Init mNativeEventHandler
		Looper looper = Looper.myLooper();
		if (looper != null) {
			mNativeEventHandler = new NativePlayerEventHandler(this, looper);
		} else {
			looper = Looper.getMainLooper();
			if (looper != null) {
				mNativeEventHandler = new NativePlayerEventHandler(this, looper);
			} else {
				// no looper available
				mNativeEventHandler = null;
			}
		}
		// Init native player
		native_setup(new WeakReference<QTPlayer>(this));
		// init state
		if (mStreamState == STATE_INIT) {
			mStreamState = STATE_READY;
		}
		// Player configuration is required
		if (this.mConfig == null) {
			throw new QtException("QTPlayerConfig is null");
		}
		// Initialize progress checking timer
		mUpdateHeadTimer = new Timer();
		// The first tick comes after 1 s, then one every `getUpdateInterval()` seconds. For
		// example, an interval of 2 ticks at 1 s, 3 s, 5 s and so on. An interval of 0 makes
		// `Timer.schedule` throw `IllegalArgumentException`.
		mUpdateHeadTimer.schedule(new ProgressTimer(), 1000,
				this.mConfig.getUpdateInterval() * 1000);
		// Update proxy config
		QTProxyConfig proxyConfig = this.mConfig.getProxyConfig();
		if (proxyConfig != null) {
			HttpHelper.getInstance(context, false).setEnableProxyHttps(proxyConfig.getProxyHttps());
			HttpHelper.getInstance(context, false).setEnableProxyPost(proxyConfig.getProxyPost());
		}
		// Init player log
		playerLog.onInit();
		// Init request service
		ConfigurationManager.getInstance().init(context, QtOpenApiAgent.getMetaDataValue("integrationId", context));
		// Init network monitor
		QTNetworkMonitor.getInstance(mContext).setPlayer(this);
		// Init player buffer and consumer thread
		mPlayQueue = new ArrayList<String>();
		// The queue is created before this thread starts, so `consume` always sees a non-null
		// queue.
		mConsumerThread = new Thread(new Runnable() {
			public void run() {
				consume();
			}
		});
		mConsumerThread.start();
	}

	/**
	 * Play specified program, from the local cache if requested
	 */
	public synchronized void playProgram(ProgramInfo program, int playFormat,
			boolean isLocalCache) throws QtException {
		// Clearing the live state first cancels any pending `LiveProgramEnd`, so a live schedule
		// cannot restream over this program.
		clearLiveState();
		mStreamType = STREAM_ONDEMAND;
		
		synchronized (mLockUserIntention) {
			mUserIntention = USER_INTENTION_PLAY;
		}
		
		String playUrl = null;
		// With a cache path, an existing file plays directly. A missing file falls back to the
		// network URL without a connectivity check. With no cache path, the network URL plays only
		// when the monitor reports a connection; otherwise NETWORK_DISCONNECTED is dispatched and
		// the intention stays PLAY. Each branch logs the URL it chose, even when nothing is
		// enqueued.
		if (isLocalCache) {
			playUrl = FileHelper.getFilePath(FileHelper.getDownloadFolder(), program.getId());
			// cache path resolved
			if (playUrl != null) {
				if (playCache(playUrl)) {
					// log play local cache success
					playerLog.onPlayProgram(program.getId(), "", playUrl);
				} else {
					// log play local cache failure
					playUrl = program.getPlayUrl(mContext, playFormat);
					play(playUrl);
					// log play
					playerLog.onPlayProgram(program.getId(), "", playUrl);
				}
			} else {
				// log play network stream
				playUrl = program.getPlayUrl(mContext, playFormat);
				// log play
				playerLog.onPlayProgram(program.getId(), "", playUrl);

				if (QTNetworkMonitor.getInstance(mContext)
						.isNetworkAvailable()) {
					play(playUrl);
				} else {
					dispatchPlayerEvent(QTPlayerEvent.Type.NETWORK_DISCONNECTED, null);
				}
			}

		} else {
			// log play network steam
			playUrl = program.getPlayUrl(mContext, playFormat);
			if (QTNetworkMonitor.getInstance(mContext).isNetworkAvailable()) {
				play(playUrl);
			} else {
				dispatchPlayerEvent(QTPlayerEvent.Type.NETWORK_DISCONNECTED, null);
			}
			// log play
			playerLog.onPlayProgram(program.getId(), "", playUrl);

		}
	}

	/**
	 * This method will start to play a live channel instantly
	 * 
	 * @param channel
	 * @param quality
	 * @throws QtException
	 */
	public synchronized void playLiveRadio(LiveChannelInfo channel,
			final int quality) throws QtException {

		clearLiveState();
		mStreamType = STREAM_LIVE;
		mLiveChannel = channel;
		synchronized (mLockUserIntention) {
			mUserIntention = USER_INTENTION_PLAY;
		}
		// When offline, the intention remains PLAY, so a later connect event with network
		// detection on calls `play()`.
		String playUrl = channel.getLivePlayUrl(mContext, quality);
		// Log
		playerLog.onPlayRadio(
				Integer.toString(channel.getmMediaInfo().getmId()), "", playUrl);

		if (QTNetworkMonitor.getInstance(mContext).isNetworkAvailable()) {
			Log.d(TAG, ">>>>Play URL: " + playUrl);
			play(playUrl);
		} else {
			dispatchPlayerEvent(QTPlayerEvent.Type.NETWORK_DISCONNECTED, null);
		}
	}

	/**
	 * This method is playing a replay program instantly
	 * 
	 * @param channel
	 * @param program
	 *            Play the specified program
	 * @param channelType
	 * @param downloadable
	 * @param quality
	 * @param formatType
	 * @throws QtException
	 */
	public synchronized void replayRadio(LiveChannelInfo channel,
			final LiveProgramInfo program, int channelType, int downloadable,
			int quality, int formatType) throws QtException {

		clearLiveState();
		mStreamType = STREAM_REPLAY;
		synchronized (mLockUserIntention) {
			mUserIntention = USER_INTENTION_PLAY;
		}
		// A null channel or program leaves the cleared state and PLAY intention in place but
		// enqueues nothing.
		if (channel != null && program != null) {
			int mediaId = program.getMediaId();
			// The passed channel's media id is overwritten with the program's media id before the
			// replay URL is built from it.
			channel.getmMediaInfo().setmId(mediaId);

			String playUrl = channel.getReplayUrl(mContext, formatType,
					channelType, downloadable, quality,
					program.getStartTime(), program.getEndTime());
			playerLog.onReplayRadio(
					Integer.toString(channel.getmMediaInfo().getmId()), "", playUrl);

			if (QTNetworkMonitor.getInstance(mContext).isNetworkAvailable()) {
				play(playUrl);
			} else {
				dispatchPlayerEvent(QTPlayerEvent.Type.NETWORK_DISCONNECTED, null);
			}
		}
	}

	/**
	 * The timer is cancelled and purged, and the reference is set to null, so `reSchedule` later
	 * starts a fresh one.
	 */
	private void clearLiveState() {
		mLiveChannel = null;
		mLiveProgramList = null;
		mLiveProgramIndex = 0;
		if (mLiveProgramTimer != null) {
			mLiveProgramTimer.cancel();
			mLiveProgramTimer.purge();
			mLiveProgramTimer = null;
		}
	}

	/**
	 * The intention is recorded even when not playing. A pause during preparation takes effect
	 * when the PREPARED handler sees that the intention is no longer PLAY.
	 */
	public synchronized void pause() {
		synchronized (mLockUserIntention) {
			mUserIntention = USER_INTENTION_PAUSE;
		}
		switch (mStreamState) {
		case STATE_PLAYING:
			native_pause();
			break;
		default:
			break;
		}
	}

	/**
	 * Calls the native side whatever the state. The PAUSE_NETWORK intention makes `isPlaying`
	 * false and stops progress ticks.
	 */
	public void pauseNetworkRead() {
		synchronized (mLockUserIntention) {
			mUserIntention = USER_INTENTION_PAUSE_NETWORK;
		}
		native_pause_read();
	}

	/**
	 * Order matters. `pause` sets PAUSE and pauses the native side if it is playing, and then STOP
	 * is written. A STARTED message that arrives later is paused again by the handler.
	 */
	public synchronized void stop() {
		clearLiveState();
		pause();
		mStreamType = STREAM_NONE;
		synchronized (mLockUserIntention) {
			mUserIntention = USER_INTENTION_STOP;
		}
		if (playStateListener != null) {
			playStateListener.onPlayStateChange(3);
		}
	}

	public void play() {
		synchronized (mLockUserIntention) {
			mUserIntention = USER_INTENTION_PLAY;
		}
		// For a live channel, the schedule is re-evaluated first. If that switched to a new media
		// id, `reStream` has already enqueued the new URL, so the native start is skipped.
		if (mStreamType == STREAM_LIVE && mLiveChannel != null) {
			if (updateLiveProgramSchedule(mLiveProgramList)) {
				return;
			}
		}

		// Only a PAUSED stream is resumed. In other states, the PLAY intention takes effect when
		// the next PREPARED message arrives.
		switch (mStreamState) {
		case STATE_PAUSED:
			native_start();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks only that the file exists. A missing file returns false without enqueuing or
	 * dispatching anything.
	 */
	private boolean playCache(String filePath) throws QtException {
		if (new File(filePath).exists()) {
			play(filePath);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Play a cached program file
	 * 
	 * @param program
	 * @param filePath
	 * @throws QtException
	 */
	public void playCachedFile(ProgramInfo program, String filePath)
			throws QtException {
		// Unlike `playProgram`, a missing file is not reported: `playCache` returns false and
		// nothing plays, but the log entry is still written.
		clearLiveState();
		mStreamType = STREAM_ONDEMAND;
		synchronized (mLockUserIntention) {
			mUserIntention = USER_INTENTION_PLAY;
		}
		playerLog.onPlayProgram(program.getId(), "", filePath);
		playCache(filePath);
	}

	/**
	 * Reports the caller's intention, not the native state, so it is true while preparing or while
	 * paused by a network drop.
	 */
	public boolean isPlaying() {
		switch (mUserIntention) {
		case USER_INTENTION_PLAY:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True from `init` until a native ERROR message.
	 */
	public boolean isReady() {
		return mStreamState != STATE_INIT && mStreamState != STATE_ERROR;
	}

	public boolean isLive() {
		return mStreamType == STREAM_LIVE;
	}

	public int getDuration() {
		// For live streams, the duration comes from the current schedule entry, and -1 is returned
		// when there is no schedule or the index is past its end. For other streams, it is the
		// native duration, or 0 if the native call throws.
		if (isLive()) {
			if (mLiveProgramList != null
					&& mLiveProgramIndex < mLiveProgramList.size()) {
				LiveProgramInfo liveProgramInfo = mLiveProgramList
						.get(mLiveProgramIndex);
				return (int) liveProgramInfo.getDuration();
			} else {
				// mLiveProgramList null, get duration failed
				return -1;
			}
		} else {
			int duration = 0;
			try {
				duration = native_getDuration();
			} catch (Exception exc) {
			}
			return duration;
		}
	}

	/**
	 * Get current position
	 */
	public int getPosition() {
		// For live streams, the position is seconds since the current entry's start time, or -1 on
		// a missing schedule or a parse failure. For other streams, it is the native position, or
		// -1 if the native call throws.
		if (isLive()) {
			if (mLiveProgramList != null
					&& mLiveProgramIndex < mLiveProgramList.size()) {
				try {
					LiveProgramInfo liveProgramInfo = mLiveProgramList
							.get(mLiveProgramIndex);
					int liveProgramPosition = getLivePosition(
							liveProgramInfo.getStartTime(),
							liveProgramInfo.getEndTime());
					return liveProgramPosition;
				} catch (Exception e) {
					Log.d(TAG,
							"get live position exception: " + e.getMessage());
					return -1;
				}
			} else {
				// mLiveProgramList null, get position failed
				return -1;
			}
		} else {
			int position = -1;
			try {
				position = native_getCurrentPosition();
			} catch (Exception exc) {
			}
			return position;
		}

	}

	/**
	 * Operation must be called in the middle of 'play' operation and before the
	 * play process is terminated
	 */
	public boolean seek(int sec) {
		// A seek is issued only in PLAYING or PAUSED, never for live, not while another seek is
		// pending, and only for 0 <= sec <= `getDuration()`. For example, with a duration of 300,
		// `seek(301)` returns false. A true result means only that the request was sent;
		// completion arrives as PLAYER_SEEK on the next STARTED message.
		boolean result = false;
		switch (mStreamState) {
		case STATE_PLAYING:
		case STATE_PAUSED:
			// check seeking status and live status
			if (!mIsSeeking && !isPlayingLive()) {
				if (sec >= 0 && sec <= getDuration()) {
					mIsSeeking = true;
					native_seekTo(sec);
					result = true;
				}
			}
			break;
		}

		return result;
	}

	/**
	 * Same test as `isLive`; used by `seek`, `reSchedule` and `reStream`.
	 */
	private boolean isPlayingLive() {
		if (mStreamType == STREAM_LIVE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set the native player's timeouts
	 * */
	public void setTimeout(int connectionTimeout, int readTimeout,
			int writeTimeout) {
		native_setTimeout(connectionTimeout, readTimeout, writeTimeout);
	}

	/**
	 * Starts a partial download. A `previewLength` in (0, duration] sets the fraction, e.g. 60 of
	 * 600 gives 0.1. Any other length keeps the fraction at 1. Progress comes back through this
	 * player's `onDownload`.
	 */
	public void cachePreview(OnDemandProgramInfo program, int previewLength) {
		if (!QTNetworkMonitor.getInstance(mContext).isNetworkAvailable()) {
			dispatchPlayerEvent(QTPlayerEvent.Type.NETWORK_DISCONNECTED, null);
		} else {
			if (program != null) {
				DownloadRequest request = new DownloadRequest(
						program.getId(), program.getDownloadUrl(mContext, 1000));
				float precent = 1;
				double duration = program.getDuration();
				if (previewLength > 0 && previewLength <= duration) {
					precent = (float) ((float) previewLength / program
							.getDuration());
					request.setPreviewLength(previewLength);
				}

				request.setIsPartial(true);
				request.setPrecent(precent);
				request.setOnDownloadListener(this);
				DownloadHelper.download(request);
			}
		}

	}

	/**
	 * Download specified program for later use
	 * */
	public void cache(OnDemandProgramInfo program,
			DownloadHelper.IOnDownloadListener downloadListener,
			DownloadHelper.IOnProgressListener progressListener) {
		// The caller's listeners receive the download callbacks, so no DOWNLOAD_ events are
		// dispatched through this player for this request.
		if (!QTNetworkMonitor.getInstance(mContext).isNetworkAvailable()) {
			dispatchPlayerEvent(QTPlayerEvent.Type.NETWORK_DISCONNECTED, null);
		} else {
			DownloadRequest request = new DownloadRequest(program.getId(),
					program.getDownloadUrl(mContext, 1000));
			request.setOnDownloadListener(downloadListener);
			request.setOnProgressListener(progressListener);
			DownloadHelper.download(request);
		}
	}

	/**
	 * The preview file is located by program id and `previewLength` inside the download folder.
	 */
	public void deletePreview(OnDemandProgramInfo program, int previewLength) {
		DownloadHelper.delete(FileHelper.getPreviewFilePath(
				FileHelper.getDownloadFolder(), program.getId(), previewLength));
	}

	/**
	 * Delete specified cached program
	 * */
	public void delete(OnDemandProgramInfo program) {
		DownloadHelper.delete(FileHelper.getFilePath(
				FileHelper.getDownloadFolder(), program.getId()));
	}

	public void delete(String filePath) {
		DownloadHelper.delete(filePath);
	}

	/**
	 * Delete completed and uncompleted cached programs
	 * */
	public void clear() {
		// Deletes the whole download folder; any exception is printed and swallowed.
		try {
			DownloadHelper.delete(FileHelper.getFolder(FileHelper
					.getDownloadFolder()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback after cached event
	 * */
	@Override
	public void onDownload(DownloadResponse downloadResponse) {
		// Maps download states to player events. A null response or any other state is ignored.
		if (downloadResponse != null) {
			switch (downloadResponse.getDownloadState()) {
			case DownloadHelper.DownloadState.STATE_STARTED:
				dispatchPlayerEvent(QTPlayerEvent.Type.DOWNLOAD_STARTED, downloadResponse);
				break;
			case DownloadHelper.DownloadState.STATE_COMPLETED:
				dispatchPlayerEvent(QTPlayerEvent.Type.DOWNLOAD_SUCCESS, downloadResponse);
				break;
			case DownloadHelper.DownloadState.STATE_FAILED:
				dispatchPlayerEvent(QTPlayerEvent.Type.DOWNLOAD_FAILED, downloadResponse);
				break;
			case DownloadHelper.DownloadState.STATE_PROGRESS:
				dispatchPlayerEvent(QTPlayerEvent.Type.DOWNLOAD_PROGRESS, downloadResponse);
				break;
			}
		}
	}

	/**
	 * Callback after receiving the network event
	 * */
	@Override
	public void onNetworkEvent(int eventCode, Object networkType) {
		Log.d(TAG, "QTPlayer.onNetworkEvent event: " + eventCode
				+ ", networkType: " + networkType + "detectNetworkChange:"
				+ QTPlayerAgent.detectNetworkChange);
		// Playback changes happen only when `QTPlayerAgent.detectNetworkChange` is on. The
		// matching NETWORK_ event is dispatched either way.
		if (eventCode == QTNetworkMonitor.EVENT_NETWORK_CONNECT) {
			// network connected
			if (mUserIntention == USER_INTENTION_PLAY
					&& QTPlayerAgent.detectNetworkChange) {
				play();
			}
			dispatchPlayerEvent(QTPlayerEvent.Type.NETWORK_CONNECTED, networkType);
		} else if (eventCode == QTNetworkMonitor.EVENT_NETWORK_DISCONNECT) {
			// network disconnected
			if (QTPlayerAgent.detectNetworkChange && isPlaying()) {
				// `pause` sets the intention to PAUSE. Writing PLAY back right after keeps the
				// pause from looking deliberate, so the next connect event resumes through
				// `play()`.
				pause();
				mUserIntention = USER_INTENTION_PLAY;
			}
			dispatchPlayerEvent(QTPlayerEvent.Type.NETWORK_DISCONNECTED, networkType);
		} else if (eventCode == QTNetworkMonitor.EVENT_NETWORK_TYPE_CHANGE) {
			// network changed
			if (mUserIntention == USER_INTENTION_PLAY
					&& QTPlayerAgent.detectNetworkChange && networkType != null) {
				play();
			}
			dispatchPlayerEvent(QTPlayerEvent.Type.NETWORK_TYPE_CHANGE, networkType);
		}
	}

	/**
	 * Callback after fetching the response of request
	 * */
	@Override
	public void onQTCallback(QTResponse reponse) {
		// A successful GET_ACCESS response dispatches PLAYER_READY. Schedule responses are used
		// only while a live channel is still playing. A request id of "today" replaces the
		// schedule, and "tomorrow" appends to it. Cast or processing exceptions are swallowed.
		Log.d(TAG, "QTPlayer.onQTCallback");
		QTRequest request = reponse.getRequest();
		if (request.getRequestType() == QTRequest.RequestType.GET_ACCESS) {
			if (reponse.getResultCode() == QTResponse.ResultCode.SUCCESS) {
				Log.d(TAG, "QTPlayer.onQTCallback get access success");
				dispatchPlayerEvent(QTPlayerEvent.Type.PLAYER_READY, null);
			}
		} else if (request.getRequestType() == QTRequest.RequestType.GET_LIVE_PROGRAMS
				&& mStreamType == STREAM_LIVE && mLiveChannel != null) {
			if (reponse.getResultCode() == QTResponse.ResultCode.SUCCESS
					&& reponse.getRequest() != null) {
				if ("today".equalsIgnoreCase(reponse.getRequest()
						.getRequestId())) {
					try {
						updateLiveProgramSchedule((ArrayList<LiveProgramInfo>)reponse
								.getResult());
					} catch (Exception e) {
					}
				} else if ("tomorrow".equalsIgnoreCase(reponse.getRequest()
						.getRequestId())) {
					try {
						appendLiveProgramSchedule((ArrayList<LiveProgramInfo>) reponse
								.getResult());
					} catch (Exception e) {
					}

				}

			}
		} else {
			// other request success/failure
			Log.d(TAG, "other request ignored");
		}
	}

	/**
	 * Converts times to minutes since midnight and takes the first entry that contains the current
	 * minute. Example: 14:00–15:00 gives 840..900 inclusive. Example: 23:00–01:00 has an end of
	 * 60, below the start of 1380, so the wrap branch matches when now >= 1380 or now <= 60; at
	 * 00:30 (30) it matches. Both ends are inclusive, so at 15:00 the earlier listed entry wins.
	 */
	private boolean updateLiveProgramSchedule(ArrayList<LiveProgramInfo> liveProgramList) {
		boolean scheduled = false;
		if (liveProgramList == null) {
			return scheduled;
		}

		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		int currentMinutes = now.get(Calendar.HOUR_OF_DAY) * 60
				+ now.get(Calendar.MINUTE);

		mLiveProgramList = liveProgramList;
		LiveProgramInfo liveProgram = null;
		for (int i = 0; i < liveProgramList.size(); i++) {
			liveProgram = liveProgramList.get(i);

			String strLiveProgramStartTime = liveProgram.getStartTime();
			int liveProgramScheduleHour = Integer
					.parseInt(strLiveProgramStartTime.split(":")[0]);
			int liveProgramScheduleMinute = Integer
					.parseInt(strLiveProgramStartTime.split(":")[1]);
			int liveProgramScheduleInMinute = liveProgramScheduleHour * 60
					+ liveProgramScheduleMinute;

			String strLiveProgramEndTime = liveProgram.getEndTime();
			int liveProgramEndHour = Integer.parseInt(strLiveProgramEndTime
					.split(":")[0]);
			int liveProgramEndMinute = Integer.parseInt(strLiveProgramEndTime
					.split(":")[1]);
			int liveProgramEndInMinute = liveProgramEndHour * 60
					+ liveProgramEndMinute;

			if (liveProgramEndInMinute < liveProgramScheduleInMinute
					? (liveProgramScheduleInMinute <= currentMinutes
							|| liveProgramEndInMinute >= currentMinutes)
					: (liveProgramScheduleInMinute <= currentMinutes
							&& liveProgramEndInMinute >= currentMinutes)) {
				mLiveProgramIndex = i;
				dispatchPlayerEvent(QTPlayerEvent.Type.LIVE_PROGRAM_START, liveProgram);
				break;
			} else {
				// Reset after each miss, so a non-null value after the loop means a match. With no
				// match, there is no restream and no timer.
				liveProgram = null;
			}
		}

		if (liveProgram != null) {
			// True only when the matched program's media id differs from the one playing. `play()`
			// relies on this to skip the native start.
			scheduled = reStream(liveProgram.getMediaId());
			reSchedule(liveProgram);
		}

		// get schdule for the next day
		QTRequest request = new QTRequest(QTRequest.RequestType.GET_LIVE_PROGRAMS, this);
		request.setRequestId("tomorrow");
		// The day-of-week value wraps from 7 to 1, e.g. 7 + 1 = 8 becomes 1. This request goes out
		// on every call, whether or not a program matched.
		int dayOfWeekTomorrow = now.get(Calendar.DAY_OF_WEEK) + 1;
		dayOfWeekTomorrow = dayOfWeekTomorrow > 7 ? 1 : dayOfWeekTomorrow;
		request.setLiveDayOfWeek(dayOfWeekTomorrow);
		QTAPI.getInstance().request(request);
		return scheduled;
	}

	/**
	 * Ignored when there is no current schedule, e.g. after `clearLiveState`.
	 */
	private void appendLiveProgramSchedule(ArrayList<LiveProgramInfo> liveProgramList) {
		if (mLiveProgramList != null) {
			mLiveProgramList.addAll(liveProgramList);
		}
	}

	private class LiveProgramEnd extends TimerTask {

		@Override
		public void run() {

			// Runs on the live-program timer thread. It dispatches LIVE_PROGRAM_START with the
			// entry at the current index, before the index moves on.
			if (mStreamType == STREAM_LIVE) {
				LiveProgramInfo liveProgramEnded = null;
				try {
					liveProgramEnded = (LiveProgramInfo) mLiveProgramList
							.get(mLiveProgramIndex);
				} catch (Exception e) {
				}

				dispatchPlayerEvent(QTPlayerEvent.Type.LIVE_PROGRAM_START, liveProgramEnded);
			}

			// Moves to the next entry, restreams if its media id differs, and arms the timer for
			// its end. Past the end of the list, no timer is armed until a new schedule arrives.
			mLiveProgramIndex += 1;
			if (mLiveProgramList != null
					&& mLiveProgramList.size() > mLiveProgramIndex) {
				LiveProgramInfo nextProgram = null;
				try {
					nextProgram = (LiveProgramInfo) mLiveProgramList
							.get(mLiveProgramIndex);
					reStream(nextProgram.getMediaId());
				} catch (Exception e) {
				}
				// A null `nextProgram`, from a failed lookup, makes `reSchedule` do nothing.
				reSchedule(nextProgram);
			}
		}
	}

	/**
	 * Times are read as "HH:mm[:ss]" strings. If the start hour is greater than the end hour, the
	 * program crosses midnight, so the end moves one day later unless it is still ahead. The
	 * weekday is reached by moving whole days, so Saturday to Sunday lands in the next week.
	 */
	private void reSchedule(LiveProgramInfo program) {
		if (isPlayingLive() && program != null) {

			String strEndTime = program.getEndTime();
			try {
				int hour = Integer.parseInt(strEndTime.split(":")[0]);
				int minute = Integer.parseInt(strEndTime.split(":")[1]);
				Calendar endTime = Calendar.getInstance();
				endTime.setTime(new Date());
				// Example: program day 1 and today 7 give (1 - 7 + 7) % 7 = 1, tomorrow. Program
				// day 7 and today 1 give 6, which is turned into -1, yesterday.
				int dayOffset = (program.getDayOfWeek()
						- endTime.get(Calendar.DAY_OF_WEEK) + 7) % 7;
				if (dayOffset == 6) {
					dayOffset = -1;
				}
				endTime.add(Calendar.DAY_OF_YEAR, dayOffset);
				endTime.set(Calendar.HOUR_OF_DAY, hour);
				endTime.set(Calendar.MINUTE, minute);
				endTime.set(Calendar.SECOND, 0);

				String strStartTime = program.getStartTime();
				int startHour = Integer.parseInt(strStartTime.split(":")[0]);
				// Example: for 23:00–01:00 with offset 0, checked at 23:30, today's 01:00 is
				// already past, so the end moves to 01:00 tomorrow.
				if (startHour > hour
						&& endTime.getTimeInMillis() <= System.currentTimeMillis()) {
					endTime.add(Calendar.DAY_OF_YEAR, 1);
				}

				// Only one `LiveProgramEnd` is pending at a time. When this runs inside that task,
				// cancelling lets the current run finish.
				if (mLiveProgramTimer != null) {
					mLiveProgramTimer.cancel();
					mLiveProgramTimer.purge();
				}
				mLiveProgramTimer = new Timer();
				// An end time that is already past makes the task run immediately.
				mLiveProgramTimer.schedule(new LiveProgramEnd(), endTime.getTime());
			} catch (Exception e) {
				Log.d("QTPLAYER", "re-schedule exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Switches only when live, the intention is PLAY, a channel is set and the media id changes.
	 * The new id is written into the channel before the URL is built with the fixed quality value.
	 * An exception is printed and false is returned.
	 */
	private boolean reStream(int mediaId) {
		if (isPlayingLive() && mUserIntention == USER_INTENTION_PLAY
				&& mLiveChannel != null
				&& mediaId != mLiveChannel.getmMediaInfo().getmId()) {
			try {
				mLiveChannel.getmMediaInfo().setmId(mediaId);
				String playUrl = mLiveChannel.getLivePlayUrl(mContext, 1000);
				play(playUrl);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private AudioTrack getAudioTrack(int audioTrackSampleRate,
			int audioTrackChannels, String audioTrackFormat) {
		int sampleRateInHertz;
		int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		// The sample rate is clamped to [4000, 48000]: 2000 becomes 4000, 96000 becomes 48000, and
		// 44100 stays unchanged.
		if (audioTrackSampleRate >= 4000) {
			if (audioTrackSampleRate <= 48000) {
				sampleRateInHertz = audioTrackSampleRate;
			} else {
				sampleRateInHertz = 48000;
			}
		} else {
			sampleRateInHertz = 4000;
		}

		// A channel count of 1 gives mono; any other count keeps stereo.
		switch (audioTrackChannels) {
		case 1:
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		}

		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		// "u8" selects 8-bit PCM; null or any other format keeps 16-bit.
		if (audioTrackFormat != null) {
			if (audioTrackFormat.equals("u8")) {
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			}
		}
		// The smallest buffer the platform reports for this rate, channel layout and encoding,
		// used in streaming mode.
		int bufSize = AudioTrack.getMinBufferSize(sampleRateInHertz,
				channelConfig, audioFormat);

		AudioTrack track = new AudioTrack(STREAM_TYPE, // stream type
				sampleRateInHertz, // sample rate
				channelConfig, // channel config
				audioFormat, // audio format
				bufSize, // buffer size
				AudioTrack.MODE_STREAM // buffer mode
				);
		return track;
	}
	
	public void setPlayStatusListener(QTPlayerAgent.OnPlayStateChangeListener listener){
		// Replaces any earlier listener. It is notified only from `stop`.
		playStateListener = listener;
	}

}
