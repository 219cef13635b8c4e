/*
 * Parses a billboard entry that wraps one live channel. The billboard id, update time, title and
 * subtitle come from the top level. The "detail" object is handed to a new LiveChannelInfo. The
 * up-level type is fixed as "channel_billboard".
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBillboardInfo extends BaseInfo
{

    private static final long serialVersionUID = 1L;

    private int mBillboardId;

    private LiveChannelInfo mLiveChannelInfo;

    private String mSubTitle;

    private String mTitle;

    /**
     * A separate field from BaseInfo.mUpdateTime, so the inherited getUpdateTime never sees the
     * value stored here.
     */
    private String mUpdateTime;

    @Override
    public void fromJson(JSONObject json) throws JSONException
    {
        super.fromJson(json);

        // The same JSON id that super.fromJson already stored as a string, kept here as an int.
        this.setmBillboardId(json.getInt("id"));
        this.setmUpdateTime(json.getString("update_time"));
        this.setmTitle(json.getString("title"));
        this.setmSubTitle(json.getString("sub_title"));

        json.getJSONObject("detail");
        JSONObject channelInfo = json.getJSONObject("detail");
        // A new object on every parse. If its fromJson throws, the partly filled object is already
        // assigned.
        mLiveChannelInfo = new LiveChannelInfo();
        mLiveChannelInfo.fromJson(channelInfo);
    }

    @Override
    public String getUplevelType()
    {
        return "channel_billboard";
    }

    public int getmBillboardId()
    {
        return mBillboardId;
    }

    public LiveChannelInfo getmLiveChannelInfo()
    {
        return mLiveChannelInfo;
    }

    public String getmSubTitle()
    {
        return mSubTitle;
    }

    public String getmTitle()
    {
        return mTitle;
    }

    public String getmUpdateTime()
    {
        return mUpdateTime;
    }

    public void setmBillboardId(int mBillboardId)
    {
        this.mBillboardId = mBillboardId;
    }

    public void setmLiveChannelInfo(LiveChannelInfo mLiveChannelInfo)
    {
        this.mLiveChannelInfo = mLiveChannelInfo;
    }

    public void setmSubTitle(String mSubTitle)
    {
        this.mSubTitle = mSubTitle;
    }

    public void setmTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }

    public void setmUpdateTime(String mUpdateTime)
    {
        this.mUpdateTime = mUpdateTime;
    }

}
