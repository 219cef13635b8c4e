/*
 * Reads and sets the device's interface language and its Alexa language through GET commands to
 * httpapi.cgi, queued on the application's shared Volley queue. Each call builds its URL into
 * mRequestUrl. The "ret" field of each JSON reply decides whether a success or a failure code goes
 * to the handler given at construction. Volley delivers the callbacks on the main thread, so the
 * handler sees the results there. The two getters attach the language to the message's Bundle
 * under "language".
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Bundle;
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

public class LanguageOpt {
	private static final String TAG = "LanguageOpt";
	private static LanguageOpt mInstance = null;
	private Context mContext = null;
	private Handler mHandler;
	private String mRequestUrl;

	/**
	 * The handler must not be null, because every callback sends to it without a check.
	 */
	public LanguageOpt(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void getLanguage(String ipAddr) throws JSONException {
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?"
				+ "command=getLanguage";
		log("getLanguage mRequestUrl = " + mRequestUrl);
		// The null request body is cast to JSONObject to pick that constructor overload; a reply
		// that is not valid JSON goes to the error listener as a parse error, not to onResponse.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				mRequestUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message message = new Message();
						Bundle bundle = new Bundle();
						try {
							// getString throws JSONException when "ret" is missing, and the catch
							// maps that to 21029, the same as a non-OK reply.
							if (response.getString("ret").equalsIgnoreCase("OK")) {
								// getInt also throws, giving 21029, when "language" is absent or
								// not a number, even if ret is OK.
								int language = response.getInt("language");
								bundle.putInt("language", language);
								message.setData(bundle);
								message.what = 21028;
							} else {
								message.what = 21029;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							message.what = 21029;
						}
						mHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message message = new Message();
						message.what = 21029;
						mHandler.sendMessage(message);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);

	}

	public void setLanguage(String ipAddr, int language) throws JSONException {
		// The language is appended as a number; for example, 2 gives command=SelectLanguage:2.
		// Success sends 21030, and a refusal or any error sends 21031.
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?"
				+ "command=SelectLanguage:" + language;
		log("setLanguage mRequestUrl = " + mRequestUrl);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				mRequestUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message message = new Message();
						Bundle bundle = new Bundle();
						try {
							if (response.getString("ret").equalsIgnoreCase("OK")) {
								message.what = 21030;
							} else {
								message.what = 21031;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							message.what = 21031;
						}
						mHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message message = new Message();
						message.what = 21031;
						mHandler.sendMessage(message);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);

	}

	/**
	 * get Alexa language
	 */
	public void getAlexaLanguage(String ipAddr) throws JSONException {
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?"
				+ "command=GetAlexaLanguage";
		log("getAlexaLanguage mRequestUrl = " + mRequestUrl);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, mRequestUrl,
				(JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message message = new Message();
						Bundle bundle = new Bundle();
						// The failure code is set first and becomes 21116 only after the language
						// string has been read, so a missing "language" field still reports 21117.
						message.what = 21117;
						try {
							if (response.getString("ret").equalsIgnoreCase("OK")) {
								// Unlike in getLanguage, the value is read as a string.
								bundle.putString("language", response.getString("language"));
								message.setData(bundle);
								message.what = 21116;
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
						log("Error: " + error.toString());
						Message message = new Message();
						message.what = 21117;
						mHandler.sendMessage(message);
					}
				});

		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	/**
	 * set Alexa language
	 * @param language 	new Language
	 */
	public void setAlexaLanguage(String ipAddr, String language)
			throws JSONException {
		// The language string goes into the URL as it is, without encoding.
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?"
				+ "command=SetAlexaLanguage:" + language;
		log("setAlexaLanguage mRequestUrl = " + mRequestUrl);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				mRequestUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message message = new Message();
						// 21119 stays unless ret equals OK, ignoring case, which covers both a
						// refusal and a missing ret.
						message.what = 21119;
						try {
							if (response.getString("ret").equalsIgnoreCase("OK")) {
								message.what = 21118;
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
						log("Error: " + error.toString());
						Message message = new Message();
						message.what = 21119;
						mHandler.sendMessage(message);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);

	}

	private void log(String data) {
		Log.e(TAG, data);
	}

}
