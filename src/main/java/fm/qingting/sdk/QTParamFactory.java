/*
 * Holder-idiom singleton that builds the parameter object for a request. It maps a RequestType to
 * a class name inside a version-named package under fm.qingting.sdk.params, fetches that class's
 * constructor from ReflectionCache and instantiates it with no arguments. Types without their own
 * mapping get QTBaseParam from the same package.
 */
package fm.qingting.sdk;

import fm.qingting.common.QTBaseParam;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTRequest.RequestType;
import fm.qingting.sdk.QTRequest.RequestVersion;
import fm.qingting.util.ReflectionCache;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class QTParamFactory {

	/**
	 * Replaced by every non-null version passed in, so a later call with a null version reuses the
	 * last version given rather than V6.
	 */
	String defaultVersion = RequestVersion.V6.toString();
	String packagePrefix = "fm.qingting.sdk.params";
	
	private static class SingletonContainer  
	{  
		/**
		 * Created on the first getInstance call, when the JVM initializes this holder class.
		 */
		private static QTParamFactory instance = new QTParamFactory();  
	}  
	/** 
	 * singleton
	 */  
	private QTParamFactory()  
	{  

	}  

	/** 
	 * get QTParamFactory instance
	 */  
	public static QTParamFactory getInstance()  
	{  
		return SingletonContainer.instance; 

	}

	/**
	 * get param class with reflection
	 * @param type(RequestType)
	 * @return
	 * @throws QtException
	 */
	public QTBaseParam getQtParamsByRequestType(RequestType type,RequestVersion version) throws QtException {
		QTBaseParam mQTBaseParam = null;
		String paramClassName;
		if (version != null) defaultVersion = version.toString();
		// For example, SEARCH with V6 gives fm.qingting.sdk.params.v6.QTSearchParam.
		String packageName = packagePrefix + "." + defaultVersion;
		switch (type) {
			case SEARCH:
				paramClassName = packageName + ".QTSearchParam";
				break;
			case GET_ALL_CHANNELS:
				paramClassName = packageName + ".QTAllChannelsParam";
				break;
			case GET_FILTERED_CHANNELS:
				paramClassName = packageName + ".QTFilteredChannelsParam";
				break;
			case GET_CATEGORY_ATTR:
				paramClassName = packageName + ".QTCategoryAttrParam";
				break;
			case GET_ON_DEMAND_CHANNEL_DETAIL:
				paramClassName = packageName + ".QTOnDemandChannelParam";
				break;
			case GET_LIVE_CHANNEL_DETAIL:
				paramClassName = packageName + ".QTLiveChannelParam";
				break;
			case GET_ON_DEMAND_PROGRAMS: 
				paramClassName = packageName + ".QTOnDemandProgramsParam";
				break;
			case GET_LIVE_PROGRAMS: 
				paramClassName = packageName + ".QTLiveProgramsParam";
				break;
			case GET_PROGRAM_DETAIL: 
				paramClassName = packageName + ".QTProgramDetailParam";
				break;
			case GET_ONDEMAND_CHANNEL: 
				paramClassName = packageName + ".QTFilteredChannelParam";
				break;
			// Types such as GET_CATEGORIES or GET_ACCESS land here.
			default: //NO NEED PARAM
				paramClassName = packageName + ".QTBaseParam";
		}
		//get constructor from cache
		Constructor<?> constructor = ReflectionCache.getInstance().getConstroctor(paramClassName, 0);
		try {
			mQTBaseParam = (QTBaseParam)constructor.newInstance((Object[])null);
		} catch (Exception e) {
			List<String> extInfo = new ArrayList<String>();
			extInfo.add(type + "");
			extInfo.add(version.toString());
			// Any instantiation exception is wrapped as QtException code 2, with the type and
			// version strings as extra info.
			throw new QtException("getQtParamsByRequestType", 2, e, extInfo);
		}
		
		return mQTBaseParam;
	}

}
