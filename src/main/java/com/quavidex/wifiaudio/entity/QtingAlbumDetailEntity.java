/*
 * Serializable holder for one album's program count, read and written only through its getter and
 * setter.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

public class QtingAlbumDetailEntity implements Serializable {

	/**
	 * program_count	专辑精品音频的条目总数
	 */
	private int program_count;

	public int getProgram_count() {
		return program_count;
	}

	public void setProgram_count(int program_count) {
		this.program_count = program_count;
	}

}
