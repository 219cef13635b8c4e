/*
 * Holds an attribute string and a secondary category id for the filtered channel query; neither
 * field is marked with CheckParam, and the attribute is read and written through
 * getCategoryAttributes and setCategoryAttributes.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * 根据二级分类以及筛选条件返回电台列表接口的查询参数
 * 
 * **/
public class QTFilteredChannelParam extends QTBaseParam {

	/**广播频道的分类属性*/
	private String mAttr;

	/**二级分类*/
	private String mCategoryId;

	public String getCategoryAttributes() {
		return this.mAttr;
	}

	public String getmCategoryId() {
		return mCategoryId;
	}

	/**
	 * 广播频道的分类属性
	 * **/
	public void setCategoryAttributes(String mAttr) {
		this.mAttr = mAttr;
	}

	/**二级分类*/
	public void setmCategoryId(String mCategoryId) {
		this.mCategoryId = mCategoryId;
	}

	@Override
	public String toString() {
		// Category id comes first, then the attribute, then the base class text, all inside one
		// pair of brackets.
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("mCategoryId:" + mCategoryId);
		sBuilder.append("mAttr:" + mAttr);
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}
}
