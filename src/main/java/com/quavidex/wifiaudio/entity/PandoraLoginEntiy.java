/*
 * Holds login results: sync and start times, partner id and token, user token and user id. The
 * numbers are boxed, so a value that was never set reads as null, not 0. Unboxing that null, for
 * example into a long, throws NullPointerException, so callers must check first.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

public class PandoraLoginEntiy implements Serializable {
	
	private Long syncTime;

	private Long clientStartTime;
	
	private Integer partnerId;
	
	private String partnerAuthToken;
	
	private String userAuthToken;
	
	private Long userId;

	public Long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Long syncTime) {
		this.syncTime = syncTime;
	}

	public Long getClientStartTime() {
		return clientStartTime;
	}

	public void setClientStartTime(Long clientStartTime) {
		this.clientStartTime = clientStartTime;
	}

	public Integer getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Integer partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerAuthToken() {
		return partnerAuthToken;
	}

	public void setPartnerAuthToken(String partnerAuthToken) {
		this.partnerAuthToken = partnerAuthToken;
	}

	public String getUserAuthToken() {
		return userAuthToken;
	}

	public void setUserAuthToken(String userAuthToken) {
		this.userAuthToken = userAuthToken;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
	
}
