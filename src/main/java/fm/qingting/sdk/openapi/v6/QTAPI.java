/*
 * Runs the client side of a radio content web API as one shared object: callers pass typed
 * requests, each request runs on a pooled worker thread, and its result comes back through the
 * request's own callback on the main thread. Each worker first makes sure an access token is held,
 * loading it from memory, then from stored configuration, then from the server, and it keeps the
 * token's query suffix in a static string. It then picks a fetch method by request type; that
 * method builds the URL, performs the HTTP call and has MediaFormatter fill the response. init
 * must run before any other call, because it sets the configuration, HTTP helper and credentials
 * that every fetch dereferences.
 */
package fm.qingting.sdk.openapi.v6;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import fm.qingting.common.QTAPIInterface;
import fm.qingting.common.ThreadHelper;
import fm.qingting.configuration.ConfigurationManager;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.DefaultCallback;
import fm.qingting.sdk.QTCallback;
import fm.qingting.sdk.QTRequest;
import fm.qingting.sdk.QTRequest.RequestType;
import fm.qingting.sdk.QTResponse;
import fm.qingting.sdk.QTSearchRequest;
import fm.qingting.sdk.TrackingAgent;
import fm.qingting.sdk.model.v6.QTAccessToken;
import fm.qingting.sdk.params.v6.QTAllChannelsParam;
import fm.qingting.sdk.params.v6.QTCategoryAttrParam;
import fm.qingting.sdk.params.v6.QTFilteredChannelsParam;
import fm.qingting.sdk.params.v6.QTLiveChannelParam;
import fm.qingting.sdk.params.v6.QTLiveProgramsParam;
import fm.qingting.sdk.params.v6.QTOnDemandChannelParam;
import fm.qingting.sdk.params.v6.QTOnDemandProgramsParam;
import fm.qingting.sdk.params.v6.QTProgramDetailParam;
import fm.qingting.sdk.params.v6.QTSearchParam;
import fm.qingting.util.HttpHelper;
import fm.qingting.util.HttpHelper.HttpResult;

import java.util.HashMap;

import org.json.JSONObject;

public class QTAPI implements QTAPIInterface {

	/**
	 * Starts empty and is reassigned by getAccess to "?access_token=" plus the token each time a
	 * valid token is found; every fetch method appends it to its URL, so until a token is loaded
	 * those URLs carry no token. Being static, it is shared by all worker threads.
	 */
	private static String ACCESS_TOKEN_QUERY = "";

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static QTAPIInterface mInstance;

	/**
	 * Assigned only in init; setEnableDebug and every fetch method call into it, so calling them
	 * before init throws NullPointerException.
	 */
	private ConfigurationManager cfManager;
	private Context mContext;

	private String mClientId;
	private String mClientSecret;

	/**
	 * The cached token: null until getAccess loads one from stored configuration or the server,
	 * and checked by isAuthorized and getAccess through isValid.
	 */
	private QTAccessToken mAccessToken = null;
	private HttpHelper mHttpConn;

	/**
	 * Instance-wide switch for logDebug output in getAccess and in some failure branches; it is
	 * set by init and setEnableDebug.
	 */
	private boolean mEnableDebug = false;
	/**
	 * ThreadHelper.getInstance returns a shared helper, so the pool sizes set in the constructor
	 * apply to that shared helper.
	 */
	private ThreadHelper mPoolThread = ThreadHelper.getInstance();
	/**
	 * Bound to the main looper, so callbacks run on the main thread even though requests run on
	 * pool threads.
	 */
	private ResponseMainHandler mMainHandler;

	/**
	 * Private, so getInstance is the only way to create the object.
	 */
	private QTAPI() {
		mPoolThread.setCorePoolSize(3);
		mPoolThread.setMaximumPoolSize(6);
		mMainHandler = new ResponseMainHandler();
	}

	/**
	 * 
	 * 将请求结果封装为QTResponse，传送给回调函数
	 * 
	 */
	class NetRequestRunnable implements Runnable {
		/**
		 * mResponse is created fresh at the start of run, so a runnable produces one response per
		 * execution.
		 */
		private QTRequest mRequest;
		private QTResponse mResponse;
		private boolean enableDebug = false;

		public NetRequestRunnable(QTRequest request, boolean debugFlag) {
			this.mRequest = request;
			this.enableDebug = debugFlag;
		}

