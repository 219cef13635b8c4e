package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.BtDeviceEntity;

import java.util.ArrayList;

/**
 * Reply of Bluetooth:GetDeviceList. status 3 means the speaker is still searching.
 */
public class BtDeviceListInfo {
	/**
	 * ret is text, such as "OK" in the play list reply.
	 */
	private String ret;
	private int status;
	private ArrayList<BtDeviceEntity> bdlist;

	public String getRet() {
		return ret;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<BtDeviceEntity> getBdlist() {
		return bdlist;
	}
}
