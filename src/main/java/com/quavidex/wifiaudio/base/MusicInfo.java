/*
 * Serializable description of one track or album entry: names, duration, local and cloud
 * addresses, cover addresses and counts. Fields are public, so code can read and write them
 * directly as well as through the getters and setters. The four constructors set overlapping
 * subsets, and any field a constructor leaves out keeps its Java default, 0 for ints and null for
 * strings. toString dumps every field for logging.
 */
package com.quavidex.wifiaudio.base;

import java.io.Serializable;

public class MusicInfo implements Serializable {

	/**
	 * Fixed serialization id; changing it makes objects serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String title; // 名字
	public String artist; // 艺术家
	public int isFav;   //是否喜欢
	public String albumId;
	public int duration; // 总时长

	public String _id;
	public String albumUrl; // 封面
	public String cloudUrl;
	public String SDUrl;
	public int isAlbum;
	public int trackTotal;
	
	public String coverUrl;
	public String cloudAlbumUrl;
	public int total;
	public int liveId;
	
	
	public String albums;
	/**
	 * Private unlike the other fields, so only its getter and setter, the third constructor and
	 * toString touch it.
	 */
	private String sortLetters;  //显示数据拼音的首字母

	
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	/**
	 * Sets fourteen fields; liveId stays 0, and albums and sortLetters stay null. The parameter
	 * sDUrl is assigned to SDUrl without this because the two names differ in case.
	 */
	public MusicInfo(String title, String cloudUrl, String sDUrl,
			String artist, int duration, int isFav, 
			String albumId, String _id, String albumUrl, 
			int isAlbum, int trackTotal, String coverUrl,
			String cloudAlbumUrl, int total) {
		super();
		this.title = title;
		this.cloudUrl = cloudUrl;
		SDUrl = sDUrl;
		this.artist = artist;
		this.duration = duration;
		this.isFav = isFav;
		this.albumId = albumId;
		this._id = _id;
		this.albumUrl = albumUrl;
		this.coverUrl = coverUrl;
		this.cloudAlbumUrl = cloudAlbumUrl;
		this.isAlbum = isAlbum;
		this.trackTotal = trackTotal;
		this.total = total;
	}
	
	
	/**
	 * Same as the first constructor plus liveId; albums and sortLetters stay null. It differs from
	 * the next constructor only in the type of the last argument: an int such as 5 selects this
	 * one and sets liveId, while a String such as "A" selects the next one and sets sortLetters.
	 */
	public MusicInfo(String title, String cloudUrl, String sDUrl,
			String artist, int duration, int isFav, 
			String albumId, String _id, String albumUrl, 
			int isAlbum, int trackTotal, String coverUrl,
			String cloudAlbumUrl, int total, int liveId) {
		super();
		this.title = title;
		this.cloudUrl = cloudUrl;
		SDUrl = sDUrl;
		this.artist = artist;
		this.duration = duration;
		this.isFav = isFav;
		this.albumId = albumId;
		this._id = _id;
		this.albumUrl = albumUrl;
		this.coverUrl = coverUrl;
		this.cloudAlbumUrl = cloudAlbumUrl;
		this.isAlbum = isAlbum;
		this.trackTotal = trackTotal;
		this.total = total;
		this.liveId = liveId;

	}
	
	/**
	 * Same as the first constructor plus sortLetters; liveId stays 0 and albums stays null. A
	 * literal null as the last argument can only match this overload, since an int cannot be null.
	 */
	public MusicInfo(String title, String cloudUrl, String sDUrl,
			String artist, int duration, int isFav, 
			String albumId, String _id, String albumUrl, 
			int isAlbum, int trackTotal, String coverUrl,
			String cloudAlbumUrl, int total, String sortLetters) {
		super();
		this.title = title;
		this.cloudUrl = cloudUrl;
		SDUrl = sDUrl;
		this.artist = artist;
		this.duration = duration;
		this.isFav = isFav;
		this.albumId = albumId;
		this._id = _id;
		this.albumUrl = albumUrl;
		this.coverUrl = coverUrl;
		this.cloudAlbumUrl = cloudAlbumUrl;
		this.isAlbum = isAlbum;
		this.trackTotal = trackTotal;
		this.total = total;
		this.sortLetters = sortLetters;
	}
	
	
	/**
	 * Takes no isFav or isAlbum, so both stay 0, and no sortLetters, which stays null; it is the
	 * only constructor that sets albums. Its parameter order also differs from the others, with
	 * trackTotal following albumUrl directly.
	 */
	public MusicInfo(String title, String cloudUrl, String sDUrl,
			String artist, int duration, String albumId, String _id,
			String albumUrl,int trackTotal, String coverUrl,
			String cloudAlbumUrl, int total, int liveId,String albums) {
		super();
		this.title = title;
		this.cloudUrl = cloudUrl;
		SDUrl = sDUrl;
		this.artist = artist;
		this.duration = duration;
		this.albumId = albumId;
		this._id = _id;
		this.albumUrl = albumUrl;
		this.coverUrl = coverUrl;
		this.cloudAlbumUrl = cloudAlbumUrl;
		this.trackTotal = trackTotal;
		this.total = total;
		this.liveId = liveId;
		this.albums = albums;
	}

	public int getLiveId() {
		return liveId;
	}
	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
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
	public int getIsFav() {
		return isFav;
	}
	public void setIsFav(int isFav) {
		this.isFav = isFav;
	}
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getAlbumUrl() {
		return albumUrl;
	}
	public void setAlbumUrl(String albumUrl) {
		this.albumUrl = albumUrl;
	}
	public String getCloudUrl() {
		return cloudUrl;
	}
	public void setCloudUrl(String cloudUrl) {
		this.cloudUrl = cloudUrl;
	}
	public String getSDUrl() {
		return SDUrl;
	}
	public void setSDUrl(String sDUrl) {
		SDUrl = sDUrl;
	}
	public int getIsAlbum() {
		return isAlbum;
	}
	public void setIsAlbum(int isAlbum) {
		this.isAlbum = isAlbum;
	}
	public int getTrackTotal() {
		return trackTotal;
	}
	public void setTrackTotal(int trackTotal) {
		this.trackTotal = trackTotal;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getCloudAlbumUrl() {
		return cloudAlbumUrl;
	}
	public void setCloudAlbumUrl(String cloudAlbumUrl) {
		this.cloudAlbumUrl = cloudAlbumUrl;
	}
	public String getAlbums() {
		return albums;
	}
	public void setAlbums(String albums) {
		this.albums = albums;
	}
	/**
	 * Includes the private sortLetters along with every public field, all on one line.
	 */
	@Override
	public String toString() {
		return "MusicInfo [title=" + title + ", artist=" + artist + ", isFav="
				+ isFav + ", albumId=" + albumId + ", duration=" + duration
				+ ", _id=" + _id + ", albumUrl=" + albumUrl + ", cloudUrl="
				+ cloudUrl + ", SDUrl=" + SDUrl + ", isAlbum=" + isAlbum
				+ ", trackTotal=" + trackTotal + ", coverUrl=" + coverUrl
				+ ", cloudAlbumUrl=" + cloudAlbumUrl + ", total=" + total
				+ ", liveId=" + liveId + ", albums=" + albums
				+ ", sortLetters=" + sortLetters + "]";
	}
}
