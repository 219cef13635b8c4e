/*
 * Carries the single required id of an on-demand channel; the setter stores it as given and the
 * getter returns it.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;
import fm.qingting.util.CheckParam;

public class QTOnDemandChannelParam extends QTBaseParam {

	/**channelid 点播节目的Id*/
	@CheckParam(allowNull = false)
	private String mChannelId;

	public String getmChannelId() {
		return mChannelId;
	}

	/** 点播节目的Id*/
	public void setmChannelId(String mChannelId) {
		this.mChannelId = mChannelId;
	}

	@Override
	public String toString() {
		// Output has the form [mChannelId:<id>,<base text>], with null shown for an unset id.
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("mChannelId:" + mChannelId);
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}

}
