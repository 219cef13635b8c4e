package com.quavidex.wifiaudio.utils;

import android.text.TextUtils;

import com.quavidex.wifiaudio.dlna.DLNAUtil;

/**
 * Tells a song of this phone from a cloud track: an SD card path, or the address at which this
 * phone's own file server hands the song to a speaker ("http://" + the phone's IP). Such songs are
 * in the phone's music already and are not collected as favourites.
 */
public class isLocalMusic {

	public static boolean check(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// An absolute file path is a song on this phone.
		if (url.startsWith("/")) {
			return true;
		}
		return url.startsWith("http://" + DLNAUtil.getLocalIpAddress() + ":");
	}
}
