/*
 * Sync response with a string ret, an int slave value and a DeviceSyncContentInfo content that
 * starts as a new instance, so getContent is non-null until replaced.
 */
package com.quavidex.wifiaudio.base;

public class DeviceSyncInfo {
	private String ret;
	private int slave;
	private DeviceSyncContentInfo content = new DeviceSyncContentInfo();

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public int getSlave() {
		return slave;
	}

	public void setSlave(int slave) {
		this.slave = slave;
	}

	public DeviceSyncContentInfo getContent() {
		return content;
	}

	public void setContent(DeviceSyncContentInfo content) {
		this.content = content;
	}
	
}
