/*
 * Supplies the Accept-Language header for the Tunin request classes through one lazily created,
 * synchronized singleton that keeps the first Context it was given.
 */
package com.quavidex.wifiaudio.tunin.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TuninHeader {

	private static TuninHeader mInstance = null;
	private Context mContext = null;

	public TuninHeader(Context context) {
		mContext = context;
	}

	public synchronized static TuninHeader getInstance(Context context) {
		if (null == mInstance)
			mInstance = new TuninHeader(context);
		return mInstance;
	}

	public Map<String, String> getHeader() {
		Map<String, String> map = new HashMap<String, String>();
		// 判断系统语言
		Locale locale = mContext.getResources().getConfiguration().locale;
		// Only the language code is sent, such as en for an en_US locale.
		String language = locale.getLanguage();
		map.put("Accept-Language", language);
		return map;
	}
}
