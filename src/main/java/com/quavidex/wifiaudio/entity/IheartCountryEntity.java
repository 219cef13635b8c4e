package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One country of the iHeart country list; abbreviation is the code the city request takes.
 */
public class IheartCountryEntity implements Serializable {
	private String name;
	private String abbreviation;

	public String getName() {
		return name;
	}
	public String getAbbreviation() {
		return abbreviation;
	}
}
