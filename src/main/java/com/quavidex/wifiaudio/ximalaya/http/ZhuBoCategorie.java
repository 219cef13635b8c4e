/*
 * Requests a category list over HTTP and reports the outcome to a caller-supplied Handler as a
 * Message. getInstance hands out one shared object and swaps in the given Handler each time.
 * getZhuBoCategorie then builds a GET URL carrying the device ID and queues a Volley
 * StringRequest. One of its two callbacks later posts what 20010 with the parsed list, or what
 * 20011 on any failure.
 */
package com.quavidex.wifiaudio.ximalaya.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.ZhuBoCategoryResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

// 主播分类
public class ZhuBoCategorie {

    private static final String TAG = "ZhuBoCategorie";

    private Context mContext = null;
    private static ZhuBoCategorie mInstance = null;	
	private String mRequestUrl;
	private Handler mHandler;
	
    public ZhuBoCategorie(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The Handler is
     * replaced on every call, so results of requests already queued go to whichever Handler was
     * set last.
     */
    public static synchronized ZhuBoCategorie getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            mInstance = new ZhuBoCategorie(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }
    
    public void setHandler(Handler handler){
    	mHandler=handler;
    }
    
    public void getZhuBoCategorie() throws JSONException {
		mRequestUrl = "http://3rd.ximalaya.com/zhubo_categories" 
				+ "?i_am=YOUR_APP_ID"
				+ "&uni=" + WifiAudioAplication.getInstance().getDeviceID();
		log("mRequestUrl = " + mRequestUrl);
		
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl,	
                new Listener<String>() {
        			@Override
					public void onResponse(String response) {
        				Gson gson = new Gson();
	        			Message msg = new Message();
	        			Bundle bundle = new Bundle();   
	        			ZhuBoCategoryResult zhuBoCategoryResult=new ZhuBoCategoryResult();
	        			try {
	        				zhuBoCategoryResult = gson.fromJson(response, ZhuBoCategoryResult.class);
		        			// Only ret 0 counts as success; any other value posts 20011 with an
		        			// empty bundle.
		        			if(zhuBoCategoryResult.getRet()==0) {  
		        				msg.what = 20010;
		        				bundle.putSerializable("list",(Serializable)zhuBoCategoryResult.getZhubo_categories());
		        			} else {
		        				msg.what = 20011;	        				
		        			}
	        			} catch(Exception e) {
	        				msg.what = 20011;
	        			}	 
	        			msg.setData(bundle);
	        			mHandler.sendMessage(msg);			
					}
                }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                log("Error: " + error.toString());
                                // Network or HTTP errors send no bundle, so receivers must not
                                // expect the list key on 20011.
                                Message msg = new Message();
                                msg.what = 20011;
                                mHandler.sendMessage(msg);
                        }
                });
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,TAG);
	}

    private void log(String paramString) {
		Log.e(TAG, paramString);
    }
}
