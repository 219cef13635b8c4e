/*
 * Shared constants with no state: log type tags, keys for settings read through
 * ConfigurationManager.getConfigByKey, and setting keys with their allowed values. If a key has no
 * stored entry, getConfigByKey returns an empty string, so a misspelled key fails quietly.
 */
package fm.qingting.configuration;

public class Configuration {
	public static final String LOG_TYPE_OPEN_SEARCH = "opensearch";
	public static final String LOG_TYPE_OPEN_PLAY = "QTPlayer";
	public static final String LOG_TYPE_OPEN_API_HTTP = "openapihttp";
	public static final String DEFAULT_LOG_API_CAT = "QTAPI";
	
	
	public static final String TD_APP_ID = "tdappid";
	public static final String UMENG_APP_ID = "umengappid";
	public static final String UMENG_MSG_ID = "umengmsgid";
	/**
	 * This and the next keys name entries in the configuration store, not the values themselves.
	 */
	public static final String OPEN_API_LOCATION = "openapi_location";

	public static final String ENABLE_PROXY = "enable_proxy";
	public static final String PROXY_TCP = "proxy_tcp";
	public static final String PROXY_WAP = "proxy_wap";
	/**
	 * An intent action string, not a configuration key.
	 */
	public static final String LOGDB_BRODCAST_INTENT = "fm.qingting.sdk.logdb";
	/**
	 * getApiURL puts the value stored under this key in front of every API path; if nothing is
	 * stored, the URL starts with the path alone.
	 */
	public static final String OPEN_API_DOMAIN = "openapi_domain";
	public static final String OPEN_API_VERSION = "openapi_version";
	// 日志上传地址的Key
	public static final String LogApiUrl = "openapi_log_upload_url";
	// 日志发送的轮询间隔
	public static final String NormalPollInterval = "openapi_logupload_normalinterval";
	public static final String LongerPollInterval = "openapi_logupload_longerinterval";
	public static final String MaxItemNumToSendPerTime = "openapi_logupload_maxitem";
	/**
	 * Integration id under which global settings are stored. getApiURL also appends it to the
	 * request type as its fallback key: type T with no category entry is looked up as TALL.
	 */
	public static final String GLOBAL_CONFIG_INTEGRATION_ID = "ALL";

	public static final String EXPIRE_KEY = "qtopen_access_expire";
	public static final String CLIENT_ID = "clientId";
	public static final String CLIENT_SECRET = "clientSecret";
	
	public static final String TOKEN_KEY = "qtopen_access_token";
	public static final String DEFAULT_DOWNLOAD_FOLDER = "default_download_folder";
	
	public static final String SETTING_KEY_AUDIO = "AudioQuality";	// 值int
	/**
	 * Values for the AudioQuality setting, stored as an int: 0, 1 or 2.
	 */
	public static final int SETTING_VALUE_AUDIO_SMART = 0;
	public static final int SETTING_VALUE_QUDOQUALITY_FL = 1;
	public static final int SETTING_VALUE_QUDOQUALITY_HD = 2;
	public static final String SETTING_KEY_AUTOPLAY = "AutoPlay";	//值 boolean
	public static final boolean SETTING_VALUE_AUTOPLAY_ON = true;
	public static final boolean SETTING_VALUE_AUTOPLAY_OFF = false;
	
	public static final String SETTING_KEY_ONLYWIFI = "OnlyWifi";	//值 boolean
	public static final boolean SETTING_VALUE_ONLYWIFI_ON = true;
	public static final boolean SETTING_VALUE_ONLYWIFI_OFF = false;
	
	public static final String SETTING_KEY_PUSH_NEWS = "PushNews";
	public static final boolean SETTING_VALUE_PUSH_NEWS_ON = true;
	public static final boolean SETTING_VALUE_PUSH_NEWS_OFF = false;
	
	public static final String SETTING_KEY_PUSH_SMART = "PushSmart";
	public static final boolean SETTING_VALUE_PUSH_SMART_ON = true;
	public static final boolean SETTING_VALUE_PUSH_SMART_OFF = false;
	
	public static final String SETTING_KEY_PUSH_UPDATE = "PushUpdate";
	public static final boolean SETTING_VALUE_PUSH_UPDATE_ON = true;
	public static final boolean SETTING_VALUE_PUSH_UPDATE_OFF = false;
	
	/**
	 * Generic on and off values for boolean settings that have no pair of their own.
	 */
	public static final boolean SETTING_VALUE_ON = true;
	public static final boolean SETTING_VALUE_OFF = false;

}
