package fm.qingting.util;

import java.util.HashMap;

/**
 * Small settings shared inside the SDK: the day of year each statistics event was last sent.
 * They last as long as the process.
 */
public class SharedCfg {

	private static SharedCfg instance = new SharedCfg();

	public static SharedCfg getInstance() {
		return instance;
	}

	/**
	 * The map lives only in memory, so after a restart every event reads as never sent.
	 */
	private HashMap<String, Integer> lastDaySendMessage = new HashMap<String, Integer>();

	private SharedCfg() {
	}

	/**
	 * -1 when the event was never sent.
	 */
	public synchronized int getLastDay_sendMessage(String eventId) {
		Integer day = lastDaySendMessage.get(eventId);
		// Unboxing would throw on a missing key, hence the explicit -1.
		return day == null ? -1 : day;
	}

	public synchronized void setLastDay_sendMessage(String eventId, int day) {
		lastDaySendMessage.put(eventId, day);
	}
}
