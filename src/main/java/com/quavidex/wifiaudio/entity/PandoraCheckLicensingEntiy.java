/*
 * Holds a single boolean that reads as false until setAllowed is called.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

public class PandoraCheckLicensingEntiy implements Serializable {
	
	private boolean isAllowed;

	/**
	 * With this getter and setter, bean-style tools name the property "allowed", not "isAllowed".
	 */
	public boolean isAllowed() {
		return isAllowed;
	}

	public void setAllowed(boolean isAllowed) {
		this.isAllowed = isAllowed;
	}
	
	
	
}
