/*
 * Lists the Spotify playlists of one category, whose id arrives as the "id" intent extra, and
 * opens the track screen for a tapped playlist. loadData shows a progress dialog, empties the list
 * and asks SpotifyPlayList for the category, handing it mHandler. The handler's cases then append
 * received playlists to mPlayList, the same list the adapter was built on, and close the dialog.
 * Error codes show a toast, and a 15-second timer closes the dialog with a network error if it is
 * still open. A receiver keeps the play-state animation in step with playback broadcasts.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudSpotifyPlayListAdapter;
import com.quavidex.wifiaudio.base.SpotifyPlayListItem;
import com.quavidex.wifiaudio.entity.SpotifyImageEntiy;
import com.quavidex.wifiaudio.spotify.http.SpotifyPlayList;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SpotifyPlaylistActivity extends BaseActivity{
	
	private static final String TAG = SpotifyPlaylistActivity.class.getSimpleName();

	private TextView tvTitle;
	private ImageView imgSearch;
	private ImageView imgPlayList;
	private ImageView imgBack;

	private ListView mLvPlayList;
	private CloudSpotifyPlayListAdapter mPlayListAdapter;
	private LinearLayout mLayoutTitle;

	private PlaylistReceiver receiver;

	private boolean playState;
	private AnimationDrawable animation;

	private RelativeLayout layPlaystate;

	private Context mContext;

	/**
	 * Shared with the adapter built in initUI: loadData empties it, the handler appends to it, and
	 * goToTrackContext indexes into it.
	 */
	private List<SpotifyPlayListItem> mPlayList = new ArrayList<SpotifyPlayListItem>();
	
	private String mCategoryId;
	/**
	 * Created on the first loadData and reused for later loads, always bound to mHandler.
	 */
	private SpotifyPlayList spotifyPlayList = null;

	private ProgressDialog mProgressDialog;

	private static final int MSG_CLOSE_DIALOG = 10000;

	/**
	 * 15 * 1000 = 15000 ms before MSG_CLOSE_DIALOG fires.
	 */
	private static final int TIME_DELAY = 15 * 1000;  // ms
	
	/**
	 * Holds the "count" value from the last playlist result.
	 */
	private int mTotal;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// onDestroy nulls mContext, so any message still pending afterwards, such as the
			// 15-second timeout, is dropped without a toast.
			if (mContext == null) {
				return;
			}
			
			switch (msg.what) {
			case MSG_CLOSE_DIALOG:
				log("MSG_CLOSE_DIALOG");
				// The timeout is never removed from the queue, so this check decides it. If
				// results arrive at 2 s, dismissDialog has already nulled the dialog and the 15 s
				// message does nothing. If the load is still running at 15 s, the dialog closes
				// with a network error.
				if (mProgressDialog != null) {
					dismissDialog();
					
					showNetworkErrorToast();
				}
				break;

			case 22002:
				log("MSG_NEED_REQUEST_TOKEN");
				
				// Clears the stored token, so the Spotify entry screen will find it empty and wait
				// for a new sign-in.
				WifiAudioAplication.getInstance().setSpotifyToken("");
				
				dismissDialog();
				showTokenInvalidToast();
				break;
				
			case 20089:
				log("MSG_GET_PLAYLIST_SUCC");
				Bundle b = msg.getData();
				mTotal = b.getInt("count");
				
				ArrayList<SpotifyPlayListItem> playList = (ArrayList<SpotifyPlayListItem>)b.getSerializable("playlist");
				// The batch is appended to the shared list; refresh then receives only the new
				// batch, and updateUI notifies the list view.
				mPlayList.addAll(playList);
				
				mPlayListAdapter.refresh(playList);
				
				log("mPlayList sizeof:" + mPlayList.size());
				dismissDialog();
				updateUI();
				break;
				
			case 20090:
				log("MSG_GET_PLAYLIST_FAIL");
				dismissDialog();
				
				showNetworkErrorToast();
				break;


			default:
				break;

			}

			super.handleMessage(msg);
		}
	};

	private void setClickListener() {
		imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layPlaystate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PlayActivity.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_spotify_playlist);

		super.onCreate(savedInstanceState);

		mContext = this;
		
		// If the extra is missing or empty, the title stays blank and no load starts.
		mCategoryId = getIntent().getStringExtra("id");

		initUI();
		regReceiver();
		
		if (!TextUtils.isEmpty(mCategoryId)) {
			loadData();
		}
	}

	private void initUI() {
		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);

		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		if (!TextUtils.isEmpty(mCategoryId)) {
			tvTitle.setText(mCategoryId.toUpperCase());
		} else {
			tvTitle.setText("");
		}
		tvTitle.setVisibility(View.VISIBLE);

		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);

		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

		// The cast relies on anim_playstate, set just above, being an animation list.
		animation = (AnimationDrawable) imgPlayList.getBackground();

		// Starts from the global playing flag until a playstatus broadcast says otherwise.
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}

		imgBack = (ImageView) findViewById(R.id.img_left);

		mLvPlayList = (ListView) findViewById(R.id.lv_playlist);
		// The adapter is built on mPlayList itself, so changes made by the handler show up after
		// notifyDataSetChanged.
		mPlayListAdapter = new CloudSpotifyPlayListAdapter(this, mPlayList);
		mLvPlayList.setAdapter(mPlayListAdapter);
		mLvPlayList.setClickable(true);
		mLvPlayList.setOnItemClickListener(mItemClickListener);


		setClickListener();

	}

	private void updateUI() {
		mPlayListAdapter.notifyDataSetChanged();
	}


	OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			// The row id (arg3), not the position (arg2), is cast to int and used as the index
			// into mPlayList.
			goToTrackContext((int)arg3);
		}

	};


	OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	OnClickListener playListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				// A broadcast without the extra counts as not playing and stops the animation.
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING,
						false);
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}

	public void goToTrackContext(int position) {
		log("goToStartTrackContext");
		Intent intent = new Intent();
		intent.setClass(mContext, SpotifyTrackActivity.class);
		intent.putExtra("title", mPlayList.get(position).getName());
		intent.putExtra("playlist_id", mPlayList.get(position).getId());
		// The icon extra is added only when the playlist has a first image that is not null, and
		// that element is cast to SpotifyImageEntiy.
		if (!mPlayList.get(position).getImages().isEmpty()
				&& mPlayList.get(position).getImages().get(0) != null) {
			intent.putExtra("playlist_icon", ((SpotifyImageEntiy) mPlayList.get(position).getImages().get(0)).getUrl());
		}
		startActivity(intent);
	}
	
	
	private void loadData() {

		// The dialog and its timeout start before the request, so even a request that fails
		// without any message ends within 15 s.
		showDialog();
		
		// Emptied first so the incoming batch is appended to an empty list.
		mPlayList.clear();

		if (spotifyPlayList == null) {
			spotifyPlayList = new SpotifyPlayList(mContext, mHandler);
		}
		
		try {
			spotifyPlayList.getPlayList(mCategoryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// loading dialog, closed by timeout if no result arrives
	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
		
		// This message is not cancelled on success; the handler's null check on mProgressDialog
		// makes it harmless then.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);		
	}

	private void dismissDialog() {
		// A second call after a dismiss does nothing, because the field is nulled.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private void showNetworkErrorToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}
	
	private void showTokenInvalidToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.token_invalid), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
		
		// Nulled after super.onDestroy so that handler messages arriving later are ignored.
		mContext = null;
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}

}
