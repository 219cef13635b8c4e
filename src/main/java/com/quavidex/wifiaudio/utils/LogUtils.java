/*
 * Both logDlnaWch overloads have empty bodies, so calling them logs nothing.
 */
package com.quavidex.wifiaudio.utils;

/**
 * 关于Log类，用于记录手机的日志
 */
public class LogUtils {

	private static final String DLNA_TAG = "dlna";
	
	public static void logDlnaWch(String str) {
	}

	public static void logDlnaWch(String tag, String str) {
	}

}
