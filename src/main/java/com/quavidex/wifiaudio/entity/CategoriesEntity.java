package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One Ximalaya category: id, title and cover picture, as the categories reply gives them.
 */
public class CategoriesEntity implements Serializable {
	// id	分类ID
	private int id;
	// title	分类名称
	private String title;
	// cover_url	分类封面地址
	private String cover_url;

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getCover_url() {
		return cover_url;
	}

	@Override
	public String toString() {
		return "CategoriesEntity [id=" + id + ", title=" + title + ", cover_url=" + cover_url + "]";
	}
}
