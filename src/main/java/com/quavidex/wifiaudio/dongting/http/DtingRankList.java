/*
 * Fetches the rank list on a new background thread with HttpURLConnection rather than Volley. The
 * body is decoded as UTF-8 and parsed with Gson into DtingRankListInfo. On code 1 the Handler
 * receives what 20077 with the data under "list". Every other case sends 20078 with no data: a
 * non-200 status, a missing stream, a non-1 code or any exception.
 */
package com.quavidex.wifiaudio.dongting.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavidex.wifiaudio.base.DtingRankListInfo;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class DtingRankList {

	private static final String TAG = "DtingRankList";
	@SuppressWarnings("unused")
	private Context mContext = null;
	private String mRequestUrl = null;
	private Handler mHandler;
	
	public DtingRankList(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	public void requestList() throws JSONException {
		mRequestUrl = "http://v1.ard.tj.itlily.com/ttpod?a=getnewttpod&id=281";
		// Each call starts its own thread, so overlapping calls run in parallel and each sends its
		// own message; the thread reads the URL from the field when it runs.
		new Thread(new Runnable(){
			@Override
			public void run() {
				Gson gson = new Gson();
				Message msg=new Message();
				Bundle bundle=new Bundle();
				msg.what=20078;
				DtingRankListInfo rankList=new DtingRankListInfo();
				try {
					URL url = new URL(mRequestUrl); 		
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					// Both connect and read wait at most 5 * 1000 = 5000 ms; a timeout throws and
					// is reported as 20078.
					urlConnection.setConnectTimeout(5 * 1000);
					urlConnection.setReadTimeout(5 * 1000);
					int res = urlConnection.getResponseCode();
					// Any status other than 200 skips parsing and leaves the preset 20078.
					if (res == 200) {
						InputStream in = urlConnection.getInputStream();
						if (in != null) {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							byte[] bytes = new byte[1024];
							int len = 0;
							// Reads until read returns -1 at end of stream, copying only the len
							// bytes each chunk filled.
							while ((len = in.read(bytes)) != -1) {
								stream.write(bytes, 0, len);
							}
							// Decoding the whole buffer at once avoids splitting multi-byte UTF-8
							// characters at 1024-byte chunk edges.
							String res_t = new String(stream.toByteArray(), "UTF-8");
							log("res:" +res_t);
							rankList = gson.fromJson(res_t, DtingRankListInfo.class);
							if(rankList.getCode()==1){
								msg.what=20077;
								bundle.putSerializable("list",(Serializable)rankList.getData());
								msg.setData(bundle);
							}
							stream.close();
							in.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					log("Failed to requestList:" + e);
					msg.what=20078;
				}
				// With no Handler the result is dropped; sendMessage queues it for the Handler's
				// own thread, not this worker.
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void log(String txt){
		Log.e(TAG, txt);
	}
}
