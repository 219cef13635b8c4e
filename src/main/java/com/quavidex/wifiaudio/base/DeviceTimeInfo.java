package com.quavidex.wifiaudio.base;

import java.io.Serializable;

/**
 * Reply of getDeviceTime; only ret is read.
 */
public class DeviceTimeInfo implements Serializable {
	/**
	 * ret is text, such as "OK" in the play list reply.
	 */
	private String ret;

	public String getRet() {
		return ret;
	}
}
