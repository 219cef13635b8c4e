/*
 * Turns JSON response bodies from the v6 open API into model objects and stores them on a
 * QTResponse. Each public format method parses the entity string and usually reads a top-level
 * "data" array or object. It builds one model instance per element through that model's fromJson
 * method, then calls setResult and setLastModified on the response. On a parse failure most
 * methods set the result to null and the result code to 1, then throw QtException carrying the
 * method name, a numeric code, the cause and response.toString(); a few only log and mark the
 * response. Search results are dispatched by the request's QTSearchParam type, channel lists by
 * the category id read from the payload, and media-center data by four fixed key names.
 */
package fm.qingting.sdk.openapi.v6;

import android.util.Log;

import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTRequest;
import fm.qingting.sdk.QTResponse;
import fm.qingting.sdk.QTSearchRequest;
import fm.qingting.sdk.model.search.v6.SearchResultInfo;
import fm.qingting.sdk.model.v6.AllCategoriesInfo;
import fm.qingting.sdk.model.v6.CategoryAttrInfo;
import fm.qingting.sdk.model.v6.ChannelBillboardInfo;
import fm.qingting.sdk.model.v6.ChannelLiveSearchInfo;
import fm.qingting.sdk.model.v6.ChannelOnDemandSearchInfo;
import fm.qingting.sdk.model.v6.LiveChannelInfo;
import fm.qingting.sdk.model.v6.LiveProgramInfo;
import fm.qingting.sdk.model.v6.MediaCenterGroupInfo;
import fm.qingting.sdk.model.v6.MediaCenterInfo;
import fm.qingting.sdk.model.v6.OnDemandBillboardInfo;
import fm.qingting.sdk.model.v6.OnDemandChannelInfo;
import fm.qingting.sdk.model.v6.OnDemandProgramInfo;
import fm.qingting.sdk.model.v6.ProgramLiveSearchInfo;
import fm.qingting.sdk.model.v6.ProgramOnDemandSearchInfo;
import fm.qingting.sdk.model.v6.ProgramTempInfo;
import fm.qingting.sdk.model.v6.SearchInfo;
import fm.qingting.sdk.params.v6.QTLiveProgramsParam;
import fm.qingting.sdk.params.v6.QTSearchParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the only fields are four constant strings, so the class holds no
 * per-call state. The only side effects are on the response passed in and, in formatChannelList,
 * on the request's category id.
 */
public class MediaFormatter {
	
	// 点播组的名字
	private static final String media_center_ondemand = "storedaudio_m4a"; 
	
	// 直播组的名字3
	private static final String media_center_download = "radiostations_download"; 
	
	// 直播组的名字4
	private static final String media_center_hls = "radiostations_hls"; 
	
	// 直播组的名字5
	private static final String media_center_http = "radiostations_http"; 

	/**
	 * Returns the "region" string from a JSON body. It returns an empty string when entity is
	 * null, is not valid JSON, or has no "region" key, because getString throws in the last case
	 * and the exception is caught here. Example: {"region":"x"} gives "x", and {} gives "".
	 */
	public static String getLocation(QTRequest request, QTResponse response, String entity)  {

		// This default is what is returned whenever parsing does not reach the assignment below.
		String strGeoRegion = "";
		try {
			if (entity != null) {
				JSONObject jsonobj = new JSONObject(entity);
				strGeoRegion = jsonobj.getString("region");
			}
		} catch (JSONException e) {
			// The failure is only printed, and the caller still gets the empty default.
			e.printStackTrace();
		}
		return strGeoRegion;
	}
	
	/**
     * 格式化所有的列表
     * @param request
     * @param response
     * @throws QtException
     */
    public static void formatSearchList(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        // The cast assumes the request was built with a QTSearchParam; any other param type fails
        // here with ClassCastException before any parsing happens.
        QTSearchParam param = (QTSearchParam) request.getParam();

        // Each search type routes to its own parser. All of them read the same "data" array of
        // groups, but each single-type parser keeps only the group whose groupValue matches, while
        // ALL keeps every group. A type with no case leaves the response untouched, and a null
        // type throws NullPointerException at the switch.
        switch (param.getType()) {
            case ALL:
                formatAllSearch(request, response, entity, lastModified);
                break;
            case CHANNEL_ONDEMAND:
                formatChannelOnDemandSearch(request, response, entity, lastModified);
                break;
            case PROGRAM_ONDEMAND:
                formatProgramOnDemandSearch(request, response, entity, lastModified);
                break;
            case CHANNEL_LIVE:
                formatChannelLiveSearch(request, response, entity, lastModified);
                break;
            case PROGRAM_LIVE:
                formatProgramLiveSearch(request, response, entity, lastModified);
                break;
            case PROGRAM_TEMP:
                formatProgramTempSearch(request, response, entity, lastModified);
                break;
            default:
                break;
        }

    }

