package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.TrackEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a track search: ret is the status code (0 for success), page the page number and
 * total_count the number of tracks in all pages.
 */
public class TrackSearchResult {
	private int ret;
	private int page;
	/**
	 * Counts all pages, while tracks holds only this page, so total_count can exceed
	 * tracks.size().
	 */
	private int total_count;
	private List<TrackEntity> tracks = new ArrayList<TrackEntity>();

	public int getRet() {
		return ret;
	}

	public int getPage() {
		return page;
	}

	public int getTotal_count() {
		return total_count;
	}

	public List<TrackEntity> getTracks() {
		return tracks;
	}
}
