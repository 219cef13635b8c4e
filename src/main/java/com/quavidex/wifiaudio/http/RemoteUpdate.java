/*
 * Asks a speaker over HTTP about remote software updates: whether one is offered, how far one has
 * got, and the newest firmware version. Each method builds a GET URL from the caller's address,
 * queues a Volley request on the application-wide queue and returns at once. The answer arrives
 * later as an android.os.Message posted to the Handler given to the constructor. Each method has
 * its own success and failure what codes, 21010/21011, 21012/21013 and 21106/21107, so the handler
 * can tell results apart by code alone.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for getting the status of
 * Remote Software Update .
 */
public class RemoteUpdate {

    private static final String TAG = "RemoteUpdate";
    private Handler mHandler;
    private static RemoteUpdate mInstance = null;
    private Context mContext = null;
    /**
     * Overwritten by every call, but each request copies the string when it is built, so a later
     * call does not change a request already queued.
     */
    private String mRequestUrl;
    /**
     * Only the firmware version query adds this port; the other two queries add no port to the
     * address.
     */
    private static final String PORT = ":8081";

    /**
     * Every result, success or failure, is posted to this handler, so it must be non-null before
     * any request completes.
     */
    public RemoteUpdate(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * Checks whether there is any remote update.
     * The device answers with a plain number.
     * @param url
     */
    public void checkRemoteUpdate(String ipAddress, String url) throws JSONException {
        // The url argument is appended right after getMvRemoteUpdate: without encoding, so any
        // reserved characters in it reach the device as they are.
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=getMvRemoteUpdate:" + url;
        log("mRequestUrl = "+mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                log(result);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                try {
                    // Integer.valueOf does not trim, so a body of "2" gives version 2 and code
                    // 21010. The same digit followed by a newline, or any non-numeric text, throws
                    // and falls to 21011.
                    int version = Integer.valueOf(result);
                    msg.what = 21010;
                    bundle.putInt("remoteUpdate", version);
                } catch (Exception e) {
                    msg.what = 21011;
                }

                // The bundle is attached on both paths; on the failure path it is simply empty.
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Network and HTTP errors share the failure code with an unparseable body, but
                // this message carries no bundle.
                msg.what = 21011;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "RemoteUpdate");

    }
    
    public void getRemoteUpdateStatus(String ipAddress) throws JSONException { 
    	mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=getMvRemoteUpdateStatus";
        log("mRequestUrl = "+mRequestUrl);
    	StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                log(result);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                try{
                	// The same whole-body integer parse as the update check applies, and the value
                	// is stored under the same "remoteUpdate" key, but with code 21012.
                	int state =Integer.valueOf(result);
                	msg.what = 21012;
                	bundle.putInt("remoteUpdate", state);
                } catch (Exception e) {
                	msg.what = 21013;
                }
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21013;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "RemoteUpdate");	
    }
    
    
    public void getDevicesFirewareVersion(String ipAddress) throws JSONException { 
    	mRequestUrl = "http://" + ipAddress + PORT	+ "/cgi-bin/httpapi.cgi?command=GetTheLatestVersionNumberOfFirmware";
        log("getDevicesFirewareVersion mRequestUrl = "+mRequestUrl);
    	StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                log(result);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Starts as the failure code; only a JSON body whose "ret" equals OK, ignoring
                // case, switches it to 21106 with the "version" string in the bundle.
                msg.what = 21107;
                try{
                	JSONObject object = new JSONObject(result);
                    String ret = object.getString("ret");
                	if(ret.equalsIgnoreCase("OK")){
                		msg.what = 21106;
                		String version = object.getString("version");
                		bundle.putString("version", version);
                		msg.setData(bundle);
                	}
                } catch (Exception e) {
                	// Malformed JSON or a missing "ret" lands here and is only logged; the message
                	// below is still sent.
                	log("Exception:"+e);
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21107;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "RemoteUpdate");	
    }
    
    private void log(String msg) {
        // Every trace, raw response bodies included, is written at error level under the
        // RemoteUpdate tag.
        Log.e(TAG, msg);
    }

}
