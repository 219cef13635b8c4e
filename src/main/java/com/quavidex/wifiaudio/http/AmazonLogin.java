/*
 * Every method returns at once and reports later, through the Handler given to the constructor, as
 * one Message whose what holds the outcome code. getLoginStatus and Logout queue a Volley GET on
 * the app's shared request queue and send the message from its response or error listener. The two
 * HTTPS methods instead start a new thread each, which runs DirectConnect.doHttpsPost and sends
 * the message when that call returns or throws. Instances keep no sign-in state; the only field
 * that changes after construction is mRequestUrl.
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

/**
 * Signs the speaker in to Alexa and out again. The login status and the logout go through the
 * speaker's HTTP API; the speaker's product info and the authorization code go over its HTTPS
 * provisioning port, as in DirectConnect.
 */
public class AmazonLogin {
	/**
	 * Also passed as the tag of every request this class queues.
	 */
	private static final String TAG = "AmazonLogin";
	private Context mContext = null;
	private Handler mHandler;
	/**
	 * Rewritten by each getLoginStatus or Logout call just before its request is built.
	 */
	private String mRequestUrl;

	public AmazonLogin(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 21082 signed in, 21093 still signing in, 21083 not signed in, 21084 no usable answer.
	 */
	public void getLoginStatus(String ipAddr) throws JSONException {
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?command=GetAlexaLoginStatus";
		log("getLoginStatus mRequestUrl = " + mRequestUrl);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, mRequestUrl, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message message = new Message();
						// Starts as 21084, so a reply whose ret is not OK, or one that lacks ret
						// or status and throws, still reports no usable answer.
						message.what = 21084;
						try {
							if (response.getString("ret").equalsIgnoreCase("OK")) {
								String status = response.getString("status");
								if ("LOGGED".equals(status)) {
									message.what = 21082;
								} else if ("LOGGING".equals(status)) {
									message.what = 21093;
								} else {
									// Any other status, an empty one included, counts as not
									// signed in.
									message.what = 21083;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent after the try, so exactly one message leaves per reply even when
						// parsing fails.
						mHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message message = new Message();
						// A failed request ends with the same 21084 as a reply that could not be
						// read.
						message.what = 21084;
						mHandler.sendMessage(message);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	/**
	 * 21089 with ProductId, Dsn, CodeChallenge and CodeChallengeMethod; 21090 on any failure.
	 */
	public void getDeviceProvisioningInfoHttps(String ipAddr) {
		final String url = "https://" + ipAddr + ":8443/provision/deviceInfo";
		log(url);
		// The HTTPS exchange runs on a new thread, and Handler.sendMessage from that thread passes
		// the result to the handler's own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				// Stays 21090 unless the post succeeds and all four fields are read; a missing
				// field throws and leaves the message without data.
				message.what = 21090;
				try {
					JSONObject info = new JSONObject(DirectConnect.doHttpsPost(url, "{}"));
					Bundle bundle = new Bundle();
					bundle.putString("ProductId", info.getString("productId"));
					bundle.putString("Dsn", info.getString("dsn"));
					bundle.putString("CodeChallenge", info.getString("codeChallenge"));
					bundle.putString("CodeChallengeMethod", info.getString("codeChallengeMethod"));
					message.setData(bundle);
					// Set last, after the bundle is attached, so 21089 always arrives with all
					// four values.
					message.what = 21089;
				} catch (Exception e) {
					log("Exception:" + e);
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Hands the authorization code to the speaker, which signs itself in with it: 21091 taken,
	 * 21092 refused or no answer.
	 */
	public void postLoginInfoHttps(String ipAddr, String authCode, String redirectUri, String clientId) {
		final String url = "https://" + ipAddr + ":8443/provision/companionInfo";
		// Built on the caller's thread before the worker starts; the worker only reads it.
		final JSONObject body = new JSONObject();
		try {
			body.put("authCode", authCode);
			body.put("redirectUri", redirectUri);
			body.put("clientId", clientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		log(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 21092;
				try {
					// The speaker's reply is not read: finishing without an exception is taken as
					// accepted.
					DirectConnect.doHttpsPost(url, body.toString());
					message.what = 21091;
				} catch (Exception e) {
					log("Exception:" + e);
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 21094 signed out, 21095 otherwise.
	 */
	public void Logout(String ipAddr) throws JSONException {
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?command=AlexaLogout";
		log("Logout mRequestUrl = " + mRequestUrl);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, mRequestUrl, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message message = new Message();
						// Stays 21095 unless ret is OK; a reply without ret throws and keeps it.
						message.what = 21095;
						try {
							if (response.getString("ret").equalsIgnoreCase("OK")) {
								message.what = 21094;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message message = new Message();
						message.what = 21095;
						mHandler.sendMessage(message);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	private void log(String data) {
		Log.e(TAG, data);
	}
}