		/**
		 * 请求进入运行状态之前，先做一次验证，并且将ACCESS_TOKEN管理起来
		 */
		private void needRequest() {
			// 需要access_token才能访问
			if (!isAuthorized()) {
				// Fetches a token only when none is held; if getAccess throws, the error is
				// reported and logged here and run continues to the data fetch, which then appends
				// whatever ACCESS_TOKEN_QUERY holds at that moment.
				try {
					getAccess(mRequest, mResponse);
				} catch (QtException e) {
					// 统计服务
					TrackingAgent.getInstance().onError(e);
					// 输出错误到控制台
					if (e != null) {
						Log.e("QTAPI", e.getMessage());
					}
				}
			}
		}

		/*
		 * 返回数据给调用方，即将数据封装之后调用handler返回
		 */
		private final void response() {
			// Nothing is posted when the request has no callback; init avoids this for its own
			// request by supplying DefaultCallback.
			if (mRequest != null && mRequest.getCallback() != null
					&& mResponse != null) {
				// 调用handler返回结果数据
				Message msg;
				// The detail result code becomes msg.what, but handleMessage reads only msg.obj.
				msg = mMainHandler.obtainMessage(mResponse.getDetailResultCode(), mResponse);
				mMainHandler.sendMessage(msg);
			}
		}

