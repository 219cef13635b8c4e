package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One presenter (zhubo) category: its id and title.
 */
public class ZhuBoCategoriesEntity implements Serializable {
	// id	主播分类ID
	private int id;
	// title	主播分类名称
	private String title;

	/**
	 * There are no setters, so id and title keep whatever values the object was built with.
	 */
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "ZhuBoCategoriesEntity [id=" + id + ", title=" + title + "]";
	}
}
