/*
 * Holds one live-program search result as flat fields read by fromJson from a JSON object.
 * Frequencies, keywords and score are kept as strings, while id, rank, audience count and category
 * id are integers.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramLiveSearchInfo extends SearchInfo {

	private int mId;
	private String mTitle;
	private String mType;
	/**
	 * Kept as the raw text of "freqs"; no parsing into numbers is done.
	 */
	private String mFreqs;
	private int mAudienceCount;
	private int mCategoryId;
	private String mCategoryName;
	private String mKeyWords;
	private String mCover;
	/**
	 * Kept as text even though a score looks numeric, because fromJson reads it with getString.
	 */
	private String mScore;
	private int mRank;

	public int getmAudienceCount() {
		return mAudienceCount;
	}

	public int getmCategoryId() {
		return mCategoryId;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public String getmCover() {
		return mCover;
	}

	public String getmFreqs() {
		return mFreqs;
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

	public String getmTitle() {
		return mTitle;
	}

	public String getmType() {
		return mType;
	}

	public void setmAudienceCount(final int mAudienceCount) {
		this.mAudienceCount = mAudienceCount;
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

	public void setmFreqs(final String mFreqs) {
		this.mFreqs = mFreqs;
	}

	public void setmId(final int mId) {
		this.mId = mId;
	}

	public void setmKeyWords(final String mKeyWords) {
		this.mKeyWords = mKeyWords;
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

	@Override
	public void fromJson(final JSONObject jsonobj) throws JSONException {
		this.setmId(jsonobj.getInt("id"));
		this.setmTitle(jsonobj.getString("title"));
		this.setmType(jsonobj.getString("type"));
		this.setmRank(jsonobj.getInt("rank"));
		this.setmFreqs(jsonobj.getString("freqs"));
		this.setmAudienceCount(jsonobj.getInt("audience_count"));
		this.setmCategoryId(jsonobj.getInt("category_id"));
		this.setmCategoryName(jsonobj.getString("category_name"));
		this.setmKeyWords(jsonobj.getString("keywords"));
		this.setmCover(jsonobj.getString("cover"));
		this.setmScore(jsonobj.getString("score"));
	}
}
