/*
 * Holds one search hit parsed from JSON: its type, id, title and score, plus optional category,
 * parent, cover, description, keywords and freqs text.
 */
package fm.qingting.sdk.model.search.v6;

import fm.qingting.sdk.model.v6.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchItemInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String mTitle;
	private double mScore;
	private double mTotalScore;
	private int mCategoryId;
	private String mCategoryName;

	private int mParentId;
	private String mParentName;
	private String mParentType;

	private String mFreqs;
	private String mCover;
	private String mDescription;
	private String mKeywords;

	@Override
	public String getUplevelType() {
		return null;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		setType(json.getString("type"));
		setId(Integer.toString(json.getInt("id")));
		setTitle(json.getString("title"));
		setScore(json.getDouble("score"));
		if (json.has("freqs")) {
			setFreq(json.getString("freqs"));
		}
		if (json.has("category_id")) {
			setCategoryId(json.getInt("category_id"));
		}
		if (json.has("category_name")) {
			setCategoryName(json.getString("category_name"));
		}
		if (json.has("parent_id")) {
			setParentId(json.getInt("parent_id"));
		}
		if (json.has("parent_name")) {
			setParentName(json.getString("parent_name"));
		}
		if (json.has("parent_type")) {
			setParentType(json.getString("parent_type"));
		}
		if (json.has("cover")) {
			setCover(json.getString("cover"));
		}
		if (json.has("description")) {
			setDescription(json.getString("description"));
		}
		if (json.has("keywords")) {
			setKeywords(json.getString("keywords"));
		}
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public String getCover() {
		return mCover;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * Returns the text read from the freqs key, under the singular name also used by setFreq.
	 */
	public String getFreq() {
		return mFreqs;
	}

	public String getKeywords() {
		return mKeywords;
	}

	public int getParentId() {
		return mParentId;
	}

	public String getParentName() {
		return mParentName;
	}

	public String getParentType() {
		return mParentType;
	}

	public double getScore() {
		return mScore;
	}

	public String getTitle() {
		return mTitle;
	}

	public double getTotalScore() {
		return mTotalScore;
	}

	/**
	 * Rejects only null; SearchGroupInfo calls it to skip entries before parsing them.
	 */
	public static boolean isValid(JSONObject json) {
		return (json != null);
	}

	public void setCategoryId(int categoryId) {
		mCategoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		mCategoryName = categoryName;
	}

	public void setCover(String cover) {
		mCover = cover;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setFreq(String freq) {
		mFreqs = freq;
	}

	public void setKeywords(String keywords) {
		mKeywords = keywords;
	}

	public void setParentId(int parentId) {
		mParentId = parentId;
	}

	public void setParentName(String parentName) {
		mParentName = parentName;
	}

	public void setParentType(String parentType) {
		mParentType = parentType;
	}

	public void setScore(double score) {
		mScore = score;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTotalScore(double totalScore) {
		mTotalScore = totalScore;
	}
}
