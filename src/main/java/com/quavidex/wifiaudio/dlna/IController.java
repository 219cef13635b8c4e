/*
 * Contract for controlling a UPnP media renderer, with each call naming its target Device. It
 * covers transport, mute and volume, media duration, info, position and state, metadata parsing
 * and play mode.
 */
package com.quavidex.wifiaudio.dlna;

import com.quavidex.wifiaudio.base.MusicInfo;

import org.cybergarage.upnp.Device;

public interface IController {
	
	public boolean play(Device device);
	
	public boolean pause(Device device);
	
	public boolean stop(Device device);
	
	public boolean seek(Device device, String position);
	
	public boolean previous(Device device);
	
	public boolean next(Device device);
	
	/**
	 * Mute is passed as a string; DeviceParam treats "1" as muted and a null return as failure.
	 */
	public String getMute(Device device);
	
	public boolean setMute(Device device, String desiredMute);
	
	/**
	 * DeviceParam keeps a result from this call only when it is positive.
	 */
	public int getVoice(Device device);
	
	public boolean setVoice(Device device, int desiredVolume);
	
	public int getMaxVolumeValue(Device device);
	
	public int getMinVolumeValue(Device device);

	/** 获取媒体的总时间 */
	public String getMediaDuration(Device device);

	/** 获取媒体的内信信息 */
	public MusicInfo getMediaInfo(Device device);

	/** 获取该媒体的播放位置 */
	public DeviceMediaInfo getPositionInfo(Device device);

	/** 解析音频内信信息 */
	public MusicInfo parseMetaData(String metaData);

	/** 播放音乐 */
	public boolean play(Device device, String videoURL, MusicInfo musicInfo, int curPage);

	/** 获取播放状态 */
	public String getTransportState(Device device);

	/** 从设备端获取播放模式 */
	public int getPlayMode(Device device);

	/** 设置播放模式 */
	public boolean setPlayMode(Device device, int playmode);

	/** 继续播放 */
    public boolean goon(Device device, String relTime);
}
