/*
 * Holds the query values for listing on-demand channels: a category id and a page number, both
 * kept as strings and both marked CheckParam(allowNull = false). The setters store each value as
 * given, the getters return it, and toString renders both with the base class text.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;
import fm.qingting.util.CheckParam;

/**
 * 获取所有点播电台查询列表接口的查询参数
 * 
 * **/
public class QTAllChannelsParam extends QTBaseParam {

	/**cid 节目的分类*/
	@CheckParam(allowNull = false)
	private String mCategoryId;

	/**curpage 节目列表翻页的页码*/
	@CheckParam(allowNull = false)
	private String mCurrentPage;

	public String getmCategoryId() {
		return mCategoryId;
	}

	public String getmCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * 节目的分类
	 * **/
	public void setmCategoryId(String mCategoryId) {
		this.mCategoryId = mCategoryId;
	}

	/**节目列表翻页的页码*/
	public void setmCurrentPage(String mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}

	@Override
	public String toString() {
		// Produces e.g. [mCategoryId:5, mCurrentPage:2,<base text>], with the base class's
		// toString nested last; an unset field prints as null.
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("mCategoryId:" + mCategoryId);
		sBuilder.append(", mCurrentPage:" + mCurrentPage);
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}

}
