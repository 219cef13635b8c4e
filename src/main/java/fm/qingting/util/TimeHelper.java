package fm.qingting.util;

import java.util.Calendar;

/**
 * Clock times are seconds since midnight; weekdays run 1 (Sunday) to 7 (Saturday) as in Calendar.
 */
public class TimeHelper {

	public static int todayWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	public static int getClockTime() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60
				+ c.get(Calendar.SECOND);
	}

	/**
	 * "HH:mm" or "HH:mm:ss" in seconds, e.g. "08:30" is 30600.
	 */
	public static int getClockTime(String time) {
		// At least "HH:mm" is required. A single field throws ArrayIndexOutOfBoundsException, and
		// non-digits throw NumberFormatException.
		String[] split = time.split(":");
		int seconds = Integer.parseInt(split[0].trim()) * 3600
				+ Integer.parseInt(split[1].trim()) * 60;
		if (split.length > 2)
			seconds += Integer.parseInt(split[2].trim());
		return seconds;
	}

	/**
	 * The time in milliseconds of the given weekday of this week at the given clock time.
	 */
	public static long getTimeMillis(int dayOfWeek, int clockTime) {
		Calendar c = Calendar.getInstance();
		// This stays within the Sunday-to-Saturday week. For example, on Wednesday (4) a dayOfWeek
		// of 2 moves two days back.
		c.add(Calendar.DAY_OF_MONTH, dayOfWeek - todayWeek());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() + clockTime * 1000L;
	}

	/**
	 * The replay stamp of a clock time on the latest past (or today's) day with that weekday, in
	 * the form the media center builds: 2014-01-05 08:30 gives "14M01D05h08m30s0".
	 */
	public static String getReplayPathTime(int dayOfWeek, int clockTime) {
		Calendar c = Calendar.getInstance();
		// The offset runs from 0 to 6 days back. For example, on Tuesday (3) with target Sunday
		// (1) it is 2, and on the same weekday it is 0.
		c.add(Calendar.DAY_OF_MONTH, -((todayWeek() - dayOfWeek + 7) % 7));
		// Only the hours and minutes of clockTime appear, and the year has two digits.
		return String.format("%02dM%02dD%02dh%02dm%02ds0", c.get(Calendar.YEAR) % 100,
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), clockTime / 3600,
				clockTime % 3600 / 60);
	}
}
