/*
 * Requests the playlists of one Spotify browse category and posts the outcome to the Handler given
 * at construction. The request carries the bearer header from SpotifyHeader. The listener parses
 * the body with Gson into SpotifyPlayListResult. Success sends 20089 with "count" (the playlists'
 * total) and "playlist" (the items). An error status of 401, or an AuthFailureError from Volley,
 * sends 22002. Any other error object, or an exception while parsing or reading the result, sends
 * 20090.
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
import com.quavidex.wifiaudio.base.SpotifyPlayListResult;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

public class SpotifyPlayList
{
	private static final String TAG = "SpotifyPlayList";

	private static SpotifyPlayList mInstance = null;

	private Context mContext = null;
	
	private Handler mHandler;
	
	private String mRequestUrl;
	
	public static final int CATEGORY_NUM = 40;

	public SpotifyPlayList(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	/**
	 * The id goes straight into the path; for example, id "pop" requests
	 * .../browse/categories/pop/playlists.
	 */
	public void getPlayList(String id) throws JSONException
	{
		mRequestUrl = "https://api.spotify.com/v1/browse/categories/"+id+"/playlists";

		StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				log(response);
				Gson gson = new Gson();
				SpotifyPlayListResult result = new SpotifyPlayListResult();
				Message msg = new Message();
				Bundle data = new Bundle();
				
				try
				{
					result = gson.fromJson(response, SpotifyPlayListResult.class);

					// Success is decided only by a missing error object; if getPlaylists() is
					// null, the NPE becomes 20090 through the catch.
					if (result.getError() == null)
					{
						msg.what = 20089;
						
						data.putInt("count", result.getPlaylists().getTotal());
						// The cast to Serializable throws for a non-serializable list, which also
						// ends as 20090.
						data.putSerializable("playlist", (Serializable) result.getPlaylists().getItems());
						log("Categories sizeof:"+result.getPlaylists().getItems().size());
						msg.setData(data);
					}
					else if(result.getError().getStatus() == 401)
					{
						// token invalid
						msg.what = 22002;
					}
					else
					{
						msg.what = 20090;
					}
				}
				catch (Exception e)
				{
					msg.what = 20090;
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
				// Compared by string form, so this matches only an AuthFailureError whose toString
				// is the bare class name.
				if (error.toString().equals("com.android.volley.AuthFailureError")) {
					msg.what = 22002;
				}else {
					msg.what = 20090;
				}
				mHandler.sendMessage(msg);
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				return SpotifyHeader.getInstance(mContext).getHeader();
			}
		};

		// Only this class's requests are queued under this tag.
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, "SpotifyPlayList");
	}

	private void log(String msg)
	{
		Log.e(TAG, msg);
	}
}
