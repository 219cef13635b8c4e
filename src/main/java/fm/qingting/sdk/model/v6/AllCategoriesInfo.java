/*
 * Parses one entry of a full category listing and keeps its id, name, sequence, section id and
 * type as plain fields beside the base id and name. The base type is forced to "categories", and
 * that value feeds both getIdentity and the up-level list identity.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class AllCategoriesInfo extends BaseInfo
{

    private static final long serialVersionUID = 1L;

    private int categoryId;

    private String categoryName;

    private int categorySectionId;

    private int categorySquence;

    private String categoryType;

    /**
     * super.fromJson stores the string id and mName first. The lines below then require id, name,
     * sequence, section_id and type, and throw JSONException if any of them is missing.
     */
    @Override
    public void fromJson(JSONObject json) throws JSONException
    {
        super.fromJson(json);

        // Set by hand, so the base type stays "categories" while the JSON type goes into
        // categoryType.
        this.setType("categories");
        categoryId = json.getInt("id");
        categoryName = json.getString("name");
        categorySquence = json.getInt("sequence");
        categorySectionId = json.getInt("section_id");
        categoryType = json.getString("type");
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public int getCategorySectionId()
    {
        return categorySectionId;
    }

    public int getCategorySquence()
    {
        return categorySquence;
    }

    public String getCategoryType()
    {
        return categoryType;
    }

    /**
     * Replaces the cached "LIST#" form from BaseInfo. With no up-level id set and a null up-level
     * type, this yields "null#null+categories".
     */
    @Override
    public String getUplevelListIdentity()
    {
        return this.getUplevelIdentity() + "+" + this.getType();
    }

    @Override
    public String getUplevelType()
    {
        return null;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public void setCategorySectionId(int categorySectionId)
    {
        this.categorySectionId = categorySectionId;
    }

    public void setCategorySquence(int categorySquence)
    {
        this.categorySquence = categorySquence;
    }

    public void setCategoryType(String categoryType)
    {
        this.categoryType = categoryType;
    }
}
