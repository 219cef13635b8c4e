/*
 * Requests the Spotify browse categories through Volley, limited to CATEGORY_NUM entries, and
 * posts the result to the Handler given at construction. The request adds an Authorization header
 * from SpotifyHeader. The listener parses the body with Gson into SpotifyCategoryResult. With no
 * error object, the bundle carries "count" (the server's total) and "list" (the returned items)
 * under code 20000. An error status of 401, or an AuthFailureError from Volley, becomes 22002, and
 * any other failure or exception becomes 20001.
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
import com.quavidex.wifiaudio.base.SpotifyCategoryResult;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

public class SpotifyCategory
{
	private static final String TAG = "SpotifyCategory";

	private static SpotifyCategory mInstance = null;

	private Context mContext = null;
	
	private Handler mHandler;
	
	private String mRequestUrl;
	
	/**
	 * Sent as the limit query parameter, so at most 40 categories come back, while "count" can
	 * report a larger server total.
	 */
	public static final int CATEGORY_NUM = 40;

	public SpotifyCategory(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	public void getCategories() throws JSONException
	{
		mRequestUrl = "https://api.spotify.com/v1/browse/categories?&limit=" + CATEGORY_NUM;

		StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				log(response);
				Gson gson = new Gson();
				SpotifyCategoryResult categoryResult = new SpotifyCategoryResult();
				Message msg = new Message();
				Bundle data = new Bundle();
				
				try
				{
					categoryResult = gson.fromJson(response, SpotifyCategoryResult.class);

					// A null error object is taken as success; if Gson returns null for an empty
					// body, the NPE lands in the catch as 20001.
					if (categoryResult.getError() == null)
					{
						msg.what = 20000;
						
						data.putInt("count", categoryResult.getCategories().getTotal());
						// The items list is passed as-is; a non-Serializable list fails the cast
						// and becomes 20001.
						data.putSerializable("list", (Serializable) categoryResult.getCategories().getItems());
						log("Categories sizeof:"+categoryResult.getCategories().getItems().size());
						msg.setData(data);
					}
					else if(categoryResult.getError().getStatus() == 401)
					{
						// token invalid
						msg.what = 22002;
					}
					else
					{
						msg.what = 20001;
					}
				}
				catch (Exception e)
				{
					msg.what = 20001;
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
				if (error.toString().equals("com.android.volley.AuthFailureError")) {
					msg.what = 22002;
				}else {
					msg.what = 20001;
				}
				mHandler.sendMessage(msg);
			}
		})
		{
			// Volley asks for headers when it sends the request, so the token is read at send
			// time, not when the request was built.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				return SpotifyHeader.getInstance(mContext).getHeader();
			}
		};

		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, "SpotifyCategory");
	}

	private void log(String msg)
	{
		Log.e(TAG, msg);
	}
}
