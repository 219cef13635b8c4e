/*
 * Requests one page of a singer's albums through the app's Volley queue, parses the JSON with Gson
 * into DtingArtistAlbumInfo and posts the result to the caller's Handler. On code 1 the Message is
 * what 20083, with the current page under "pager", the page count under "count" and the album data
 * under "album". Any other outcome is a bare 20084, whether the code is not 1, parsing or a cast
 * throws, or Volley reports an error.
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
import com.quavidex.wifiaudio.base.DtingArtistAlbumInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class DtingArtistAlbums {

	private static final String TAG = "DtingArtistAlbums";
	@SuppressWarnings("unused")
	private Context mContext = null;
	private String mRequestUrl;
	private Handler mHandler;
	
	public DtingArtistAlbums(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * Singer id, page size and page number go into the query unchanged; for example (7, 20, 2)
	 * asks for page 2 at 20 albums per page for singer 7.
	 */
	public void requestArtistAlbums(final int singerId, final int PerPageNum, final int pageNum) throws JSONException {
		mRequestUrl = "http://api.dongting.com/song/singer/" + singerId + "/albums?&size=" + PerPageNum + "&page=" + pageNum;
		StringRequest stringReq = new StringRequest(Request.Method.GET,
				mRequestUrl, new Response.Listener<String>() {
 
					@Override
					public void onResponse(String response) {
						log(response);
						Gson gson = new Gson();
						Message msg=new Message();
						// Failure is the default, so a reply whose code is not 1 skips the branch,
						// gets no Bundle and still reaches the Handler as 20084.
						msg.what=20084;
						Bundle bundle=new Bundle();
						DtingArtistAlbumInfo artistAlbum=new DtingArtistAlbumInfo();
						try{
							artistAlbum = gson.fromJson(response, DtingArtistAlbumInfo.class);
							if(artistAlbum.getCode()==1){
								msg.what=20083;
								log("pageCount:" + artistAlbum.getPageCount());
								log("page:" + artistAlbum.getPage());
								bundle.putInt("pager", artistAlbum.getPage());
								bundle.putInt("count", artistAlbum.getPageCount());
								// If the album data is not Serializable the cast throws inside the
								// try, and the catch turns the reply into 20084.
								bundle.putSerializable("album",(Serializable)artistAlbum.getData());
								msg.setData(bundle);
							}
						}catch(Exception e){
							log("Exception:" + e);
							msg.what=20084;
						}					
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
 
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg=new Message();
				        msg.what=20084;
						mHandler.sendMessage(msg);
					}
				});
 
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
				"DtingArtistAlbums");
	}
	
	private void log(String txt){
		Log.e(TAG, txt);
	}
}
