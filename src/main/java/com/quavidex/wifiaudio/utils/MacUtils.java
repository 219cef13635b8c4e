package com.quavidex.wifiaudio.utils;

/**
 * MAC addresses come from the speakers with or without ':' separators and in either case.
 */
public class MacUtils {

	/**
	 * Two MACs are equal when their hex digits match, ignoring case and separators. A null MAC
	 * equals nothing.
	 */
	public static boolean equal(String mac1, String mac2) {
		if (mac1 == null || mac2 == null) {
			return false;
		}
		return strip(mac1).equalsIgnoreCase(strip(mac2));
	}

	/**
	 * "001122aabbcc" becomes "00:11:22:aa:bb:cc".
	 */
	public static String formatMac(String mac) {
		// An odd digit count leaves a single last digit, so "abc" gives "ab:c". A null MAC throws
		// in strip.
		String hex = strip(mac);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(hex, i, Math.min(i + 2, hex.length()));
		}
		return sb.toString();
	}

	private static String strip(String mac) {
		// Removes every character that is not a hex digit, so "00-11-22-AA-BB-CC" and
		// "001122aabbcc" compare equal.
		return mac.replaceAll("[^0-9a-fA-F]", "");
	}
}
