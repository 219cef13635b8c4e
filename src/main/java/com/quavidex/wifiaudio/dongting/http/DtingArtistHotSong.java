/*
 * Requests one page of a singer's songs through the app's Volley queue, parses the JSON with Gson
 * into DtingArtistHotSongInfo and posts the result to the caller's Handler. On code 1 the Message
 * is what 20081, with the current page under "pager", the page count under "count" and the song
 * data under "track". A non-1 code, an exception while parsing or casting, or a Volley error is
 * sent as a bare 20082.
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
import com.quavidex.wifiaudio.base.DtingArtistHotSongInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class DtingArtistHotSong {

	private static final String TAG = "DtingArtistHotSong";
	@SuppressWarnings("unused")
	private Context mContext = null;
	private String mRequestUrl;
	private Handler mHandler;
	
	public DtingArtistHotSong(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * Singer id, page size and page number go into the query unchanged; for example (7, 30, 1)
	 * asks for the first page of 30 songs for singer 7.
	 */
	public void requestArtistSongs(final int singerId, final int PerPageNum, final int pageNum) throws JSONException {
		mRequestUrl = "http://api.dongting.com/song/singer/" + singerId + "/songs?&size=" + PerPageNum + "&page=" + pageNum;
		StringRequest stringReq = new StringRequest(Request.Method.GET,
				mRequestUrl, new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						log(response);
						Gson gson = new Gson();
						Message msg=new Message();
						// Failure is preset, so a reply whose code is not 1 needs no else branch
						// and is still delivered as 20082 without a Bundle.
						msg.what=20082;
						Bundle bundle=new Bundle();
						DtingArtistHotSongInfo artistTrack=new DtingArtistHotSongInfo();
						try{
							artistTrack = gson.fromJson(response, DtingArtistHotSongInfo.class);
							if(artistTrack.getCode()==1){
								msg.what=20081;
								log("pageCount:" + artistTrack.getPageCount());
								log("page:" + artistTrack.getPage());
								bundle.putInt("pager", artistTrack.getPage());
								bundle.putInt("count", artistTrack.getPageCount());
								// Unlike the filtered album track list, the song data is passed on
								// as parsed, with no check for playable entries.
								bundle.putSerializable("track",(Serializable)artistTrack.getData());
								msg.setData(bundle);
							}
						}catch(Exception e){
							log("Exception:" + e);
							msg.what=20082;
						}					
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
 
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg=new Message();
						msg.what=20082;
						mHandler.sendMessage(msg);
					}
				});
 
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
				"DtingArtistHotSong");
	}
	
	private void log(String txt){
		Log.e(TAG, txt);
	}
}
