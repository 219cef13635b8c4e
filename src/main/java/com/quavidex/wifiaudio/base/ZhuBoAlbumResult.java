package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.AlbumsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a presenter's albums: ret is the status code (0 for success), total_count the number of
 * albums in all pages.
 */
public class ZhuBoAlbumResult {
	private int ret;
	/**
	 * Counts albums over all pages; albums holds only this page, so the count can exceed
	 * albums.size().
	 */
	private int total_count;
	private List<AlbumsEntity> albums = new ArrayList<AlbumsEntity>();

	public int getRet() {
		return ret;
	}

	public int getTotal_count() {
		return total_count;
	}

	public List<AlbumsEntity> getAlbums() {
		return albums;
	}
}