    public static void formatAccessToken(QTRequest request, QTResponse response,
            String entity, String lastModified) {
	}

    /**
     * Builds a map from each group's raw groupValue string to the parsed docs of that group,
     * choosing the model class by comparing groupValue case-insensitively with the SearchType
     * names. The expected shape is {"data":[{"groupValue":...,"doclist":{"docs":[...]}}]}. For
     * example, a group whose groupValue equals CHANNEL_ONDEMAND.toString() ignoring case yields
     * ChannelOnDemandSearchInfo entries under that same key.
     */
    public static void formatAllSearch(QTRequest request, QTResponse response,
            String entity, String lastModified) throws QtException {

        /*
         * 格式化结果：
         * 
         * Map<String(groupValue), List<SearchInfo>>
         */

        try {
            // getJSONArray throws when "data" is missing or not an array, which lands in the catch
            // below and fails the whole search.
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");

            int length = jsonArray.length();

            List<SearchInfo> infoList = null;
            Map<String, List<SearchInfo>> resultMap = new HashMap<String, List<SearchInfo>>();

            String groupValue = null;

            // An empty data array skips the loop, so the stored result is an empty map, not null.
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);

                    // Every group must have doclist.docs; one malformed group aborts the entire
                    // map, not just that group.
                    JSONObject docList = data.getJSONObject("doclist");

                    JSONArray jsonarray = docList.getJSONArray("docs");

                    int len = jsonarray.length();

                    SearchInfo info = null;
                    groupValue = data.getString("groupValue");
                    // A fresh list is made per group. A group whose groupValue matches no
                    // SearchType, or whose docs are empty, still appears in the map with an empty
                    // list.
                    infoList = new ArrayList<SearchInfo>();

                    if (len > 0) {
                        for (int j = 0; j < len; j++) {

                            // The type test runs once per doc, and each match constructs a new
                            // instance, so no two docs share an info object. When nothing matches,
                            // info stays null for the whole group and every doc in it is skipped.
                            if (QTSearchParam.SearchType.CHANNEL_ONDEMAND.toString()
                                    .equalsIgnoreCase(data.getString("groupValue"))) {
                                info = new ChannelOnDemandSearchInfo();

                            } else if (QTSearchParam.SearchType.PROGRAM_ONDEMAND
                                    .toString().equalsIgnoreCase(
                                    data.getString("groupValue"))) {
                                info = new ProgramOnDemandSearchInfo();

                            } else if (QTSearchParam.SearchType.CHANNEL_LIVE
                                    .toString().equalsIgnoreCase(
                                    data.getString("groupValue"))) {
                                info = new ChannelLiveSearchInfo();

                            } else if (QTSearchParam.SearchType.PROGRAM_LIVE
                                    .toString().equalsIgnoreCase(
                                    data.getString("groupValue"))) {
                                info = new ProgramLiveSearchInfo();

                            } else if (QTSearchParam.SearchType.PROGRAM_TEMP
                                    .toString().equalsIgnoreCase(
                                            data.getString("groupValue"))) {
                                info = new ProgramTempInfo();
                            }

                            if (info != null) {
                                info.fromJson(jsonarray.getJSONObject(j));
                                infoList.add(info);
                            }
                        }
                    }

                    // HashMap.put replaces any earlier entry, so if two groups share a groupValue
                    // only the later group's list survives.
                    resultMap.put(groupValue, infoList);
                }
            }

            response.setResult(resultMap);
            response.setLastModified(lastModified);

        } catch (JSONException e) {
            // This failure path is shared by the throwing formatters: the result is cleared, the
            // result code is set to 1, and the response's string form travels in the QtException.
            // Success paths never set the result code, so it keeps whatever value it had before.
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatAllSearch", 131076, e, response.toString());
        }
    }
    
    /**
     * 格式化搜索点播电台信息
     * 
     * @param request
     * @param response
     * @throws QtException
     */
    public static void formatChannelOnDemandSearch(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");

            int length = jsonArray.length();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);

                    // Only the group matching CHANNEL_ONDEMAND is parsed. If several groups match,
                    // each one overwrites the response result and the last one wins. If none
                    // match, setResult is never called and the response keeps its previous result.
                    if (QTSearchParam.SearchType.CHANNEL_ONDEMAND.toString()
                            .equalsIgnoreCase(data.getString("groupValue"))) {
                        JSONObject docList = data.getJSONObject("doclist");

                        JSONArray jArray = docList.getJSONArray("docs");

                        int len = jArray.length();

                        List<ChannelOnDemandSearchInfo> list = new ArrayList<ChannelOnDemandSearchInfo>();

                        if (len > 0) {
                            for (int j = 0; j < len; j++) {
                                ChannelOnDemandSearchInfo info = new ChannelOnDemandSearchInfo();
                                // The data variable is reused for the current doc. The outer loop
                                // reloads it from jsonArray at the start of each group, so the
                                // groupValue test still reads a group object.
                                data = jArray.getJSONObject(j);
                                info.fromJson(data);
                                list.add(info);
                            }
                        }

                        // An empty docs array still stores an empty list here, unlike the plain
                        // list formatters, which skip setResult when data is empty.
                        response.setResult(list);
                        response.setLastModified(lastModified);
                    }

                }
            }
        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatChannelOnDemandSearch", 131077, e, response.toString());
        }
    }
    
    /**
     * 格式化搜索直播电台信息
     * 
     * @param request
     * @param response
     * @throws QtException
     */
    public static void formatChannelLiveSearch(QTRequest request,
            QTResponse response, String entity,String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");

            int length = jsonArray.length();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);

                    // This is the same scan as formatChannelOnDemandSearch, keyed on CHANNEL_LIVE
                    // and producing ChannelLiveSearchInfo items; the last matching group decides
                    // the result.
                    if (QTSearchParam.SearchType.CHANNEL_LIVE.toString()
                            .equalsIgnoreCase(data.getString("groupValue"))) {
                        JSONObject docList = data.getJSONObject("doclist");

                        JSONArray jArray = docList.getJSONArray("docs");

                        int len = jArray.length();

                        List<ChannelLiveSearchInfo> list = new ArrayList<ChannelLiveSearchInfo>();

                        if (len > 0) {
                            for (int j = 0; j < len; j++) {
                                ChannelLiveSearchInfo info = new ChannelLiveSearchInfo();
                                data = jArray.getJSONObject(j);
                                info.fromJson(data);
                                list.add(info);
                            }
                        }

                        response.setResult(list);
                        response.setLastModified(lastModified);

                    }

                }
            }
        } catch (JSONException e) {
            // This variant also logs the request and the exception message under the QTAPI tag
            // before marking the response failed.
            Log.e("QTAPI", request.toString() + ": " + e.getMessage());
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatChannelLiveSearch", 131078, e, response.toString());
        }
    }
    
    /**
     * 格式化搜索某台单集信息
     * 
     * @param request
     * @param response
     * @throws QtException
     */
    public static void formatProgramOnDemandSearch(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");

            int length = jsonArray.length();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);

                    // This follows the same pattern keyed on PROGRAM_ONDEMAND: each doc becomes a
                    // ProgramOnDemandSearchInfo, and a missing match leaves the result untouched.
                    if (QTSearchParam.SearchType.PROGRAM_ONDEMAND.toString()
                            .equalsIgnoreCase(data.getString("groupValue"))) {
                        JSONObject docList = data.getJSONObject("doclist");

                        JSONArray jArray = docList.getJSONArray("docs");

                        int len = jArray.length();

                        List<ProgramOnDemandSearchInfo> list = new ArrayList<ProgramOnDemandSearchInfo>();

                        if (len > 0) {
                            for (int j = 0; j < len; j++) {
                                ProgramOnDemandSearchInfo info = new ProgramOnDemandSearchInfo();
                                data = jArray.getJSONObject(j);
                                info.fromJson(data);
                                list.add(info);
                            }
                        }

                        response.setResult(list);
                        response.setLastModified(lastModified);

                    }

                }
            }
        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatProgramOnDemandSearch", 131080, e, response.toString());
        }
    }
    
    /**
     * 格式化搜索直播节目信息
     * 
     * @param request
     * @param response
     * @throws QtException
     */
    public static void formatProgramLiveSearch(QTRequest request,
            QTResponse response, String entity,String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");

            int length = jsonArray.length();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);

                    // This follows the same pattern keyed on PROGRAM_LIVE: each doc of the
                    // matching group becomes a ProgramLiveSearchInfo.
                    if (QTSearchParam.SearchType.PROGRAM_LIVE.toString()
                            .equalsIgnoreCase(data.getString("groupValue"))) {
                        JSONObject docList = data.getJSONObject("doclist");

                        JSONArray jArray = docList.getJSONArray("docs");

                        int len = jArray.length();

                        List<ProgramLiveSearchInfo> list = new ArrayList<ProgramLiveSearchInfo>();

                        if (len > 0) {
                            for (int j = 0; j < len; j++) {
                                ProgramLiveSearchInfo info = new ProgramLiveSearchInfo();
                                data = jArray.getJSONObject(j);
                                info.fromJson(data);
                                list.add(info);
                            }
                        }

                        response.setResult(list);
                        response.setLastModified(lastModified);

                    }

                }
            }
        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatProgramLiveSearch", 131079, e, response.toString());
        }
    }
    
    /**
     * 格式化搜索虚拟单集节目信息
     * 
     * @param request
     * @param response
     * @throws QtException
     */
    public static void formatProgramTempSearch(QTRequest request,
            QTResponse response, String entity,String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");

            int length = jsonArray.length();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);

                    // This follows the same pattern keyed on PROGRAM_TEMP: each doc of the
                    // matching group becomes a ProgramTempInfo.
                    if (QTSearchParam.SearchType.PROGRAM_TEMP.toString()
                            .equalsIgnoreCase(data.getString("groupValue"))) {
                        JSONObject docList = data.getJSONObject("doclist");

                        JSONArray jArray = docList.getJSONArray("docs");

                        int len = jArray.length();

                        List<ProgramTempInfo> list = new ArrayList<ProgramTempInfo>();

                        if (len > 0) {
                            for (int j = 0; j < len; j++) {
                            	ProgramTempInfo info = new ProgramTempInfo();
                                data = jArray.getJSONObject(j);
                                info.fromJson(data);
                                list.add(info);
                            }
                        }

                        response.setResult(list);
                        response.setLastModified(lastModified);

                    }

                }
            }
        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatProgramTempSearch", 131081, e, response.toString());
        }
    }

    /**
     * 格式化所有点播分类的列表
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatCategories(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");

            int length = jsonArray.length();
            // 空列表时结果为null
            List<AllCategoriesInfo> list = null;
            if (length != 0) {
                list = new ArrayList<AllCategoriesInfo>();

                // Elements are parsed in array order, so list index i corresponds to data index i.
                for (int i = 0; i < length; i++) {
                    AllCategoriesInfo info = new AllCategoriesInfo();
                    JSONObject data = jsonArray.getJSONObject(i);
                    info.fromJson(data);
                    list.add(info);
                }
            }
            // The null check keeps the log line from dereferencing list when data was empty; in
            // that case the size is logged as 0.
            Log.d("QTAPI", "formatCategories : jsonArray.length is " + length
                    + ", list.size is " + (list == null ? 0 : list.size()));
            // Unlike formatCategoryAttr, setResult is called even for an empty array, which stores
            // null.
            response.setResult(list);
            response.setLastModified(lastModified);
        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatCategories", 131088, e, response.toString());
        }
    }
    
    /**
     * 得到某级分类的所有属性
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatCategoryAttr(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");

            int length = jsonArray.length();
            // When data is empty, neither setResult nor setLastModified is called, so the response
            // keeps whatever result it already had.
            if (length != 0) {
                List<CategoryAttrInfo> list = new ArrayList<CategoryAttrInfo>();

                for (int i = 0; i < length; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    CategoryAttrInfo info = new CategoryAttrInfo();
                    info.fromJson(data);
                    list.add(info);
                }
                Log.d("QTAPI", "formatCategoryAttr : jsonArray.length is " + length
                        + ", list.size is " + list.size());
                response.setResult(list);
                response.setLastModified(lastModified);
            }
        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatCategoryAttr", 131089, e, response.toString());
        }
    }

    /**
     * 格式化某个分类下的电台列表
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatChannelList(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        // 首先判断是点播还是直播
        try {
            // The body is parsed here only to read the category id. It is parsed again in full by
            // whichever list formatter is chosen below.
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");
            // getJSONArray throws rather than returning null when "data" is absent. An empty array
            // skips this block and is handed to the list parser below.
            if (jsonArray != null && jsonArray.length() > 0) {
                // The first element's integer category_id is written back onto the request as a
                // string, so 5 becomes "5". A missing or non-integer category_id throws and is
                // reported under this method's name.
                request.setCategoryId("" + jsonArray.getJSONObject(0).getInt("category_id"));
            }

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatChannelList", 131105, e, response.toString());
        }

        // Category id "5" sends the body to formatLiveChannelList. Any other id goes to
        // formatOnDemandChannelList, and so does null, because equalsIgnoreCase on the literal
        // returns false for null.
        if ("5".equalsIgnoreCase(request.getCategoryId())) {
            formatLiveChannelList(request, response, entity, lastModified);
        } else {
            formatOnDemandChannelList(request, response, entity, lastModified);
        }

        return;
    }

    /**
     * Parses a single live channel from the "data" object and returns it as a one-element list, so
     * callers read a list shape for every endpoint. lastModified is stored both on the info and on
     * the response.
     */
    public static void formatLiveChannel(QTRequest request, QTResponse response,
            String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONObject data = jsonobj.getJSONObject("data");

            List<LiveChannelInfo> list = new ArrayList<LiveChannelInfo>();
            LiveChannelInfo info = new LiveChannelInfo();

            info.fromJson(data);
            info.setLastModified(lastModified);
            list.add(info);

            response.setResult(list);
            response.setLastModified(lastModified);

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatLiveChannel", 131091, e, response.toString());
        }
    }

    /**
     * 获取直播电台列表
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatLiveChannelList(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");
            // getJSONArray throws if "data" is missing or is an object rather than an array.
            int length = jsonArray.length();

            // An empty data array leaves the response untouched; a non-empty one yields one
            // LiveChannelInfo per element, in order.
            if (length != 0) {
                List<LiveChannelInfo> list = new ArrayList<LiveChannelInfo>();

                for (int i = 0; i < length; i++) {
                    LiveChannelInfo channelInfo = new LiveChannelInfo();
                    JSONObject data = jsonArray.getJSONObject(i);
                    channelInfo.fromJson(data);
                    list.add(channelInfo);
                }
                Log.d("QTAPI", "formatLiveChannelList : jsonArray.length is " + length
                        + ", list.size is " + list.size());
                response.setResult(list);
                response.setLastModified(lastModified);
            }

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatLiveChannelList", 131091, e, response.toString());
        }
    }

    /**
     * 获取直播节目单
     * @param request
     * @param response
     * @param entity
     */
    public static void formatLivePrograms(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            /*
             * Map<String, List<LiveProgramInfo>>
             */
            JSONObject jsonobj = new JSONObject(entity);
            // Here data is an object keyed by day strings, not an array.
            JSONObject data = jsonobj.getJSONObject("data");

            Map<String, List<LiveProgramInfo>> programs = new HashMap<String, List<LiveProgramInfo>>();
            // The day keys come from the request's QTLiveProgramsParam, so the cast requires that
            // param type.
            QTLiveProgramsParam param = (QTLiveProgramsParam) request.getParam();
            List<String> arr = param.getmDayOfWeek();

            // Every requested day must exist in data, because getJSONArray throws on a missing key
            // and fails the whole call rather than returning the days that were found. Example:
            // days [x, y] with data {x:[a,b], y:[]} yields x mapped to two infos and y mapped to
            // an empty list.
            for (String str : arr) {
                List<LiveProgramInfo> list = new ArrayList<LiveProgramInfo>();
                JSONArray array = data.getJSONArray(str);
                int length = array.length();

                if (length > 0) {

                    for (int i = 0; i < length; i++) {
                        LiveProgramInfo info = new LiveProgramInfo();
                        info.fromJson(array.getJSONObject(i));
                        list.add(info);
                    }
                }

                // A day with no programs still gets an empty list. A repeated day string
                // overwrites its entry with an identical parse.
                programs.put(str, list);
            }

            response.setResult(programs);
            response.setLastModified(lastModified);

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatLivePrograms", 131093, e, response.toString());
        }

    }

    /**
     * 格式化得到媒体中心列表
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatMediaCenterList(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        /*
         * 格式化结果：
         * List<MediaCenterGroupInfo> groupInfoList 
         */

        try {

            // Groups are appended in a fixed order: download, hls, http, then on-demand, whatever
            // order the keys have in the JSON. A missing key leaves that group out, so the list
            // holds between zero and four groups.
            List<MediaCenterGroupInfo> list = new ArrayList<MediaCenterGroupInfo>();

            JSONObject jsonobj = new JSONObject(entity);
            JSONObject data = jsonobj.getJSONObject("data");
          
          // 直播  radiostations_download
          if (data.has(media_center_download)) {
          	JSONObject downloadLiveupdated = data.getJSONObject(media_center_download);
          	// Each group is built by the private overload, which also tags its entries with the
          	// key name.
          	MediaCenterGroupInfo dlUpdatedGroup = formatMediaCenterList(downloadLiveupdated, media_center_download, request);
          	list.add(dlUpdatedGroup);
          }
          
          // 直播 radiostations_hls
          if (data.has(media_center_hls)) {
          	JSONObject hlsLiveupdated = data.getJSONObject(media_center_hls);
          	MediaCenterGroupInfo hlsUpdatedGroup = formatMediaCenterList(hlsLiveupdated, media_center_hls, request);
          	list.add(hlsUpdatedGroup);
          }
          
          // 直播 radiostations_http
          if (data.has(media_center_http)) {
          	JSONObject httpLiveupdated = data.getJSONObject(media_center_http);
          	MediaCenterGroupInfo httpUpdatedGroup = formatMediaCenterList(httpLiveupdated, media_center_http, request);
          	list.add(httpUpdatedGroup);
          }

            // 点播
            if (data.has(media_center_ondemand)) {
                JSONObject onDemand = data.getJSONObject(media_center_ondemand);
                MediaCenterGroupInfo onDemandGroup = formatMediaCenterList(onDemand,
                		media_center_ondemand, request);
                list.add(onDemandGroup);
            }

            response.setResult(list);
            response.setLastModified(lastModified);

        } catch (JSONException e) {
            // Any group failing to parse aborts the whole list; the request is logged first so the
            // failing call can be identified.
            Log.e("QTAPI", request.toString() + ": " + e.getMessage());
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatMediaCenterList", 131096, e, response.toString());
        }

    }

    /**
     * 格式化得到某一组的媒体中心列表
     * 
     * @param data
     * @param type
     * @param request
     * @return
     * @throws JSONException
     */
    private static MediaCenterGroupInfo formatMediaCenterList(JSONObject data,
            String type, QTRequest request) throws JSONException {

        List<MediaCenterInfo> list;

        list = new ArrayList<MediaCenterInfo>();
        // Each group object must contain a "mediacenters" array. A missing array throws
        // JSONException, which propagates to the public caller and fails the entire media-center
        // response.
        JSONArray jArray = data.getJSONArray("mediacenters");

        int length = jArray.length();

        if (length > 0) {

            for (int i = 0; i < length; i++) {
                JSONObject localData = jArray.getJSONObject(i);

                MediaCenterInfo info = new MediaCenterInfo();
                info.fromJson(localData);
                // The group key is copied onto every entry, so an entry still carries its group
                // name once it is taken out of the group.
                info.setType(type);
                list.add(info);
            }
        }

        // The cast holds because list was created as an ArrayList just above. The group's type
        // number comes from getMediaCenterType, so "radiostations_hls" gives 2.
        MediaCenterGroupInfo groupInfo = new MediaCenterGroupInfo(
                getMediaCenterType(type), (ArrayList<MediaCenterInfo>) list);
        
        return groupInfo;
    }

    /**
     * 获得当前的类型
     * 
     * @param type
     * @return
     */
    private static int getMediaCenterType(String type) {
        // Matching ignores case, so "RADIOSTATIONS_HTTP" also maps to 3. Download, hls, http and
        // on-demand map to 1 through 4 in that order, and any other string yields 0. A null type
        // throws NullPointerException on this first comparison.
        if (type.equalsIgnoreCase(media_center_download)) {
            return 1;
            
        } else if (type.equalsIgnoreCase(media_center_hls)) {
            return 2;
            
        } else if (type.equalsIgnoreCase(media_center_http)) {
            
            return 3;
            
        } else if (type.equalsIgnoreCase(media_center_ondemand)) {
            return 4;
        }
        return 0;
    }

    /**
     * 获取点播电台的信息
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatOnDemandChannelList(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");
            int length = jsonArray.length();
            // This has the same shape as formatLiveChannelList but uses OnDemandChannelInfo; empty
            // data leaves the result and lastModified unchanged.
            if (length != 0) {
                List<OnDemandChannelInfo> list = new ArrayList<OnDemandChannelInfo>();

                for (int i = 0; i < length; i++) {
                    OnDemandChannelInfo channelInfo = new OnDemandChannelInfo();
                    JSONObject data = jsonArray.getJSONObject(i);
                    channelInfo.fromJson(data);
                    list.add(channelInfo);
                }

                Log.d("QTAPI", "formatOnDemandChannelList : jsonArray.length is "
                        + length + ", list.size is " + list.size());
                response.setResult(list);
                response.setLastModified(lastModified);
            }

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatOnDemandChannelList", 131090, e, response.toString());
        }
    }

    /**
     * 获取某个电台的信息
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatOnDemandChannelDetail(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            // A single channel object is wrapped in a one-element list. Unlike formatLiveChannel
            // and formatVirtualChannel, lastModified is set only on the response, not on the info.
            JSONObject data = jsonobj.getJSONObject("data");

            List<OnDemandChannelInfo> list = new ArrayList<OnDemandChannelInfo>();
            OnDemandChannelInfo info = new OnDemandChannelInfo();

            info.fromJson(data);

            list.add(info);

            response.setResult(list);
            response.setLastModified(lastModified);

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatOnDemandChannelDetail", 131092, e, response.toString());
        }
    }

    /**
     * 获取虚拟单集的信息
     * @param request
     * @param response
     * @param entity
     */
    public static void formatVirtualChannel(QTRequest request,
            QTResponse response, String entity, String lastModified) {

        // Parses a single channel object as OnDemandChannelInfo. This method declares no checked
        // exception: on a parse failure it only logs, clears the result and sets the code to 1.
        // Callers must therefore check the result code instead of catching QtException.
        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONObject data = jsonobj.getJSONObject("data");

            List<OnDemandChannelInfo> list = new ArrayList<OnDemandChannelInfo>();
            OnDemandChannelInfo info = new OnDemandChannelInfo();

            info.fromJson(data);
            info.setLastModified(lastModified);

            list.add(info);

            response.setResult(list);
            response.setLastModified(lastModified);

        } catch (JSONException e) {
            Log.e("QTAPI", request.toString() + ": " + e.getMessage());
            response.setResult(null);
            response.setResultCode(1);
        }

    }

    /**
     * 获取某个电台下的点播节目列表
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatOnDemandProgramList (QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");
            int length = jsonArray.length();
            // Empty data leaves the response untouched; otherwise each element becomes an
            // OnDemandProgramInfo, in array order.
            if (length != 0) {
                List<OnDemandProgramInfo> list = new ArrayList<OnDemandProgramInfo>();

                for (int i = 0; i < length; i++) {
                    OnDemandProgramInfo categoryInfo = new OnDemandProgramInfo();
                    JSONObject data = jsonArray.getJSONObject(i);
                    categoryInfo.fromJson(data);
                    list.add(categoryInfo);
                }

                Log.d("QTAPI", "formatOnDemandProgramList : jsonArray.length is "
                        + length + ", list.size is " + list.size());
                response.setResult(list);
                response.setLastModified(lastModified);
            }

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatOnDemandProgramList", 131094, e, response.toString());
        }
    }

    /**
     * 获取某个电台下某个单集的详细信息
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatProgramDetail(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            JSONObject jsonobj = new JSONObject(entity);
            // A single program object is wrapped in a one-element list, with lastModified set only
            // on the response.
            JSONObject data = jsonobj.getJSONObject("data");

            List<OnDemandProgramInfo> list = new ArrayList<OnDemandProgramInfo>();
            OnDemandProgramInfo info = new OnDemandProgramInfo();

            info.fromJson(data);

            list.add(info);

            response.setResult(list);
            response.setLastModified(lastModified);

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatProgramDetail", 131095, e, response.toString());
        }
    }

    /**
     * 获取热播电台列表
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatOnDemandBillboardList(QTRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {


        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");
            int length = jsonArray.length();

            // The list is created before the loop and stored even when data is empty, so an empty
            // array yields an empty list rather than an untouched response.
            List<OnDemandBillboardInfo> list = new ArrayList<OnDemandBillboardInfo>();

            for (int i = 0; i < length; i++) {
                OnDemandBillboardInfo billboardInfo = new OnDemandBillboardInfo();
                JSONObject data = jsonArray.getJSONObject(i);
                billboardInfo.fromJson(data);
                list.add(billboardInfo);
            }

            Log.d("QTAPI",
                    "formatOnDemandBillboardList : jsonArray.length is " + length
                    + ", list.size is " + list.size());
            response.setResult(list);
            response.setLastModified(lastModified);

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatOnDemandBillboardList", 131104, e, response.toString());
        }
    }

    /**
     * 获取热播电台列表
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatChannelBillboardList(QTRequest request,
            QTResponse response, String entity,String lastModified) throws QtException {


        try {
            JSONObject jsonobj = new JSONObject(entity);
            JSONArray jsonArray = jsonobj.getJSONArray("data");
            int length = jsonArray.length();

            // This works like formatOnDemandBillboardList but with ChannelBillboardInfo: an empty
            // array still stores an empty list.
            List<ChannelBillboardInfo> list = new ArrayList<ChannelBillboardInfo>();

            for (int i = 0; i < length; i++) {
                ChannelBillboardInfo billboardInfo = new ChannelBillboardInfo();
                JSONObject data = jsonArray.getJSONObject(i);
                billboardInfo.fromJson(data);
                list.add(billboardInfo);
            }

            Log.d("QTAPI",
                    "formatChannelBillboardList : jsonArray.length is " + length
                    + ", list.size is " + list.size());
            response.setResult(list);
            response.setLastModified(lastModified);

        } catch (JSONException e) {
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatChannelBillboardList", 131097, e, response.toString());
        }
    }
    
    public static void formatRecommandLiveChannelList(QTRequest request,
            QTResponse response, String entity,String lastModified) {
    	
    }
    
    /**
     * 获取推荐电台在播列表
     * 
     * @param request
     * @param response
     * @param entity
     */
    public static void formatRecommendNowPlayingChannelList(QTRequest request,
            QTResponse response, String entity,String lastModified) {

    	// Catches any Exception, not just JSONException, so failures from LiveChannelInfo.fromJson
    	// or from a null entity also end as a null result with code 1. Nothing is thrown, and the
    	// message is logged only at debug level.
    	try {
    		JSONObject jsonobj = new JSONObject(entity);
    		JSONArray jsonArray = jsonobj.getJSONArray("data");
    		int length = jsonArray.length();

    		// As with the billboard formatters, an empty array stores an empty list.
    		List<LiveChannelInfo> list = new ArrayList<LiveChannelInfo>();
    		
    		for (int i = 0; i < length; i++) {
    			LiveChannelInfo liveChannelInfo = new LiveChannelInfo();
    			JSONObject data = jsonArray.getJSONObject(i);
    			liveChannelInfo.fromJson(data);
    			list.add(liveChannelInfo);
    		}

    		Log.d("QTAPI",
    				"formatRecommendNowPlayingChannelList : jsonArray.length is " + length
    				+ ", list.size is " + list.size());
    		response.setResult(list);
    		response.setLastModified(lastModified);
    		
    	} catch (Exception e) {
    		Log.d("QTAPI", "MediaFormatter.formatRecommendNowPlayingChannelList exception: " + e.getMessage());
    		response.setResult(null);
    		response.setResultCode(1);
    	}
        
    }
    
    /**
     * 解析搜索结果，返回SearchResultInfo
     * 
     * @param request
     * @param response
     * @param entity
     * @throws QtException
     */
    public static void formatSearchResult(QTSearchRequest request,
            QTResponse response, String entity, String lastModified) throws QtException {

        try {
            // The whole root object, not a "data" field, is handed to SearchResultInfo.fromJson.
            JSONObject jsonobj = new JSONObject(entity);

            SearchResultInfo info = new SearchResultInfo();
            info.fromJson(jsonobj);

            // The single result is wrapped in a list to match the list-shaped results of the other
            // formatters.
            List<SearchResultInfo> list = new ArrayList<SearchResultInfo>();
            list.add(info);

            response.setResult(list);
            response.setLastModified(lastModified);

        } catch (Exception e) {
            // Any Exception, including runtime ones raised inside fromJson, is rethrown as
            // QtException after the response is marked failed.
            response.setResult(null);
            response.setResultCode(1);
            throw new QtException("formatSearchResult", 131076, e, response.toString());
        }
    }
}
