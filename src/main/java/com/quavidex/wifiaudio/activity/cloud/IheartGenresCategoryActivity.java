/*
 * Shows a list of iHeart genre categories and opens the track list for the genre the user taps.
 * loadData shows a progress dialog, queues a 15-second timeout message and asks
 * IheartGenresCategory for categories, which is handed mHandler to report back. The handler
 * appends each result page to mHitsList, which the adapter also displays and which
 * goToStartTrackContext indexes by row. PlaylistReceiver keeps the play-state animation in step
 * with playback broadcasts. onDestroy unregisters the receiver and clears mContext, so any message
 * that arrives later is ignored.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.Activity;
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
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudIheartGenresCategoryAdapter;
import com.quavidex.wifiaudio.entity.IheartGenreEntity;
import com.quavidex.wifiaudio.iheart.http.IheartGenresCategory;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IheartGenresCategoryActivity extends Activity {
	private static final String TAG = IheartGenresCategoryActivity.class
			.getSimpleName();
	private static final int MSG_CLOSE_DIALOG = 10000;
	/**
	 * Timeout of 15000 ms before the loading dialog is closed and a network error is shown.
	 */
	private static final int TIME_DELAY = 1000 * 15;
	/**
	 * Passed to the adapter in initUI, cleared in loadData before each request, and filled by
	 * handler message 20000.
	 */
	private List<IheartGenreEntity> mHitsList = new ArrayList<IheartGenreEntity>();
	private int mTotalNum;

	private CloudIheartGenresCategoryAdapter mCategoryAdapter;
	private ListView mLvCategory;
	private boolean playState;
	private Context mContext;
	private IheartGenresCategory iheartGenresCategory = null;
	private ProgressDialog mProgressDialog;

	private PlaylistReceiver receiver;
	private LinearLayout mLayoutTitle;
	private ImageView imgBack;
	private RelativeLayout layPlaystate;
	private ImageView imgSearch;
	private ImageView imgPlayList;
	private TextView tvTitle;

	private AnimationDrawable animation;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mContext is null only after onDestroy, so late replies and the pending timeout do
			// nothing once the screen is gone.
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
			case MSG_CLOSE_DIALOG:
				// 连接超时处理
				log("MSG_CLOSE_DIALOG");
				// A non-null dialog means no reply has come yet; dismissDialog nulls it, so a
				// timeout firing after a reply shows no error.
				if (mProgressDialog != null) {
					dismissDialog();
					showNetworkErrorToast();
				}
				break;
			// Message 20000 carries a Bundle with the total under "count" and one page of entries
			// under "list".
			case 20000: {
				log("MSG_GET_CATEGORY_SUCC");
				Bundle bundle = msg.getData();
				mTotalNum = bundle.getInt("count");
				ArrayList<IheartGenreEntity> mHitsPageList = (ArrayList<IheartGenreEntity>) bundle
						.getSerializable("list");
				mHitsList.addAll(mHitsPageList);
				mCategoryAdapter.refresh(mHitsPageList);
				log("mAlbumsList sizeof:" + mHitsList.size());
				dismissDialog();
				updateUI();
			}
				break;
			// Message 20001 closes the dialog and shows the network error without touching the
			// list.
			case 20001: {
				log("MSG_GET_CATEGORY_FAIL");
				dismissDialog();
				showNetworkErrorToast();
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void setClickListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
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

		initUI();

		regReceiver();
		loadData();
	}

	private void initUI() {
		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.cloud_category_genres)
				.toUpperCase());
		tvTitle.setVisibility(View.VISIBLE);
		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		animation = (AnimationDrawable) imgPlayList.getBackground();
		/*
		 * 判断当前是否是播放状态
		 */
		playState = Constants.IS_PLAYING;
		if (playState) {

			animation.start();
		} else {
			animation.stop();
		}
		imgBack = (ImageView) findViewById(R.id.img_left);

		mLvCategory = (ListView) findViewById(R.id.lv_category);
		mCategoryAdapter = new CloudIheartGenresCategoryAdapter(mContext,
				mHitsList);
		mLvCategory.setAdapter(mCategoryAdapter);
		mLvCategory.setClickable(true);
		mLvCategory.setOnItemClickListener(mItemClickListener);

		setClickListener();
	}

	private void updateUI() {
		mCategoryAdapter.notifyDataSetChanged();
	}

	// 注册一个广播
	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
		this.registerReceiver(receiver, filter);
	}

	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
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

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			// The row id, not the position, is used as the index into mHitsList, so the adapter's
			// ids must match positions in that list.
			goToStartTrackContext((int) arg3);
		}

	};

	public void goToStartTrackContext(int index) {
		log("goToStartTrackContext");
		Intent mIntentTrackList = new Intent();
		mIntentTrackList.setClass(mContext, IheartGenresTrackActivity.class);
		// The genre name is the only data passed on; IheartGenresTrackActivity reads it from the
		// "name" extra and uses it both as its title and as its query.
		mIntentTrackList.putExtra("name", mHitsList.get(index).getName());
		startActivity(mIntentTrackList);
	}

	private void loadData() {
		showDialog();
		mHitsList.clear();
		// The client is created once and reused if loadData runs again.
		if (iheartGenresCategory == null) {
			iheartGenresCategory = new IheartGenresCategory(mContext, mHandler);
		}
		try {
			iheartGenresCategory.getCategories();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}

	};

	View.OnClickListener playListener = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", getResources()
				.getString(R.string.cloud_data_loading), true);
		// The timeout is not cancelled when a reply arrives; the null check on mProgressDialog in
		// the handler makes it harmless.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showNetworkErrorToast() {
		String errorTip = mContext.getResources()
				.getString(R.string.network_error);
		Toast.makeText(mContext, errorTip, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy and nulling mContext afterwards stops both
		// broadcasts and handler messages from reaching the finished screen.
		unregisterReceiver(receiver);
		super.onDestroy();
		mContext = null;
	}

	private void log(String log) {
		Log.e(TAG, log);
	}
}
