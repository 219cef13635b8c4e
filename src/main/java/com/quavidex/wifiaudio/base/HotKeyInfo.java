/*
 * Serializable record with a string ret, an int album and a HotKeyContent key_content that starts
 * as a new instance, so getKey_content is non-null until set otherwise.
 */
package com.quavidex.wifiaudio.base;

import java.io.Serializable;

public class HotKeyInfo implements Serializable{
	private String ret;
	private int album;
	private HotKeyContent key_content=new HotKeyContent();
	public String getRet() {
		return ret;
	}
	public void setRet(String ret) {
		this.ret = ret;
	}
	public int getAlbum() {
		return album;
	}
	public void setAlbum(int album) {
		this.album = album;
	}
	public HotKeyContent getKey_content() {
		return key_content;
	}
	public void setKey_content(HotKeyContent key_content) {
		this.key_content = key_content;
	}
}
