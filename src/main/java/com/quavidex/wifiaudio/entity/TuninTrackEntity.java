/*
 * Holds one TuneIn audio outline as plain strings: whoever parses the outline calls the setters,
 * one per attribute found, and screens read the title, content URL, subtitle, image and
 * now-playing id back through the getters. No setter checks or converts its value, so null or
 * empty attributes pass straight through.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * An "audio" outline of a TuneIn page: one station or show. Every field is an attribute of the
 * outline and stays null when the outline lacks it.
 */
public class TuninTrackEntity implements Serializable {
	private String type;
	// text
	private String title;
	// URL
	private String contentUrl;
	/**
	 * Kept as the attribute's text, not as a number, so a value such as "128" is stored as a
	 * string and never parsed here.
	 */
	private String bitrate;
	private String reliability;
	private String guideId;
	// subtext
	private String subTitle;
	private String genreId;
	// formats
	private String format;
	private String showId;
	private String item;
	private String image;
	private String currentTrack;
	// now_playing_id
	private String playingId;
	private String presetId;

	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContentUrl() {
		// Returns the address from the outline's URL attribute exactly as it was set; nothing here
		// resolves or validates it.
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}
	public void setReliability(String reliability) {
		this.reliability = reliability;
	}
	public void setGuideId(String guideId) {
		this.guideId = guideId;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public void setGenreId(String genreId) {
		this.genreId = genreId;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public void setShowId(String showId) {
		this.showId = showId;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setCurrentTrack(String currentTrack) {
		this.currentTrack = currentTrack;
	}
	public String getPlayingId() {
		return playingId;
	}
	public void setPlayingId(String playingId) {
		this.playingId = playingId;
	}
	public void setPresetId(String presetId) {
		this.presetId = presetId;
	}
}
