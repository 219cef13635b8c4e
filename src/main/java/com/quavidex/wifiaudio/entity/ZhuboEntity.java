/*
 * Serializable data holder describing one profile: a numeric id, a nickname, avatar URLs in three
 * sizes, public album and track counts, a title, a description, and a category id and title. Each
 * field is set and read only through its own getter and setter, with no checks, defaults or
 * derived values. The int fields start at 0 and the String fields at null until set. The getters
 * and setters come in a different order from the field declarations, which has no effect on
 * behaviour.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

public class ZhuboEntity implements Serializable {
	// id	主播ID
	private int uid;
	// nickname	主播名称
	private String nickname;
	// avatar_url_small	主播小头像地址
	private String avatar_url_small;
	// avatar_url_middle	主播中头像地址
	private String avatar_url_middle;
	// avatar_url_large	主播大头像地址
	private String avatar_url_large;
	// albums_count	所有公开专辑数
	private int albums_count;
	// tracks_count	所有公开声音数
	private int tracks_count;
	// ptitle	主播头衔
	private String ptitle;
	// person_describe	主播简介
	private String person_describe;
	// zhubo_category_id	主播类型ID
	private int zhubo_category_id;
	// zhubo_category_title	主播类型标题
	private String zhubo_category_title;
	
	/**
	 * Returns the field the comment above it labels as the ID, stored under the name uid.
	 */
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar_url_small() {
		return avatar_url_small;
	}
	public void setAvatar_url_small(String avatar_url_small) {
		this.avatar_url_small = avatar_url_small;
	}
	public String getAvatar_url_middle() {
		return avatar_url_middle;
	}
	public void setAvatar_url_middle(String avatar_url_middle) {
		this.avatar_url_middle = avatar_url_middle;
	}
	public String getAvatar_url_large() {
		return avatar_url_large;
	}
	public void setAvatar_url_large(String avatar_url_large) {
		this.avatar_url_large = avatar_url_large;
	}
	public int getTracks_count() {
		return tracks_count;
	}
	public void setTracks_count(int tracks_count) {
		this.tracks_count = tracks_count;
	}
	public String getPerson_describe() {
		return person_describe;
	}
	public void setPerson_describe(String person_describe) {
		this.person_describe = person_describe;
	}
	public int getZhubo_category_id() {
		return zhubo_category_id;
	}
	public void setZhubo_category_id(int zhubo_category_id) {
		this.zhubo_category_id = zhubo_category_id;
	}
	public String getZhubo_category_title() {
		return zhubo_category_title;
	}
	public void setZhubo_category_title(String zhubo_category_title) {
		this.zhubo_category_title = zhubo_category_title;
	}
	public String getPtitle() {
		return ptitle;
	}
	public void setPtitle(String ptitle) {
		this.ptitle = ptitle;
	}
	public int getAlbums_count() {
		return albums_count;
	}
	public void setAlbums_count(int albums_count) {
		this.albums_count = albums_count;
	}
	@Override
	public String toString() {
		// Prints every field, including both counts and the category; unset strings appear as
		// "null", which makes it usable for logging a half-filled entity.
		return "ZhuboEntity [uid=" + uid + ", nickname=" + nickname
				+ ", avatar_url_small=" + avatar_url_small
				+ ", avatar_url_middle=" + avatar_url_middle
				+ ", avatar_url_large=" + avatar_url_large + ", albums_count="
				+ albums_count + ", tracks_count=" + tracks_count + ", ptitle="
				+ ptitle + ", person_describe=" + person_describe
				+ ", zhubo_category_id=" + zhubo_category_id
				+ ", zhubo_category_title=" + zhubo_category_title + "]";
	}
}
