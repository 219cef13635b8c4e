/*
 * Base for the serializable model objects, holding id, name, type, timestamps and up-level links.
 * fromJson parses the common id and name, and identity strings join type and id with SEPARATOR.
 * Subclasses supply getUplevelType, and several of them call fromJson first and then read their
 * own keys. getId, getUpdateTime and getUplevelListIdentity can write their field while reading
 * it.
 */
package fm.qingting.sdk.model.v6;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseInfo implements Serializable
{
    public static final String SEPARATOR = "#";

    private static final long serialVersionUID = 1L;

    protected long mExpiredTime;

    protected String mId = "";

    protected String mLastModified;

    protected String mListIdentity;

    protected String mName;

    protected String mType;

    protected String mUpdateTime;

    protected String mUplevelId;

    protected String mUplevelListIdentity;

    protected String mUplevelType;

    /**
     * The id must be an integer in the JSON and is stored as its decimal string. When both name
     * and title are present, title is applied second and wins.
     */
    public void fromJson(JSONObject json) throws JSONException
    {
        this.setId(Integer.toString(json.getInt("id")));
        if (json.has("name"))
        {
            this.setName(json.getString("name"));
        }
        if (json.has("title"))
        {
            this.setName(json.getString("title"));
        }

    }

    public final long getExpiredTime()
    {
        return mExpiredTime;
    }

    /**
     * Replaces null with an empty string, so the id part of getIdentity never reads "null".
     */
    public String getId()
    {
        if (null == mId)
        {
            mId = "";
        }
        return mId;
    }

    /**
     * Example: type "category" and id "12" give "category#12".
     */
    public String getIdentity()
    {
        return this.getType() + BaseInfo.SEPARATOR + this.getId();
    }

    public final String getLastModified()
    {
        return mLastModified;
    }

    public String getListIdentity()
    {
        return mListIdentity;
    }

    public final String getName()
    {
        return mName;
    }

    public String getType()
    {
        return this.mType;
    }

    /**
     * Normalizes the value to epoch milliseconds held as a string. A blank value becomes the
     * current time. A "yyyy-MM-dd HH:mm:ss" value is parsed in the default time zone and stored
     * back. A value that fails to parse, such as one already converted, is kept as it is, so
     * repeated calls return the same string.
     */
    public final String getUpdateTime()
    {
        if (mUpdateTime == null || mUpdateTime.trim().isEmpty())
        {
            mUpdateTime = Long.toString(System.currentTimeMillis());
        } else
        {
            try
            {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = df.parse(mUpdateTime);
                mUpdateTime = Long.toString(date.getTime());
            } catch (Exception e)
            {
            }
        }
        return mUpdateTime;
    }

    public String getUplevelId()
    {
        return this.mUplevelId;
    }

    /**
     * String concatenation turns a null type or id into the text "null".
     */
    public String getUplevelIdentity()
    {
        return this.getUplevelType() + BaseInfo.SEPARATOR + this.getUplevelId();
    }

    /**
     * Built once and then cached. Setting a blank value through setUplevelListIdentity makes it
     * rebuild on the next call.
     */
    public String getUplevelListIdentity()
    {
        if (mUplevelListIdentity == null || mUplevelListIdentity.trim().isEmpty())
        {
            mUplevelListIdentity = "LIST" + BaseInfo.SEPARATOR + this.getUplevelIdentity();
        }
        return mUplevelListIdentity;
    }

    public abstract String getUplevelType();

    /**
     * A time earlier than now is clamped to now.
     */
    public final void setExpiredTime(long expiredTime)
    {
        mExpiredTime = (expiredTime < System.currentTimeMillis()) ? System.currentTimeMillis()
                : expiredTime;
    }

    public final void setId(String id)
    {
        this.mId = id;
    }

    public final void setLastModified(String lastModified)
    {
        if (lastModified == null)
        {
            lastModified = "";
        }
        this.mLastModified = lastModified;
    }

    public void setListIdentity(String listIdentity)
    {
        this.mListIdentity = listIdentity;
    }

    public final void setName(String name)
    {
        if (name == null)
        {
            name = "";
        }
        this.mName = name;
    }

    public void setType(String type)
    {
        this.mType = type;
    }

    public final void setUpdateTime(long updateTime)
    {
        mUpdateTime = Long.toString(updateTime);
    }

    public final void setUpdateTime(String updateTime)
    {
        this.mUpdateTime = updateTime;
    }

    public final void setUplevelId(String uplevelId)
    {
        this.mUplevelId = uplevelId;
    }

    public void setUplevelListIdentity(String uplistIdentity)
    {
        mUplevelListIdentity = uplistIdentity;
    }

}
