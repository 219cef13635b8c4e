package com.quavidex.wifiaudio.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the text that is posted to the device (a play list or a hot key list) to the cache file
 * Constants.HOTKEY_CACHE_PATH, and removes it once the device has taken it.
 */
public class HotKeyUtil {

	/**
	 * Replaces the cache file with the given text, as UTF-8. Returns false if it cannot be written.
	 */
	public static boolean saveFile(String content) {
		File file = new File(Constants.HOTKEY_CACHE_PATH);
		if (file.getParentFile() != null) {
			// The result of mkdirs is ignored. If it fails, the open below throws and false is
			// returned.
			file.getParentFile().mkdirs();
		}
		try {
			// false means the file is truncated, not appended to.
			FileOutputStream out = new FileOutputStream(file, false);
			out.write(content.getBytes("utf-8"));
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes a plain file at the path; a missing file or a directory is left as it is.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			// The result of delete is ignored, so a file that cannot be removed goes unreported.
			file.delete();
		}
	}
}
