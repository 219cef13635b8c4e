/*
 * Wraps one required program id used to request a single program's details, with a matching
 * getter, setter and bracketed toString.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;
import fm.qingting.util.CheckParam;

public class QTProgramDetailParam extends QTBaseParam {

	/**programid 节目的ID*/
	@CheckParam(allowNull = false)
	private String mProgramId;

	public String getmProgramId() {
		return mProgramId;
	}

	/**节目的ID*/
	public void setmProgramId(String mProgramId) {
		this.mProgramId = mProgramId;
	}

	@Override
	public String toString() {
		// An unset id shows up as null in the resulting text.
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("mProgramId:" + mProgramId);
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}
}
