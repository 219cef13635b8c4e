/*
 * Singleton entry point to the open API. init reads the integrationId manifest meta-data, sets up
 * tracking, clears ReflectionCache, and initializes configuration, QTLogger and QTLogBuilder. It
 * then resolves client credentials from configuration or manifest, loads a versioned QTAPI
 * singleton by reflection, and broadcasts a common log entry that LogDBBroadcastReceiver forwards.
 * sendRequest refuses to run before init, wraps each call in a QTRequest with a fresh UUID and the
 * integration ID, and hands it to that QTAPI.
 */
package fm.qingting.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import fm.qingting.common.QTAPIInterface;
import fm.qingting.common.QTBaseParam;
import fm.qingting.configuration.ConfigurationManager;
import fm.qingting.exception.QtException;
import fm.qingting.log.QTLogBuilder;
import fm.qingting.log.QTLogger;
import fm.qingting.sdk.QTRequest.RequestType;
import fm.qingting.sdk.QTRequest.RequestVersion;
import fm.qingting.util.AppInfo;
import fm.qingting.util.ReflectionCache;

import java.util.UUID;

public class QtOpenApiAgent {
	private static class SingletonContainer  
	{  
		private static QtOpenApiAgent instance = new QtOpenApiAgent();  
	}  
	/**singleton */  
	private QtOpenApiAgent()  
	{  

	}  

	/** get instance
	 */  
	public static QtOpenApiAgent getInstance()  
	{  
		return SingletonContainer.instance;  

	}


	/**
	 * if enable debug
	 */
	private boolean enableDebug = false;

	/**
	 * QTAPI instance, a singleton mode
	 */
	private QTAPIInterface api = null;

	/**
	 * shared reflection cache
	 */
	private ReflectionCache reflectionCache = null;

	/**
	 * integration ID, read from the app's meta-data
	 */
	private String integrationID = "";

	/**
	 * if has init
	 */
	private boolean initialed = false;

	private Context mContext;

	/**
	 * Replaced by a non-null requestVersion in init; kept apart from QTParamFactory's own version
	 * field.
	 */
	private String defaultVersion = RequestVersion.V6.toString();
	private String packagePrefix = "fm.qingting.sdk.openapi";

	/**
	 * get version, include QT Api version and player version
	 * @return
	 */
	public String getVersion(){
		if (this.initialed) {
			StringBuffer sb = new StringBuffer("");
			sb.append("SDK version: ").append(AppInfo.getSDKVersion(mContext)).append("\n");
			sb.append("Player version: ").append(AppInfo.getPlayerVersion());
			return sb.toString();

		}
		else{
			return "Please init first!"; 
		}
	}

	/**
	 * init with debug disabled
	 * @param context
	 * @param callback
	 * @throws QtException 
	 */

	public void init(final Context context, QTCallback callback, RequestVersion requestVersion) throws QtException {
		// Initializes TrackingAgent only after the full init; the four-argument overload alone
		// does not call TrackingAgent.init.
		this.init(context, callback, requestVersion, false);
		TrackingAgent.getInstance().init(context);
	}

