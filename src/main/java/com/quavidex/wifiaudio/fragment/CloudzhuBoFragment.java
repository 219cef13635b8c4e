/*
 * Shows a list of ZhuboEntity items for one category that loads more rows when pulled, fetching
 * them page by page through HotZhuBoCategorie. The category id and name come from the fragment
 * arguments. onCreateView binds the views, sets up the adapter and requests page 1. Replies arrive
 * as messages on mHandler, which appends them to mZhuboList, records the current page and total
 * count, and reveals the list. Pulling from the end requests the next page while the total allows
 * it, and tapping a row opens XmlyZhuBoAlbumActivity for that entry.
 */
package com.quavidex.wifiaudio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.cloud.XmlyZhuBoAlbumActivity;
import com.quavidex.wifiaudio.adapter.ZhuBoAdapter;
import com.quavidex.wifiaudio.entity.ZhuboEntity;
import com.quavidex.wifiaudio.ximalaya.http.HotZhuBoCategorie;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CloudzhuBoFragment extends Fragment {

	private final static String TAG = "CloudzhuBoFragment";
	private Activity activity;
	private static final int REFRESH_COMPLETED = 100;
	private static final int PAGER_NUM = 10;

	private View mLoading;
	private View mLoadingHint;
	private PullToRefreshListView mListViewZhubo;
	private ZhuBoAdapter mAdapter;

	private int mZhuboNumTotal;
	private List<ZhuboEntity> mZhuboList = new ArrayList<ZhuboEntity>();
	private int mCurZhuboPager;

	private static int mRecNum = 0;
	private int mCategoryTotal; // 分类总数
	private static int mReqCategoryIndex = 0;
	private String mTagName;
	private int mCategoryId;

	/**
	 * Receives the outcome of each HotZhuBoCategorie request. Because it is created on the main
	 * thread, its handling runs there and may touch the views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case REFRESH_COMPLETED:
				mListViewZhubo.onRefreshComplete();
				break;

			case 20030: // MSG_GET_ZHUBO_HOT_SUCC
				int id = bundle.getInt("id");
				log("MSG_GET_ZHUBO_HOT_SUCC id:" + id);
				
				// The page number and total count from the reply drive the next-page check in
				// onRefresh.
				mCurZhuboPager = bundle.getInt("pager");
				mZhuboNumTotal = bundle.getInt("count");

				ArrayList<ZhuboEntity> zhubolist = (ArrayList<ZhuboEntity>) bundle
						.getSerializable("list");
				mZhuboList.addAll(zhubolist);
				mAdapter.refresh(zhubolist);

				log("mZhuboList sizeof:" + mZhuboList.size());
				updateUI();
				// Success and failure both schedule REFRESH_COMPLETED, so the pull indicator is
				// dismissed either way.
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				break;

			case 20031: // MSG_GET_ZHUBO_HOT_FAIL
				log("MSG_GET_ZHUBO_HOT_FAIL");
				mReqCategoryIndex++;
				setLoadingShown(false);
				showNetworkErrorToast();
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				break;

			default:
				break;

			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate...");

		// Arguments are optional; without them mCategoryId stays 0 and mTagName stays null.
		Bundle args = getArguments();
		if (args != null) {
			mTagName = args.getString("name");
			mCategoryId = args.getInt("id");
			log("onCreate..mCategoryId:" + mCategoryId + " mTagName:"
					+ mTagName);
		}

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log("onCreateView  :");

		View layout = null;
		if (null == layout) {
			layout = inflater.inflate(R.layout.fragment_cloud_album, container,
					false);
			// 在以下的{}内添加findViewById代码
			{
				mListViewZhubo = (PullToRefreshListView) layout
						.findViewById(R.id.listview_album);
				mLoading = layout.findViewById(R.id.progressbar_loading);
				mLoadingHint = layout.findViewById(R.id.tv_loadinghint);
			}

		}

		// These run after the views are found because initUI and loadData use them. activity is
		// already set by onAttach, which the lifecycle calls before onCreateView.
		initVariable();
		initUI();
		loadData();
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		log("onAttach  :");
		this.activity = activity;
		super.onAttach(activity);
	}

	/*
	 * 初始化变量
	 */
	private void initVariable() {
	}

	/*
	 * 初始化UI
	 */
	private void initUI() {
		mAdapter = new ZhuBoAdapter(activity, mZhuboList);
		mListViewZhubo.setAdapter(mAdapter);
		mListViewZhubo.setClickable(true);
		mListViewZhubo.setOnItemClickListener(mItemClickListener);
		// Only pulling up from the bottom triggers onRefresh, so the gesture works as load-more
		// rather than reload.
		mListViewZhubo.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListViewZhubo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				log("onRefresh = mCurZhuboPager:" + mCurZhuboPager);

				int index = mCurZhuboPager + 1;
				log("onRefresh = mCurAlbumPager:" + mCurZhuboPager + "  index:"
						+ index);
				// Another page is requested while index*PAGER_NUM stays within the total plus one
				// page. With a total of 25 and page 2 loaded, index 3 gives 30 <= 35 and page 3 is
				// fetched. After page 3, index 4 gives 40 > 35 and only the indicator is closed.
				if (index * PAGER_NUM <= (mZhuboNumTotal + PAGER_NUM)) {
					getMoreData(index);
				} else {
					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				}
			}
		});
		// The list stays hidden behind the loading views until the first reply calls updateUI or a
		// failure calls setLoadingShown(false).
		setLoadingShown(true);
	}

	/*
	 * 加载数据
	 */
	private void loadData() {
		// Starts from an empty list and asks for page 1 with PAGER_NUM items; page numbers begin
		// at 1, matching the index arithmetic in onRefresh.
		mZhuboList.clear();
		try {
			HotZhuBoCategorie hotZhubos = new HotZhuBoCategorie(activity,
					mHandler);

			hotZhubos.getHotZhuBoCategorie(mCategoryId, 1, PAGER_NUM);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getMoreData(int index) {
		try {
			HotZhuBoCategorie hotZhubos = new HotZhuBoCategorie(activity,
					mHandler);

			// The same request as loadData but for the given page; the reply goes through mHandler
			// and is appended, not replaced.
			hotZhubos.getHotZhuBoCategorie(mCategoryId, index, PAGER_NUM);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 更新UI
	 */
	private void updateUI() {
		setLoadingShown(false);

		mAdapter.notifyDataSetChanged();

	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			// The row id, not the position, is used as the index into mZhuboList.
			goToStartZhuboAlbumActivity((int) arg3);
		}
	};

	/*
	 * 启动主播专辑页面
	 */
	private void goToStartZhuboAlbumActivity(int curPosition) {
		log("goToStartTrackActivity");
		log("albumId:" + mZhuboList.get(curPosition).getUid());
		log("albumName:" + mZhuboList.get(curPosition).getNickname());

		Intent intent = new Intent();
		intent.setClass(activity, XmlyZhuBoAlbumActivity.class);
		// The entry's uid is passed under the "album" key and its nickname under "name".
		intent.putExtra("album", mZhuboList.get(curPosition).getUid());
		intent.putExtra("name", mZhuboList.get(curPosition).getNickname());
		startActivity(intent);
	}

	/**
	 * Sets the indeterminant loading state.
	 */
	public void setLoadingShown(boolean shown) {
		// The list and the loading views are always toggled opposite each other.
		if (shown) {
			mListViewZhubo.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			mLoadingHint.setVisibility(View.VISIBLE);
		} else {
			mListViewZhubo.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			mLoadingHint.setVisibility(View.GONE);
		}
	}
	
	private void showNetworkErrorToast() {
		String netErrorHintStr = activity.getResources().getString(R.string.network_error);

		Toast.makeText(activity, netErrorHintStr, Toast.LENGTH_LONG).show();

	}

	private void log(String msg) {
		// Every message is written at error level under TAG.
		Log.e(TAG, msg);
	}

}
