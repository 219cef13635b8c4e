package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.CategoriesTagEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags of one category: ret is the status code (0 for success).
 */
public class CategoryTagResult {
	private int ret;
	/**
	 * Starts empty, so with no tags in the reply getTags gives an empty list.
	 */
	private List<CategoriesTagEntity> tags = new ArrayList<CategoriesTagEntity>();

	public int getRet() {
		return ret;
	}

	public List<CategoriesTagEntity> getTags() {
		return tags;
	}
}
