/*
 * getPlaylist posts the station token, the user token and the current server time to
 * station.getPlaylist on the non-TLS user URL. It then parses the whole reply with Gson into
 * PandoraTrackInfo. It keeps no login state of its own, so the caller must pass an entity that
 * holds both the partner and the user fields, such as the one in PandoraLogin's 20096 message.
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
import com.quavidex.wifiaudio.base.PandoraStations;
import com.quavidex.wifiaudio.base.PandoraTrackInfo;
import com.quavidex.wifiaudio.entity.PandoraLoginEntiy;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the next tracks of a station: 20089 with "playlist" on success, 20090 otherwise.
 */
public class PandoraPlay {
	private static final String TAG = "PandoraPlay";
	private Context mContext = null;
	private Handler mHandler;
	private PandoraAuthConfiguration authConfiguration = PandoraAuthConfiguration.PANDORAONE_CONFIG;

	public PandoraPlay(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void getPlaylist(PandoraLoginEntiy loginInfo, PandoraStations station) {
		JSONObject body = new JSONObject();
		try {
			body.put("stationToken", station.getStationToken());
			body.put("userAuthToken", loginInfo.getUserAuthToken());
			body.put("syncTime", PandoraStation.syncTime(loginInfo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The URL and the time come from PandoraStation's package helpers, so every user method
		// builds them the same way.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, PandoraStation.userUrl(authConfiguration, "station.getPlaylist", loginInfo), body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message msg = new Message();
						msg.what = 20090;
						try {
							// Any throw, such as a reply without result so that getResult() is
							// null, lands in the catch and leaves 20090.
							PandoraTrackInfo info = new Gson().fromJson(response.toString(), PandoraTrackInfo.class);
							if (info.getStat().equalsIgnoreCase("ok")) {
								Bundle bundle = new Bundle();
								// putSerializable needs a Serializable, so the list is cast; a
								// failed cast is caught below and also leaves 20090.
								bundle.putSerializable("playlist", (Serializable) info.getResult().getItems());
								msg.setData(bundle);
								msg.what = 20089;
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
						// A failed request sends the same 20090 as an unreadable reply.
						msg.what = 20090;
						mHandler.sendMessage(msg);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	private void log(String s) {
		Log.e(TAG, s);
	}
}
