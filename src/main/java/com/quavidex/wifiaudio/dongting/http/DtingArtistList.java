/*
 * Fetches an artist list for a given id through the app's Volley queue and hands it to the
 * caller's Handler. The JSON body is parsed with Gson into DtingArtistListInfo. On code 1 the
 * Message is what 20100 with the data under "artist". A non-1 code, a parse exception or a Volley
 * error all arrive as a bare 20101.
 */
package com.quavidex.wifiaudio.dongting.http;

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
import com.quavidex.wifiaudio.base.DtingArtistListInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class DtingArtistList {
	 
	private static final String TAG = "DtingArtistList";
	@SuppressWarnings("unused")
	private Context mContext = null;
	private String mRequestUrl = null;
	private Handler mHandler;
	
	public DtingArtistList(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	public void requestList(final int id) throws JSONException {
		// Only the id varies; the query always asks for page 1 with a size of 100, so no paging is
		// possible through this method.
		mRequestUrl = "http://v1.ard.tj.itlily.com/ttpod?a=getnewttpod&id="+id+"&size=100&page=1";
		StringRequest stringReq = new StringRequest(Request.Method.GET,
				mRequestUrl, new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						log("res:" +response);
						Gson gson = new Gson();
						Message msg=new Message();
						// Preset failure code, kept when the reply's code is not 1 so the Handler
						// still hears back.
						msg.what=20101;
						Bundle bundle=new Bundle();
						DtingArtistListInfo artistList=new DtingArtistListInfo();
						try{
							artistList = gson.fromJson(response, DtingArtistListInfo.class);
							if(artistList.getCode()==1){
								msg.what=20100;
								// A null or non-Serializable data value is not rejected here; a
								// failed cast throws and becomes 20101 in the catch.
								bundle.putSerializable("artist",(Serializable)artistList.getData());
								msg.setData(bundle);
							}
						}catch(Exception e){
							log("Exception:" + e);
							msg.what=20101;
						}					
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
 
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg=new Message();
						msg.what=20101;
						mHandler.sendMessage(msg);
					}
				});
 
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
				"DtingArtistList");
	}
	
	private void log(String txt){
		Log.e(TAG, txt);
	}
}
