/*
 * Singleton facade over QTPlayer. init must come first: it initializes TrackingAgent, obtains and
 * configures the player and registers this agent as its event listener, and until then player is
 * null and most calls are no-ops or return -1 or false. The play methods send a statistics
 * message, delegate, and turn a QtException into a tracked error plus a fresh QtException. Player
 * events come back through onQingTingEvent, which maps them to STATUS_ codes for one
 * OnPlayStateChangeListener and suppresses repeats by remembering the last reported status.
 */
package fm.qingting.sdk;

import android.content.Context;

import fm.qingting.common.IQTPlayerEventListener;
import fm.qingting.common.QTPlayerEvent;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.model.v6.LiveChannelInfo;
import fm.qingting.sdk.model.v6.LiveProgramInfo;
import fm.qingting.sdk.model.v6.OnDemandProgramInfo;
import fm.qingting.sdk.model.v6.ProgramInfo;
import fm.qingting.sdk.player.QTPlayer;
import fm.qingting.sdk.player.QTPlayerConfig;
import fm.qingting.sdk.player.QTPlayerLog;
import fm.qingting.sdk.player.download.DownloadHelper;
import fm.qingting.sdk.player.download.DownloadResponse;
import fm.qingting.util.AppInfo;

public class QTPlayerAgent implements IQTPlayerEventListener {
	/**
	 * Stays null until init assigns it; the null checks in the delegating methods depend on that.
	 */
	QTPlayer player = null;
	/**
	 * Set true only as the last step of a successful init; setDebugMode and getVersion check it.
	 */
	private boolean initialed = false;
	TrackingAgent tracking = TrackingAgent.getInstance();
	/**
	 * Static, so one value is shared by every caller; written through setDetectNetworkChange.
	 */
	public static boolean detectNetworkChange = false;
	/**
	 * Last status handed to the listener; 0 matches no STATUS_ code, so the first handled event is
	 * always reported.
	 */
	private int playerStatus = 0;
	
	private static class SingletonContainer  
	{  
		private static QTPlayerAgent instance = new QTPlayerAgent();  
	}  
	/** 
	 * singleton
	 */  
	private QTPlayerAgent()  
	{  

	}  

	/** 
	 * get QTPlayerAgent instance
	 */  
	public static QTPlayerAgent getInstance()  
	{  
		return SingletonContainer.instance;  
	}  
	
	public interface OnPlayStateChangeListener{
		public void onPlayStateChange(int statues);
	}

	/**
	 * Codes passed to OnPlayStateChangeListener; onQingTingEvent emits all of them except
	 * STATUS_STOP, though the same listener is also given to QTPlayer.
	 */
	public static final int STATUS_PLAY = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_STOP = 3;
	public static final int STATUS_ERROR = 4;
	public static final int NETWORK_CONNECTED = 5;
	public static final int NETWORK_DISCONNECTED = 6;
	public static final int PLAYER_TIME_OUT = 7;
	public static final int PLAYER_SEEK_ERROR = 8;
	public static final int STATUS_END = 9;
	
	private Context mContext;
	private OnPlayStateChangeListener playStateListener = null;

	/**
	 * init player agent
	 * @param mContext
	 * @throws QtException
	 */
	public void init(Context mContext) throws QtException{
		// TrackingAgent is set up before the player so that a failed player init can be reported
		// through onError.
		tracking.init(mContext);
		tracking.setCatchUncaughtExceptions(true);
		player = QTPlayer.getInstance(); 
		try {
			player.init(mContext, new QTPlayerConfig());
		} catch (QtException e) {
			TrackingAgent.getInstance().onError(e);
			// The caller gets a new QtException without the original cause, and initialed stays
			// false.
			throw new QtException();
		} 
		// From here on, player events reach onQingTingEvent.
		player.registerEventListener(this);
		this.mContext = mContext;
		this.initialed = true;
	}
	
	public boolean isInitialed() {
		return initialed;
	}
	
	/**
	 * set Debug mode
	 * @param debug
	 */
	public void setDebugMode(boolean debug){
		// Has no effect before init.
		if (this.initialed) {
			QTPlayerLog.getInstance().setEnableDebug(debug);
			TrackingAgent.getInstance().setEnableDebug(debug);
		}

	}
	  
