/*
 * Holds one grouped speaker's identity and playback settings as plain mutable fields that are read
 * and written through getters and setters.
 */
package com.quavidex.wifiaudio.playcontrol;

import org.cybergarage.upnp.Device;

public class SyncDevice {

    private String UDN;
    private String friendName;
    private String IP;
    private String parentUDN;
    private int volume;
    private int track;
    private String mute;
    
    /**
     * Only the address, UDN and friendly name come from the UPnP device. parentUDN and mute stay
     * null, and volume and track stay 0, until their setters are called.
     */
    public SyncDevice(Device subDevice){
   
    	this.IP=subDevice.getDeviceIPAddress();
    	this.UDN=subDevice.getDeviceIPAddress();
    	this.friendName=subDevice.getFriendlyName();
    }

	public String getParentUDN() {
		return parentUDN;
	}


	public void setParentUDN(String parentUDN) {
		this.parentUDN = parentUDN;
	}


	public String getIP() {
		return IP;
	}


	public void setIP(String iP) {
		IP = iP;
	}


	public String getUDN() {
		return UDN;
	}


	public void setUDN(String uDN) {
		UDN = uDN;
	}



	public String getFriendName() {
		return friendName;
	}


	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	
public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getTrack() {
		return track;
	}

	public void setTrack(int track) {
		this.track = track;
	}

	public String getMute() {
		return mute;
	}

	public void setMute(String mute) {
		this.mute = mute;
	}

}
