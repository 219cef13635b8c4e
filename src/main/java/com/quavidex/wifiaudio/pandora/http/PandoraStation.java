/*
 * getStations posts the user token and the current server time to user.getStationList and sends
 * one message, with either the stations or the failure code. Its three static helpers are shared
 * with the package: userUrl builds a user method's URL, syncTime derives the server time, and
 * encode escapes query values. PandoraLogin and PandoraPlay call these helpers too.
 */
package com.quavidex.wifiaudio.pandora.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.PandoraStationInfo;
import com.quavidex.wifiaudio.entity.PandoraLoginEntiy;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's stations: 20098 with "station" on success, 20099 otherwise.
 */
public class PandoraStation {
	private static final String TAG = "PandoraStation";
	private Context mContext = null;
	private Handler mHandler;
	private PandoraAuthConfiguration authConfiguration = PandoraAuthConfiguration.PANDORAONE_CONFIG;

	public PandoraStation(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void getStations(PandoraLoginEntiy loginInfo) {
		JSONObject body = new JSONObject();
		try {
			body.put("userAuthToken", loginInfo.getUserAuthToken());
			body.put("syncTime", syncTime(loginInfo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, userUrl(authConfiguration, "user.getStationList", loginInfo), body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message msg = new Message();
						// Starts as 20099, so any parse failure below reports failure.
						msg.what = 20099;
						try {
							// A reply without result throws on getResult() and is caught, leaving
							// 20099.
							PandoraStationInfo info = new Gson().fromJson(response.toString(), PandoraStationInfo.class);
							if (info.getStat().equalsIgnoreCase("ok")) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("station", (Serializable) info.getResult().getStations());
								msg.setData(bundle);
								msg.what = 20098;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = 20099;
						mHandler.sendMessage(msg);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	/**
	 * A user method's URL: the method name plus the partner and user ids and the user token.
	 */
	static String userUrl(PandoraAuthConfiguration config, String method, PandoraLoginEntiy loginInfo) {
		// With partner id 42, user id 7 and method user.getStationList, this gives the non-TLS
		// base plus method=user.getStationList&partner_id=42&user_id=7&auth_token= followed by the
		// encoded user token.
		return config.getNonTlsBaseUrl() + "method=" + method + "&partner_id=" + loginInfo.getPartnerId()
				+ "&user_id=" + loginInfo.getUserId() + "&auth_token=" + encode(loginInfo.getUserAuthToken());
	}

	/**
	 * The server's time now: its time at the partner login plus the seconds passed here since.
	 */
	static long syncTime(PandoraLoginEntiy loginInfo) {
		// Both terms are in seconds: a server syncTime of 1000 stamped at local second 500 and
		// read at local second 530 gives 1000 + 530 - 500 = 1030.
		return loginInfo.getSyncTime() + System.currentTimeMillis() / 1000 - loginInfo.getClientStartTime();
	}

	static String encode(String value) {
		try {
			// Characters such as +, / and = become %2B, %2F and %3D, which keeps a token intact in
			// a query; Java always supports UTF-8, so the fallback is not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void log(String s) {
		Log.e(TAG, s);
	}
}
