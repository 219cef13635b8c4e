package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One slave speaker of a sync group, as the master reports it in the "host" object of
 * getSynchronousInfoEx. parentUDN is not sent by the speaker: it is set to the master's UDN when
 * the master's sync state is updated.
 */
public class DeviceSlaveEntity implements Serializable {
	private String ip;
	private String name;
	private String mac;
	/**
	 * The volume is kept as the text the master sends, not as a number.
	 */
	private String mvolume;
	private String parentUDN;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMvolume() {
		return mvolume;
	}

	public void setMvolume(String mvolume) {
		this.mvolume = mvolume;
	}

	public String getParentUDN() {
		return parentUDN;
	}

	public void setParentUDN(String parentUDN) {
		this.parentUDN = parentUDN;
	}
}
