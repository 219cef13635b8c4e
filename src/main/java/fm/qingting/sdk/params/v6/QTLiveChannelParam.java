/*
 * Wraps the single required channel id used to look up one channel's live stream details.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;
import fm.qingting.util.CheckParam;

/**
 * 获取指定电台的直播流的详情
 * 
 * **/
public class QTLiveChannelParam extends QTBaseParam {

	/**channelid 电台的Id*/
	@CheckParam(allowNull = false)
	private String mChannelId;

	public String getmChannelId() {
		return mChannelId;
	}

	/**
	 * 电台的Id
	 * 
	 * **/
	public void setmChannelId(String mChannelId) {
		this.mChannelId = mChannelId;
	}

	@Override
	public String toString() {
		// Renders as [mChannelId:<id>,<base text>]; a null id appears as null rather than
		// throwing.
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("mChannelId:" + mChannelId);
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}

}
