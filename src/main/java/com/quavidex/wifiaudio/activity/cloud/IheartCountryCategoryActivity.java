/*
 * Loads country categories from the network, lists them, and opens IheartCountryRadioActivity for
 * the tapped country. onCreate builds the views, registers a play-state receiver and starts the
 * load. The load shows a progress dialog and queues a 15-second timeout message. mHandler, handed
 * to the loader, takes success and failure messages: success appends entries to mHitsList and
 * refreshes the list. Failure, or the timeout while the dialog is still open, dismisses it and
 * shows a network error toast. The title-bar icon animates while playback is reported as playing
 * and opens PlayActivity when tapped.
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
import com.quavidex.wifiaudio.adapter.CloudIheartCountryCategoryAdapter;
import com.quavidex.wifiaudio.entity.IheartCountryEntity;
import com.quavidex.wifiaudio.iheart.http.IheartCountryCategory;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IheartCountryCategoryActivity extends BaseActivity {

	private final static String TAG = IheartCountryCategoryActivity.class.getSimpleName();
	private Context mContext;
	private PlaylistReceiver receiver;
	private LinearLayout mLayoutTitle;

	private ImageView imgSearch;
	private TextView tvTitle;
	private ImageView imgPlayList;
	private RelativeLayout layPlaystate;
	private ImageView imgBack;
	private ListView mLvCategory;
	private CloudIheartCountryCategoryAdapter mCategoryAdapter;
	private int mTotalNum;
	private List<IheartCountryEntity> mHitsList = new ArrayList<IheartCountryEntity>();
	private ProgressDialog mProgressDialog;
	private AnimationDrawable animation;
	private boolean playState;

	/**
	 * Milliseconds before the loading dialog is closed as a network error.
	 */
	private static final int TIME_DELAY = 15000;
	private static final int MSG_CLOSE_DIALOG = 10000;
	private static final int MSG_GET_CATEGORY_SUCC = 20000;
	private static final int MSG_GET_CATEGORY_FAIL = 20001;
	
	private IheartCountryCategory iheartCountryCategory = null;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// mContext is nulled in onDestroy, so messages that arrive after that are ignored.
			if (mContext != null) {
				switch (msg.what) {
				case MSG_CLOSE_DIALOG:
					log("MSG_CLOSE_DIALOG");
					// The timeout message is never cancelled. After a success, dismissDialog has
					// already nulled the dialog, so the late timeout does nothing.
					if (mProgressDialog != null) {
						dismissDialog();
						showNetworkErrorToast();
					}
					break;
				case MSG_GET_CATEGORY_SUCC:
					log("MSG_GET_CATEGORY_SUCC");
					Bundle bundle = msg.getData();
					mTotalNum = bundle.getInt("count");
					@SuppressWarnings("unchecked")
					ArrayList<IheartCountryEntity> hitList = (ArrayList<IheartCountryEntity>) bundle.getSerializable("list");
					// The first entry of the reply is dropped whenever the reply has entries.
					if (!hitList.isEmpty()) {
						hitList.remove(0);
					}
					mHitsList.addAll(hitList);

					// The adapter gets only this reply's entries; updateUI then tells it to
					// redraw.
					mCategoryAdapter.refresh(hitList);

					log("mAlbumsList sizeof:" + mHitsList.size());

					dismissDialog();

					updateUI();
					break;
				case MSG_GET_CATEGORY_FAIL:
					log("MSG_GET_CATEGORY_FAIL");
					dismissDialog();
					showNetworkErrorToast();
					break;
				default:
					break;
				}
				super.handleMessage(msg);

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_iheart_category);
		super.onCreate(savedInstanceState);

		mContext = this;

		initUI();
		regReceiver();
		loadData();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	private void initUI() {

		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);

		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.cloud_category_country).toUpperCase());

		tvTitle.setVisibility(View.VISIBLE);
		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

		animation = (AnimationDrawable) imgPlayList.getBackground();
		// The initial state comes from the shared flag; later changes arrive through
		// PlaylistReceiver.
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}

		imgBack = (ImageView) findViewById(R.id.img_left);

		mLvCategory = (ListView) findViewById(R.id.lv_category);

		mCategoryAdapter = new CloudIheartCountryCategoryAdapter(mContext, mHitsList);
		mLvCategory.setAdapter(mCategoryAdapter);
		mLvCategory.setClickable(true);
		mLvCategory.setOnItemClickListener(mItemClickListener);

		setClickListener();
	}

	private void updateUI() {
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setClickListener() {
		imgBack.setOnClickListener(backListener);
		layPlaystate.setOnClickListener(playListener);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(mContext, PlayActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Listens for play-status broadcasts; onDestroy unregisters it.
	 */
	private void regReceiver() {
		// 注册接收器
		receiver = new PlaylistReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.quavidex.wifiaudio.playstatus");
		// 注册广播
		registerReceiver(receiver, myIntentFilter);
	}

	class PlaylistReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.quavidex.wifiaudio.playstatus")) {
				// A missing extra counts as not playing and stops the animation.
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			// The row id is used as the index into mHitsList.
			goToStartTrackContext((int) arg3);
		}
	};

	public void goToStartTrackContext(int index) {
		log("goToStartTrackContext");
		Intent intent = new Intent();
		intent.setClass(mContext, IheartCountryRadioActivity.class);
		// The country's name and abbreviation go to the radio screen as the "name" and
		// "country_code" extras.
		intent.putExtra("name", mHitsList.get(index).getName());
		intent.putExtra("country_code", mHitsList.get(index).getAbbreviation());
		startActivity(intent);
	}

	private void loadData() {
		// The dialog and timeout are set up before the request so a slow or failed load still ends
		// in the toast.
		showDialog();
		mHitsList.clear();
		iheartCountryCategory = new IheartCountryCategory(mContext, mHandler);
		try {
			iheartCountryCategory.getCategories();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			// Nulling the field makes repeat calls, and the timeout check in mHandler, no-ops.
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showNetworkErrorToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// mContext is nulled after super.onDestroy so queued handler messages are dropped from
		// then on.
		unregisterReceiver(receiver);
		super.onDestroy();
		mContext = null;
	}

	private void log(String str) {
		Log.e(TAG, str);
	}
}
