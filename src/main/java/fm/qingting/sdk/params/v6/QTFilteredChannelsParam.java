/*
 * Collects the three required values for listing channels under a secondary category: an attribute
 * filter, the category id and a page index, all as strings. Each setter stores its argument as
 * given and each getter returns it; toString joins them with the base class text.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;
import fm.qingting.util.CheckParam;

/**
 * 根据二级分类返回电台列表查询列表接口的查询参数
 * 
 * **/
public class QTFilteredChannelsParam extends QTBaseParam {

	/**attached 根据接口提供的属性*/
	@CheckParam(allowNull = false)
	private String mAttribute;

	/**cid 根据接口提供的二级分类列表*/
	@CheckParam(allowNull = false)
	private String mCategoryId;

	/**curpage 电台列表的翻页*/
	@CheckParam(allowNull = false)
	private String mCurrentPage;

	public String getmAttribute() {
		return mAttribute;
	}

	public String getmCategoryId() {
		return mCategoryId;
	}

	public String getmCurrentPage() {
		return mCurrentPage;
	}

	/**根据接口提供的二级分类属性*/
	public void setmAttribute(String mAttribute) {
		this.mAttribute = mAttribute;
	}

	/**根据接口提供的二级分类列表*/
	public void setmCategoryId(String mCategoryId) {
		this.mCategoryId = mCategoryId;
	}

	/**当前电台列表的翻页index*/
	public void setmCurrentPage(String mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}

	@Override
	public String toString() {
		// Output order is category id, page, attribute, then the base class string, not the order
		// the fields are declared in.
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("mCategoryId:" + mCategoryId);
		sBuilder.append(", mCurrentPage:" + mCurrentPage);
		sBuilder.append(", mAttribute" + mAttribute);
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}

}
