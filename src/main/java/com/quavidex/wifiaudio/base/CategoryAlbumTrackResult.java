package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.TrackEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an album's tracks: ret is the status code (0 for success), page the page number,
 * total_count the number of tracks in all pages; the tracks come inside the album object.
 */
public class CategoryAlbumTrackResult {
	private int ret;
	private int page;
	private int total_count;
	/**
	 * Starts as an empty album, so getAlbum().getTracks() gives an empty list rather than null
	 * unless the reply sets them.
	 */
	private Album album = new Album();

	public int getRet() {
		return ret;
	}

	public int getPage() {
		return page;
	}

	public int getTotal_count() {
		return total_count;
	}

	public Album getAlbum() {
		return album;
	}

	/**
	 * The album the tracks belong to, with this page's tracks.
	 */
	public static class Album {
		private List<TrackEntity> tracks = new ArrayList<TrackEntity>();

		public List<TrackEntity> getTracks() {
			return tracks;
		}
	}
}
