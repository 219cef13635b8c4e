/*
 * Shows a paged list of Xiami collections fetched through XiamiCollectRecommend, which reports
 * results back as messages to mHandler. onCreate builds the views, registers a play-status
 * receiver and loads page 1 under a progress dialog that times out after 15 seconds. Pulling from
 * the end of the list requests the next page of 20. Each successful reply is appended to
 * mCollectList, closes the dialog and ends the refresh indicator. Tapping a row opens
 * XiamiCollectTrackActivity for that collection, and the play-state icon animates to match
 * broadcast playback status.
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
import com.quavidex.wifiaudio.adapter.CloudXiamiCollectAdapter;
import com.quavidex.wifiaudio.entity.XiamiCollectEntity;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.xiami.http.XiamiCollectRecommend;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑合集
 */
public class XiamiCollectActivity extends BaseActivity {
	private static final String TAG = XiamiCollectActivity.class.getSimpleName();
	private Context mContext;
	private ImageView imgSearch, imgPlayList, imgBack;
	private ProgressDialog mProgressDialog;
	private TextView tvTitle;
	private RelativeLayout layPlaystate;
	private LinearLayout mLayoutTitle;
	private PullToRefreshListView mLvCollects;
	private CloudXiamiCollectAdapter mCollectsAdapter;
	private XiamiCollectRecommend collectRecommend = null;
	/**
	 * Handler message for the loading-dialog timeout, posted by showDialog.
	 */
	private static final int MSG_CLOSE_DIALOG = 10000;
	/**
	 * Handler message that ends the pull-to-refresh indicator; it is posted 100 ms after a reply
	 * or after a refused refresh.
	 */
	private static final int REFRESH_COMPLETED = 100;

	private static final int TIME_DELAY = 15000;
	private static final int PAGER_NUM = 20;

	private AnimationDrawable animation;
	private boolean playState;
	
	/**
	 * Total collection count from the latest successful reply, used with mCurPager to decide
	 * whether another page may be requested.
	 */
	private int mCollectTotal;
	/**
	 * 1-based page last requested; onRefresh increments it, and a failed reply undoes that unless
	 * it is already 1.
	 */
	private int mCurPager = 1;

