/*
 * Fetches a fixed artist listing through the app's Volley queue and hands it to the caller's
 * Handler. The JSON body is parsed with Gson into DtingArtistWordBookInfo. On code 1 the Message
 * is what 20079 with the data under "artist". A non-1 code, a parse exception or a Volley error
 * arrive as a bare 20080.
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
import com.quavidex.wifiaudio.base.DtingArtistWordBookInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class DtingArtistWordBook {

	private static final String TAG = "DtingArtistWordBook";
	@SuppressWarnings("unused")
	private Context mContext = null;
	private String mRequestUrl = null;
	private Handler mHandler;
	
	public DtingArtistWordBook(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	public void requestList() throws JSONException {
		// The method takes no parameters; the id in the query is fixed, so every call requests the
		// same listing.
		mRequestUrl = "http://v1.ard.tj.itlily.com/ttpod?a=getnewttpod&id=46";
		StringRequest stringReq = new StringRequest(Request.Method.GET,
				mRequestUrl, new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						log("res:" +response);
						Gson gson = new Gson();
						Message msg=new Message();
						// Preset failure code, kept when the reply's code is not 1 so the Handler
						// always gets exactly one message per completed request.
						msg.what=20080;
						Bundle bundle=new Bundle();
						DtingArtistWordBookInfo artistWordBook=new DtingArtistWordBookInfo();
						try{
							artistWordBook = gson.fromJson(response, DtingArtistWordBookInfo.class);
							if(artistWordBook.getCode()==1){
								msg.what=20079;
								// The Bundle key "artist" is the same one the artist list request
								// uses, though the message codes differ.
								bundle.putSerializable("artist",(Serializable)artistWordBook.getData());
								msg.setData(bundle);
							}
						}catch(Exception e){
							log("Exception:" + e);
							msg.what=20080;
						}					
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
 
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg=new Message();
						msg.what=20080;
						mHandler.sendMessage(msg);
					}
				});
 
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
				"DtingArtistWordBook");
	}
	
	private void log(String txt){
		Log.e(TAG, txt);
	}
}
