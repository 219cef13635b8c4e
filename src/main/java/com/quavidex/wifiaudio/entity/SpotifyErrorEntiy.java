package com.quavidex.wifiaudio.entity;

/**
 * The error object of a Spotify web API reply; status 401 means the token is no longer valid.
 */
public class SpotifyErrorEntiy {
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}
}
