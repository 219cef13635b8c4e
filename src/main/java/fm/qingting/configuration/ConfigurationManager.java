/*
 * Holds the SDK configuration in memory. After init opens the database through DBManager, it
 * copies three things into maps: the global settings (integration "ALL"), the settings of one
 * integration, and all API URL entries. Reads then use these maps only. Integration settings
 * override global ones, and getApiURL builds full URLs from the cached entries and the cached
 * domain. updateConf writes to the database, and the change shows in reads only after
 * refreshCachedConf reloads the settings.
 */
package fm.qingting.configuration;

import android.content.Context;

import fm.qingting.common.db.DBManager;
import fm.qingting.common.db.RequestBean;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTRequest;

import java.util.HashMap;

public class ConfigurationManager {
	/* 一级 Key，用于标记读取的 Conf 属于某个 Integration */
	private String integrationID = "ALL";
	private boolean enableDebug = false;
	
	private DBManager dbManager = null;

	private HashMap<String,String> globalConfs = new HashMap<String,String>();
	private HashMap<String, String> channelConfs = new HashMap<String, String>();
	/**
	 * Keyed by the request type string joined with either a category id or ALL.
	 */
	private HashMap<String, RequestBean> urls = new HashMap<String, RequestBean>();
	private ConfigurationManager() {
		dbManager = DBManager.getInstance();
	}

	/**
	 * Each cache loader fills its map only while that map is empty, and returns true only then; a
	 * filled map is left as it is.
	 */
	private boolean cacheAllApiUrls() {
		boolean isSuc = false;
		if (urls.size() == 0) {
			urls = dbManager.getAllApiUrl();
			isSuc = true;
		}
		return isSuc;
	}

	/**
	 * Because this loads only into an empty map, a second init with another integration id keeps
	 * the first id's settings; refreshCachedConf clears the map first and so does reload it.
	 */
	private boolean cacheChannelConf(String integrationID) {
		boolean isSuc = false;
		if (channelConfs.size() == 0) {
			channelConfs = dbManager.getConfigurationByIntegrateID(integrationID);
			isSuc = true;
		}
		return isSuc;
	}

	private boolean cacheGlobalConf() {
		boolean isSuc = false;
		if (globalConfs.size() == 0) {
			globalConfs = dbManager
					.getConfigurationByIntegrateID(Configuration.GLOBAL_CONFIG_INTEGRATION_ID);
			isSuc = true;
		}
		return isSuc;
	}

	public static ConfigurationManager getInstance() {
		return SingletonContainer.instance;
	}

	/**
	 * Tries the key requestType + categoryID first, then requestType + "ALL": category 12 gives
	 * T12, else TALL. The URL is domain + version + path, with the version left out when it reads
	 * "null". If neither key is cached, the result is an empty string.
	 */
	public String getApiURL(Context context ,QTRequest.RequestType requestType,String categoryID) {
		
		RequestBean bean = null;
		
		String fullUrl = "";
		if (urls.containsKey(requestType.toString() + categoryID)) {
			bean = urls
					.get(requestType.toString() + categoryID);
			fullUrl = (bean.getVersion() == null || "null".equals(bean
					.getVersion())) ? getConfigByKey(Configuration.OPEN_API_DOMAIN)
					+ bean.getUrl() : getConfigByKey(Configuration.OPEN_API_DOMAIN)
					+ bean.getVersion() + bean.getUrl();
		} else if (urls.containsKey(requestType.toString()
				+ Configuration.GLOBAL_CONFIG_INTEGRATION_ID)) {
			bean = urls.get(requestType.toString()
					+ Configuration.GLOBAL_CONFIG_INTEGRATION_ID);
			fullUrl = (bean.getVersion() == null || "null".equals(bean
					.getVersion())) ? getConfigByKey(Configuration.OPEN_API_DOMAIN)
					+ bean.getUrl() : getConfigByKey(Configuration.OPEN_API_DOMAIN)
					+ bean.getVersion() + bean.getUrl();
		}
		return fullUrl;
	}

	/**
	 * A per-integration value wins over a global one; a key found in neither map gives an empty
	 * string.
	 */
	public String getConfigByKey(String key) {
		if (channelConfs.containsKey(key))
			return channelConfs.get(key);
		else if (globalConfs.containsKey(key))
			return globalConfs.get(key);
		return "";
	}

	/**
	 * Must run before any lookup: the caches are filled only after initDB. Lookups made before
	 * that find empty maps and return empty strings.
	 */
	public void init(Context context, String integrationId) throws QtException {
		integrationID = integrationId;
		// 初始化DB
		this.dbManager.initDB(context);
		// 缓存 Global Conf 内容
		this.cacheGlobalConf();
		// 缓存 Channel Conf 内容
		this.cacheChannelConf(integrationId);
		// 缓存 ApiURL 内容
		this.cacheAllApiUrls();
	}

	public boolean isEnableDebug() {
		return enableDebug;
	}

	/**
	 * Clears and reloads only the two settings maps; the URL cache keeps its entries. Always
	 * returns true.
	 */
	public Boolean refreshCachedConf(Context context) {
		// 释放之前的缓存
		globalConfs.clear();
		channelConfs.clear();

		// 缓存 Global Conf 內容
		this.cacheGlobalConf();
		// 缓存 Channel Conf 內容
		this.cacheChannelConf(this.integrationID);

		return true;
	}
	
	public void setEnableDebug(boolean enableDebug) {
		this.enableDebug = enableDebug;
	}

	/**
	 * Inserts when the key has no row for this integration and updates it otherwise; the cached
	 * maps stay unchanged.
	 */
	public boolean updateConf(String key, String value, String integrationID) {
		if (!dbManager.isKeyExistInConf(key, integrationID)) {
			return DBManager.getInstance().insertConfiguration(key, value, integrationID);
		} else {
			return dbManager.updateConfiguration(key, value, integrationID);
		}

	}
	/**
	 * Holder idiom: the JVM creates the single instance on the first call to getInstance, and
	 * class initialization keeps concurrent callers from creating a second one.
	 */
	private static class SingletonContainer {
		private static ConfigurationManager instance = new ConfigurationManager();
	}
}
