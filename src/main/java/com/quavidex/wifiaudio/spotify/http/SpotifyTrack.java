/*
 * Requests the tracks of a playlist owned by the "spotify" user and posts the outcome to the
 * Handler given at construction. The request carries the bearer header from SpotifyHeader. The
 * listener parses the body with Gson into SpotifyTrackInfo. Success sends 20060 with "count" and
 * "track", the same code and keys that QtingTrack.getQTTrackByAlbumId uses. An error status of
 * 401, or an AuthFailureError from Volley, sends 22002. Any other failure sends 20061.
 */
package com.quavidex.wifiaudio.spotify.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.SpotifyTrackInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

public class SpotifyTrack
{
	private static final String TAG = "SpotifyTrack";

	private static SpotifyTrack mInstance = null;

	private Context mContext = null;
	
	private Handler mHandler;
	
	private String mRequestUrl;
	
	public static final int CATEGORY_NUM = 40;

	public SpotifyTrack(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	/**
	 * For example, id "abc" requests .../users/spotify/playlists/abc/tracks, so only playlists
	 * under that user path are reachable.
	 */
	public void getTrack(String id) throws JSONException
	{
		mRequestUrl = "https://api.spotify.com/v1/users/spotify/playlists/"+id+"/tracks";

		StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				log(response);
				Gson gson = new Gson();
				SpotifyTrackInfo result = new SpotifyTrackInfo();
				Message msg = new Message();
				Bundle data = new Bundle();
				
				try
				{
					result = gson.fromJson(response, SpotifyTrackInfo.class);

					// A null error object means success; a null body parse or a null item list
					// throws into the catch and becomes 20061.
					if (result.getError() == null)
					{
						msg.what = 20060;
						
						// The total and items are read straight off the parsed object, with no
						// wrapper level as in the category and playlist results.
						data.putInt("count", result.getTotal());
						data.putSerializable("track", (Serializable) result.getItems());
						log("trackInfo sizeof:"+result.getItems().size());
						msg.setData(data);
					}
					else if(result.getError().getStatus() == 401)
					{
						// token invalid
						msg.what = 22002;
					}
					else
					{
						msg.what = 20061;
					}
				}
				catch (Exception e)
				{
					msg.what = 20061;
				}
				mHandler.sendMessage(msg);
			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				log("Error: " + error.toString());
				Message msg = new Message();
				// String comparison: this matches only when the error's toString is exactly the
				// class name.
				if (error.toString().equals("com.android.volley.AuthFailureError")) {
					msg.what = 22002;
				}else {
					msg.what = 20061;
				}
				mHandler.sendMessage(msg);
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				// The header is built at send time, so the latest token is used.
				return SpotifyHeader.getInstance(mContext).getHeader();
			}
		};

		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, "SpotifyTrack");
	}

	private void log(String msg)
	{
		Log.e(TAG, msg);
	}
}
