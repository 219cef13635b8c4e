/*
 * Fetches one album's track list over HTTP through the app's shared Volley request queue, parses
 * the JSON body with Gson into DtingTrackInfo and reports the outcome to the caller's Handler as a
 * Message. A reply with code 1 becomes what 20060, carrying a Bundle with the filtered track list
 * under "track" and its size under "count". A parse or access exception, or a Volley error,
 * becomes a bare 20061 with no data. Both callbacks send to the Handler given to the constructor.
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
import com.quavidex.wifiaudio.base.DtingTrackDetail;
import com.quavidex.wifiaudio.base.DtingTrackInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DtingAlbumDetail {

	private static final String TAG = "DtingAlbumDetail";
	@SuppressWarnings("unused")
	private Context mContext = null;
	/**
	 * Overwritten on each call; the queued request already holds its own reference to the URL
	 * string, so a later call doesn't change one in flight.
	 */
	private String mRequestUrl;
	private Handler mHandler;
	
	public DtingAlbumDetail(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * The album id is appended to the request path as is; the method returns at once and the
	 * result arrives later as a Handler message.
	 */
	public void getTrackByAlbumId(final String albumId) throws JSONException {
		mRequestUrl = "http://api.dongting.com/song/album/" + albumId;
		StringRequest stringReq = new StringRequest(Request.Method.GET,
				mRequestUrl, new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						log(response);
						Gson gson = new Gson();
						Message msg=new Message();
						Bundle bundle=new Bundle();
						DtingTrackInfo trackInfo=new DtingTrackInfo();
						// Gson throws on malformed JSON, and a null body or missing data ends in a
						// NullPointerException; both are caught below and yield 20061.
						try{
							trackInfo = gson.fromJson(response, DtingTrackInfo.class);
							// A code other than 1 is reported as 20061.
							if(trackInfo.getCode() == 1){
								msg.what=20060;
								List<DtingTrackDetail> songList = new ArrayList<DtingTrackDetail>();
								songList.clear();
								// Example: of three songs, one with an empty audition list and a
								// null URL list is dropped, so "count" is 2 and "track" holds two
								// entries.
								for(int i=0;i<trackInfo.getData().getSongList().size();i++){
									DtingTrackDetail trackDetail = (DtingTrackDetail) trackInfo.getData().getSongList().get(i);
									// keep only tracks that have something playable
									if((trackDetail.getAuditionList()!=null && trackDetail.getAuditionList().size()>0) ||
											(trackDetail.getUrlList()!=null && trackDetail.getUrlList().size()>0)){
										songList.add(trackDetail);
									}
								}
								log("song size:" + songList.size());
								bundle.putInt("count", songList.size());
								bundle.putSerializable("track",(Serializable)songList);
								msg.setData(bundle);
							}else{
								msg.what=20061;
							}
						}catch(Exception e){
							log("Exception:" + e);
							msg.what=20061;
						}					
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
 					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg=new Message();
						msg.what=20061;
						mHandler.sendMessage(msg);
					}
				});
 
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
				"DtingAlbumDetail");
	}
	
	private void log(String txt){
		Log.e(TAG, txt);
	}
}
