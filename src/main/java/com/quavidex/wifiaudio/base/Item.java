package com.quavidex.wifiaudio.base;

/**
 * One entry of a media server's ContentDirectory (a DIDL-Lite container or item): its id, its UPnP
 * class ("object.container..." for a folder, "object.item.audioItem.musicTrack" for a song) and,
 * for a song, its metadata and the res URL to play.
 */
public class Item {
	private String id;
	private String title;
	/**
	 * Match by prefix: a folder may be any "object.container" subclass, such as
	 * "object.container.storageFolder", so an exact match misses some.
	 */
	private String objectClass;
	private String artist;
	private String album;
	private String res;
	private String coverArtFile;

	/**
	 * id, title and class are fixed here; artist, album, res and cover stay null until set, and
	 * for a folder they usually stay null.
	 */
	public Item(String id, String title, String objectClass) {
		this.id = id;
		this.title = title;
		this.objectClass = objectClass;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getObjectClass() {
		return objectClass;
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

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getCoverArtFile() {
		return coverArtFile;
	}

	public void setCoverArtFile(String coverArtFile) {
		this.coverArtFile = coverArtFile;
	}
}