	/**
	 * player version and sdk version
	 * @return 
	 */
    public String getVersion(){
        if (this.initialed) {
            StringBuffer sb = new StringBuffer("");
            sb.append("SDK version: ").append(AppInfo.getSDKVersion(mContext)).append("\n");
            sb.append("Player version: ").append(AppInfo.getPlayerVersion());
            return sb.toString();
                    
        }
        else{
           // Returned instead of throwing when init has not run.
           return "Please init first!"; 
        }
    }
	/**
	 * play program SwitchProgram switchProgram or not
	 * @param info
	 * @param from   from second
	 * @param switchProgram
	 * @throws QtException 
	 */
	public void playProgram(ProgramInfo info, int from, boolean switchProgram)
			throws QtException {
		if (player != null) {
			try {
				// info must be non-null; the statistics message is sent before the play call, so
				// an attempt is counted even if playing fails.
				tracking.sendStatistcsMessage("QTPlayerAgent", "playProgram" + info.getCategoryId());
				player.playProgram(info, from, switchProgram);
			} catch (QtException e) {
				TrackingAgent.getInstance().onError(e);
				// Every play method follows this pattern: the original exception goes to
				// TrackingAgent and a bare QtException is rethrown.
				throw new QtException();
			}

		}
	}

	/**
	 * playCachedFile 
	 * @param info
	 * @param program
	 * @throws QtException
	 */
	public void playCachedFile(ProgramInfo info, String program) throws QtException {
		if (player != null) {
			try {
				tracking.sendStatistcsMessage("QTPlayerAgent", "playCachedFile" + info.getCategoryId());
				player.playCachedFile(info, program);
			} catch (QtException e) {
				TrackingAgent.getInstance().onError(e);
				throw new QtException();
			}
		}
	}

	/**
	 * play live radio
	 * @param info
	 * @param recommondType
	 * @throws QtException 
	 */
	public void playLiveRadio(LiveChannelInfo info, int recommondType) throws QtException {
		if (player != null) {
			try {
				// Tagged with the channel's getmId value, whereas replayRadio uses getmFreq and
				// the program methods use the category id.
				tracking.sendStatistcsMessage("QTPlayerAgent", "playLiveRadio" + info.getmId());
				player.playLiveRadio(info, recommondType);
			} catch (QtException e) {
				TrackingAgent.getInstance().onError(e);
				throw new QtException();
			}
		}
	}
	
	/**
	 * replay Radio
	 * @param channel
	 * @param program
	 * @param mSubCategoryId
	 * @param recommondType
	 * @param mopType
	 * @param mopPosition
	 * @throws QtException 
	 */
	public void replayRadio(LiveChannelInfo channel, LiveProgramInfo program,
			int mSubCategoryId, int recommondType, int mopType, int mopPosition) throws QtException{
		if (player != null) {
			try {
				tracking.sendStatistcsMessage("QTPlayerAgent", "replayRadio" + channel.getmFreq());
				player.replayRadio(channel, program, mSubCategoryId, recommondType, mopType, mopPosition);
			} catch (QtException e) {
				TrackingAgent.getInstance().onError(e);
				throw new QtException();
			}
		}
	}
	/**
	 * play
	 */
	public void play() {
		if (player != null) {
			player.play();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
		}

	}

	/**
	 * pause
	 */
	public void pause() {
		if (player != null) {
			player.pause();
		}

	}

	/**
	 * get cur play position
	 * @return
	 */
	public int getPosition() {
		if (player != null) {
			return player.getPosition();
		} else {
			// -1 marks the uninitialized case, as it does in getDuration.
			return -1;
		}
	}

	/**
	 * get duration
	 * @return
	 */
	public int getDuration() {
		if (player != null) {
			return player.getDuration();
		} else {
			return -1;
		}
	}

	public boolean isPlaying(){
		if (player != null) {
			return player.isPlaying();
		} else {
			return false;
		}
	}

	/**
	 * isReady or not
	 */
	public boolean isReady() {
		if (player != null) {
			return player.isReady();
		} else {
			return false;
		}
	}

	public boolean isLive() {
		if (player != null) {
			return player.isLive();
		} else {
			return false;
		}
	}

	/**
	 * seek to target mSecond
	 * @param mSecond
	 * @return
	 */
	public boolean seek(int mSecond) {
		if (player != null) {
			// seek returns false before init, so a false result does not by itself mean the player
			// rejected the position.
			return player.seek(mSecond);
		} else {
			return false;
		}
	}

	public void onDownload(DownloadResponse mDownloadResponse) {
	
		if (player != null) {
			 player.onDownload(mDownloadResponse);
		}
	}
	
	public void cache(OnDemandProgramInfo programInfo,
			DownloadHelper.IOnDownloadListener listener, DownloadHelper.IOnProgressListener progressListener) {
		if (player != null) {
			// Does nothing before init; both listeners are passed straight to the player.
			player.cache(programInfo, listener, progressListener);
		}
		
	}
	
