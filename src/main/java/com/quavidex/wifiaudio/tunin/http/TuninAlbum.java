/*
 * Fetches an album listing over HTTP with Volley and reports the outcome to the caller's Handler
 * as a single Message. getAlbums queues a GET whose headers come from TuninHeader. On success the
 * body is parsed by TuninAlbumPullParse, and its album list, track list and title go into the
 * message Bundle under 20050. A network error or an exception during encoding or parsing sends
 * 20051 with no data.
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
import com.quavidex.wifiaudio.base.TuninInfo;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

public class TuninAlbum {

	private Context mContext = null;
	private Handler mHandler;
	private String mRequestUrl;

	private static final String TAG = "TuninAlbum";

	public TuninAlbum(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void getAlbums(String url) throws JSONException {
		// Each call overwrites this, so it holds only the most recent URL.
		mRequestUrl = url;

		StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						log(response);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						// Starts at the failure code, so any path that misses the success branch
						// still sends 20051.
						msg.what = 20051;
						// 解析xml
						TuninAlbumPullParse parse = new TuninAlbumPullParse();
						try {
							TuninInfo mTuninIfo = parse.doParse(new ByteArrayInputStream(response.getBytes("UTF-8")));
							if (mTuninIfo != null) {
								msg.what = 20050;
								// The Handler reads the data back through the Bundle keys album,
								// track and name.
								bundle.putSerializable("album", (Serializable) mTuninIfo.getmAlbumList());
								bundle.putSerializable("track", (Serializable) mTuninIfo.getTrackList());
								bundle.putString("name", mTuninIfo.getTitle());
								msg.setData(bundle);
							}
						} catch (Exception e) {
							msg.what = 20051;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = 20051;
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
