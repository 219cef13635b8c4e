/*
 * Sends a loop-mode change to the device as a Volley GET through a lazily created shared instance.
 * The reply and any error are only logged, and nothing is sent to the stored handler.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;

import org.json.JSONException;

public class LoopMode {
	private static final String TAG = "LoopMode";
	private static LoopMode mInstance = null;
	private Context mContext = null;
	private Handler mHandler;
	private String mRequestUrl;

	public LoopMode(Context context) {
		super();
		this.mContext = context;
	}

	public static synchronized LoopMode getInstance(Context context,
	                                                Handler handler) {
		// The first call's context is kept; each call swaps in its handler, though setLoopMute
		// never uses it.
		if (null == mInstance) {
			mInstance = new LoopMode(context);
		}
		mInstance.setHandler(handler);
		return mInstance;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 设置循环模式
	 */
	public void setLoopMute(String ipAddr, int mode) throws JSONException {
		// mode is appended without a check; for example, 2 gives command=setPlayerCmd:loopmode:2.
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?"
				+ "command=setPlayerCmd:loopmode:" + mode;
		log("mRequestUrl = " + mRequestUrl);
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						log(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	private void log(String data) {
		Log.e(TAG, data);
	}

}
