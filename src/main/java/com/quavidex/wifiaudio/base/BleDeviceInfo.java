/*
 * Value record for one device: a MAC address, a name and several integer and string settings. All
 * of them are supplied together through a single constructor and can be changed afterwards through
 * setters. toString renders every field on one line for logging.
 */
package com.quavidex.wifiaudio.base;

public class BleDeviceInfo{
	private String mac;
	private int mesh;
	private String name;
	private int open;
	private int close;
	private int profile;
	private String xy;
	private String bright;
	private String rgb;

	
	
	/**
	 * There is no no-argument constructor, so every instance gets all nine values up front; none
	 * is checked, so null strings are kept as given.
	 */
	public BleDeviceInfo(String mac, int mesh, String name, int open,
			int close, int profile, String xy, String bright, String rgb) {
		super();
		this.mac = mac;
		this.mesh = mesh;
		this.name = name;
		this.open = open;
		this.close = close;
		this.profile = profile;
		this.xy = xy;
		this.bright = bright;
		this.rgb = rgb;
	}

	/**
	 * Fields appear in declaration order after a DeviceInfo prefix, e.g. "DeviceInfo [mac=...,
	 * mesh=1, ...]".
	 */
	@Override
	public String toString() {
		return "DeviceInfo [mac=" + mac + ", mesh=" + mesh + ", name=" + name
				+ ", open=" + open + ", close=" + close + ", profile="
				+ profile + ", xy=" + xy + ", bright=" + bright + ", bgr="
				+ rgb + "]";
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getMesh() {
		return mesh;
	}

	public void setMesh(int mesh) {
		this.mesh = mesh;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public int getClose() {
		return close;
	}

	public void setClose(int close) {
		this.close = close;
	}

	public int getProfile() {
		return profile;
	}

	public void setProfile(int profile) {
		this.profile = profile;
	}

	public String getXy() {
		return xy;
	}

	public void setXy(String xy) {
		this.xy = xy;
	}

	public String getBright() {
		return bright;
	}

	public void setBright(String bright) {
		this.bright = bright;
	}

	public String getRgb() {
		return rgb;
	}

	public void setRgb(String rgb) {
		this.rgb = rgb;
	}

}
