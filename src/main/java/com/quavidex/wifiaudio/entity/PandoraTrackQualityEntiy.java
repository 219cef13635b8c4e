package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One quality level of a track's audio: the URL to play.
 */
public class PandoraTrackQualityEntiy implements Serializable {
	private String audioUrl;

	public String getAudioUrl() {
		return audioUrl;
	}
}
