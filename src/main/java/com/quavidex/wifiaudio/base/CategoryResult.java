/*
 * Result of a category request: an int ret code, an error message and a list of CategoriesEntity.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.CategoriesEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryResult {
	private int ret;
	private String errmsg;
	
	/**
	 * Starts empty, so getCategories is non-null unless setCategories(null) is called; the getter
	 * returns this list itself, so edits made through it change this object.
	 */
	private List<CategoriesEntity>categories=new ArrayList<CategoriesEntity>();

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public List<CategoriesEntity> getCategories() {
		return categories;
	}

	
	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setCategories(List<CategoriesEntity> categories) {
		this.categories = categories;
	}

	@Override
	public String toString() {
		return "CategoryResult [ret=" + ret + ", categories=" + categories
				+ ", errmsg=" + errmsg + "]";
	}

}
