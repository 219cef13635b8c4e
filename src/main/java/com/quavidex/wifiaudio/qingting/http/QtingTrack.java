/*
 * Fetches pages of Qingting on-demand programs over HTTPS with Volley and reports each outcome to
 * a caller's Handler as a Message whose what field is a status code. getInstance keeps one shared
 * instance and rebinds its handler on every call, so a response goes to whichever handler was set
 * most recently, not necessarily the one that issued the request. Each fetch method builds a URL
 * carrying the application's Qingting token, then queues a StringRequest. Its listener parses the
 * JSON with Gson into QtingTrackResult. Success puts "count" and "track" into the message bundle;
 * errorno 20001 or an AuthFailureError maps to 22002; every other failure maps to a per-method
 * failure code.
 */
package com.quavidex.wifiaudio.qingting.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.QtingTrackDateResult;
import com.quavidex.wifiaudio.base.QtingTrackResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class QtingTrack
{
	private static final String TAG = "QtingTrack";

	/**
	 * Shared by all callers; created lazily under the class lock in getInstance.
	 */
	private static QtingTrack mInstance = null;

	private Context mContext = null;

	private Handler mHandler;

	private String mRequestUrl;

	public QtingTrack(Context context)
	{
		mContext = context;
	}

	/**
	 * The context from the first call is kept for good; later contexts are ignored, but each call
	 * replaces the handler.
	 */
	public static synchronized QtingTrack getInstance(Context context, Handler handler)
	{
		if (mInstance == null)
		{
			mInstance = new QtingTrack(context);
		}
		mInstance.setHandler(handler);

		return mInstance;
	}

	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	/**
	 * Posts 20060 with the total and the program list on success, 20061 on failure, and 22002 when
	 * the token is rejected; for example, channelId 123, curPage 1 and pageSize 30 request
	 * .../channelondemands/123/programs/curpage/1/pagesize/30.
	 */
	public void getQTTrackByAlbumId(int channelId, int curPage, int pageSize) throws JSONException
	{
		// Overwritten on every call, so the field only ever holds the latest request URL.
		mRequestUrl = "https://api.open.qingting.fm/v6/media/channelondemands/" + channelId
				+ "/programs/curpage/" + curPage + "/pagesize/" + pageSize + "?access_token=" + WifiAudioAplication.getInstance().getQTToken();

		// the access token is left out of the log
		log("mRequestUrl = " + mRequestUrl.substring(0, mRequestUrl.indexOf("?access_token=")));

		StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Gson gson = new Gson();
				Message msg = new Message();
				Bundle data = new Bundle();
				QtingTrackResult categoryResult = new QtingTrackResult();
				try
				{
					categoryResult = gson.fromJson(response, QtingTrackResult.class);

					// An errorno of 0 means success; any other value, or a null result from Gson,
					// falls through to a failure code.
					if (0 == categoryResult.getErrorno())
					{
						msg.what = 20060;
						log("track total:" + categoryResult.getTotal());
						log("track list size:" + categoryResult.getData().size());
						// An empty data list makes get(0) throw, so the catch reports 20061
						// instead of success.
						log("getBitrates_url size:" + ((QtingTrackDateResult) categoryResult.getData().get(0)).getMediainfo().getBitrates_url().size());
						data.putInt("count", categoryResult.getTotal());
						// If the parsed list is not Serializable, the cast throws and the catch
						// sends 20061.
						data.putSerializable("track", (Serializable) categoryResult.getData());
						msg.setData(data);
					}
					else if(categoryResult.getErrorno() == 20001)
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
					// Parse errors, null fields and failed casts all end here, so the handler
					// always receives exactly one message per response.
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
				// The match works only when the error's string form is the bare class name, which
				// happens when the error carries no message.
				if (error.toString().equals("com.android.volley.AuthFailureError")) {
					msg.what = 22002;
				}else {
					msg.what = 20061;
				}
				mHandler.sendMessage(msg);
			}
		});

		// Both fetch methods queue under the same tag, so they share one tag in the application's
		// queue.
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, "QtingTrack");
	}
	
	/**
	 * Same flow as getQTTrackByAlbumId, but for a single program id, with success code 20063 and
	 * failure code 20064.
	 */
	public void getQTTrackByProgramsId(int programsId) throws JSONException
	{
		mRequestUrl = "https://api.open.qingting.fm/v6/media/programs/" + programsId+ "?access_token=" + WifiAudioAplication.getInstance().getQTToken();

		// the access token is left out of the log
		log("mRequestUrl = " + mRequestUrl.substring(0, mRequestUrl.indexOf("?access_token=")));

		StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				// Unlike the album request, this one logs the whole raw response.
				log(response);
				Gson gson = new Gson();
				Message msg = new Message();
				Bundle data = new Bundle();
				QtingTrackResult categoryResult = new QtingTrackResult();
				try
				{
					categoryResult = gson.fromJson(response, QtingTrackResult.class);

					if (0 == categoryResult.getErrorno())
					{
						msg.what = 20063;
						log("programs track total:" + categoryResult.getTotal());
						log("programs track list size:" + categoryResult.getData().size());
						log("programs getBitrates_url size:" + ((QtingTrackDateResult) categoryResult.getData().get(0)).getMediainfo().getBitrates_url().size());
						data.putInt("count", categoryResult.getTotal());
						data.putSerializable("track", (Serializable) categoryResult.getData());
						msg.setData(data);
					}
					else if(categoryResult.getErrorno() == 20001)
					{
						// token invalid
						msg.what = 22002;
					}
					else
					{
						msg.what = 20064;
					}
				}
				catch (Exception e)
				{
					msg.what = 20064;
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
					msg.what = 20064;
				}
				mHandler.sendMessage(msg);
			}
		});

		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, "QtingTrack");
	}
	private void log(String msg)
	{
		Log.e(TAG, msg);
	}
}