	/**
	 * init with the given debug flag; setDebugMode(boolean) can change it later
	 * @param context
	 * @param callback
	 * @param requestVersion
	 * @param enableDebug
	 * @throws QtException 
	 */
	public void init(Context context, QTCallback callback, RequestVersion requestVersion, boolean enableDebug) throws QtException {
		// May be null when the key is absent, since Bundle.getString returns null then, and is ""
		// when the package lookup fails.
		integrationID = getMetaDataValue("integrationId", context);
		this.enableDebug = enableDebug;
		this.mContext = context;
		TrackingAgent.getInstance().setEnableDebug(this.enableDebug);
		TrackingAgent.getInstance().setCatchUncaughtExceptions(true);
		if (requestVersion != null) defaultVersion = requestVersion.toString();

		/**
		 * clear reflection cache
		 */
		reflectionCache = ReflectionCache.getInstance();
		// Cleared on every init, before the versioned QTAPI lookup below.
		reflectionCache.clearCaches();

		/**
		 * init configure
		 */
		ConfigurationManager.getInstance().init(context,integrationID);

		/**
		 * open log db (QTLogger)
		 */
		QTLogger.getInstance().init(context);

		/**
		 * init QTLogBuilder
		 */
		QTLogBuilder config = QTLogBuilder.getInstance();
		config.setContext(context);

		/**
		 * get clientId and clientSecret
		 */
		String clientId = ConfigurationManager.getInstance().getConfigByKey("clientId");
		String clientSecret = ConfigurationManager.getInstance()
		        .getConfigByKey("clientSecret");
		
		// Both values are taken from the qt_clientid and qt_client_secret meta-data when either
		// configured value is missing or empty, so a configured id without a secret is replaced
		// too.
		if (clientId == null || clientId.isEmpty() || clientSecret == null || clientSecret.isEmpty()) {
            try {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                clientId = appInfo.metaData.getString("qt_clientid");
                clientSecret = appInfo.metaData.getString("qt_client_secret");
            } catch (NameNotFoundException e) {
                // Code 17 signals that the app's own package info could not be read.
                throw new QtException("QtOpenApiAgent.init", 17, null, "");
            }
		}

	
		// With V6 this is fm.qingting.sdk.openapi.v6.QTAPI.
		String className = packagePrefix + "." + defaultVersion + ".QTAPI";
		api = (QTAPIInterface)reflectionCache.getSingletonInstance(className);
		api.init(context, integrationID, clientId, clientSecret, callback, enableDebug);

		// Reached only if every step above returned normally; an earlier exception leaves
		// initialed false and sendRequest rejecting calls.
		initialed = true;
		// The action matches LogDBBroadcastReceiver's check; no logtype extra is added.
		Intent logDBIntent = new Intent("fm.qingting.sdk.logdb");
		String commonLog = config.buildCommonLog();
		logDBIntent.putExtra("log", commonLog);
		context.sendBroadcast(logDBIntent);
	}

	/**
	 * send a request
	 * @param context
	 * @param mType
	 * @param param
	 * @param callback
	 * @throws QtException
	 */
	public void sendRequest(Context context, RequestType mType, QTBaseParam param, QTCallback callback) throws QtException {
		if (!initialed) {
			// Code 16 marks a request made before init.
			throw new QtException("QtOpenApiAgent.sendRequest", 16, null, "");
		}
		QTRequest mQTRequest = new QTRequest(mType, callback);
		// A new random UUID per call identifies the request.
		mQTRequest.setRequestId(UUID.randomUUID().toString());
		mQTRequest.setIntegrationID(integrationID);
		mQTRequest.setParam(param);

		api.request(mQTRequest, enableDebug);
		// Sent only after api.request returns without throwing.
		TrackingAgent.getInstance().sendStatistcsMessage("QtOpenApiAgent", mType.toString());
	}

	/**
	 *
	 * @param enableDebug
	 */
	public void setDebugMode(boolean enableDebug) {
		// Ignored before init, when api is still null.
		if (this.initialed) {
			this.enableDebug = enableDebug; 
			TrackingAgent.getInstance().setEnableDebug(enableDebug);
			api.setEnableDebug(enableDebug);
		}

	}

	/**
	 * get integration Id
	 * @return
	 */
	public String getIntegrationID() {
		return integrationID;
	}

	/**
	 * does nothing
	 * @param context
	 */
	public void updateOnlineCongig(Context context) {

	}
	
	//get meta data from AndroidManifest
	public static String getMetaDataValue(String metaData, Context context) {
		// Stays "" only when the package lookup throws; otherwise it is whatever metaData holds
		// for the key.
		String value = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(metaData);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public void clear() {
		// Leaves initialed and api as they are, so sendRequest still works afterwards.
		ReflectionCache.getInstance().clearCaches();
	}


}
