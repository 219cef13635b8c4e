/*
 * Holds one artist entry for a list: photo URL, name, track count and sort letters. Only size and
 * sortLetters can change after construction.
 */
package com.quavidex.wifiaudio.entity;

public class ArtistBean {
	String photoUrl;
	String artist;
	int size;
	private String sortLetters;

	public ArtistBean(String photoUrl, String artist, int size,String sortLetters) {
		this.photoUrl = photoUrl;
		this.artist = artist;
		this.size = size;
		this.sortLetters = sortLetters;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getArtist() {
		return artist;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
