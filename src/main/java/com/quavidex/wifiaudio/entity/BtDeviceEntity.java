package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * A Bluetooth device the speaker found or paired. connect is 0 disconnected, 1 connected,
 * 2 connecting (3 while the speaker is busy with it). time is when it was last stored.
 */
public class BtDeviceEntity implements Serializable {
	private int time;
	private String address;
	private String name;
	private int connect;

	/**
	 * Leaves connect at 0 (disconnected) and the strings null.
	 */
	public BtDeviceEntity() {
	}

	/**
	 * connect is not taken here and starts at 0, disconnected.
	 */
	public BtDeviceEntity(int time, String address, String name) {
		this.time = time;
		this.address = address;
		this.name = name;
	}

	public int getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public int getConnect() {
		return connect;
	}

	public void setConnect(int connect) {
		this.connect = connect;
	}

	@Override
	public String toString() {
		return "BtDeviceEntity [address=" + address + ", name=" + name + ", connect=" + connect + "]";
	}
}
