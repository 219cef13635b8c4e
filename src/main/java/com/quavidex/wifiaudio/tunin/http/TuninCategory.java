/*
 * Requests a fixed top-level category index with Volley and hands the parsed result to the
 * caller's Handler as one Message. The GET carries the Accept-Language header from TuninHeader.
 * The body goes through TuninCategoryPullParse, and the resulting list is sent under the key list
 * with 20000. A network error or an exception during encoding or parsing sends 20001 with no data.
 */
package com.quavidex.wifiaudio.tunin.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.entity.TuninCategoriesEntity;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TuninCategory {

	private Context mContext = null;
	private Handler mHandler;
	private String mRequestUrl;

	private static final String TAG = "TuninCategory";

	private static TuninCategory mInstance = null;

	public TuninCategory(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void getCategories() throws JSONException {
		// The URL is fixed, so every call fetches the same index and only the response language
		// can change, through the header.
		mRequestUrl = "http://opml.radiotime.com/Index.aspx";

		StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						log(response);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						// Defaults to the failure code; only a non-null parse result switches it
						// to 20000.
						msg.what = 20001;
						// 解析xml
						TuninCategoryPullParse parse = new TuninCategoryPullParse();
						try {
							List<TuninCategoriesEntity> mCategoryList = parse.doParse(new ByteArrayInputStream(response.getBytes("UTF-8")));
							if (mCategoryList != null) {
								msg.what = 20000;
								bundle.putSerializable("list", (Serializable) mCategoryList);
								msg.setData(bundle);
							}
						} catch (Exception e) {
							msg.what = 20001;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = 20001;
						mHandler.sendMessage(msg);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return TuninHeader.getInstance(mContext).getHeader();
			}
		};

		// Queued under TAG, which every request from this class shares.
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	private void log(String str) {
		Log.e(TAG, str);
	}

}
