/*
 * partnerLogin and userLogin each build a JSON body and pass it to send. send posts the body on
 * the app's Volley queue and answers with exactly one handler message carrying the success or
 * failure code. send decides what to store by the success code it is given: 20094 stores the
 * partner fields and the local clock, and any other code stores the user fields. userLogin reads
 * the partner id, partner token and sync time from mLoginInfo, values that only a successful
 * partner reply writes.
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
import com.quavidex.wifiaudio.entity.PandoraLoginEntiy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pandora sign-in in two steps: the partner login (20094 / 20095) gives the partner token and the
 * server time, then the user login (20096 with "userInfo" / 20097) gives the user token. Both steps
 * fill the same PandoraLoginEntiy, so one instance must run both.
 */
public class PandoraLogin {
	private static final String TAG = "PandoraLogin";
	private Context mContext = null;
	private Handler mHandler;
	/**
	 * The same static configuration that the station and playlist classes use.
	 */
	private PandoraAuthConfiguration authConfiguration = PandoraAuthConfiguration.PANDORAONE_CONFIG;
	private PandoraLoginEntiy mLoginInfo = new PandoraLoginEntiy();

	public PandoraLogin(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void partnerLogin() {
		String url = authConfiguration.getTlsBaseUrl() + "method=auth.partnerLogin";
		JSONObject body = new JSONObject();
		try {
			body.put("username", authConfiguration.getUserName());
			body.put("password", authConfiguration.getPassword());
			body.put("deviceModel", authConfiguration.getDeviceModel());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(url, body, 20094, 20095);
	}

	public void userLogin(String email, String pwd) {
		String url = authConfiguration.getTlsBaseUrl() + "method=auth.userLogin&partner_id="
				+ mLoginInfo.getPartnerId() + "&auth_token=" + PandoraStation.encode(mLoginInfo.getPartnerAuthToken());
		JSONObject body = new JSONObject();
		try {
			body.put("loginType", "user");
			body.put("username", email);
			body.put("password", pwd);
			body.put("partnerAuthToken", mLoginInfo.getPartnerAuthToken());
			// Server time computed when the body is built, from the partner reply's syncTime plus
			// the local seconds passed since.
			body.put("syncTime", PandoraStation.syncTime(mLoginInfo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(url, body, 20096, 20097);
	}

	private void send(String url, JSONObject body, final int succ, final int fail) {
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message msg = new Message();
						// Starts as the failure code, so a stat other than ok, or a missing key,
						// reports failure.
						msg.what = fail;
						try {
							if (response.getString("stat").equalsIgnoreCase("ok")) {
								JSONObject result = response.getJSONObject("result");
								// The branch is picked by the code alone: any success code other
								// than 20094 takes the user branch.
								if (succ == 20094) {
									mLoginInfo.setPartnerId(result.getInt("partnerId"));
									mLoginInfo.setPartnerAuthToken(result.getString("partnerAuthToken"));
									mLoginInfo.setSyncTime(result.getLong("syncTime"));
									// Local time in whole seconds when the reply arrives, paired
									// with the server's syncTime for PandoraStation.syncTime.
									mLoginInfo.setClientStartTime(System.currentTimeMillis() / 1000);
								} else {
									mLoginInfo.setUserId(result.getLong("userId"));
									mLoginInfo.setUserAuthToken(result.getString("userAuthToken"));
									Bundle bundle = new Bundle();
									// The whole entity, partner and user fields together, goes to
									// the caller; the partner step sends no data.
									bundle.putSerializable("userInfo", mLoginInfo);
									msg.setData(bundle);
								}
								msg.what = succ;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = fail;
						mHandler.sendMessage(msg);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	private void log(String s) {
		Log.e(TAG, s);
	}
}
