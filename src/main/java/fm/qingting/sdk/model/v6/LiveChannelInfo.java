/*
 * Models a live channel parsed from JSON and builds its live and replay stream URLs. fromJson
 * fills the base ChannelInfo fields first and then this class's own fields, including a nested
 * MediaInfo. Both URL builders pass on that MediaInfo's id. They take the live HLS center from
 * MediaCenterHelper and hand its domain and a template, access for live and replay for replay, to
 * a compose method.
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelInfo extends ChannelInfo {
    private static final long serialVersionUID = 1L;
    
    private int mId;
    private String mTitle;
    private String mDescription;
    private String mUpdateTime;
    private Map<String, String> mThumbs;
    private int mCategoryId;
    private int mChatGroupId;
    /**
     * Created when the object is built, so fromJson can fill it in place and the URL methods can
     * read its id before any JSON arrives. setmMediaInfo replaces it.
     */
    private MediaInfo mMediaInfo = new MediaInfo();
    private String mFreq;
    private int mAudienceCount;
    
    public LiveChannelInfo() {
        // Every instance starts with type channel_live before any JSON is read.
        this.setType("channel_live");
    }

    @Override
    public String getUplevelType() {
        return "channel_live";
    }
    
    public final String getReplayUrl(Context context, int bitrate, int start_h, int
            start_m, int end_h, String startDate, String endDate) {
        MediaCenterInfo center = MediaCenterHelper.getLiveHlsCenter();
        Log.d("QTAPI", "LiveChannelInfo.getReplayUrl template: "
                + center.getReplay());
        return MediaCenterHelper.composeReplayUrl(context, center.getDomain(), center.getReplay(),
                mMediaInfo.getmId(), bitrate, start_h, start_m, end_h,
                startDate, endDate);
    }
    
    public final String getLivePlayUrl(Context context, int bitrate) {
        MediaCenterInfo center = MediaCenterHelper.getLiveHlsCenter();
        Log.d("QTAPI", "LiveChannelInfo.getLivePlayUrl center.domain: "
                + center.getDomain() + ", access: " + center.getAccess()
                + ", mediaId: " + mMediaInfo.getmId());
        // The live URL passes empty start and end strings, while getReplayUrl passes the caller's
        // hours, minutes and dates.
        return MediaCenterHelper.composeLiveUrl(context, center.getDomain(), center.getAccess(),
                    mMediaInfo.getmId(), bitrate, "", "");
    }
    
    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmUpdateTime() {
        return mUpdateTime;
    }

    public void setmUpdateTime(String mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public Map<String, String> getmThumbs() {
        return mThumbs;
    }

    /**
     * Writes into mThumbs as it stands. fromJson creates the map before its first call here.
     */
    public void putThumbsMap(String para, String value) {
        this.mThumbs.put(para, value);
    }

    public int getmCategoryId() {
        return mCategoryId;
    }

    public void setmCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public int getmChatGroupId() {
        return mChatGroupId;
    }

    public void setmChatGroupId(int mChatGroupId) {
        this.mChatGroupId = mChatGroupId;
    }

    public MediaInfo getmMediaInfo() {
        return mMediaInfo;
    }

    public void setmMediaInfo(MediaInfo mMediaInfo) {
        this.mMediaInfo = mMediaInfo;
    }

    public String getmFreq() {
        return mFreq;
    }

    public void setmFreq(String mFreq) {
        this.mFreq = mFreq;
    }

    public int getmAudienceCount() {
        return mAudienceCount;
    }

    public void setmAudienceCount(int mAudienceCount) {
        this.mAudienceCount = mAudienceCount;
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        // The base fields are read first. The keys below are read with getInt and getString, so a
        // missing key throws JSONException after the base part has already been applied.
        super.fromJson(jsonObject);
        this.setmId(jsonObject.getInt("id"));
        this.setmTitle(jsonObject.getString("title"));
        this.setmDescription(jsonObject.getString("description"));
        this.setmUpdateTime(jsonObject.getString("update_time"));
        String thumbsString = jsonObject.getString("thumbs");
        // When thumbs holds the text null, compared case-insensitively, mThumbs is left unchanged.
        // Otherwise the text is parsed again as a JSON object, and all six size keys must be
        // present.
        if (!"null".equalsIgnoreCase(thumbsString)) {
            JSONObject thumbsObject = new JSONObject(thumbsString);
            this.mThumbs = new HashMap<String, String>();
            this.putThumbsMap("small_thumb",
                    thumbsObject.getString("small_thumb"));
            this.putThumbsMap("medium_thumb",
                    thumbsObject.getString("medium_thumb"));
            this.putThumbsMap("large_thumb",
                    thumbsObject.getString("large_thumb"));
            this.putThumbsMap("200_thumb", thumbsObject.getString("200_thumb"));
            this.putThumbsMap("400_thumb", thumbsObject.getString("400_thumb"));
            this.putThumbsMap("800_thumb", thumbsObject.getString("800_thumb"));
        }
        this.setmCategoryId(jsonObject.getInt("category_id"));
        this.setmChatGroupId(jsonObject.getInt("chatgroup_id"));
        // freq and audience_count are read only when the category id is 5. For any other category
        // they keep their earlier values.
        if (5 == mCategoryId) {
            this.setmFreq(jsonObject.getString("freq"));
            this.setmAudienceCount(jsonObject.getInt("audience_count"));
        }

        // mediainfo is required, and its object is parsed into the existing MediaInfo rather than
        // into a new one.
        this.mMediaInfo.fromJson(jsonObject.getJSONObject("mediainfo"));
    }

}
