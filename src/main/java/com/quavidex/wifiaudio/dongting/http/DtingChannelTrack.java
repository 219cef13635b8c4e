/*
 * Requests one page of a channel's songs through the app's Volley queue, parses the JSON with Gson
 * into DtingChannelSongInfo, and keeps only songs that have an audition or URL list. On code 1 the
 * Message is what 20060, with the kept songs under "track" and the page count under "pager".
 * Anything else is a bare 20061. These are the same codes the album detail request uses, so one
 * Handler can treat both kinds of track list alike.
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
import com.quavidex.wifiaudio.base.DtingChannelSongInfo;
import com.quavidex.wifiaudio.base.DtingTrackDetail;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DtingChannelTrack {

	private static final String TAG = "DtingChannelTrack";
	@SuppressWarnings("unused")
	private Context mContext = null;
	private String mRequestUrl;
	private Handler mHandler;
	
	public DtingChannelTrack(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * Channel id, page size and page number go into the query unchanged; for example (3, 50, 1)
	 * asks for the first 50 songs of channel 3.
	 */
	public void requestSongs(final int channelId, final int PerPageNum, final int pageNum) throws JSONException {
		mRequestUrl = "http://api.dongting.com/channel/channel/" + channelId + "/songs?size=" + PerPageNum + "&page=" + pageNum;
		StringRequest stringReq = new StringRequest(Request.Method.GET,
				mRequestUrl, new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						log(response);
						Gson gson = new Gson();
						Message msg=new Message();
						// Failure is preset, so a non-1 code falls through and still reaches the
						// Handler as 20061 without a Bundle.
						msg.what=20061;
						Bundle bundle=new Bundle();
						DtingChannelSongInfo trackInfo=new DtingChannelSongInfo();
						try{
							trackInfo = gson.fromJson(response, DtingChannelSongInfo.class);
							if(trackInfo.getCode() == 1){
								msg.what=20060;
								List<DtingTrackDetail> songList = new ArrayList<DtingTrackDetail>();
								songList.clear();
								// Here the data is the song list itself rather than an object
								// holding one; a null list throws inside the try and becomes
								// 20061.
								for(int i=0;i<trackInfo.getData().size();i++){
									DtingTrackDetail trackDetail = (DtingTrackDetail) trackInfo.getData().get(i);
									// keep only tracks that have something playable
									if((trackDetail.getAuditionList()!=null && trackDetail.getAuditionList().size()>0) ||
											(trackDetail.getUrlList()!=null && trackDetail.getUrlList().size()>0)){
										songList.add(trackDetail);
									}
								}
								log("song size:" + songList.size());
								// The key "pager" holds the page count here, while the artist
								// requests put the current page under "pager" and the count under
								// "count".
								bundle.putInt("pager", trackInfo.getPageCount());
								bundle.putSerializable("track",(Serializable)songList);
								msg.setData(bundle);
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
				"DtingChannelTrack");
	}
	
	private void log(String txt){
		Log.e(TAG, txt);
	}
}
