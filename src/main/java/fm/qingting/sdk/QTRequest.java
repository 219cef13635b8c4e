/*
 * Holds one API request. Its RequestType and QTCallback are fixed by the constructor; request ID,
 * integration ID, parameter object, API URL and the other fields are set afterwards, as
 * QtOpenApiAgent.sendRequest does for ID, integration ID and param. The nested RequestType and
 * RequestVersion enums supply the strings used in statistics messages and in the reflected class
 * names built by QTParamFactory and QtOpenApiAgent.
 */
package fm.qingting.sdk;

import fm.qingting.common.QTBaseParam;

public class QTRequest {

    private QTBaseParam param;

    private QTCallback mCallback;

    private RequestType mRequestType;
    private String apiURL;

    private String mProgramDays;
    private String integrationID;
    private String categoryId;
    private String mUniqueId;
    /**
     * Starts as an empty string, whereas the other String fields start null.
     */
    private String mLastModified = "";


    public QTRequest(RequestType mRequestType, QTCallback callback) {
        this.mRequestType = mRequestType;
        this.mCallback = callback;
    }

    /**
     * Each constant's string equals its own name, and toString returns that string; QtOpenApiAgent
     * sends it as a statistics message.
     */
    public enum RequestType {

        /**
         * 获取文件媒体中心列表
         */
        GET_MEDIA_CENTER_LIST("GET_MEDIA_CENTER_LIST"),


        /**
         * 取得直播分类属性
         */
        GET_LIVE_CATEGORY_ATTRS("GET_LIVE_CATEGORY_ATTRS"),

        /**
         * 取得活动列表
         */
        GET_ACTIVITIES("GET_ACTIVITIES"),

        /**
         * 取得单个活动信息
         */
        GET_ACTIVITY("GET_ACTIVITY"),

        /**
         * 取得按天分组的点播节目单
         */
        GET_ONDEMAND_CHANNEL("GET_ONDEMAND_CHANNEL"),

        /**
         * 取得所有分类
         */
        GET_CATEGORIES("GET_CATEGORIES"),

        /**
         * 取得分类属性
         */
        GET_CATEGORY_ATTR("GET_CATEGORY_ATTR"),

        /**
         * 取得所有点播或直播频道
         */
        GET_ALL_CHANNELS("GET_ALL_CHANNELS"),

        /**
         * 取得分类下的频道
         */
        GET_FILTERED_CHANNELS("GET_FILTERED_CHANNELS"),

        /**
         * 取得单个点播频道信息
         */
        GET_ON_DEMAND_CHANNEL_DETAIL("GET_ON_DEMAND_CHANNEL_DETAIL"),

        /**
         * 取得单个直播频道信息
         */
        GET_LIVE_CHANNEL_DETAIL("GET_LIVE_CHANNEL_DETAIL"),

        /**
         * 取得频道下的点播节目单
         */
        GET_ON_DEMAND_PROGRAMS("GET_ON_DEMAND_PROGRAMS"),

        /**
         * 取得频道下的直播节目单
         */
        GET_LIVE_PROGRAMS("GET_LIVE_PROGRAMS"),

        /**
         * 取得单个节目信息
         */
        GET_PROGRAM_DETAIL("GET_PROGRAM_DETAIL"),

        /**
         * 取得推荐的直播电台
         */
        GET_RECOMMEND_LIVE_CHANNELS("GET_RECOMMEND_LIVE_CHANNELS"),

        /**
         * 取得最近在线的推荐节目
         */
        GET_RECOMMEND_NOW_PLAYING("GET_RECOMMEND_NOW_PLAYING"),

        /**
         * 取得直播榜单
         */
        GET_CHANNEL_BILLBOARD("GET_CHANNEL_BILLBOARD"),

        /**
         * 取得点播榜单
         */
        GET_ON_DEMAND_BILLBOARD("GET_ON_DEMAND_BILLBOARD"),

        GET_ACCESS("GET_ACCESS"),

        SEARCH("SEARCH");
        ;


        private String requestTypeString;

        RequestType(String requestType) {
            requestTypeString = requestType;
        }

        public String toString() {
            return requestTypeString;
        }
    }

    /**
     * toString gives the lowercase package segment, so V6 yields "v6" and a class name such as
     * fm.qingting.sdk.openapi.v6.QTAPI.
     */
    public enum RequestVersion {

        V7("v7"),
        V6("v6"),
        V2("v2"),
        V4("v4");


        private String requestVersionString;

        RequestVersion(String version) {
            requestVersionString = version;
        }

        public String toString() {
            return requestVersionString;
        }
    }


    /**
     * Null unless setApiURL was called; DefaultCallback prints it.
     */
    public String getApiURL() {
        return apiURL;
    }

    public QTCallback getCallback() {
        return mCallback;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getIntegrationID() {
        return integrationID;
    }

    public String getLastModified() {
        return mLastModified;
    }

    /**
     * Returns the day string set by setLiveDayOfWeek, or null if that was never called.
     */
    public String getLiveProgramDays() {
        return mProgramDays;
    }

    public QTBaseParam getParam() {
        return param;
    }
    /**
     * sendRequest sets this to a random UUID string.
     */
    public String getRequestId() {
        return mUniqueId;
    }
    public RequestType getRequestType() {
        return mRequestType;
    }

    public void setApiURL(String apiURL) {
        this.apiURL = apiURL;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setIntegrationID(String integrationID) {
        this.integrationID = integrationID;
    }
    public void setLastModified(String lastModified) {
        mLastModified = lastModified;
    }

    /**
     * Clamps into 1 to 7 before storing as a string: 0 becomes "1", 9 becomes "7", 3 stays "3".
     */
    public void setLiveDayOfWeek(int day) {
        if (day < 1) {
            day = 1;
        }
        else if (day > 7) {
            day = 7;
        }
        mProgramDays = Integer.toString(day);
    }

    public void setParam(QTBaseParam param) {
        this.param = param;
    }

    public void setRequestId(String uniqueId) {
        mUniqueId = uniqueId;
    }

    @Override
    public String toString() {
       // Prints no request fields, only Object's default class-name-and-hash form.
       return super.toString();
    }

}
