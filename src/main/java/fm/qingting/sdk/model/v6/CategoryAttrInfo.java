/*
 * Parses a category attribute group: its own id and name, plus a "values" array turned into
 * AttributeInfo entries through addAttr, in array order. The type is set to "category_attr" during
 * parsing.
 */
package fm.qingting.sdk.model.v6;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAttrInfo extends BaseInfo
{

    private static final long serialVersionUID = 1L;

    private int mCategoryId;

    private String mCategoryName;

    private ArrayList<AttributeInfo> attrList;

    /**
     * attrList is created only in fromJson, so calling this before fromJson throws
     * NullPointerException.
     */
    public void addAttr(int id, String name, int sequence)
    {
        AttributeInfo info = new AttributeInfo();
        info.setAttrId(id);
        info.setAttrName(name);
        info.setAttrSequence(sequence);
        this.attrList.add(info);
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException
    {

        super.fromJson(json);
        // A fresh list on each parse, so parsing again discards the earlier attributes instead of
        // appending to them.
        this.attrList = new ArrayList<AttributeInfo>();

        setType("category_attr");

        this.mCategoryId = json.getInt("id");
        this.mCategoryName = json.getString("name");
        // A missing "values" array, or an element without id, name or sequence, throws
        // JSONException and leaves the list partly filled.
        JSONArray arr = json.getJSONArray("values");
        int length = arr.length();

        for (int i = 0; i < length; i++)
        {
            JSONObject element = arr.getJSONObject(i);
            this.addAttr(element.getInt("id"), element.getString("name"),
                    element.getInt("sequence"));
        }
    }

    public ArrayList<AttributeInfo> getAttrList()
    {
        return attrList;
    }

    public int getCategoryId()
    {
        return mCategoryId;
    }

    @Override
    public String getUplevelType()
    {
        return null;
    }

    public String getmCategoryName()
    {
        return mCategoryName;
    }

    public void setCategoryId(int categoryId)
    {
        this.mCategoryId = categoryId;
    }

    public void setmCategoryName(String mCategoryName)
    {
        this.mCategoryName = mCategoryName;
    }
}
