package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One cover image of a Spotify playlist.
 */
public class SpotifyImageEntiy implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}
}
