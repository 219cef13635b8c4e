/*
 * Constants for logging: upload endpoint, polling intervals in milliseconds, batch size, log type
 * names and database name.
 */
package fm.qingting.log;

public class LogConfig {
	public static final String LogApiUrl = "http://logger.radio-sdk.example/logger.php";
	/**
	 * 3 * 60 * 1000 = 180000 ms; the longer interval is 600000 ms.
	 */
	public static long NormalPollInterval = 3 * 60 *	1000;  // 普通的轮询间隔时间
	public static long LongerPollInterval = 10 * 60 * 1000; 
	public static int MaxItemNumToSendPerTime = 20;//每次发送最多20条

	public static final String TypeLogNetworkError = "LogNetworkError";
    public static final String TypeRemoveLogFail = "RemoveLogFail";
    
	/**
	 * 保存日志的DB
	 */
	public static final String DatabaseName = "qtsdklogDB";
}
