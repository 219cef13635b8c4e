/*
 * Holds one on-demand-program search result read by fromJson from a flat JSON object. Beyond the
 * program's own id, title, rank and type, it records the parent's id, type and name and the
 * category name and id. Cover, update time and score are kept as strings.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramOnDemandSearchInfo extends SearchInfo {
	private int mId;
	private String mTitle;
	private int mRank;
	/**
	 * The parent id, type and name are read from "parent_id", "parent_type" and "parent_name" in
	 * the same object, not from a nested parent object.
	 */
	private int mParentId;
	private String mParentType;
	private String mParentName;
	private String mCategoryName;
	private int mCategoryId;
	private String mCover;
	/**
	 * Filled from the key "updatetime", with no underscore, unlike the "update_time" key read by
	 * the channel and program parsers.
	 */
	private String mUpdateTime;
	private String mType;
	/**
	 * Stored as text because fromJson reads "score" with getString.
	 */
	private String mScore;

	public int getmCategoryId() {
		return mCategoryId;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public String getmCover() {
		return mCover;
	}

	public int getmId() {
		return mId;
	}

	public int getmParentId() {
		return mParentId;
	}

	public String getmParentName() {
		return mParentName;
	}

	public String getmParentType() {
		return mParentType;
	}

	public int getmRank() {
		return mRank;
	}

	public String getmScore() {
		return mScore;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmType() {
		return mType;
	}

	public String getmUpdateTime() {
		return mUpdateTime;
	}

	public void setmCategoryId(final int mCategoryId) {
		this.mCategoryId = mCategoryId;
	}

	public void setmCategoryName(final String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public void setmCover(final String mCover) {
		this.mCover = mCover;
	}

	public void setmId(final int mId) {
		this.mId = mId;
	}

	public void setmParentId(final int mParentId) {
		this.mParentId = mParentId;
	}

	public void setmParentName(final String mParentName) {
		this.mParentName = mParentName;
	}

	public void setmParentType(final String mParentType) {
		this.mParentType = mParentType;
	}

	public void setmRank(final int mRank) {
		this.mRank = mRank;
	}

	public void setmScore(final String mScore) {
		this.mScore = mScore;
	}

	public void setmTitle(final String mTitle) {
		this.mTitle = mTitle;
	}

	public void setmType(final String mType) {
		this.mType = mType;
	}

	public void setmUpdateTime(final String mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}

	@Override
	public void fromJson(final JSONObject jsonobj) throws JSONException {
		this.setmId(jsonobj.getInt("id"));
		this.setmTitle(jsonobj.getString("title"));
		this.setmRank(jsonobj.getInt("rank"));
		this.setmParentId(jsonobj.getInt("parent_id"));
		this.setmParentType(jsonobj.getString("parent_type"));
		this.setmParentName(jsonobj.getString("parent_name"));
		this.setmCategoryName(jsonobj.getString("category_name"));
		this.setmCategoryId(jsonobj.getInt("category_id"));
		this.setmCover(jsonobj.getString("cover"));
		this.setmUpdateTime(jsonobj.getString("updatetime"));
		this.setmType(jsonobj.getString("type"));
		this.setmScore(jsonobj.getString("score"));
	}
}
