/*
 * Reads the live id and name from the intent, shows the loading view and requests the channel
 * list; every answer comes back to mHandler as a message. A success hands the list to the adapter
 * and shows it, and a failure hides the loading view and shows a toast. When the token is missing
 * or refused, the handler asks Authorization for a token, and loadData runs again once one
 * arrives. mContext is cleared in onDestroy, so messages that arrive after the activity is gone
 * are ignored.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.QtingLiveAlbumAdapter;
import com.quavidex.wifiaudio.base.QtingAlbumTrackResult;
import com.quavidex.wifiaudio.qingting.http.Authorization;
import com.quavidex.wifiaudio.qingting.http.QtingLiveAlbums;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Lists the live channels of the region or live category passed in "live_id" (titled "live_name");
 * each row plays its channel on the phone or a speaker.
 */
public class QtingLiveAlbumActivity extends BaseActivity {

	private static final String TAG = QtingLiveAlbumActivity.class.getSimpleName();

	/**
	 * Set in onCreate and cleared in onDestroy; mHandler uses it as the sign that the activity is
	 * still alive.
	 */
	private Context mContext;

	private TextView tvTitle;
	private ListView mListViewAlbums;
	private View mLoading, mLoadingHint;

	/**
	 * Stays 0 when the intent has no "live_id" extra.
	 */
	private int mLiveId = 0;
	private String mLiveName = "";
	private List<QtingAlbumTrackResult> mLiveAlbumsList = new ArrayList<QtingAlbumTrackResult>();
	private QtingLiveAlbumAdapter mAlbumsAdapter;

	/**
	 * Taken from the "count" field of each successful result.
	 */
	private int mAlbumNumTotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so BaseActivity can find lay_state in it.
		setContentView(R.layout.activity_cloud_zhubo_album);
		super.onCreate(savedInstanceState);
		mContext = this;

		Intent intent = getIntent();
		mLiveId = intent.getIntExtra("live_id", 0);
		mLiveName = intent.getStringExtra("live_name");
		log("onCreate mLiveId:" + mLiveId + "   mLiveName:" + mLiveName);

		initUI();
		loadData();
	}

	private void initUI() {
		LinearLayout layTitle = (LinearLayout) findViewById(R.id.single_title);
		layTitle.setVisibility(View.VISIBLE);

		findViewById(R.id.img_search).setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mLiveName);

		ImageView imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setImageResource(R.drawable.icon_playinterface);

		RelativeLayout layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		layPlaystate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, PlayActivity.class));
			}
		});

		findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListViewAlbums = (ListView) findViewById(R.id.listview_album);
		// The adapter gets this same list object and the handler, so the entries refresh adds show
		// up in mLiveAlbumsList.
		mAlbumsAdapter = new QtingLiveAlbumAdapter(mContext, mLiveAlbumsList, mHandler, mListViewAlbums);
		mListViewAlbums.setAdapter(mAlbumsAdapter);

		mLoading = findViewById(R.id.progressbar_loading);
		mLoadingHint = findViewById(R.id.tv_loadinghint);
		// The loading view stays up until a success, failure or token-failure message hides it.
		setLoadingShown(true);
	}

	private void loadData() {
		try {
			// Always sends the same arguments, so the reload after a new token repeats the first
			// request.
			new QtingLiveAlbums(mContext, mHandler).getQTALivelbumsByChannel(mLiveId, 1, 30);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setLoadingShown(boolean shown) {
		// The list and the loading views are shown in turn, never together.
		mListViewAlbums.setVisibility(shown ? View.GONE : View.VISIBLE);
		mLoading.setVisibility(shown ? View.VISIBLE : View.GONE);
		mLoadingHint.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	private void showNetworkErrorToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy the views belong to a finished activity, so late messages are
			// dropped here.
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
			case 20067: // live channels loaded
				log("MSG_GET_LIVE_ALBUM_SUCC");
				Bundle bundle = msg.getData();
				ArrayList<QtingAlbumTrackResult> albums = (ArrayList<QtingAlbumTrackResult>) bundle.getSerializable("album");
				mAlbumNumTotal = bundle.getInt("count");
				// refresh appends to mLiveAlbumsList, the list the adapter was built on.
				mAlbumsAdapter.refresh(albums);
				log("mLiveAlbumsList sizeof:" + mLiveAlbumsList.size() + " of " + mAlbumNumTotal);
				setLoadingShown(false);
				mAlbumsAdapter.notifyDataSetChanged();
				break;
			case 20068: // request failed
				log("MSG_GET_LIVE_ALBUM_FAIL");
				setLoadingShown(false);
				showNetworkErrorToast();
				break;
			case 22002: // the token is missing or refused: ask for one, then load again
				log("MSG_NEED_REQUEST_TOKEN");
				try {
					// This activity's handler is passed on, so the token result can come back here
					// as 22000 or 22001.
					Authorization.getInstance(mContext, mHandler).getToken();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 22000:
				log("MSG_GET_TOKEN_SUCC");
				loadData();
				break;
			case 22001:
				log("MSG_GET_TOKEN_FAIL");
				setLoadingShown(false);
				showNetworkErrorToast();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy; the handler checks it before touching any view.
		mContext = null;
	}

	private void log(String str) {
		Log.e(TAG, str);
	}
}
