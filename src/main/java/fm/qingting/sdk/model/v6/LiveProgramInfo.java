/*
 * Models one live broadcast slot. fromJson reads its times, ids and hosts, and the URL methods use
 * the current weekday and clock time to return a live stream, a replay or the NO_PLAY_URL marker.
 * The slot's weekday comes only from setDayOfWeek, not from JSON. Replay and download URLs format
 * their start and end times with that weekday, so it must be set before those calls. TimeHelper
 * turns the time strings into comparable clock values.
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;

import fm.qingting.util.DeviceInfo;
import fm.qingting.util.TimeHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveProgramInfo extends ProgramInfo {

    private static final long serialVersionUID = 1L;

    /**
     * toString gives the Chinese labels for yesterday, today and tomorrow, and getRelative picks
     * among them.
     */
    public enum RelativeTime {
        YESTERDAY, TODAY, TOMORROW;

        @Override
        public String toString() {
            switch (this) {
            case YESTERDAY:
                return "昨天";
            case TODAY:
                return "今天";
            case TOMORROW:
                return "明天";
            }
            return "";
        }
    }

    private String mStartTime;
    private String mEndTime;
    private String mProgramType;
    private ArrayList<ProgramHostInfo> mProgramHosts;
    private int mMediaId;
    private int mDayOfWeek;

    /**
     * Reports whether a JSON object fits this class. A missing type key yields false, and only
     * program_live or playbill, compared case-insensitively, yield true.
     */
    public static boolean isValid(JSONObject jsonObject) {
        String type = "";
        try {
            type = jsonObject.getString("type");
        } catch (Exception e) {
            return false;
        }
        if (((type.equalsIgnoreCase("program_live")) || (type
                .equalsIgnoreCase("playbill")))) {
            return true;
        }
        return false;
    }

    public LiveProgramInfo() {
        super();
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        super.fromJson(jsonObject);
        // Set after super.fromJson, so the type is program_live whatever the parent read. The raw
        // type, such as playbill, is kept separately through setProgramType.
        this.setType("program_live");
        this.setStartTime(jsonObject.getString("start_time"));
        this.setEndTime(jsonObject.getString("end_time"));
        this.setDuration(jsonObject.getInt("duration"));
        this.setTitle(jsonObject.getString("title"));
        this.setChannelId(Integer.toString(jsonObject.getInt("channel_id")));
        this.setProgramId(Integer.toString(jsonObject.getInt("program_id")));
        this.setProgramType(jsonObject.getString("type"));
        this.setChatGroupId(jsonObject.getLong("chatgroup_id"));
        // broadcasters
        if (jsonObject.has("detail")) {
            JSONObject detailObject = jsonObject.getJSONObject("detail");
            if (detailObject.has("broadcasters")) {
                // The list is created whenever broadcasters is present. A parse error inside the
                // loop is printed and swallowed, so the list keeps the hosts read before the
                // failure.
                mProgramHosts = new ArrayList<ProgramHostInfo>();
                try {
                    JSONArray broadCasterArray = detailObject
                            .getJSONArray("broadcasters");
                    for (int i = 0, count = broadCasterArray.length(); i < count; i++) {
                        ProgramHostInfo programHost = new ProgramHostInfo();
                        programHost
                                .fromJson(broadCasterArray.getJSONObject(i));
                        programHost.setBelongRadio(getId());
                        mProgramHosts.add(programHost);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Without mediainfo the media id keeps its earlier value, 0 for a new object, and the URL
        // methods then use that value.
        if (jsonObject.has("mediainfo")) {
            JSONObject mediaJsonObject = jsonObject.getJSONObject("mediainfo");
            this.setMediaId(mediaJsonObject.getInt("id"));
        }
    }

    public String getEndTime() {
        return mEndTime;
    }

    public final String getListIdentityOfBroadcaster() {
        return getIdentity() + "+" + "broadcaster";
    }

    public int getMediaId() {
        return mMediaId;
    }

    public String getProgramType() {
        return mProgramType;
    }

    public String getStartTime() {
        return mStartTime;
    }

    @Override
    public String getUplevelId() {
        return getChannelId();
    }

    @Override
    public String getUplevelType() {
        return "channel_live";
    }

    @Override
    public boolean isLive() {
        // Compares clock times only, inclusive at both ends. It doesn't check the day of week,
        // unlike getPlayUrl.
        int currentTime = TimeHelper.getClockTime();
        return currentTime >= TimeHelper.getClockTime(getStartTime())
                && currentTime <= TimeHelper.getClockTime(getEndTime());
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public void setMediaId(int mMediaId) {
        this.mMediaId = mMediaId;
    }

    public void setProgramType(String mProgramType) {
        this.mProgramType = mProgramType;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    @Override
    public String getDownloadUrl(Context context, int bitrate) {
        // A download path equal to NO_PLAY_URL is passed through as the same marker. Otherwise
        // each ${...} placeholder in the download center's access template is replaced, with start
        // and end formatted against mDayOfWeek.
        if (getDownloadPath().equals("NO_PLAY_URL")) {
            return "NO_PLAY_URL";
        } else {
            MediaCenterInfo center = MediaCenterHelper.getLiveDownloadCenter();
            String baseUrl = "http://" + center.getDomain();
            baseUrl += center.getAccess()
                    .replace("${res_id}", Integer.toString(mMediaId))
                    .replace("${BITRATE}", Integer.toString(bitrate))
                    .replace("${DEVICEID}", DeviceInfo.getDeviceUuid(context))
                    .replace("${START}", formatReplayTime(mStartTime))
                    .replace("${END}", formatReplayTime(mEndTime));
            return baseUrl;
        }
    }

    @Override
    public String getPlayUrl(Context context, int bitrate) {
        // On the slot's own day, a time after the end gives a replay, a time from start to end
        // inclusive gives the live stream, and a time before the start gives NO_PLAY_URL. Today 1
        // with slot day 7 gives a replay, and today 7 with slot day 1 gives no URL. Otherwise an
        // earlier slot day gets a replay, so today 4 with slot day 2 replays and today 2 with slot
        // day 4 gives NO_PLAY_URL.
        String nonPlayUrl = "NO_PLAY_URL";
        String currentPlayUrl = nonPlayUrl;
        int dayOfWeek = TimeHelper.todayWeek();
        if (dayOfWeek == getDayOfWeek()) {
            int currentTime = TimeHelper.getClockTime();
            int endTime = TimeHelper.getClockTime(getEndTime());
            int startTime = TimeHelper.getClockTime(getStartTime());
            if (currentTime > endTime) {
                currentPlayUrl = getReplayPath(context, bitrate);
            } else if (currentTime >= startTime
                    && currentTime <= endTime) {
                MediaCenterInfo center = MediaCenterHelper
                        .getLiveHlsCenter();
                currentPlayUrl = MediaCenterHelper.composeLiveUrl(context,
                        center.getDomain(), center.getAccess(), mMediaId,
                        bitrate, getStartTime(), getEndTime());

            } else {
                currentPlayUrl = nonPlayUrl;
            }
        } else if (dayOfWeek == 1 && getDayOfWeek() == 7) {
            currentPlayUrl = getReplayPath(context, bitrate);
        } else if (dayOfWeek == 7 && getDayOfWeek() == 1) {
            currentPlayUrl = nonPlayUrl;
        } else if (dayOfWeek > getDayOfWeek()) {
            currentPlayUrl = getReplayPath(context, bitrate);
        } else {
            currentPlayUrl = nonPlayUrl;
        }
        return currentPlayUrl;

    }

    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(int mDayOfWeek) {
        this.mDayOfWeek = mDayOfWeek;
    }

    /**
     * Converts a time string to a clock value, then lets TimeHelper.getReplayPathTime combine it
     * with mDayOfWeek.
     */
    private String formatReplayTime(String time) {
        int t = TimeHelper.getClockTime(time);
        String ret = TimeHelper.getReplayPathTime(mDayOfWeek, t);
        return ret;
    }

    /**
     * Uses the live HLS center's replay template, while getDownloadUrl uses the download center.
     */
    public final String getReplayPath(Context context, int bitrate) {
        MediaCenterInfo center = MediaCenterHelper.getLiveHlsCenter();
        String replayUrl = MediaCenterHelper.composeLiveUrl(context,
                center.getDomain(), center.getReplay(), mMediaId, bitrate,
                formatReplayTime(getStartTime()),
                formatReplayTime(getEndTime()));
        return replayUrl;
    }


    public final RelativeTime getRelative() {
        int todayWeek = TimeHelper.todayWeek();
        // If today is 3, slot day 3 is TODAY and slot day 4 is TOMORROW. Slot day 2, or any other
        // day including days more than one ahead, is YESTERDAY.
        if ((todayWeek) == getDayOfWeek()) {
            return RelativeTime.TODAY;
        } else if ((todayWeek % 7) + 1 == getDayOfWeek()) {
            // days run from 1 to 7, so the day after 7 is 1
            return RelativeTime.TOMORROW;
        } else {
            return RelativeTime.YESTERDAY;
        }
    }
}
