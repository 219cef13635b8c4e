/*
 * Maps one JSON object into twelve typed fields through fromJson, then exposes them through getter
 * and setter pairs. fromJson fills the fields by calling the same public setters that callers can
 * use, so any later setter call overwrites a parsed value.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOnDemandSearchInfo extends SearchInfo {

	private int mId;
	private String mTitle;
	private String mType;
	private int mRank;
	private int mStar;
	private String mKeyWords;
	private String mCategoryName;
	private String mCategoryId;
	private String mCover;
	private String mUpdateTime;
	private String mDescription;
	private String mScore;

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		// Each key is read with getInt or getString, which throw JSONException when the key is
		// missing or can't be converted. A failure part way through leaves the fields assigned so
		// far set and the rest at their earlier values.
		this.setmId(jsonObject.getInt("id"));
		this.setmTitle(jsonObject.getString("title"));
		this.setmType(jsonObject.getString("type"));
		this.setmRank(jsonObject.getInt("rank"));
		this.setmStar(jsonObject.getInt("star"));
		this.setmKeyWords(jsonObject.getString("keywords"));
		this.setmCategoryName(jsonObject.getString("category_name"));
		// category_id is kept as a String here, while id, rank and star are read as ints.
		this.setmCategoryId(jsonObject.getString("category_id"));
		this.setmCover(jsonObject.getString("cover"));
		// The key is updatetime with no underscore, unlike the update_time key that
		// LiveChannelInfo reads.
		this.setmUpdateTime(jsonObject.getString("updatetime"));
		this.setmDescription(jsonObject.getString("description"));
		this.setmScore(jsonObject.getString("score"));

	}

	public String getmCategoryId() {
		return mCategoryId;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public String getmCover() {
		return mCover;
	}

	public String getmDescription() {
		return mDescription;
	}

	public int getmId() {
		return mId;
	}

	public String getmKeyWords() {
		return mKeyWords;
	}

	public int getmRank() {
		return mRank;
	}

	public String getmScore() {
		return mScore;
	}

	public int getmStar() {
		return mStar;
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

	public void setmCategoryId(String mCategoryId) {
		this.mCategoryId = mCategoryId;
	}

	public void setmCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public void setmCover(String mCover) {
		this.mCover = mCover;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public void setmKeyWords(String mKeyWords) {
		this.mKeyWords = mKeyWords;
	}

	public void setmRank(int mRank) {
		this.mRank = mRank;
	}

	public void setmScore(String mScore) {
		this.mScore = mScore;
	}

	public void setmStar(int mStar) {
		this.mStar = mStar;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public void setmUpdateTime(String mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}
}
