/*
 * Getter-only holder of the presenter categories; the list starts empty, so the getter returns a
 * list even when none were filled in.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.ZhuBoCategoriesEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter categories: ret is the status code (0 for success).
 */
public class ZhuBoCategoryResult {
	private int ret;
	private List<ZhuBoCategoriesEntity> zhubo_categories = new ArrayList<ZhuBoCategoriesEntity>();

	public int getRet() {
		return ret;
	}

	public List<ZhuBoCategoriesEntity> getZhubo_categories() {
		return zhubo_categories;
	}
}
