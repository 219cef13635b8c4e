/*
 * An interface with one method taking a command and a log string; QTLogBuilder implements it.
 */
package fm.qingting.log;

/**
 * 文件说明: 日志发送接口
 */
public interface LoggerAPI {
	public void log(String command, String logStr);
}
