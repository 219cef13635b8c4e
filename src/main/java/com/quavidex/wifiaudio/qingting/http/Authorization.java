/*
 * Requests a client-credentials access token from the Qingting open API with a Volley POST. The
 * request carries a Basic Authorization header built from the client id and secret. A returned
 * access_token is stored under "token" in the private "wifiAudio" preferences, and the handler
 * gets what 22000; a JSON problem or a network error sends 22001. getInstance returns one shared
 * instance and swaps in the caller's handler on every call. The result therefore goes to whichever
 * handler was set last when the response arrives.
 */
package com.quavidex.wifiaudio.qingting.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Authorization {

	public static final String ENCODING = "UTF-8";

	private static final String TAG = "Authorization";

	private Context mContext = null;

	private static Authorization mInstance = null;

	private Handler mHandler = null;

	private String mRequestUrl;

	public Authorization(Context context) {
		this.mContext = context;
	}

	/**
	 * The context from the first call is kept for the instance's lifetime; later calls only
	 * replace the handler.
	 */
	public static synchronized Authorization getInstance(Context context,
			Handler handler) {
		if (null == mInstance) {
			mInstance = new Authorization(context);
		}
		mInstance.setHandler(handler);
		return mInstance;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void getToken() throws JSONException {
		// The grant type travels in the query string, and the request body is null.
		mRequestUrl = "https://api.open.qingting.fm/access?&grant_type=client_credentials";

		log("mRequestUrl = " + mRequestUrl);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				mRequestUrl, (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// If access_token is present but empty, neither branch sets what, so the
						// message goes out with what 0.
						Message msg = new Message();

						try {
							String token = response.getString("access_token");
							if (!token.isEmpty() && token != null) {
								SharedPreferences mySharedPreferences = mContext
										.getSharedPreferences("wifiAudio",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = mySharedPreferences
										.edit();
								editor.putString("token", token);
								// commit writes synchronously, so the token is stored before the
								// handler receives 22000.
								editor.commit();

								msg.what = 22000;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 22001;
						}
						mHandler.sendMessage(msg);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = 22001;
						mHandler.sendMessage(msg);

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				String client_id = "YOUR_CLIENT_ID";
				String client_secret = "YOUR_CLIENT_SECRET";
				String clientTemp = client_id + ":" + client_secret;
				String authEncoding = null;
				try {
					authEncoding = encode(clientTemp);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				headers.put("Authorization", "Basic " + authEncoding);
				return headers;
			}

		};

		WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq,
				"Authorization");
	}

	private void log(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Encodes the UTF-8 bytes as Base64 with NO_WRAP, so no line break ends up inside the header;
	 * for example "a:b" becomes "YTpi".
	 */
	public String encode(String input) throws UnsupportedEncodingException {
		byte[] unencodedBytes = input.getBytes(ENCODING);
		byte[] encodedBytes = Base64.encode(unencodedBytes, Base64.NO_WRAP);
		return new String(encodedBytes, ENCODING);
	}
}
