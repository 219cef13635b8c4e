package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One Ximalaya album, as the hot albums, album search and presenter album replies give it.
 */
public class AlbumsEntity implements Serializable {
	// id	专辑ID
	private int id;
	// title	专辑名称
	private String title;
	// intro	专辑简介
	private String intro;
	// nickname	主播名称
	private String nickname;
	// tracks_count	声音数
	private int tracks_count;
	// plays_count	播放数
	private int plays_count;
	// cover_url_middle	专辑中封面地址
	private String cover_url_middle;
	// cover_url_large	专辑大封面地址
	private String cover_url_large;

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getIntro() {
		return intro;
	}
	public String getNickname() {
		return nickname;
	}
	public int getTracks_count() {
		return tracks_count;
	}
	public int getPlays_count() {
		return plays_count;
	}
	public String getCover_url_middle() {
		return cover_url_middle;
	}
	public String getCover_url_large() {
		return cover_url_large;
	}

	@Override
	public String toString() {
		// intro and the cover URLs are left out of this text.
		return "AlbumsEntity [id=" + id + ", title=" + title + ", nickname=" + nickname
				+ ", tracks_count=" + tracks_count + ", plays_count=" + plays_count + "]";
	}
}
