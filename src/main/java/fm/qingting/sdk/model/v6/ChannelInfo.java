/*
 * Shared base for channel models. fromJson reads the description, update time, chat group,
 * thumbnails, category id and type on top of the base id and name. It sets a one-day expiry on
 * construction and reports "category" as its up-level type, tying each channel to its category.
 * Parsing never fills mTitle; a JSON title goes to the base name instead.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelInfo extends BaseInfo
{

    private static final long serialVersionUID = 1L;

    protected String mCategoryAttrs;

    protected int mCategoryId;

    protected int mChatGroupId;

    protected String mDescription;

    protected String mLargeThumb;

    protected String mMediumThumb;

    protected String mSmallThumb;

    protected String mTitle;

    public ChannelInfo()
    {
        mExpiredTime = System.currentTimeMillis() + 24 * 3600 * 1000;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException
    {
        super.fromJson(json);

        this.setDescription(json.getString("description"));
        // Stored as the raw string; BaseInfo.getUpdateTime converts it to epoch milliseconds when
        // it is first read.
        this.setUpdateTime(json.getString("update_time"));
        this.setChatGroupId(json.getInt("chatgroup_id"));

        // Thumbnails are optional: a missing thumbs object or size key is printed and skipped.
        // Sizes read before the failure stay set, so small and medium are kept when large is
        // missing.
        try
        {

            JSONObject thumbs = json.getJSONObject("thumbs");
            this.setSmallThumb(thumbs.getString("small_thumb"));
            this.setMediumThumb(thumbs.getString("medium_thumb"));
            this.setLargeThumb(thumbs.getString("large_thumb"));
        } catch (JSONException je)
        {
            je.printStackTrace();
        }

        // These two reads sit outside the try, so a missing category_id or type stops parsing with
        // JSONException.
        this.setCategoryId(json.getInt("category_id"));
        this.setType(json.getString("type"));
    }

    /**
     * Returns the same field as getCategoryAttributes, and fromJson never sets that field.
     */
    public String getAttrs()
    {
        return mCategoryAttrs;
    }

    public String getCategoryAttributes()
    {
        return mCategoryAttrs;
    }

    public int getCategoryId()
    {
        return mCategoryId;
    }

    public int getChatGroupId()
    {
        return mChatGroupId;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getLargeThumb()
    {
        return mLargeThumb;
    }

    public String getMediumThumb()
    {
        return mMediumThumb;
    }

    public String getSmallThumb()
    {
        return mSmallThumb;
    }

    public String getTitle()
    {
        return mTitle;
    }

    @Override
    public String getUplevelType()
    {
        return "category";
    }

    public void setCategoryAttributes(String categoryAttrs)
    {
        this.mCategoryAttrs = categoryAttrs;
    }

    public void setCategoryId(int categoryId)
    {
        this.mCategoryId = categoryId;
    }

    public void setChatGroupId(int chatGroupId)
    {
        this.mChatGroupId = chatGroupId;
    }

    /**
     * Stores an empty string for null, so getDescription does not return null once this setter has
     * run.
     */
    public final void setDescription(String description)
    {
        this.mDescription = (description == null ? "" : description);
    }

    public void setLargeThumb(String largeThumb)
    {
        this.mLargeThumb = largeThumb;
    }

    public void setMediumThumb(String mediumThumb)
    {
        this.mMediumThumb = mediumThumb;
    }

    public void setSmallThumb(String smallThumb)
    {
        this.mSmallThumb = smallThumb;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

}
