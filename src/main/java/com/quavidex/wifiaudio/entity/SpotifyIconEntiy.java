package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One icon of a Spotify category.
 */
public class SpotifyIconEntiy implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}
}
