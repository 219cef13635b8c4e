/*
 * A Serializable record of a device's info, with thirty-one fields that all hold strings, even
 * values that look numeric such as ret, rssi, expired, internet, netstat, battery_percent and the
 * storage sizes. Each field has a plain getter and setter with no checks, so any value, including
 * null, is kept as given. Callers that need numbers must parse them; Integer.parseInt throws
 * NumberFormatException on null or non-numeric text. Several fields keep capitalised names (MAC,
 * Release, VersionUpdate, NewVer, DeviceName, WifiChannel), and their setters take lower-case
 * parameters, so the assignments need no "this.".
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

public class DeviceInfoEntity implements Serializable {

	private String ret,rssi;
    private String ssid,language,MAC,firmware;
    private String builddate,Release,group;
    /**
     * Strings here, where DeviceEntity holds expired, internet and netstat as ints.
     */
    private String expired,internet;
    private String uuid,project;
    private String netstat;
    private String essid,apcli0,eth2;
    private String hardware,VersionUpdate,NewVer,mcu_ver;
    /**
     * Sizes and battery values are kept as text; their unit is not fixed by this class.
     */
    private String DeviceName,external,WifiChannel,battery,battery_percent,usb_storagesize,
    usb_freesize,mmc_storagesize,mmc_freesize,bt_ver;
    
	public String getRet() {
		return ret;
	}
	public void setRet(String ret) {
		this.ret = ret;
	}
	public String getRssi() {
		return rssi;
	}
	public void setRssi(String rssi) {
		this.rssi = rssi;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getFirmware() {
		return firmware;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public String getBuilddate() {
		return builddate;
	}
	public void setBuilddate(String builddate) {
		this.builddate = builddate;
	}
	public String getRelease() {
		return Release;
	}
	/**
	 * The parameter is release and the field is Release; they differ only in case, so the plain
	 * assignment sets the field.
	 */
	public void setRelease(String release) {
		Release = release;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getExpired() {
		return expired;
	}
	public void setExpired(String expired) {
		this.expired = expired;
	}
	public String getInternet() {
		return internet;
	}
	public void setInternet(String internet) {
		this.internet = internet;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getNetstat() {
		return netstat;
	}
	public void setNetstat(String netstat) {
		this.netstat = netstat;
	}
	public String getEssid() {
		return essid;
	}
	public void setEssid(String essid) {
		this.essid = essid;
	}
	public String getApcli0() {
		return apcli0;
	}
	public void setApcli0(String apcli0) {
		this.apcli0 = apcli0;
	}
	public String getEth2() {
		return eth2;
	}
	public void setEth2(String eth2) {
		this.eth2 = eth2;
	}
	public String getHardware() {
		return hardware;
	}
	public void setHardware(String hardware) {
		this.hardware = hardware;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public String getVersionUpdate() {
		return VersionUpdate;
	}
	/**
	 * VersionUpdate is the field and versionUpdate the parameter; renaming either to match the
	 * other would need "this." here.
	 */
	public void setVersionUpdate(String versionUpdate) {
		VersionUpdate = versionUpdate;
	}
	public String getNewVer() {
		return NewVer;
	}
	public void setNewVer(String newVer) {
		NewVer = newVer;
	}
	public String getMcu_ver() {
		return mcu_ver;
	}
	public void setMcu_ver(String mcu_ver) {
		this.mcu_ver = mcu_ver;
	}

	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getExternal() {
		return external;
	}
	public void setExternal(String external) {
		this.external = external;
	}
	public String getWifiChannel() {
		return WifiChannel;
	}
	public void setWifiChannel(String wifiChannel) {
		WifiChannel = wifiChannel;
	}
	public String getBattery() {
		return battery;
	}
	public void setBattery(String battery) {
		this.battery = battery;
	}
	public String getBattery_percent() {
		return battery_percent;
	}
	public void setBattery_percent(String battery_percent) {
		this.battery_percent = battery_percent;
	}
	public String getUsb_storagesize() {
		return usb_storagesize;
	}
	public void setUsb_storagesize(String usb_storagesize) {
		this.usb_storagesize = usb_storagesize;
	}
	public String getUsb_freesize() {
		return usb_freesize;
	}
	public void setUsb_freesize(String usb_freesize) {
		this.usb_freesize = usb_freesize;
	}
	public String getMmc_storagesize() {
		return mmc_storagesize;
	}
	public void setMmc_storagesize(String mmc_storagesize) {
		this.mmc_storagesize = mmc_storagesize;
	}
	public String getMmc_freesize() {
		return mmc_freesize;
	}
	public void setMmc_freesize(String mmc_freesize) {
		this.mmc_freesize = mmc_freesize;
	}
	public String getMAC() {
		return MAC;
	}
	/**
	 * The parameter is mAC so that it does not shadow the field MAC.
	 */
	public void setMAC(String mAC) {
		MAC = mAC;
	}

	public String getBt_ver() {
		return bt_ver;
	}
	public void setBt_ver(String bt_ver) {
		this.bt_ver = bt_ver;
	}
	/**
	 * Prints every one of the thirty-one fields, with language before ssid, and any unset field as
	 * "null".
	 */
	@Override
	public String toString() {
		return "DeviceInfoEntity [ret=" + ret + ", rssi=" + rssi
				+ ", language=" + language + ", ssid=" + ssid + ", MAC=" + MAC
				+ ", firmware=" + firmware + ", builddate=" + builddate
				+ ", Release=" + Release + ", group=" + group + ", expired="
				+ expired + ", internet=" + internet + ", uuid=" + uuid
				+ ", netstat=" + netstat + ", essid=" + essid + ", apcli0="
				+ apcli0 + ", eth2=" + eth2 + ", hardware=" + hardware
				+ ", project=" + project + ", VersionUpdate=" + VersionUpdate
				+ ", NewVer=" + NewVer + ", mcu_ver=" + mcu_ver
				+ ", DeviceName=" + DeviceName + ", external=" + external
				+ ", WifiChannel=" + WifiChannel + ", battery=" + battery
				+ ", battery_percent=" + battery_percent + ", usb_storagesize="
				+ usb_storagesize + ", usb_freesize=" + usb_freesize
				+ ", mmc_storagesize=" + mmc_storagesize + ", mmc_freesize="
				+ mmc_freesize + ", bt_ver=" + bt_ver + "]";
	}
	
	
	
}
