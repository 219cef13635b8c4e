package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One Ximalaya track (声音), as an album's track list and the track search give it.
 */
public class TrackEntity implements Serializable {
	// title	声音名称
	private String title;
	// nickname	主播名称
	private String nickname;
	// duration	时长，单位秒
	private double duration;
	// play_url_64	64kbps音频地址
	private String play_url_64;
	// cover_url_large	声音大封面地址
	private String cover_url_large;

	public String getTitle() {
		return title;
	}
	public String getNickname() {
		return nickname;
	}
	public double getDuration() {
		return duration;
	}
	public String getPlay_url_64() {
		return play_url_64;
	}
	public String getCover_url_large() {
		return cover_url_large;
	}

	@Override
	public String toString() {
		return "TrackEntity [title=" + title + ", nickname=" + nickname
				+ ", duration=" + duration + ", play_url_64=" + play_url_64 + "]";
	}
}
