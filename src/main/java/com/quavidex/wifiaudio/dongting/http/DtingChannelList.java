/*
 * Fetches the channel list through the app's Volley queue and hands it to the caller's Handler.
 * The JSON body is parsed with Gson into DtingChannelListInfo. On code 1 the Message is what 20102
 * with the data under "channel". A non-1 code, a parse exception or a Volley error arrive as a
 * bare 20103.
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
import com.quavidex.wifiaudio.base.DtingChannelListInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class DtingChannelList {
	 
	private static final String TAG = "DtingChannelList";
	@SuppressWarnings("unused")
	private Context mContext = null;
	private String mRequestUrl = null;
	private Handler mHandler;
	
	public DtingChannelList(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	public void requestList() throws JSONException {
		// Fixed query with no parameters; the image type value is sent as given, so each call asks
		// for the same list.
		mRequestUrl = "http://fm.api.ttpod.com/channellist?image_type=240_200";
		StringRequest stringReq = new StringRequest(Request.Method.GET,
				mRequestUrl, new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						log("res:" +response);
						Gson gson = new Gson();
						Message msg=new Message();
						// Preset failure code, so a reply whose code is not 1 still produces a
						// message, just without a Bundle.
						msg.what=20103;
						Bundle bundle=new Bundle();
						DtingChannelListInfo channelList=new DtingChannelListInfo();
						try{
							channelList = gson.fromJson(response, DtingChannelListInfo.class);
							if(channelList.getCode()==1){
								msg.what=20102;
								// A non-Serializable data value makes the cast throw inside the
								// try, which reports 20103.
								bundle.putSerializable("channel",(Serializable)channelList.getData());
								msg.setData(bundle);
							}
						}catch(Exception e){
							log("Exception:" + e);
							msg.what=20103;
						}					
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
 
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg=new Message();
						msg.what=20103;
						mHandler.sendMessage(msg);
					}
				});
 
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
				"DtingChannelList");
	}
	
	private void log(String txt){
		Log.e(TAG, txt);
	}
}
