/*
 * Fetches a track listing from a caller-given URL with Volley and reports back through the
 * caller's Handler. The GET uses TuninHeader's Accept-Language header. The body is parsed by
 * TuninTrackPullParse, and its title and track list are sent under the keys name and track with
 * 20060. A network error or an exception during encoding or parsing sends 20061 with no data.
 */
package com.quavidex.wifiaudio.tunin.http;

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
import com.quavidex.wifiaudio.base.TuninTrackInfo;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

public class TuninTrack {

	private Context mContext = null;
	private Handler mHandler;
	private String mRequestUrl;

	private static TuninTrack mInstance = null;

	private static final String TAG = "TuninTrack";

	public TuninTrack(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void getTracks(String url) throws JSONException {
		// Overwritten on each call, so after overlapping calls it holds only the latest URL.
		mRequestUrl = url;

		StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						log(response);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						// Starts at the failure code, so the catch path and a null result both
						// send 20061.
						msg.what = 20061;
						// 解析xml
						TuninTrackPullParse parse = new TuninTrackPullParse();
						try {
							// The body is encoded as UTF-8 bytes, which matches the encoding the
							// parser is told to expect.
							TuninTrackInfo trackInfo = parse.doParse(new ByteArrayInputStream(response.getBytes("UTF-8")));
							if (trackInfo != null) {
								msg.what = 20060;
								bundle.putString("name", trackInfo.getTitle());
								bundle.putSerializable("track", (Serializable) trackInfo.getTrackList());
								msg.setData(bundle);
							}
						} catch (Exception e) {
							msg.what = 20061;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = 20061;
						mHandler.sendMessage(msg);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return TuninHeader.getInstance(mContext).getHeader();
			}
		};

		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	private void log(String str) {
		Log.e(TAG, str);
	}
}
