/*
 * Builds the Authorization header for Spotify requests as "Bearer " plus the Spotify token the
 * application currently holds. It reads the token on every call, so a refreshed token applies to
 * the next request without rebuilding the singleton.
 */
package com.quavidex.wifiaudio.spotify.http;

import android.content.Context;

import com.quavidex.wifiaudio.WifiAudioAplication;

import java.util.HashMap;
import java.util.Map;

public class SpotifyHeader
{
	private static SpotifyHeader mInstance = null;

	private Context mContext = null;

	public SpotifyHeader(Context context)
	{
		mContext = context;
	}

	public static synchronized SpotifyHeader getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new SpotifyHeader(context);
		}
		return mInstance;
	}

	/**
	 * Returns a new map each call, so callers may change it freely.
	 */
	public Map<String, String> getHeader()
	{
		String mToken = WifiAudioAplication.getInstance().getSpotifyToken();
		Map<String, String> mHeaders = new HashMap<String, String>();
		mHeaders.put("Authorization", "Bearer " + mToken);
		return mHeaders;
	}
}
