/*
 * Reports version details of the running app: the installed version code from the package manager,
 * several version strings read from the current version record held by the DBManager singleton,
 * and the integrationId metadata value fetched through QtOpenApiAgent.
 */
package fm.qingting.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import fm.qingting.common.db.DBManager;
import fm.qingting.sdk.QtOpenApiAgent;

public class AppInfo {
	public static int getCurrentVersionCode(Context context) {
		int versionCode = 10000;
		// Any exception from the package lookup is printed and swallowed, so callers get the
		// fallback 10000 instead of an error.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getCurrentInternalVersion(Context context) {
		String internalVersion = "";
		return internalVersion;
	}
	
	public static String getDBVersion(Context context)
	{
		return DBManager.getInstance().getCurrentVersion().getCurrentDBVersion();
	}
	
	public static String getPlayerVersion() {
		return DBManager.getInstance().getCurrentVersion().getPlayerVersion();
	}

	public static String getRemoteVersion(Context context)
	{
		return DBManager.getInstance().getCurrentVersion().getRemoteVersion();
	}
	
	public static String getSDKVersion(Context context)
	{
		return DBManager.getInstance().getCurrentVersion().getCurrentSDKVersion();
	}
	
	public static String getIntegraionID(Context context)
	{	
		return QtOpenApiAgent.getMetaDataValue("integrationId", context);
	}
	
	
}
