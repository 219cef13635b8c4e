/*
 * Shows a list of iHeart radio entries for one country and opens the track screen for the chosen
 * entry. onCreate reads the "name" and "country_code" extras, builds the views, registers a
 * play-status receiver and calls loadData. loadData shows a progress dialog and asks
 * IheartCountryRadio to fetch entries for the country code. Results come back as messages on
 * mHandler, which appends them to mHitsList, feeds the adapter and closes the dialog. A delayed
 * timeout message reports a network error if the dialog is still open after 15 seconds, and a tap
 * passes the entry's name to IheartCountryTrackActivity.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudIheartCountryRadioAdapter;
import com.quavidex.wifiaudio.base.IheartCountryHitInfo;
import com.quavidex.wifiaudio.iheart.http.IheartCountryRadio;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IheartCountryRadioActivity extends BaseActivity{

	private static final String TAG = IheartCountryRadioActivity.class.getSimpleName();
	private Context mContext;
	// UI variable
	private LinearLayout mLayoutTitle;
	private ImageView imgBack;	
	private ImageView imgSearch;
	private ImageView imgPlayList;
	private RelativeLayout layPlaystate;
	private AnimationDrawable animation;	
	private TextView tvTitle;
	private ListView mLvCategory;
	private String mTitle= "";
	private String mCountryCode= "";

	/**
	 * Load timeout in milliseconds: 15 * 1000 = 15000, after which the queued MSG_CLOSE_DIALOG is
	 * handled.
	 */
	private static final int TIME_DELAY = 15 * 1000; 
	private static final int MSG_CLOSE_DIALOG = 10000;
	private int mTotalNum;

	/**
	 * Every entry received so far, in arrival order; the adapter is built on this list and item
	 * clicks index into it, and loadData clears it before each request.
	 */
	private List<IheartCountryHitInfo> mHitsList = new ArrayList<IheartCountryHitInfo>();

	private IheartCountryRadio iheartCountryRadio = null;

	private ProgressDialog mProgressDialog;

	private PlaylistReceiver receiver;
	private boolean playState;
	private CloudIheartCountryRadioAdapter mCategoryAdapter;
	/**
	 * Receives IheartCountryRadio's result messages and the local timeout message. It returns
	 * early once onDestroy has cleared mContext, so a result or timeout arriving after the screen
	 * closes shows no toast and touches no views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
			case 20067:
				log("MSG_GET_LIVE_CATEGORY_ALBUM_SUCC");
				//更新ui
				Bundle b = msg.getData();
				// The response's "count" and "album" entries carry the total and this batch; the
				// batch is both appended to mHitsList and passed to the adapter's refresh.
				mTotalNum = b.getInt("count");
				ArrayList hitList = (ArrayList) b.getSerializable("album");

				mHitsList.addAll(hitList);
				mCategoryAdapter.refresh(hitList);

				log("mAlbumsList sizeof:" + mHitsList.size());
				dismissDialog();
				updateUI();
				break;
			case 20068:
				log("MSG_GET_LIVE_CATEGORY_ALBUM_FAIL");
				dismissDialog();
				showNetworkErrorToast();
				break;

			case MSG_CLOSE_DIALOG:
				log("MSG_CLOSE_DIALOG");
				// The timeout message is not removed when a response arrives, so this check
				// decides the outcome: a response that came first already nulled mProgressDialog
				// through dismissDialog, and the timeout then does nothing.
				if (mProgressDialog != null) {
					dismissDialog();
					showNetworkErrorToast();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IheartCountryRadioActivity.this.finish();
		}
	};

	View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

	private void setClickListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IheartCountryRadioActivity.this.finish();
			}
		});

		layPlaystate.setOnClickListener(new View.OnClickListener() {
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
		setContentView(R.layout.activity_cloud_iheart_category);
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		// Both extras must be present: mTitle is upper-cased in initUI and mCountryCode is the
		// query for the request.
		mTitle = intent.getStringExtra("name");
		mCountryCode = intent.getStringExtra("country_code");

		initUI();
		regReceiver();
		loadData();
	}

	/**
	 * init ui elements
	 */
	private void initUI() {

		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mTitle.toUpperCase());
		tvTitle.setVisibility(View.VISIBLE);

		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		animation = (AnimationDrawable) imgPlayList.getBackground();
		// The play-state icon starts from the shared Constants.IS_PLAYING flag; later changes
		// arrive through PlaylistReceiver.
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}

		imgBack = (ImageView) findViewById(R.id.img_left);
		mLvCategory = (ListView) findViewById(R.id.lv_category);
		mCategoryAdapter = new CloudIheartCountryRadioAdapter(mContext, mHitsList);
		mLvCategory.setAdapter(mCategoryAdapter);
		mLvCategory.setClickable(true);
		mLvCategory.setOnItemClickListener(mItemClickListener);

		setClickListener();
	}

	/**
	 * update ui elements
	 */
	private void updateUI() {
		mCategoryAdapter.notifyDataSetChanged();
	}

	/**
	 * register broadcast receiver
	 */
	private void regReceiver() {
		receiver = new IheartCountryRadioActivity.PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	/**
	 * get track of category name
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			log("mItemClickListener  arg2:"+position+"  arg3:"+id);
			// The row id, not the position, is used as the index into mHitsList.
			goToStartTrackContext((int)id);
		}
	};

	public void goToStartTrackContext(int index){		
		log("goToStartTrackContext");
		Intent intent = new Intent();
		intent.setClass(mContext, IheartCountryTrackActivity.class);
		// IheartCountryTrackActivity shows this name as its title and uses it as the query for its
		// track request.
		intent.putExtra("name", mHitsList.get(index).getName());
		startActivity(intent);
	}
	/**
	 * request data from iheart server
	 */
	private void loadData() {
		showDialog();
		mHitsList.clear();
		iheartCountryRadio = new IheartCountryRadio(mContext, mHandler);
		// If getAlbum throws, the exception is only printed; the dialog stays up until the timeout
		// message closes it and shows the network error toast.
		try {
			iheartCountryRadio.getAlbum(mCountryCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", getResources()
				.getString(R.string.cloud_data_loading), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	/**
	 * Nulling the field makes repeated calls do nothing and lets the timeout handler tell that
	 * loading already finished.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showNetworkErrorToast() {
		Toast.makeText(
				mContext,
				mContext.getResources().getString(
						R.string.network_error), Toast.LENGTH_LONG)
						.show();
	}

	class PlaylistReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Reads the play flag from the Constants.SHARE_PLAYING extra, treating a missing extra
			// as not playing, and starts or stops the title-bar animation to match.
			if (arg1.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				playState = arg1.getBooleanExtra(Constants.SHARE_PLAYING, false);
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate, then clears mContext so mHandler drops any
		// message still queued.
		unregisterReceiver(receiver);
		super.onDestroy();
		mContext = null;
	}


	private void log(String msg) {
		Log.e(TAG, msg);
	}

}
