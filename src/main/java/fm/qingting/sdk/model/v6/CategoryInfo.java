/*
 * Represents a category with a section id. It starts with type "category" and a three-day expiry,
 * and fromJson then replaces the type with the JSON value. Its list-related getters return null.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo extends BaseInfo
{

    private static final long serialVersionUID = 1L;

    private int mSectionId;

    public CategoryInfo()
    {
        this.setType("category");
        // 3 * 24 * 3600 * 1000 = 259,200,000 ms, which is three days and within int range.
        mExpiredTime = System.currentTimeMillis() + 3 * 24 * 3600 * 1000;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException
    {
        super.fromJson(json);
        // Overwrites the constructor's "category", so getIdentity uses the type from the JSON.
        this.setType(json.getString("type"));
        this.mSectionId = json.getInt("section_id");
    }

    public final String getItemListIdentity()
    {
        return null;
    }

    @Override
    public final String getListIdentity()
    {
        return null;
    }

    public int getSectionId()
    {
        return mSectionId;
    }

    /**
     * Has no "LIST#" prefix: the result is the up-level identity followed by "+" and the type.
     */
    @Override
    public String getUplevelListIdentity()
    {
        return this.getUplevelIdentity() + "+" + this.getType();
    }

    public final String getUplevelName()
    {
        return null;
    }

    @Override
    public String getUplevelType()
    {
        return null;
    }

    public void setSectionId(int sectionId)
    {
        this.mSectionId = sectionId;
    }

    public final void setUpvelName(String upvelName)
    {
    }
}
