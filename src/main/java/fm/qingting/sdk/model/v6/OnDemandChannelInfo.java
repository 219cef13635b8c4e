/*
 * Holds an on-demand channel parsed from a JSON object and exposes it through getters and setters.
 * The constructor tags the object with the type "channel_ondemand", and getUplevelType names
 * "category" as its parent level. fromJson first lets ChannelInfo read its own fields, then reads
 * the channel fields. Thumbnail URLs go into a map that only exists once fromJson has seen a real
 * thumbs object.
 */
package fm.qingting.sdk.model.v6;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnDemandChannelInfo extends ChannelInfo {

    private static final long serialVersionUID = 1L;
    private int mId;
    private String mTitle;
    private String mDescription;
    private String mUpdateTime;
    /**
     * Stays null until fromJson finds a thumbs value other than the text "null"; it then holds the
     * six size keys written by fromJson.
     */
    private Map<String, String> mThumbs;
    private int mCategoryId;
    /**
     * Never filled from JSON; fromJson resets it to null, so it carries only what setDetail stores
     * afterwards.
     */
    private Object mDetail;
    /**
     * Boxed, so it is null until fromJson or setIsRecordEnabled assigns it.
     */
    private Boolean mIsRecordEnabled;
    /**
     * Boxed and never set by fromJson, so it stays null unless setIsAutoPlay is called.
     */
    private Boolean mIsAutoPlay;
    private String mLatestProgram;

    /**
     * Fixes the type before any parsing, so even an unparsed instance reports "channel_ondemand".
     */
    public OnDemandChannelInfo() {
        setType("channel_ondemand");
    }

    public Object getDetail() {
        return mDetail;
    }

    public Boolean getIsAutoPlay() {
        return mIsAutoPlay;
    }

    public Boolean getIsRecordEnabled() {
        return mIsRecordEnabled;
    }

    public final String getLatestProgram() {
        return mLatestProgram;
    }

    @Override
    public String getUplevelType() {
        return "category";
    }

    public int getmCategoryId() {
        return mCategoryId;
    }

    public String getmDescription() {
        return mDescription;
    }

    public int getmId() {
        return mId;
    }

    /**
     * Returns the map itself, not a copy, and null when no thumbnails were parsed.
     */
    public Map<String, String> getmThumbs() {
        return mThumbs;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmUpdateTime() {
        return mUpdateTime;
    }

    @Override
    public void fromJson(final JSONObject jsonObject) throws JSONException {
        // The parent parse runs first, so the keys below are read on top of whatever ChannelInfo
        // has set.
        super.fromJson(jsonObject);
        this.setmId(jsonObject.getInt("id"));
        this.setmTitle(jsonObject.getString("title"));
        this.setmDescription(jsonObject.getString("description"));
        this.setmUpdateTime(jsonObject.getString("update_time"));
        // Thumbs is read as text and, unless it equals "null" ignoring case, parsed again as a
        // nested object. All six size keys must then be present, or getString throws and the parse
        // stops.
        final String thumbs = jsonObject.getString("thumbs");
        if (!"null".equalsIgnoreCase(thumbs)) {
            final JSONObject thumbObj = new JSONObject(thumbs);
            // A fresh map replaces any earlier one, so calling fromJson again does not mix old and
            // new thumbnails.
            this.mThumbs = new HashMap<String, String>();
            this.putThumbsMap("small_thumb", thumbObj.getString("small_thumb"));
            this.putThumbsMap("medium_thumb", thumbObj.getString("medium_thumb"));
            this.putThumbsMap("large_thumb", thumbObj.getString("large_thumb"));
            this.putThumbsMap("200_thumb", thumbObj.getString("200_thumb"));
            this.putThumbsMap("400_thumb", thumbObj.getString("400_thumb"));
            this.putThumbsMap("800_thumb", thumbObj.getString("800_thumb"));
        }
        // set category_id
        this.setmCategoryId(jsonObject.getInt("category_id"));
        // set recordEnable
        this.setIsRecordEnabled(!(jsonObject.getInt("record_enabled") != 1));
        // latest program
        this.setLatestProgram(jsonObject.getString("latest_program"));
        // detail
        this.mDetail = null;
    }

    /**
     * Needs the map that fromJson creates. Before that mThumbs is null and the put cannot succeed.
     */
    public void putThumbsMap(final String key, final String url) {
        this.mThumbs.put(key, url);
    }

    public void setDetail(final Object mDetail) {
        this.mDetail = mDetail;
    }

    public void setIsAutoPlay(final Boolean isAutoPlay) {
        this.mIsAutoPlay = isAutoPlay;
    }

    public void setIsRecordEnabled(final Boolean isEnabled) {
        this.mIsRecordEnabled = isEnabled;
    }

    public final void setLatestProgram(final String latestProgram) {
        // Null is stored as an empty string, so getLatestProgram never returns null after this
        // setter has run.
        this.mLatestProgram = latestProgram == null ? "" : latestProgram;
    }

    public void setmCategoryId(final int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public void setmDescription(final String mDescription) {
        this.mDescription = mDescription;
    }

    public void setmId(final int mId) {
        this.mId = mId;
    }

    public void setmTitle(final String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmUpdateTime(final String mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }
}
