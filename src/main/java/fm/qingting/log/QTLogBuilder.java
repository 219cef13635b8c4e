/*
 * Builds log lines as comma-separated, double-quoted fields. buildCommonLog assembles a prefix of
 * device, app, network, location and content-id fields from the Context and from values given to
 * the setters. buildDeviceIdLog and buildOtherString append their own fields and a line break to
 * that prefix. buildPlayLog takes its prefix from the caller, and buildSearchLog uses none. One
 * shared instance from getInstance holds this state, and setContext must come first: without a
 * Context, buildCommonLog returns null.
 */
package fm.qingting.log;

import android.content.Context;

import fm.qingting.util.AppInfo;
import fm.qingting.util.DateUtil;
import fm.qingting.util.DeviceInfo;
import fm.qingting.util.MobileState;
import fm.qingting.util.OperatorInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 文件说明: 日志拼装
 */
public class QTLogBuilder implements LoggerAPI{

	/**
	 * Created on the first getInstance call; every caller then shares its fields.
	 */
	private static QTLogBuilder instance = null;
	private String mLocalIp = null;
	private Context mContext;

	/**
	 * Public and also settable through the setters; a null value leaves that field's quotes empty.
	 */
	public String mRegion;
	public String mCity;
	public String mFmAvailable;

	private QTLogBuilder()
	{

	}

