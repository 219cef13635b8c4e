/*
 * Sends one light setting, made of an on/off flag, a brightness and red, green and blue
 * components, to the device as a SetSingleLight GET command over the shared Volley queue. The
 * handler gets 21120 when the JSON reply has ret OK and 21121 in every other case.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LightCtrl {
	private static final String TAG = "LightCtrl";
	private static LightCtrl mInstance = null;
	private Context mContext = null;
	private Handler mHandler;
	private String mRequestUrl;

	public LightCtrl(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 指示灯设置
	 * 
	 * @param nEnable
	 *            : 指示灯开关
	 * @param nBright
	 *            : 亮度
	 * @param nR
	 *            : R红色分量
	 * @param nG
	 *            : G绿色分量
	 * @param nB
	 *            : B蓝色分量
	 */
	public void setSingleLight(String ipAddr, int nEnable, int nBright, int nR,
			int nG, int nB) throws JSONException {
		// Values are joined with colons in the order enable, brightness, R, G, B; for example, 1,
		// 80, 255, 0, 0 gives SetSingleLight:1:80:255:0:0. No range check is made, so any int is
		// sent as it is.
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?"
				+ "command=SetSingleLight:" + nEnable + ":" + nBright + ":" + nR
				+ ":" + nG + ":" + nB;
		log("setSingleLight mRequestUrl = " + mRequestUrl);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				mRequestUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message message = new Message();
						// This preset failure code is replaced only when ret is OK, ignoring case;
						// a missing ret leaves it in place through the catch.
						message.what = 21121;
						try {
							if (response.getString("ret").equalsIgnoreCase("OK")) {
								message.what = 21120;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							log("JSONException e: " + e.toString());
						}
						mHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors, HTTP errors and replies that are not JSON also report
						// 21121.
						log("Error: " + error.toString());
						Message message = new Message();
						message.what = 21121;
						mHandler.sendMessage(message);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);

	}

	private void log(String data) {
		Log.e(TAG, data);
	}

}
