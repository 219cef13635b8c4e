package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One outline of the TuneIn root index: its text, the URL of its page and its key ("local",
 * "music" ...), which picks the icon.
 */
public class TuninCategoriesEntity implements Serializable {
	private String name;
	private String categoryUrl;
	private String categoryKey;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCategoryUrl() {
		return categoryUrl;
	}
	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}
	public String getCategoryKey() {
		return categoryKey;
	}
	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}
}
