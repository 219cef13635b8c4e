/*
 * Holds one album entry for a list: cover URL, album name, track count, id and sort letters. Only
 * size and sortLetters can change after construction.
 */
package com.quavidex.wifiaudio.entity;

public class AlbumsBean {
	String photoUrl;
	String albnums;
	int size;
	long albumsId;
	private String sortLetters;

	/**
	 * The id comes first here, unlike the order of the fields.
	 */
	public AlbumsBean(long albumsId,String photoUrl, String albnums, int size, String sortLetters) {
		this.photoUrl = photoUrl;
		this.albnums = albnums;
		this.size = size;
		this.albumsId = albumsId;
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

	public String getAlbnums() {
		return albnums;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getAlbumsId() {
		return albumsId;
	}
	
	
}
