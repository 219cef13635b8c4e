package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One track of a play list as the device reports it ("musiclist" of GetCurrentPlaylist, the TF
 * card and USB lists, an alarm's content). The text fields come URL-encoded; the readers decode
 * them.
 */
public class TrackPlayListEntity implements Serializable {

	private String title;
	private String artist;
	private String album;
	private String content_url;
	private String cover_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}
}
