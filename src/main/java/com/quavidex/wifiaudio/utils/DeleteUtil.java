/*
 * Deletes the file at Constants.HOTKEY_CACHE_PATH when it exists and is a regular file; a
 * directory there is left alone.
 */
package com.quavidex.wifiaudio.utils;

import android.content.Context;

import java.io.File;

public class DeleteUtil {
	public static void deleteFile(Context context) {
		File file = new File(Constants.HOTKEY_CACHE_PATH);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				
			}
		}
	}
}