	/**
	 * Whether the latest reply reported further pages; a next page is requested only while this is
	 * true.
	 */
	private boolean isMore = false;
	private List<XiamiCollectEntity> mCollectList = new ArrayList<XiamiCollectEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_xiami_collect);
		super.onCreate(savedInstanceState);
		mContext = this;
		initUI();
		regReceiver();
		loadData();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy clears mContext, so messages that arrive after the activity is destroyed
			// are ignored.
			if (mContext != null) {
				switch (msg.what) {
				// collect recommend request succeeded
				case 20073:
					log("MSG_GET_COLLECT_RECOMMEND_SUCC");
					Bundle bundle = msg.getData();
					mCollectTotal = bundle.getInt("count");
					isMore = bundle.getBoolean("more");
					@SuppressWarnings("unchecked")
					ArrayList<XiamiCollectEntity> collectList = (ArrayList<XiamiCollectEntity>) bundle
							.getSerializable("collect");
					// The reply's items are appended, so the list grows page by page, and
					// goToStartCollectDetailContext indexes into this accumulated list.
					mCollectList.addAll(collectList);
					mCollectsAdapter.refresh(collectList);
					log("mZhuboAlbumsList sizeof:" + mCollectList.size());
					dismissDialog();
					updateUI();
					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
					break;
				// collect recommend request failed
				case 20074:
					log("MSG_GET_COLLECT_RECOMMEND_FAIL");
					// Rolls back the increment onRefresh made, so the next pull asks for the same
					// page again; the first page keeps the counter at 1.
					if (mCurPager > 1) {
						mCurPager--;
					}
					dismissDialog();
					showNetworkErrorToast();
					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
					break;
				case MSG_CLOSE_DIALOG:
					log("MSG_CLOSE_DIALOG");
					// A reply that arrived first has already dismissed the dialog and set it to
					// null, so the timeout only shows an error while loading is still pending.
					if (mProgressDialog != null) {
						dismissDialog();
						showNetworkErrorToast();
					}
					break;
				case REFRESH_COMPLETED:
					mLvCollects.onRefreshComplete();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			goToStartCollectDetailContext((int) arg3);
		}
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

	private void initUI() {
		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.cloud_category_collect));
		tvTitle.setVisibility(View.VISIBLE);
		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		animation = (AnimationDrawable) imgPlayList.getBackground();
		// The icon's initial animation follows the shared IS_PLAYING flag; later changes come from
		// PlaylistReceiver.
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}
		imgBack = (ImageView) findViewById(R.id.img_left);

		mLvCollects = (PullToRefreshListView) findViewById(R.id.lv_collect);
		mCollectsAdapter = new CloudXiamiCollectAdapter(mContext, mCollectList);
		mLvCollects.setAdapter(mCollectsAdapter);
		mLvCollects.setClickable(true);
		mLvCollects.setOnItemClickListener(mItemClickListener);

		// Only pulling up from the end triggers loading, so this view pages forward and has no
		// pull-down reload.
		mLvCollects.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLvCollects.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				log("onRefresh = mCurPager:" + mCurPager);
				// The page counter is advanced before the check and is not rolled back when the
				// check refuses the request.
				mCurPager++;
				log("onRefresh = index:" + mCurPager + "  mCollectTotal:" + mCollectTotal + "  isMore:" + isMore);
				// A page is requested only while (page-1)*20 <= total and the server reported
				// more. For example, with a total of 45, pages 2 and 3 pass (40 <= 65 and 60 <=
				// 65) but page 4 fails (80 > 65).
				if ((mCurPager * PAGER_NUM <= mCollectTotal + PAGER_NUM) && isMore) {
					getMoreData(mCurPager);
				} else {
					// When no request is made, the refresh indicator still has to be closed, or
					// the list would stay in its refreshing state.
					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				}
			}
		});
		setClickListener();
	}

	private void updateUI() {
		mCollectsAdapter.notifyDataSetChanged();
	}

	private PlaylistReceiver receiver;

	private void regReceiver() {
		// 注册广播
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	/**
	 * Starts or stops the play-state animation from the boolean extra of each play-status
	 * broadcast; a missing extra counts as not playing.
	 */
	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}

	/**
	 * index is used directly as a position in mCollectList; the collection's song count, list id,
	 * name and logo URL are passed as extras to the track screen.
	 */
	public void goToStartCollectDetailContext(int index) {
		log("goToStartTrackContext");
		Intent intent = new Intent();
		intent.setClass(mContext, XiamiCollectTrackActivity.class);
		intent.putExtra("count", mCollectList.get(index).getSong_count());
		intent.putExtra("track_id", mCollectList.get(index).getList_id());
		intent.putExtra("title", mCollectList.get(index).getCollect_name());
		intent.putExtra("url", mCollectList.get(index).getCollect_logo());
		startActivity(intent);
	}

	/**
	 * Clears the accumulated list and always requests page 1, so this is the starting point for
	 * paging; the request object is created on first use and bound to mHandler.
	 */
	private void loadData() {
		showDialog();
		mCollectList.clear();
		if (collectRecommend == null) {
			collectRecommend = new XiamiCollectRecommend(mContext, mHandler);
		}
		collectRecommend.requestCollects(PAGER_NUM, 1);
	}

	/**
	 * Requests the given page with the same page size, reusing the request object; the reply
	 * arrives through mHandler like the first load.
	 */
	private void getMoreData(int index) {
		if (collectRecommend == null) {
			collectRecommend = new XiamiCollectRecommend(mContext, mHandler);
		}
		collectRecommend.requestCollects(PAGER_NUM, index);
	}

	/**
	 * Also schedules the 15-second timeout message; that message is not cancelled when the dialog
	 * closes early, which is why the handler checks for a null dialog.
	 */
	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "",
				getResources().getString(R.string.cloud_data_loading), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Setting the field to null makes repeated dismiss calls, and the later timeout
			// message, do nothing.
			mProgressDialog = null;
		}
	}

	private void showNetworkErrorToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate; mContext is cleared afterwards so that
		// pending handler messages become no-ops.
		unregisterReceiver(receiver);
		super.onDestroy();
		mContext = null;
	}

	private void log(String str) {
		Log.e(TAG, str);
	}
}
