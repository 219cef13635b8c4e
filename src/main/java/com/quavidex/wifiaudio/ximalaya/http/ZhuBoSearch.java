/*
 * Runs a paged search over HTTP and reports the outcome to a caller-supplied Handler as a Message.
 * getInstance keeps one shared object whose Handler is replaced on every call. getZhuBoSearch
 * URL-encodes the search text and adds page, page size and device ID to a GET URL. It then queues
 * a Volley StringRequest, and the response callback posts what 20030 with the results or what
 * 20031 on any failure.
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
import com.quavidex.wifiaudio.base.ZhuBoResult;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

// 主播搜索
public class ZhuBoSearch {

    private static final String TAG = "ZhuBoSearch";

    private Context mContext = null;
    private static ZhuBoSearch mInstance = null;	
	private String mRequestUrl;
	private Handler mHandler;

    public ZhuBoSearch(Context context) {
        mContext = context;
    }

    public static synchronized ZhuBoSearch getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            mInstance = new ZhuBoSearch(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }
    
    public void setHandler(Handler handler){
    	mHandler=handler;
    }
    
    public void getZhuBoSearch(String strKey, int page_ID, int PerPageNum) throws JSONException {
    	String qString = "";
		try {
			// Encodes as form data, so a space becomes a plus sign: "a b" is sent as q=a+b. If
			// encoding failed, qString would stay empty and the search would go out with an empty
			// q.
			qString = URLEncoder.encode(strKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// page_ID and PerPageNum are inserted unchecked, so zero or negative values reach the
		// server as given.
		mRequestUrl = "http://3rd.ximalaya.com/search/zhubos" 
				+ "?i_am=YOUR_APP_ID"
				+ "&q=" + qString
				+ "&page=" + page_ID
				+ "&per_page=" + PerPageNum
				+ "&uni=" + WifiAudioAplication.getInstance().getDeviceID();
		log("mRequestUrl = " + mRequestUrl);
		
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl,	
                new Listener<String>() {
        			@Override
					public void onResponse(String response) {
        				Gson gson = new Gson();
	        			Message msg = new Message();
	        			Bundle bundle = new Bundle();   
	        			ZhuBoResult zhuBoResult = new ZhuBoResult();
	        			try {
	        				zhuBoResult = gson.fromJson(response, ZhuBoResult.class);
		        			// On ret 0 the bundle carries the result list plus the total count,
		        			// page and category id as returned by the server. Any other ret posts
		        			// 20031 with an empty bundle.
		        			if(zhuBoResult.getRet() == 0) {  
		        				msg.what = 20030;
		        				bundle.putSerializable("list",(Serializable)zhuBoResult.getZhubos());
		        				bundle.putInt("count", zhuBoResult.getTotal_count());
		        				bundle.putInt("pager", zhuBoResult.getPage());
		        				bundle.putInt("id", zhuBoResult.getCategory_id());
		        			} else {
		        				msg.what = 20031;        				
		        			}
	        			} catch(Exception e) {
	        				msg.what = 20031;  
	        			}
	        			msg.setData(bundle);
	        			mHandler.sendMessage(msg);			
					}
                }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                log("Error: " + error.toString());
                                // Errors send no bundle, so a receiver reading count or pager on
                                // 20031 gets default values.
                                Message msg = new Message();
                                msg.what = 20031;
                                mHandler.sendMessage(msg);
                        }
                });
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,TAG);
	}

    private void log(String paramString) {
		Log.e(TAG, paramString);
    }
}
