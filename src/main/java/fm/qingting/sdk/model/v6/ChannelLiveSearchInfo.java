/*
 * Holds one live-channel search result. fromJson fills every field from a flat JSON object: id,
 * title, type, rank, frequencies, audience count, category, keywords, cover and score. The getters
 * and setters only read and write those fields, with no conversion.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelLiveSearchInfo extends SearchInfo
{
    private int mAudienceCount;

    private int mCategoryId;

    private String mCategoryName;

    private String mCover;

    private String mFreqs;

    private int mId;

    private String mKeyWords;

    private int mRank;

    /**
     * Kept as the string the JSON gives; no numeric parsing happens.
     */
    private String mScore;

    private String mTitle;

    private String mType;

    public int getmAudienceCount()
    {
        return mAudienceCount;
    }

    public int getmCategoryId()
    {
        return mCategoryId;
    }

    public String getmCategoryName()
    {
        return mCategoryName;
    }

    public String getmCover()
    {
        return mCover;
    }

    public String getmFreqs()
    {
        return mFreqs;
    }

    public int getmId()
    {
        return mId;
    }

    public String getmKeyWords()
    {
        return mKeyWords;
    }

    public int getmRank()
    {
        return mRank;
    }

    public String getmScore()
    {
        return mScore;
    }

    public String getmTitle()
    {
        return mTitle;
    }

    public String getmType()
    {
        return mType;
    }

    /**
     * Does not call super.fromJson, so only the fields of this class are filled. Every key is
     * required. The first missing key throws JSONException, and no setter after it runs; for
     * example, a result without rank keeps id, title and type but none of the later fields.
     */
    @Override
    public void fromJson(JSONObject json) throws JSONException
    {
        setmId(json.getInt("id"));
        setmTitle(json.getString("title"));
        setmType(json.getString("type"));
        setmRank(json.getInt("rank"));
        // Frequencies and keywords each stay a single string as they appear in the JSON, with no
        // splitting.
        setmFreqs(json.getString("freqs"));
        setmAudienceCount(json.getInt("audience_count"));
        setmCategoryId(json.getInt("category_id"));
        setmCategoryName(json.getString("category_name"));
        setmKeyWords(json.getString("keywords"));
        setmCover(json.getString("cover"));
        setmScore(json.getString("score"));
    }

    public void setmAudienceCount(int mAudienceCount)
    {
        this.mAudienceCount = mAudienceCount;
    }

    public void setmCategoryId(int mCategoryId)
    {
        this.mCategoryId = mCategoryId;
    }

    public void setmCategoryName(String mCategoryName)
    {
        this.mCategoryName = mCategoryName;
    }

    public void setmCover(String mCover)
    {
        this.mCover = mCover;
    }

    public void setmFreqs(String mFreqs)
    {
        this.mFreqs = mFreqs;
    }

    public void setmId(int mId)
    {
        this.mId = mId;
    }

    public void setmKeyWords(String mKeyWords)
    {
        this.mKeyWords = mKeyWords;
    }

    public void setmRank(int mRank)
    {
        this.mRank = mRank;
    }

    public void setmScore(String mScore)
    {
        this.mScore = mScore;
    }

    public void setmTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }

    public void setmType(String mType)
    {
        this.mType = mType;
    }

}
