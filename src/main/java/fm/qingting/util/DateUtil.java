package fm.qingting.util;

public class DateUtil {
	/**
	 * Seconds since the epoch, the first field of every log line.
	 */
	public static long getCurrentSeconds() {
		// Integer division truncates, so 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}
}
