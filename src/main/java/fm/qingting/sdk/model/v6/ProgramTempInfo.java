/*
 * Holds one record parsed from a JSON object. fromJson reads twelve keys and passes each value
 * through its setter into a private field, and the getters return the fields unchanged. The id,
 * rank, parent id and category id are kept as int. Every other value, including score and update
 * time, is kept as a String. Instances are normally filled by a single fromJson call, but the
 * public setters also allow filling them by hand.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup model
 */
public class ProgramTempInfo extends SearchInfo {
    private int mId;
    private String mTitle;
    private int mRank;
    private int mParentId;
    private String mParentType;
    private String mParentName;
    private String mCategoryName;
    private int mCategoryId;
    private String mCover;
    /**
     * Stored as the raw string read from the "updatetime" key, with no date parsing here.
     */
    private String mUpdateTime;

    private String mType;
    /**
     * Read with getString rather than as a number, so callers wanting a numeric score must parse
     * it themselves.
     */
    private String mScore;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        // Every key is required: a missing key, or a non-numeric value for a getInt key, throws
        // JSONException. Because the setters run in order, fields assigned before the failing key
        // keep their new values and later fields keep their old ones.
        setmId(jsonObject.getInt("id"));
        setmTitle(jsonObject.getString("title"));
        setmRank(jsonObject.getInt("rank"));
        setmParentId(jsonObject.getInt("parent_id"));
        setmParentType(jsonObject.getString("parent_type"));
        setmParentName(jsonObject.getString("parent_name"));
        setmCategoryName(jsonObject.getString("category_name"));
        setmCategoryId(jsonObject.getInt("category_id"));
        setmCover(jsonObject.getString("cover"));
        // This key is "updatetime" with no underscore, unlike "parent_id" or "category_name".
        setmUpdateTime(jsonObject.getString("updatetime"));
        setmType(jsonObject.getString("type"));
        setmScore(jsonObject.getString("score"));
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

    public void setmCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public void setmCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public void setmCover(String mCover) {
        this.mCover = mCover;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public void setmParentId(int mParentId) {
        this.mParentId = mParentId;
    }

    public void setmParentName(String mParentName) {
        this.mParentName = mParentName;
    }

    public void setmParentType(String mParentType) {
        this.mParentType = mParentType;
    }

    public void setmRank(int mRank) {
        this.mRank = mRank;
    }

    public void setmScore(String mScore) {
        this.mScore = mScore;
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
