/*
 * Contract for a player that starts on-demand programs, cached files, live channels or
 * time-shifted replays, any of which may throw. It is then driven by pause, play, stop and seek
 * and queried for duration, position and state, and seek reports success as a boolean.
 */
package fm.qingting.common;

import fm.qingting.sdk.model.v6.LiveChannelInfo;
import fm.qingting.sdk.model.v6.LiveProgramInfo;
import fm.qingting.sdk.model.v6.ProgramInfo;

/**
 * 播放器模块
 *
 */
public interface IQTPlayer {
	public void playProgram(ProgramInfo item, int bitrate, boolean buffer) throws Exception;
	
	public void playCachedFile(ProgramInfo item, String path) throws Exception;
	
	public void playLiveRadio(LiveChannelInfo item, int bitrate) throws Exception;
	
	/**
	 * 回放
	 */
	public void replayRadio(LiveChannelInfo item, LiveProgramInfo program, int bitrate, int timeshift, int read_buffer_size, int ts_timeout) throws Exception;
	

	public void pause();
	
	public void play();

	public void stop();

	public void pauseNetworkRead();

	public int getDuration();

	public int getPosition();

	public boolean seek(int pos);

	public boolean isReady();

	public boolean isPlaying();
	
	public boolean isLive();
	
	public void setTimeout(int connectTimeout, int readTimeout, int writeTimeout);
}
