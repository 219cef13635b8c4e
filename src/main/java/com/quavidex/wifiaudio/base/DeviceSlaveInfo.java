/*
 * Status of one device: two Boolean flags and a DeviceSlaveEntity host.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.DeviceSlaveEntity;

public class DeviceSlaveInfo{
	
	/**
	 * Wrapper Booleans stay null until set, so unboxing one into a boolean before its setter is
	 * called throws NullPointerException.
	 */
	private Boolean active_status;
	private Boolean connected;
	private DeviceSlaveEntity host;
	
	
	/**
	 * Creates an empty host so that getHost is non-null on a new instance.
	 */
	public DeviceSlaveInfo() {
		super();
		host = new DeviceSlaveEntity();
	}
	public Boolean getActive_status() {
		return active_status;
	}
	public void setActive_status(Boolean active_status) {
		this.active_status = active_status;
	}
	public Boolean getConnected() {
		return connected;
	}
	public void setConnected(Boolean connected) {
		this.connected = connected;
	}
	public DeviceSlaveEntity getHost() {
		return host;
	}
	public void setHost(DeviceSlaveEntity host) {
		this.host = host;
	}

	

}
