/*
 * Models an on-demand program and turns its JSON, and especially its list of bitrate variants,
 * into three file paths: low, mid and high. isValid is a static pre-check on the raw JSON.
 * fromJson fills the shared ProgramInfo fields and then picks the paths from the "bitrates_url"
 * array. getPlayUrl and getDownloadUrl choose one path by quality and build the full URL from the
 * on-demand media center's domain and access values.
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnDemandProgramInfo extends ProgramInfo {

    private static final long serialVersionUID = 1L;
    private String mThumb;
    private String mProgramType;
    /**
     * Low, high and mid paths are all chosen by fromJson from the bitrate list; they stay null if
     * mediainfo or bitrates_url is missing.
     */
    private String mLowBRPath;
    private String mHighBRPath;
    private int mMediaId;
    private String mMidBRPath;

    public OnDemandProgramInfo() {
        setType("program_ondemand");
    }

    public String getHighBRPath() {
        return mHighBRPath;
    }

    public String getLowBRPath() {
        return mLowBRPath;
    }

    public int getMediaId() {
        return mMediaId;
    }

    public String getMidBRPath() {
        return mMidBRPath;
    }

    @Override
    public String getPlayUrl(final Context context, final int quality) {
        String result;
        String path = mHighBRPath;
        switch (quality) {
            case 0:
                path = mLowBRPath;
                break;
            case 1:
                path = mMidBRPath;
                break;
            default:
                path = mHighBRPath;
                break;
        }
        // The media center is looked up on each call, so the URL follows whatever center
        // MediaCenterHelper reports at that moment.
        final MediaCenterInfo centerInfo = MediaCenterHelper.getOnDemandCenter();
        result = MediaCenterHelper.composeOnDemandUrl(context, centerInfo.getDomain(), centerInfo.getAccess(), path);
        return result;
    }

    public String getProgramType() {
        return mProgramType;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    public String getThumb() {
        return mThumb;
    }

    @Override
    public String getUplevelType() {
        return "channel_ondemand";
    }

    public void setHighBRPath(final String mHighBRPath) {
        this.mHighBRPath = mHighBRPath;
    }

    public void setLowBRPath(final String mLowBRPath) {
        this.mLowBRPath = mLowBRPath;
    }

    public void setMediaId(final int mMediaId) {
        this.mMediaId = mMediaId;
    }

    public void setMidBRPath(final String mMidBRPath) {
        this.mMidBRPath = mMidBRPath;
    }

    public void setProgramType(final String mProgramType) {
        this.mProgramType = mProgramType;
    }

    public void setThumb(final String mThumb) {
        this.mThumb = mThumb;
    }

    @Override
    public String getDownloadUrl(final Context context, final int quality) {
        return getPlayUrl(context, quality);
    }

    /**
     * Returns true only when "type" equals "program_ondemand" ignoring case and mediainfo has a
     * "bitrates_url" key. A missing type or mediainfo throws inside the try and gives false. It
     * does not check that the array is non-empty or holds the entries fromJson reads.
     */
    public static boolean isValid(final JSONObject jsonObject) {
        boolean isValid = false;
        try {
            boolean result = true;

            // type
            if (!jsonObject.getString("type").equalsIgnoreCase("program_ondemand")) {
                result = false;
            }

            // ------------------------
            // check mediainfo
            final JSONObject mediainfo = jsonObject.getJSONObject("mediainfo");
            if (!mediainfo.has("bitrates_url")) {
                result = false;
            }

            isValid = result;
        } catch (final Exception e) {
        }

        return isValid;
    }

    @Override
    public void fromJson(final JSONObject jsonObject) throws JSONException {
        // Runs the ProgramInfo/BaseInfo parse first; the keys below then set id, title and the
        // rest.
        super.fromJson(jsonObject);

        // The numeric id is stored as its decimal string, for example 1234 becomes "1234".
        this.setId(Integer.toString(jsonObject.getInt("id")));
        this.setTitle(jsonObject.getString("title"));

        JSONObject thumbs = null;
        // A missing or non-object thumbs value is swallowed, so thumbnails are optional while the
        // fields below remain required.
        try {
            thumbs = jsonObject.getJSONObject("thumbs");
        } catch (final Exception e) {
            // ignore, no thumbs found
        }

        if (thumbs != null) {
            if (thumbs.has("small_thumb")) {
                this.setSmallThumb(thumbs.getString("small_thumb"));
            }
            if (thumbs.has("medium_thumb")) {
                this.setMediumThumb(thumbs.getString("medium_thumb"));
            }
            if (thumbs.has("large_thumb")) {
                this.setLargeThumb(thumbs.getString("large_thumb"));
            }
        }

        this.setDescription(jsonObject.getString("description"));
        this.setUpdateTime(jsonObject.getString("update_time"));
        this.setDuration(jsonObject.getDouble("duration"));
        this.setChatGroupId(jsonObject.getLong("chatgroup_id"));
        this.setProgramType(jsonObject.getString("type"));

        // ------------------------
        // mediainfo
        int tmpMinBitrates = Integer.MAX_VALUE;
        int tmpMaxBitrates = Integer.MIN_VALUE;
        int minValIdx = -1;
        int maxValIdx = -1;

        // Without mediainfo the media id and all three paths keep their earlier values.
        if (jsonObject.has("mediainfo")) {
            final JSONObject mediainfo = jsonObject.getJSONObject("mediainfo");
            if (mediainfo != null) {
                this.setMediaId(mediainfo.getInt("id"));

                // max bitrates
                // min bitrates
                if (mediainfo.has("bitrates_url")) {
                    final JSONArray bitratesUrl = mediainfo.getJSONArray("bitrates_url");
                    // The comparisons are strict, so on ties the earliest index wins. For bitrates
                    // [24, 64, 24] the minimum index is 0 and the maximum index is 1.
                    for (int i = 0, m = bitratesUrl.length(); i < m; ++i) {
                        final JSONObject bitrates = bitratesUrl.getJSONObject(i);
                        final int curBitrates = bitrates.getInt("bitrate");
                        if (curBitrates > tmpMaxBitrates) {
                            maxValIdx = i;
                            tmpMaxBitrates = curBitrates;
                        }
                        if (curBitrates < tmpMinBitrates) {
                            minValIdx = i;
                            tmpMinBitrates = curBitrates;
                        }
                    }
                    // With one or two entries there is no separate middle, so mid reuses the
                    // highest path. For [24, 64], low is 24 and both mid and high are 64; a single
                    // entry gives all three the same path. An empty array leaves the index at -1,
                    // and getJSONObject throws a JSONException.
                    if (bitratesUrl.length() <= 2) {
                        this.setLowBRPath(bitratesUrl.getJSONObject(minValIdx).getString("file_path"));
                        this.setHighBRPath(bitratesUrl.getJSONObject(maxValIdx).getString("file_path"));
                        this.setMidBRPath(bitratesUrl.getJSONObject(maxValIdx).getString("file_path"));
                    } else {
                        this.setLowBRPath(bitratesUrl.getJSONObject(minValIdx).getString("file_path"));
                        this.setHighBRPath(bitratesUrl.getJSONObject(maxValIdx).getString("file_path"));
                        // mid path: first of indexes 1, 2, 0 that is neither the min nor the max
                        if (minValIdx == 1 || maxValIdx == 1) {
                            if (minValIdx == 2 || maxValIdx == 2) {
                                this.setMidBRPath(bitratesUrl.getJSONObject(0).getString("file_path"));
                            } else {
                                this.setMidBRPath(bitratesUrl.getJSONObject(2).getString("file_path"));
                            }
                        } else {
                            this.setMidBRPath(bitratesUrl.getJSONObject(1).getString("file_path"));
                        }
                    }
                }
            }
        }
    }
}
