/*
 * Holds the two required strings for paging through an on-demand channel's programs: the channel
 * id and the current page index. Values pass through the accessors unchanged and are not parsed or
 * checked here.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;
import fm.qingting.util.CheckParam;

/**
 * 根据频道ID返回点播节目列表接口的查询参数
 * 
 * **/
public class QTOnDemandProgramsParam extends QTBaseParam {

	/**channelid 点播电台的id*/
	@CheckParam(allowNull = false)
	private String mChannelId;

	/**curpage 节目列表的翻页*/
	@CheckParam(allowNull = false)
	private String mCurrentPage;

	public String getmChannelId() {
		return mChannelId;
	}

	public String getmCurrentPage() {
		return mCurrentPage;
	}

	/**点播电台的id*/
	public void setmChannelId(String mChannelId) {
		this.mChannelId = mChannelId;
	}

	/**当前节目列表的翻页index*/
	public void setmCurrentPage(String mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}

	@Override
	public String toString() {
		// Prints e.g. [mChannelId:12,mCurrentPage:1,<base text>].
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("mChannelId:" + mChannelId);
		sBuilder.append(",mCurrentPage:" + mCurrentPage);
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}

}