	/**
	 * cache preview
	 * @param programInfo
	 * @param durationInSecond
	 */
	public void cachePreview(OnDemandProgramInfo programInfo, int durationInSecond) {
		if (player != null) {
			 player.cachePreview(programInfo, durationInSecond);
		}

	}
	
	/**
	 * delete
	 * @param mediaId
	 */
	public void delete(String mediaId) {

		if (player != null) {
			player.delete(mediaId);
		}

	}
	
	/**
	 * need mediaid, delete
	 * @param programInfo
	 */
	public void delete(OnDemandProgramInfo programInfo) {
		if (player != null) {
			player.delete(programInfo);
		}
	}

	/**
	 * delete Preview
	 * @param programInfo
	 * @param durationInSecond
	 */
	public void deletePreview(OnDemandProgramInfo programInfo, int durationInSecond) {
		if (player != null) {
			player.deletePreview(programInfo, durationInSecond);
		}
	}

	@Override
	public void onQingTingEvent(QTPlayerEvent e) {
		// With no listener set, events are dropped and playerStatus is not updated either; event
		// types without a case change nothing.
		if (playStateListener!=null) {
			//get the player's statue, according to the event's value.
			switch(e.getType()){
			case QTPlayerEvent.Type.PLAYER_PLAY:
				// A status is reported only when it differs from the last one, so two PLAYER_PLAY
				// events in a row give one STATUS_PLAY callback.
				if(playerStatus != STATUS_PLAY)
					playStateListener.onPlayStateChange(QTPlayerAgent.STATUS_PLAY);
				playerStatus = STATUS_PLAY;
				break;
			case QTPlayerEvent.Type.PLAYER_PAUSE:
				if(playerStatus != STATUS_PAUSE)
					playStateListener.onPlayStateChange(STATUS_PAUSE);
				playerStatus = STATUS_PAUSE;
				break;
			case QTPlayerEvent.Type.NETWORK_CONNECTED:
				if(playerStatus != NETWORK_CONNECTED)
					playStateListener.onPlayStateChange(QTPlayerAgent.NETWORK_CONNECTED);
				playerStatus = NETWORK_CONNECTED;
				break;
			case QTPlayerEvent.Type.PLAYER_ERROR:
				if(playerStatus != STATUS_ERROR)
					playStateListener.onPlayStateChange(QTPlayerAgent.STATUS_ERROR);
				playerStatus = QTPlayerAgent.STATUS_ERROR;
				break;
			case QTPlayerEvent.Type.NETWORK_DISCONNECTED:
				if(playerStatus != NETWORK_DISCONNECTED)
					playStateListener.onPlayStateChange(QTPlayerAgent.NETWORK_DISCONNECTED);
				// Records STATUS_ERROR rather than NETWORK_DISCONNECTED, so a repeated disconnect
				// is reported again while a following PLAYER_ERROR is suppressed.
				playerStatus = QTPlayerAgent.STATUS_ERROR;
				break;
			case QTPlayerEvent.Type.PLAYER_END:
				if(playerStatus!=STATUS_END)
					playStateListener.onPlayStateChange(QTPlayerAgent.STATUS_END);
				playerStatus = STATUS_END;
				break;
			// Reports PLAYER_TIME_OUT for type -1 but records STATUS_ERROR, so a later -1, -5 or
			// PLAYER_ERROR stays silent until another status intervenes.
			case -1:
				if(playerStatus!=STATUS_ERROR)
					playStateListener.onPlayStateChange(QTPlayerAgent.PLAYER_TIME_OUT);
				playerStatus = QTPlayerAgent.STATUS_ERROR;
				break;
			// Same as -1, but reports PLAYER_SEEK_ERROR instead.
			case -5:
				if(playerStatus!=STATUS_ERROR)
					playStateListener.onPlayStateChange(QTPlayerAgent.PLAYER_SEEK_ERROR);
				playerStatus = QTPlayerAgent.STATUS_ERROR;
				break;
				
			}
		}
	}

	/**
	 * set status listener
	 * @param lis
	 */
	public void setPlayStatusListener(
			OnPlayStateChangeListener lis) {
		// Requires init, because player is used here without a null check; the player and this
		// agent both keep the listener.
		player.setPlayStatusListener(lis);
		playStateListener = lis;
	}

	/**
	 * 
	 * @param connectTimeout
	 * @param readTimeout
	 * @param seekTimeout
	 */
	public void setTimeout(int connectTimeout, int readTimeout,
			int seekTimeout) {
		if(player!=null)
		player.setTimeout(connectTimeout, readTimeout, seekTimeout);
	}

	   public void setDetectNetworkChange(boolean detectNetworkChange) {
	       QTPlayerAgent.detectNetworkChange = detectNetworkChange;
       }

}