		@Override
		public void run() {
			Log.d("QTAPI", "Will send request: " + mRequest);
			// Built before the try block, so response() has an object to deliver even when the
			// dispatch throws.
			mResponse = new QTResponse(mRequest);
			try {
				// For a QTSearchRequest the token check and the switch are both skipped, so
				// response() delivers the response just built here, without any HTTP call.
				if (!(mRequest instanceof QTSearchRequest)) {
					needRequest();
					// Each case fills mResponse through one fetch method; a type with no case
					// falls to default and leaves the response as constructed.
					switch (mRequest.getRequestType()) {
					// If needRequest already loaded a token, this call takes the memory branch of
					// getAccess and only fills mResponse with code 200; if needRequest's attempt
					// threw, this is a second server attempt, and its exception reaches the outer
					// catch.
					case GET_ACCESS:
						getAccess(mRequest, mResponse);
						break;
					case GET_MEDIA_CENTER_LIST:
						getMediaCenterList(mRequest, mResponse);
						break;
					case GET_CATEGORIES:
						getCategories(mRequest, mResponse);
						break;
					case GET_LIVE_CATEGORY_ATTRS:
						getLiveCategoryAttrs(mRequest, mResponse);
						break;
					case GET_CATEGORY_ATTR:
						getCategoryAttr(mRequest, mResponse);
						break;

					case GET_ALL_CHANNELS:
						getAllChannels(mRequest, mResponse);
						break;
					case GET_FILTERED_CHANNELS:
						getFilteredChannels(mRequest, mResponse);
						break;
					case GET_LIVE_CHANNEL_DETAIL:
						getLiveChannelDetail(mRequest, mResponse);
						break;
					case GET_ON_DEMAND_CHANNEL_DETAIL:
						getOnDemandChannelDetail(mRequest, mResponse);
						break;
					case GET_ON_DEMAND_PROGRAMS:
						getOnDemandPrograms(mRequest, mResponse);
						break;
					case GET_PROGRAM_DETAIL:
						getProgramDetail(mRequest, mResponse);
						break;
					case GET_LIVE_PROGRAMS:
						getLivePrograms(mRequest, mResponse);
						break;
					case GET_CHANNEL_BILLBOARD:
						getChannelBillboard(mRequest, mResponse);
						break;
					case GET_ON_DEMAND_BILLBOARD:
						getOnDemandBillboard(mRequest, mResponse);
						break;
					case SEARCH:
						search(mRequest, mResponse);
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				// 统计
				TrackingAgent.getInstance().onError(e);
				// 控制台输出错误
				if (e != null) {
					Log.e("QTAPI", e.getMessage());
				}
			}
			// Called outside the try block, so the callback also receives the response after an
			// exception, carrying whatever result and code were set before the failure.
			response();
		}
	}
	
	class ResponseMainHandler extends Handler {
		public ResponseMainHandler() {
			super(Looper.getMainLooper());
		}

	    /**
	     * response() posts only when the request and its callback are non-null, so for those
	     * messages this callback dereference does not see a null.
	     */
	    public void handleMessage(Message msg) {
	    	QTResponse response = (QTResponse)msg.obj;
	    	QTRequest request = response.getRequest();
	    	QTCallback callback = request.getCallback();
	    	callback.onQTCallback(response);
	    }

	}

	// =================================================================================
	// QTAPIInterface 接口
	// =================================================================================
	@Override
	public void init(Context context, String integration_id, String client_id,
			String client_secret, QTCallback callback, boolean debugFlag) throws QtException {

		// The client id and secret are kept for the POST that getAccess sends when no valid token
		// is in memory or storage.
		this.mClientId = client_id;
		this.mClientSecret = client_secret;
		this.mEnableDebug = debugFlag;
		this.mContext = context;
		// 获取ConfigurationManager实例
		this.cfManager = ConfigurationManager.getInstance();
		// The debug flag given to init is passed to the HTTP helper here; setEnableDebug changes
		// it later.
		this.mHttpConn = HttpHelper.getInstance(this.mContext, debugFlag);
		
		// 创建认证请求
		QTRequest request;
		// 如果客户端调用时，没有传递callback参数
		if (callback == null) {
			// A null callback is replaced with DefaultCallback, because response() skips delivery
			// for a request without a callback.
			callback = new DefaultCallback();
			request = new QTRequest(RequestType.GET_ACCESS, callback);
		} else {
			request = new QTRequest(RequestType.GET_ACCESS, callback);
		}
		// The integration id goes only on this token request; getApiURL reads it from each
		// request, so other requests must set their own.
		request.setIntegrationID(integration_id);
		// The token fetch is queued on the pool, so init returns before a token exists; requests
		// made right after do their own check in needRequest.
		request(request);
	}

	@Override
	public void setEnableDebug(boolean enable) {
		// Pushes the flag to the configuration manager and the HTTP helper as well, so both must
		// already exist, which init ensures.
		mEnableDebug = enable;
		cfManager.setEnableDebug(enable);
		mHttpConn.setEnableDebug(enable);
	}

	@Override
	public boolean isEnableDebug() {
		return mEnableDebug;
	}

	@Override
	public boolean isAuthorized() {
		// access_token存在且有效
		if (mAccessToken != null && mAccessToken.isValid()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void request(QTRequest request) {
		// Delegates with the per-request debug flag set to false.
		request(request, false);
	}

	@Override
	public void request(QTRequest request, boolean enableDebug) {
		// Returns at once; the HTTP work and the callback happen later on pool and main threads.
		mPoolThread.execute(new NetRequestRunnable(request, enableDebug));
	}

	// =================================================================================
	// 实现接口
	// =================================================================================

	/**
	 * 
	 * 获取ACCESS_TOKEN<br>
	 * 先从内存和数据库中查找有效的ACCESS_TOKEN<br>
	 * 如果有，就直接返回，否则，则重新到相应服务器上重新申请
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getAccess(QTRequest request, QTResponse response)
			throws QtException {
		// 先从内存中快速读取,检查是否存在，且未到重新申请时间
		if (mAccessToken != null && mAccessToken.isValid()) {
			logDebug(
					"Retrive AccessToken from Memory",
					mEnableDebug);
			// The query string is refreshed even on a memory hit, so ACCESS_TOKEN_QUERY always
			// follows the token that was last found valid.
			ACCESS_TOKEN_QUERY = "?access_token=" + mAccessToken.getToken();
			response.setResult(mAccessToken);
			response.setResultCode(200);
			return;
		}
		// 内存没有得到的话，再从数据库中读取
		try {
			logDebug(
					"Retrive AccessToken from Database",
					mEnableDebug);
			// Second source: the token and expiry saved by an earlier server fetch under these two
			// keys.
			String originToken = cfManager
					.getConfigByKey("qtopen_access_token");
			String originExpire = cfManager
					.getConfigByKey("qtopen_access_expire");
			// A missing or non-numeric stored expiry makes parseLong throw; the empty catch then
			// leaves mAccessToken as it was, and control falls through to the server fetch.
			long expiresMillis = Long.parseLong(originExpire);
			// The stored token replaces mAccessToken before its validity is checked, so an expired
			// stored token stays cached until a server fetch overwrites it.
			mAccessToken = new QTAccessToken(originToken, expiresMillis);
		} catch (Exception e) {
		}
		if (mAccessToken != null && mAccessToken.isValid()) {
			ACCESS_TOKEN_QUERY = "?access_token=" + mAccessToken.getToken();
			response.setResult(mAccessToken);
			response.setResultCode(200);
			return;
		}
		// 内存和数据库都没有读取到的话，就需要重新从openAPI中重新获得了
		logDebug("Retrive AccessToken from OpenAPI",
				mEnableDebug);
		// The credentials go in the POST body as client_id and client_secret.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", mClientId);
		params.put("client_secret", mClientSecret);
		try {
			String oauthURL = cfManager.getApiURL(mContext, RequestType.GET_ACCESS,
					request.getIntegrationID());
			request.setApiURL(oauthURL);
			HttpResult httpResult = mHttpConn.doPost(oauthURL, params,
					request.getLastModified(), request.getRequestId());
			// Only status 200 is parsed; any other status sets a null result and leaves the result
			// code unchanged.
			if (httpResult.statusCode == 200) {
				JSONObject jsonObj = new JSONObject(httpResult.message);
				// A 200 reply without an access_token key leaves the response untouched.
				if (jsonObj.has("access_token")) {
					Log.d("QTAPI", "QTAPI.getAccessToken refresh access token");
					String access_token = jsonObj.getString("access_token");
					long expire_in = jsonObj.getInt("expires_in");

					// 过期时间（秒），提前120秒失效
					long expiresMillis = (System.currentTimeMillis() / 1000)
							+ expire_in - 120;

					// Despite its name, expiresMillis holds seconds: with currentTimeMillis
					// 1,000,000 the current time is 1,000 s, and expires_in 3600 gives 1000 + 3600
					// - 120 = 4480. The same value is stored and later read back at parseLong, so
					// both paths use the same unit.
					mAccessToken = new QTAccessToken(access_token, expiresMillis);
					ACCESS_TOKEN_QUERY = "?access_token=" + mAccessToken.getToken();
					response.setResult(mAccessToken);
					response.setJsonRaw(httpResult.message);
					response.setResultCode(200);

					// Both keys are saved so a later run can take the stored-configuration branch
					// instead of posting again.
					cfManager.updateConf("qtopen_access_token",
							access_token, "ALL");
					cfManager.updateConf("qtopen_access_expire",
							String.valueOf(expiresMillis),
							"ALL");
				}
			} else {
				Log.e("QTAPI", "getAccess returns error, please check logDB for detail RequestID: ["+request.getRequestId()+"]");
				response.setResult(null);
			}

		} catch (Exception exp) {
			// Network and JSON failures alike end here: the result is cleared, the code becomes
			// 65538, and the exception is rethrown wrapped with the request text to needRequest or
			// to run's catch.
			response.setResult(null);
			response.setResultCode(65538);
			throw new QtException("getAccess", 65538, exp, request.toString());
		}

	}

	/**
	 * 获取媒体中心列表
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getMediaCenterList(QTRequest request, QTResponse response)
			throws QtException {
		// The URL is the configured address for this type plus the token suffix; with an empty
		// ACCESS_TOKEN_QUERY it is sent without a token.
		String listURL = cfManager.getApiURL(mContext, RequestType.GET_MEDIA_CENTER_LIST,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL,
				request.getLastModified(), request.getRequestId());
		// The HTTP status is stored first; this method's failure branch does not override it, so
		// the callback sees the raw status, such as 404.
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			// MediaFormatter sets the parsed result on the response; the raw JSON is kept
			// alongside it.
			MediaFormatter.formatMediaCenterList(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getChannelBillboard returns error, please check logDB for detail RequestID: ["+request.getRequestId()+"]");
			response.setResult(null);
		}
	}

	/**
	 * 获取所有分类
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getCategories(QTRequest request, QTResponse response)
			throws QtException {
		String listURL = cfManager.getApiURL(mContext, RequestType.GET_CATEGORIES,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatCategories(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getCategories returns error, please check logDB for detail RequestID: [" + request.getRequestId() + "]");
			response.setResult(null);
			// Unlike getMediaCenterList, a failure replaces the HTTP status with this method's own
			// code, so a 404 reaches the callback as 65539.
			response.setResultCode(65539);
		}
	}

	/**
	 * 获取直播过滤属性类表
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getLiveCategoryAttrs(QTRequest request, QTResponse response)
			throws QtException {		
		String listURL = cfManager.getApiURL(mContext, RequestType.GET_LIVE_CATEGORY_ATTRS,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatCategoryAttr(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getLiveCategoryAttrs returns error, please check logDB for detail RequestID: [" + request.getRequestId() + "]");
			response.setResult(null);
			response.setResultCode(65540);
		}
	}

	/**
	 * 获取点播过滤属性列表
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getCategoryAttr(QTRequest request, QTResponse response)
			throws QtException {
		QTCategoryAttrParam param = (QTCategoryAttrParam) request.getParam();
		// The category id travels as a separate argument to doGet rather than being joined into
		// listURL here.
		String[] urlParams = { param.getmCategoryId(), };
		String listURL = cfManager.getApiURL(mContext, RequestType.GET_CATEGORY_ATTR,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL, urlParams,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatCategoryAttr(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getCategoryAttr returns error, please check logDB for detail RequestID: [" + request.getRequestId() + "]");
			response.setResult(null);
			response.setResultCode(65541);
		}
	}

	/**
	 * 获取所有频道
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getAllChannels(QTRequest request, QTResponse response)
			throws QtException {
		QTAllChannelsParam param = (QTAllChannelsParam) request.getParam();
		String categoryID = param.getmCategoryId();
		String[] urlParams = { categoryID, param.getmCurrentPage(), };
		String listURL = cfManager.getApiURL(mContext, RequestType.GET_ALL_CHANNELS,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL, urlParams,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			// The category id is copied onto the request only on success, before formatting, so
			// formatChannelList can read it from the request.
			request.setCategoryId(categoryID);
			MediaFormatter.formatChannelList(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getAllChannels returns error, please check logDB for detail RequestID: [" + request.getRequestId()
					+ "]");
			response.setResult(null);
			response.setResultCode(65542);
		}
	}

	/**
	 * 获取过滤后的频道
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getFilteredChannels(QTRequest request, QTResponse response)
			throws QtException {
		QTFilteredChannelsParam param = (QTFilteredChannelsParam) request
				.getParam();
		String categoryID = param.getmCategoryId();
		// Category, attribute and page are passed to doGet in this order.
		String[] urlParams = { categoryID, param.getmAttribute(),
				param.getmCurrentPage(), };
		String listURL = cfManager.getApiURL(mContext,
				RequestType.GET_FILTERED_CHANNELS,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL, urlParams,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			request.setCategoryId(categoryID);
			MediaFormatter.formatChannelList(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			// This failure is logged only when mEnableDebug is true, whereas getAllChannels logs
			// its failure unconditionally.
			logDebug(
					"getAllChannels returns error, please check logDB for detail RequestID: ["+request.getRequestId()+"]",
					mEnableDebug);
			response.setResult(null);
			response.setResultCode(65543);
		}

	}

	/**
	 * 获取直播频道的详情
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getLiveChannelDetail(QTRequest request, QTResponse response)
			throws QtException {
		QTLiveChannelParam param = (QTLiveChannelParam) request.getParam();
		String channelID = param.getmChannelId();
		String[] urlParams = { channelID, };
		String listURL = cfManager.getApiURL(mContext,
				RequestType.GET_LIVE_CHANNEL_DETAIL,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL, urlParams,
				request.getLastModified(), request.getRequestId());
		// On a non-200 status the code is replaced with 65544 in the branch below.
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatLiveChannel(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getLiveChannelDetail returns error, please check logDB for detail RequestID: [" + request.getRequestId()
					+ "]");
			response.setResult(null);
			response.setResultCode(65544);
		}
	}

	/**
	 * 获取点播频道详情
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getOnDemandChannelDetail(QTRequest request,
			QTResponse response) throws QtException {
		QTOnDemandChannelParam param = (QTOnDemandChannelParam) request
				.getParam();
		String channelID = param.getmChannelId();
		String[] urlParams = { channelID, };
		String listURL = cfManager.getApiURL(mContext,
				RequestType.GET_ON_DEMAND_CHANNEL_DETAIL,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL, urlParams,
				request.getLastModified(), request.getRequestId());
		// Same pattern as the live detail: the HTTP status first, replaced by 65545 on failure.
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatOnDemandChannelDetail(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getOnDemandChannelDetail returns error,please check logDB for detail RequestID: [" + request.getRequestId()
					+ "]");
			response.setResult(null);
			response.setResultCode(65545);
		}

	}

	/**
	 * 获取某个直播频道指定日期的节目列表
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getLivePrograms(QTRequest request, QTResponse response)
			throws QtException {
		QTLiveProgramsParam param = (QTLiveProgramsParam) request.getParam();
		// The channel id and a day-of-week string from the param select the schedule.
		String[] urlParams = { param.getmChannelId(),
				param.getmDayOfWeekString(), };
		String listURL = cfManager.getApiURL(mContext,
				RequestType.GET_LIVE_PROGRAMS, request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL, urlParams,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatLivePrograms(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			logDebug("getLivePrograms returns error, please check logDB for detail RequestID: ["
							+ request.getRequestId() + "]", mEnableDebug);
			response.setResult(null);
			response.setResultCode(65552);
		}
	}

	/**
	 * 根据点播频道ID获取节目列表
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getOnDemandPrograms(QTRequest request, QTResponse response)
			throws QtException {
		QTOnDemandProgramsParam param = (QTOnDemandProgramsParam) request
				.getParam();
		// The channel id and the current page select one page of programs.
		String[] urlParams = { param.getmChannelId(), param.getmCurrentPage(), };
		String listURL = cfManager.getApiURL(mContext,
				RequestType.GET_ON_DEMAND_PROGRAMS,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL, urlParams,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatOnDemandProgramList(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getOnDemandPrograms returns error, please check logDB for detail RequestID: ["
							+ request.getRequestId() + "]");
			response.setResult(null);
			response.setResultCode(65553);
		}
	}

	/**
	 * 获取某个节目的详情
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getProgramDetail(QTRequest request, QTResponse response)
			throws QtException {
		QTProgramDetailParam param = (QTProgramDetailParam) request.getParam();
		String[] urlParams = { param.getmProgramId(), };
		String listURL = cfManager.getApiURL(mContext,
				RequestType.GET_PROGRAM_DETAIL, request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		// This call uses the doGet overload that takes no request id.
		HttpResult httpResult = mHttpConn.doGet(listURL, urlParams,
				request.getLastModified());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatProgramDetail(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			logDebug("getProgramDetail returns error, please check logDB for detail RequestID: ["
							+ request.getRequestId() + "]", mEnableDebug);
			response.setResult(null);
			response.setResultCode(65554);
		}

	}

	/**
	 * 搜索节目数据
	 * 
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void search(QTRequest request, QTResponse response)
			throws QtException {
		QTSearchParam param = (QTSearchParam) request.getParam();
		String typeStr = param.getTypeString();
		// The keyword and the type string from QTSearchParam form the URL arguments.
		String[] urlParams = { param.getKeyWord(), typeStr, };
		String listURL = cfManager.getApiURL(mContext, RequestType.SEARCH,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL, urlParams,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatSearchList(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI",
					"search returns error, please check logDB for detail RequestID: ["+request.getRequestId()+"]");
			// As in getMediaCenterList, a failure keeps the HTTP status as the result code.
			response.setResult(null);
		}
	}

	/**
	 * 获取点播的滚动封面节目列表
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getOnDemandBillboard(QTRequest request, QTResponse response)
			throws QtException {
		String listURL = cfManager.getApiURL(mContext, RequestType.GET_ON_DEMAND_BILLBOARD,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatOnDemandBillboardList(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getMediaCenterList returns error, please check logDB for detail RequestID: ["
							+ request.getRequestId() + "]");
			response.setResult(null);
			// Shares failure code 65555 with getChannelBillboard, so the code alone does not tell
			// the two apart.
			response.setResultCode(65555);
		}
	}

	/**
	 * 获取直播的滚动封面节目
	 * @param request
	 * @param response
	 * @throws QtException
	 */
	private void getChannelBillboard(QTRequest request, QTResponse response)
			throws QtException {
		String listURL = cfManager.getApiURL(mContext, RequestType.GET_CHANNEL_BILLBOARD,
				request.getIntegrationID())
				+ ACCESS_TOKEN_QUERY;
		request.setApiURL(listURL);
		HttpResult httpResult = mHttpConn.doGet(listURL,
				request.getLastModified(), request.getRequestId());
		response.setResultCode(httpResult.statusCode);
		if (httpResult.statusCode == 200) {
			MediaFormatter.formatChannelBillboardList(request, response,
					httpResult.message, httpResult.lastModified);
			response.setJsonRaw(httpResult.message);
		} else {
			Log.e("QTAPI", "getMediaCenterList returns error, please check logDB for detail RequestID: ["
							+ request.getRequestId() + "]");
			response.setResult(null);
			// Same code as the on-demand billboard failure.
			response.setResultCode(65555);
		}

	}

	/**
	 * 调试信息输出
	 * 
	 * @param msg
	 * @param enable
	 */
	private void logDebug(String msg, boolean enable) {
		// Prints only when the flag passed in is true; callers pass mEnableDebug.
		if (enable) {
			Log.d("QTAPI", msg);
		}
	}

	/**
	 * 单例模式获取对象
	 * 
	 * @return
	 */
	public static QTAPIInterface getInstance() {
		// Creates the object on the first call and returns the same one after that.
		if (mInstance == null) {
			mInstance = new QTAPI();
		}
		return mInstance;
	}

}
