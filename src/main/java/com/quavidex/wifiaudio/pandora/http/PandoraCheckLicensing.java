/*
 * Sends a GET request for method test.checkLicensing to the Pandora configuration's non-TLS base
 * URL through the application's shared Volley queue. It parses the JSON reply with Gson and
 * reports the outcome to the Handler given at construction, as a Message whose what field holds
 * one of three codes: allowed, not allowed, or any failure. checkLicensing returns at once, and
 * the result reaches the handler later from the response or error listener.
 */
package com.quavidex.wifiaudio.pandora.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.PandoraCheckLicensingInfo;
import com.google.gson.Gson;

import org.json.JSONException;

public class PandoraCheckLicensing {
	private static final String TAG = "PandoraCheckLicensing";
	private String mRequestUrl;
	private Context mContext = null;
    private Handler mHandler;
    public static final int CATEGORY_NUM = 40;
	private PandoraAuthConfiguration authConfiguration = PandoraAuthConfiguration.PANDORAONE_CONFIG;
	public PandoraCheckLicensing(Context context,Handler handler) {
		mContext = context;
        mHandler = handler;
	}
	public void checkLicensing() throws JSONException {
		// The URL is rebuilt on every call by appending the query text directly to the base URL.
		mRequestUrl = authConfiguration.getNonTlsBaseUrl() + "method=test.checkLicensing";
		StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Gson gson = new Gson();
                        PandoraCheckLicensingInfo checkLiscensingInfo = new PandoraCheckLicensingInfo();
                        Message msg = new Message();
                        try {
                        	// A body that Gson can't parse, a missing stat, or a missing result
                        	// throws here or on the next lines, and the catch maps all of these to
                        	// the same code as a non-OK stat.
                        	checkLiscensingInfo = gson.fromJson(response, PandoraCheckLicensingInfo.class);
                            // The stat is compared case-insensitively, so "ok" and "OK" both count
                            // as success.
                            if(checkLiscensingInfo.getStat().equalsIgnoreCase("OK")){
                            	if(checkLiscensingInfo.getResult().isAllowed()){
                                	msg.what = 20091;
                                }else{
                                	msg.what = 20092;
                                }
                            }else{
                            	msg.what = 20093;
                            }
                        } catch (Exception e) {
                            msg.what = 20093;
                        }
                        // Each response sends exactly one message.
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        // Network and HTTP errors send the same code as a bad reply, so the
                        // handler cannot tell the two kinds of failure apart.
                        msg.what = 20093;
                        mHandler.sendMessage(msg);
                    }
                });
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, "PandoraCheckLicensing");
		
	}
	private void log(String s) {
        Log.e(TAG, s);
    }
}
