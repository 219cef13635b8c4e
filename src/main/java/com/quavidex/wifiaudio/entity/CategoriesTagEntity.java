/*
 * A Serializable holder for a category tag: its name and a small and a large cover URL. Every
 * field starts null and is set only through its setter, and toString prints all three for logging.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

public class CategoriesTagEntity implements Serializable{
	private String name;
	private String cover_url_small;
	private String cover_url_large;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCover_url_small() {
		return cover_url_small;
	}
	public void setCover_url_small(String cover_url_small) {
		this.cover_url_small = cover_url_small;
	}
	public String getCover_url_large() {
		return cover_url_large;
	}
	public void setCover_url_large(String cover_url_large) {
		this.cover_url_large = cover_url_large;
	}
	
	@Override
	public String toString() {
		return "CategoriesTagEntity [name=" + name + ", cover_url_small="
				+ cover_url_small + ", cover_url_large=" + cover_url_large
				+ "]";
	}
	
}
