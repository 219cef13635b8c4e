package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * A "link" outline of a TuneIn page: a sub-page that opens another album screen.
 */
public class TuninAlbumEntity implements Serializable {
	private String name;
	private String albumUrl;
	// guide_id
	private String albumId;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAlbumUrl() {
		return albumUrl;
	}
	public void setAlbumUrl(String albumUrl) {
		this.albumUrl = albumUrl;
	}
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
}