	/**
	 * Example: key "a" and value "b" give the prefix + "a","b" and a line break. Returns null when
	 * the prefix cannot be built or an exception is caught.
	 */
	private String buildOtherString(String key, String value){
		String rv = null;
		try {
			String log = buildCommonLog();
			if (log != null) {
				log = log + "\"";
				log = log + key;
				log = log + "\"";

				log = log + ",";

				log = log + "\"";
				log = log + value;
				log = log + "\"";

				log = log + "\n";

			}
			rv = log;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	public static QTLogBuilder getInstance() {
		if (instance == null)
			instance = new QTLogBuilder();
		return instance;
	}

	// 将 MobileState 的网络类型映射为日志中的网络编码
	private static String getNetworkInfo(Context context){
		int networkType = MobileState.getNetWorkType(context);
		// MobileState types 2, 1, 3 and 5 map to "0" to "3" in that order; any other type, such as
		// 4, gives "-1".
		if(networkType == 2){
			return "0";
		}
		else if(networkType  == 1){
			return "1";
		}
		else if(networkType == 3){
			return "2";
		}
		else if(networkType == 5){
			return "3";
		}

		return "-1";
	}

	/**
	 * The argument goes to the java.sql.Date constructor, which reads it as milliseconds since the
	 * epoch. It is formatted as year-month-day in the default time zone.
	 */
	public static String msToDate(long seconds) {

		Date date = new java.sql.Date(seconds);
		SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd");
		return simpl.format(date);

	}

	public String buildCommonLog() {
		return buildCommonLog(null, null, null);
	}
	/**
	 * Writes 20 quoted fields, each followed by a comma, so callers append further fields directly
	 * after it. Any exception is printed and turns the result into null.
	 */
	public String buildCommonLog(String fmID, String channelID, String programID) {
		try {
			String log = "";

			log = log + "\"";
			log = log + DateUtil.getCurrentSeconds();
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			log = log + "+8";
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			log = log + "Android";
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			log = log + DeviceInfo.getUniqueId(mContext);
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			log = log + OperatorInfo.OperatorToStr(OperatorInfo
					.getOperator(mContext));
			log = log + "\"";

			log = log + ",";

			if(mContext != null) {
				log = log + "\"";
				log = log + "SDKVersion:" + AppInfo.getCurrentVersionCode(mContext);
				log = log + "DBVersion:" + AppInfo.getDBVersion(mContext);
				log = log + "\"";
				log = log + ",";
			}
			else
				log = log + "\"\",";

			if(mContext != null)
			{
				log = log + "\"";
				log = log + AppInfo.getIntegraionID(mContext);
				log = log + "\"";
				log = log + ",";
			}
			else
				log = log + "\"\",";

			log = log + "\"";
			// Commas in the device name become spaces, so the name stays a single field.
			log = log + DeviceInfo.getDeviceName().replace(",", " ");
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			log = log + DeviceInfo.getAndroidOsVersion();
			log = log + "\"";

			log = log + ",";

			// Always written as empty quotes, which holds the field's position.
			log = log + "\"";
			log = log + "";
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			log = log + getNetworkInfo(mContext);
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			// An IP that is empty or is a lone newline is left out, giving empty quotes.
			if(mLocalIp != null && !mLocalIp.equalsIgnoreCase("") && !mLocalIp.equalsIgnoreCase("\n"))
				log = log + mLocalIp;
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			log = log + "China";
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			if(mRegion != null)
				log = log + mRegion;
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			if(mCity != null)
				log = log + mCity;
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			if(mFmAvailable != null)
				log = log + mFmAvailable;
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			// A content id that is null or only whitespace gives empty quotes; otherwise it is
			// written untrimmed.
			if(fmID != null && fmID.trim().length()>0)
				log = log + fmID;
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			if(channelID != null && channelID.trim().length()>0)
				log = log + channelID;
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			if(programID != null && programID.trim().length()>0)
				log = log + programID;
			log = log + "\"";

			log = log + ",";

			log = log + "\"";
			// Needs a Context: with none set this call throws, the catch prints the trace, and the
			// method returns null.
			log = log +  mContext.getPackageName();
			log = log + "\"";

			log = log + ",";

			return log;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null for a null deviceId or when the prefix is null. Exceptions here are swallowed
	 * without printing, unlike in buildCommonLog.
	 */
	public String buildDeviceIdLog(String deviceId) {
		String rv;
		String log;
		rv = null;
		if (deviceId != null) {
			try {
				log = buildCommonLog();
				if (log != null) {
					log = log + "\"";
					log = log + deviceId;
					log = log + "\"";

					log = log + "\n";
					rv = log;
				}
			} catch (Exception e) {
			}
		}
		return rv;
	}

	// 播放行为
	public String buildPlayLog(String fmID, String channelID, String programID, String bootType, String playType,
							   String playTime, String duration) {
		// fmID carries the caller's common log part, which already ends with a comma; the line
		// ends with the quoted programID and a line break.
		String rv;
		// String concatenation turns a null fmID, or any null argument below, into the text "null"
		// in the line.
		rv = fmID;
		rv = rv + "\"";
		rv = rv + channelID;
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + bootType;
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + playType;
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + playTime;
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + duration;
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + AppInfo.getRemoteVersion(mContext);
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + AppInfo.getSDKVersion(mContext);
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		// programID is written last even though it is the third parameter.
		rv = rv + programID;
		rv = rv + "\"\n";

		return rv;
	}

	// 搜索行为
	public String buildSearchLog(String userID,String searchContent, String searchType,
			String searchTime, String itemNum) {
		// Quoted, comma-separated fields starting with userID; the line ends with searchType and a
		// line break.
		String rv;
		// No common prefix is added here, and searchType, the third parameter, is written last.
		rv = "";

		rv = rv + "\"" + userID + "\"";


		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + searchContent;
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + searchTime;
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + itemNum;
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + AppInfo.getRemoteVersion(mContext);
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + AppInfo.getSDKVersion(mContext);
		rv = rv + "\"";

		rv = rv + ",";

		rv = rv + "\"";
		rv = rv + searchType;
		rv = rv + "\"\n";


		return rv;
	}


	/**
	 * Returns without building when either argument is null or empty.
	 */
	public void sendOther(String command, String logStr) {
		if (command == null || logStr == null || command.equalsIgnoreCase("") || logStr.equalsIgnoreCase(""))
			return;
		String result = buildOtherString(command, logStr);
		if(result == null)
			return;
	}

	@Override
	public void log(String command, String logStr) {


	}


	public void setCity(String city) {
		this.mCity = city;
	}

	/**
	 * Every builder reads this Context for package, version and device details.
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setFMAvailable(String fmAvailable) {
		this.mFmAvailable = fmAvailable;
	}

	/**
	 * Empty or newline-only values are stored but left out of the log.
	 */
	public void setLocalIp(String localIp) {
		this.mLocalIp = localIp;
	}

	public void setRegion(String repgion) {
		this.mRegion = repgion;
	}

	

}
