package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.AlbumsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of albums (a category's hot albums under a tag, or an album search): ret is the status code
 * (0 for success), page the page number and total_count the number of albums in all pages.
 */
public class CategoryAlbumResult {
	private int ret;
	private int page;
	/**
	 * total_count covers all pages; e.g. 45 albums at 20 a page is 3 pages.
	 */
	private int total_count;
	/**
	 * Starts empty, so getAlbums gives an empty list, not null, unless the reply sets it.
	 */
	private List<AlbumsEntity> albums = new ArrayList<AlbumsEntity>();

	public int getRet() {
		return ret;
	}

	public int getPage() {
		return page;
	}

	public int getTotal_count() {
		return total_count;
	}

	public List<AlbumsEntity> getAlbums() {
		return albums;
	}
}
