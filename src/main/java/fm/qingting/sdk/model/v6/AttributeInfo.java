/*
 * Holds one category attribute value: its id, name and sort sequence. CategoryAttrInfo.addAttr
 * builds these from its "values" array, and this class parses no JSON itself.
 */
package fm.qingting.sdk.model.v6;

// category attribute
public class AttributeInfo extends BaseInfo
{

    private static final long serialVersionUID = 1L;

    private int attrId;

    private String attrName;

    private int attrSequence;

    public int getAttrId()
    {
        return attrId;
    }

    public String getAttrName()
    {
        return attrName;
    }

    public int getAttrSequence()
    {
        return attrSequence;
    }

    /**
     * Returns an empty string rather than null, so getUplevelIdentity starts with "#".
     */
    @Override
    public String getUplevelType()
    {
        return "";
    }

    public void setAttrId(int attrId)
    {
        this.attrId = attrId;
    }

    public void setAttrName(String attrName)
    {
        this.attrName = attrName;
    }

    public void setAttrSequence(int attrSequence)
    {
        this.attrSequence = attrSequence;
    }
}
