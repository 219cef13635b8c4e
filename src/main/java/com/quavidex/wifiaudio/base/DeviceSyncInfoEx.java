/*
 * Sync response holding a string ret, an int ConfigVersion and a list of DeviceSlaveInfo under
 * Client.
 */
package com.quavidex.wifiaudio.base;

import java.util.ArrayList;
import java.util.List;

public class DeviceSyncInfoEx {
	private String ret;
	private int ConfigVersion;
	/**
	 * Starts empty so getClient is non-null; setClient stores whatever list it is given, including
	 * null.
	 */
	private List<DeviceSlaveInfo> Client = new ArrayList<DeviceSlaveInfo>();

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public int getConfigVersion() {
		return ConfigVersion;
	}

	public void setConfigVersion(int configVersion) {
		ConfigVersion = configVersion;
	}

	public List<DeviceSlaveInfo> getClient() {
		return Client;
	}

	public void setClient(List<DeviceSlaveInfo> client) {
		Client = client;
	}

}
