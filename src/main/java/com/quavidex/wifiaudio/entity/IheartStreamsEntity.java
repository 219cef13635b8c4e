/*
 * A Serializable holder for five alternative stream locations of one station. Each is a separate
 * string that stays null unless set, so a caller picking a stream must skip the null ones. The
 * class does no checks and does not rank the streams.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

public class IheartStreamsEntity implements Serializable {

	private String pls_stream;
	
	private String stw_stream;
	
	private String hls_stream;
	
	private String shoutcast_stream;
	
	private String secure_rtmp_stream;

	public String getPls_stream() {
		return pls_stream;
	}

	public void setPls_stream(String pls_stream) {
		this.pls_stream = pls_stream;
	}

	public String getStw_stream() {
		return stw_stream;
	}

	public void setStw_stream(String stw_stream) {
		this.stw_stream = stw_stream;
	}

	public String getHls_stream() {
		return hls_stream;
	}

	public void setHls_stream(String hls_stream) {
		this.hls_stream = hls_stream;
	}

	public String getShoutcast_stream() {
		return shoutcast_stream;
	}

	public void setShoutcast_stream(String shoutcast_stream) {
		this.shoutcast_stream = shoutcast_stream;
	}

	public String getSecure_rtmp_stream() {
		return secure_rtmp_stream;
	}

	public void setSecure_rtmp_stream(String secure_rtmp_stream) {
		this.secure_rtmp_stream = secure_rtmp_stream;
	}
	
	
}
