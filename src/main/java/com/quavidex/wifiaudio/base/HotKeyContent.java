package com.quavidex.wifiaudio.base;

import java.io.Serializable;

/**
 * The "key_content" of a hot key reply: how many items the key holds.
 */
public class HotKeyContent implements Serializable {
	/**
	 * Stays 0 when the reply carries no num.
	 */
	private int num;

	public int getNum() {
		return num;
	}
}
