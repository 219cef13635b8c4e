/*
 * Holds a parent's numeric id and type string, read from the "parent_id" and "parent_type" keys by
 * fromJson; either key missing makes fromJson throw a JSONException.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentInfo {
	private int mParentId;
	private String mParentType;

	public int getmParentId() {
		return mParentId;
	}

	public String getmParentType() {
		return mParentType;
	}

	public void setmParentId(final int mParentId) {
		this.mParentId = mParentId;
	}

	public void setmParentType(final String mParentType) {
		this.mParentType = mParentType;
	}

	public void fromJson(final JSONObject jsonObject) throws JSONException {
		setmParentId(jsonObject.getInt("parent_id"));
		setmParentType(jsonObject.getString("parent_type"));
	}
}
