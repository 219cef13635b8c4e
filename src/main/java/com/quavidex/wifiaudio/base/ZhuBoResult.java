package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.ZhuboEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of presenters (a category's hot presenters, or a presenter search): ret is the status code
 * (0 for success), page the page number, total_count the number of presenters in all pages and
 * category_id the presenter category asked for.
 */
public class ZhuBoResult {
	private int ret;
	private int category_id;
	/**
	 * The page number of this answer. total_count counts presenters over all pages, while zhubos
	 * holds only this page's presenters.
	 */
	private int page;
	private int total_count;
	private List<ZhuboEntity> zhubos = new ArrayList<ZhuboEntity>();

	public int getRet() {
		return ret;
	}

	public int getCategory_id() {
		return category_id;
	}

	public int getPage() {
		return page;
	}

	public int getTotal_count() {
		return total_count;
	}

	public List<ZhuboEntity> getZhubos() {
		return zhubos;
	}
}
