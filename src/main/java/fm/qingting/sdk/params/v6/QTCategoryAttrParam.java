/*
 * Carries one required category id for the attribute-tree query, stored and returned unchanged by
 * its setter and getter.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;
import fm.qingting.util.CheckParam;

/**
 * 根据二级分类categoryid获取属性树接口的查询参数
 * 
 * **/
public class QTCategoryAttrParam extends QTBaseParam {

	/**cid 电台列表分类*/
	@CheckParam(allowNull = false)
	private String mCategoryId;

	public String getmCategoryId() {
		return mCategoryId;
	}

	/**电台列表分类*/
	public void setmCategoryId(String mCategoryId) {
		this.mCategoryId = mCategoryId;
	}

	@Override
	public String toString() {
		// Yields [mCategoryId:<id>,<base text>]; an unset id is printed as the text null by string
		// concatenation.
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("mCategoryId:" + mCategoryId);
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}
}
