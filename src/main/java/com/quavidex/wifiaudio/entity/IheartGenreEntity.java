package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One live-station genre of iHeart; its name is the query of the station request.
 */
public class IheartGenreEntity implements Serializable {
	private String name;

	public String getName() {
		return name;
	}
}
