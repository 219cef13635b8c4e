/*
 * A Serializable record of a device's status, with fourteen fields set and read through plain
 * getters and setters. Most values are strings, but expired, internet and netstat are ints, so
 * unset ones read as 0 and cannot tell "missing" from a real zero. toString prints all fourteen
 * fields, with language before ssid, and unset strings appear as "null".
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

public class DeviceEntity implements Serializable {

    private String ssid, language,firmware;
    private String builddate,release,group;
    /**
     * Unlike DeviceInfoEntity, these hold numbers rather than strings; code that moves values
     * between the two classes must parse or format them.
     */
    private int expired,internet;
    private String uuid;
    private int netstat;
    private String essid,apcli0,eth2;
    /**
     * hardware is the last field and is printed last by toString.
     */
    private String hardware;
    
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
		return release;
	}
	public void setRelease(String release) {
		this.release = release;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public int getExpired() {
		return expired;
	}
	public void setExpired(int expired) {
		this.expired = expired;
	}
	public int getInternet() {
		return internet;
	}
	public void setInternet(int internet) {
		this.internet = internet;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getNetstat() {
		return netstat;
	}
	public void setNetstat(int netstat) {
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
	@Override
	public String toString() {
		return "DeviceEntity [language=" + language + ", ssid=" + ssid
				+ ", firmware=" + firmware + ", builddate=" + builddate
				+ ", release=" + release + ", group=" + group + ", expired="
				+ expired + ", internet=" + internet + ", uuid=" + uuid
				+ ", netstat=" + netstat + ", essid=" + essid + ", apcli0="
				+ apcli0 + ", eth2=" + eth2 + ", hardware=" + hardware + "]";
	}
}
