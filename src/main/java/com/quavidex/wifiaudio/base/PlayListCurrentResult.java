/*
 * Holds the device's play list reply, with a getter and setter for each field; num is its own
 * count from the reply and is not derived from the size of musiclist.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.TrackPlayListEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The device's play list reply: {"ret":"OK","num":2,"musiclist":[{...},{...}]}.
 */
public class PlayListCurrentResult implements Serializable {
	private String ret;
	private int num;
	/**
	 * Starts empty rather than null, but setMusiclist can still replace it with null.
	 */
	private ArrayList<TrackPlayListEntity> musiclist = new ArrayList<TrackPlayListEntity>();

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public ArrayList<TrackPlayListEntity> getMusiclist() {
		return musiclist;
	}

	public void setMusiclist(ArrayList<TrackPlayListEntity> musiclist) {
		this.musiclist = musiclist;
	}
}
