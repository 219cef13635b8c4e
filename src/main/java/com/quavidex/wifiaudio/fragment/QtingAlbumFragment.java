/*
 * Shows a paged list of albums for one category and tag, loaded 10 at a time as the user pulls up
 * from the bottom. onCreateView resets the page counter and requests page 1 through QtingAlbums.
 * QtingAlbums reports back by posting messages to mHandler. The handler appends each page to
 * mCategoryAlbumsList, which the adapter also uses, advances mCurAlbumPager and ends the refresh
 * animation. A token-request message starts Authorization, whose success message reloads from page
 * 1, and tapping an album opens QtingTrackActivity with that album's details.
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
import com.quavidex.wifiaudio.activity.cloud.QtingTrackActivity;
import com.quavidex.wifiaudio.adapter.QtingAlbumsAdapter;
import com.quavidex.wifiaudio.base.QtingAlbumTrackResult;
import com.quavidex.wifiaudio.qingting.http.Authorization;
import com.quavidex.wifiaudio.qingting.http.QtingAlbums;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class QtingAlbumFragment extends Fragment {
	private static final String TAG = "CloudAlbumFragment";
	/**
	 * Message code the fragment posts to itself, after a short delay, to close the pull-to-refresh
	 * indicator.
	 */
	private static final int REFRESH_COMPLETED = 100;
	private PullToRefreshListView mListViewAlbums;
	private QtingAlbumsAdapter mAlbumsAdapter;
	/**
	 * Backing list handed to the adapter in initUI; loaded pages are appended here, and item
	 * clicks index into it.
	 */
	private List<QtingAlbumTrackResult> mCategoryAlbumsList = new ArrayList<QtingAlbumTrackResult>();
	private String mTagName;
	private int mCategoryId;
	private int mCategoryTagId;
	private View mLoading, mLoadingHint;
	private Activity activity;
	/**
	 * Album count the server reports with each page, used by onRefresh to decide whether another
	 * page may exist.
	 */
	private int mAlbumNumTotal;
	/**
	 * Next page number to request: set to 1 by initVariable and increased once per successful page
	 * message.
	 */
	private int mCurAlbumPager;
	private static final int PAGER_NUM = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate...");
		// Without arguments the ids stay 0 and mTagName stays null, and the request is sent with
		// those values.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTagName = bundle.getString("name");
			mCategoryId = bundle.getInt("id");
			mCategoryTagId = bundle.getInt("tagid");
			log("onCreate..mCategoryId:" + mCategoryId + " mTagName:" + mTagName);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Kept for building the adapter, the QtingAlbums request, the track intent and the error
		// toast.
		this.activity = activity;
		log("onAttach ... ");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		log("onCreateView ... mTagName:" + mTagName);

		// view was just set to null, so the layout is inflated and its views looked up on every
		// call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_cloud_album, container,
					false);
			mListViewAlbums = (PullToRefreshListView) view
					.findViewById(R.id.listview_album);
			mLoading = view.findViewById(R.id.progressbar_loading);
			mLoadingHint = view.findViewById(R.id.tv_loadinghint);
			
			
		}

		// The order matters: the counter and the list view's adapter must be set before loadData's
		// request can post results to mHandler.
		initVariable();
		initUI();
		loadData();
		


		return view;
	}

	private void initVariable() {
		mCurAlbumPager = 1;
	}

	private void initUI() {
		mAlbumsAdapter = new QtingAlbumsAdapter(activity, mCategoryAlbumsList);
		mListViewAlbums.setAdapter(mAlbumsAdapter);
		mListViewAlbums.setClickable(true);
		mListViewAlbums.setOnItemClickListener(mItemClickListener);
		// Only a pull from the end of the list triggers onRefresh, so the gesture loads the next
		// page rather than reloading.
		mListViewAlbums.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListViewAlbums
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						log("onRefresh = mCurAlbumPager:" + mCurAlbumPager);

						int index = mCurAlbumPager;
						log("onRefresh = mCurAlbumPager:" + mCurAlbumPager + "  index:" + index);
						
						// Fetches while index * 10 is below the total plus 10; e.g. with 25
						// albums, page 3 gives 30 < 35 and is fetched, while page 4 gives 40 < 35,
						// so the indicator just closes after 100 ms.
						if (index * PAGER_NUM < mAlbumNumTotal + 10) {
							getMoreData(index);
						}else {
							mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
						}
					}
				});

		// The spinner stays up until a success or failure message hides it.
		setLoadingShown(true);
	}

	/**
	 * Results arrive later as messages on mHandler; a JSONException only prints its stack trace.
	 */
	private void getMoreData(int index) {
		try {
			QtingAlbums hotalbums = new QtingAlbums(activity, mHandler);
			hotalbums.getQTAlbumsByTag(mCategoryId, mCategoryTagId, index, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	

	private void loadData() {
		// Clearing first makes a reload after a new token start the list over instead of appending
		// to the old albums.
		mCategoryAlbumsList.clear();
		try {
			QtingAlbums hotalbums = new QtingAlbums(activity, mHandler);
			hotalbums.getQTAlbumsByTag(mCategoryId, mCategoryTagId, 1, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case 22000:
				log("MSG_GET_TOKEN_SUCC");
				initVariable();
				// Token obtained: reset to page 1 and reload from scratch.
				loadData();
				break;
			case 22002:
				log("MSG_NEED_REQUEST_TOKEN");
				Authorization auth;
				// mHandler is passed as the callback, so the token's success message lands in the
				// first case above.
				try {
					auth = Authorization.getInstance(
							QtingAlbumFragment.this.getActivity(), mHandler);
					auth.getToken();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 20050: // album page loaded
				// Increased on arrival, so the next pull asks for the following page.
				mCurAlbumPager++;
				log("MSG_GET_CATEGORY_ALBUM_SUCC");

				bundle = msg.getData();
				mAlbumNumTotal = bundle.getInt("count");
				ArrayList<QtingAlbumTrackResult> albumsList = (ArrayList<QtingAlbumTrackResult>) bundle
						.getSerializable("album");
				// The shared list grows here, and the adapter is also given the new page before
				// updateUI notifies it of the change.
				mCategoryAlbumsList.addAll(albumsList);
				mAlbumsAdapter.refresh(albumsList);

				if (null != mCategoryAlbumsList) {
					log("mHandler..mCurAlbumPager:" + mCurAlbumPager
							+ " mAlbumNumTotal:" + mAlbumNumTotal);
					log("mHandler..mCategoryId:" + mCategoryId + " mTagName:"
							+ mTagName);
					log("mHandler mCategoryAlbumsList sizeof:"
							+ mCategoryAlbumsList.size());
				}
				updateUI();
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				break;

			case 20051: // album request failed
				log("MSG_GET_CATEGORY_ALBUM_FAIL");
				// On failure the spinner is hidden so the list shows again, and the pull indicator
				// is closed before the toast.
				setLoadingShown(false);
				mListViewAlbums.onRefreshComplete();
				showNetworkErrorToast();
				break;

			case REFRESH_COMPLETED:
				mListViewAlbums.onRefreshComplete();
				break;
			}
			super.handleMessage(msg);
		}
	};

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			// The row id (arg3), not the position, is used as the index into mCategoryAlbumsList.
			goToStartTrackActivity(((int) arg3));
		}
	};

	private void updateUI() {
		setLoadingShown(false);
		mAlbumsAdapter.notifyDataSetChanged();
	}

	/**
	 * The album's id is sent as track_id, and url is added only when the album has thumbs, so the
	 * receiver must allow it to be missing.
	 */
	private void goToStartTrackActivity(int albumIndex) {
		log("goToStartTrackActivity");
		log("albumId:" + mCategoryAlbumsList.get(albumIndex).getId());
		log("albumName:" + mCategoryAlbumsList.get(albumIndex).getTitle());
		Intent intent = new Intent();
		intent.setClass(activity, QtingTrackActivity.class);

		intent.putExtra("count", mCategoryAlbumsList.get(albumIndex)
				.getDetail().getProgram_count());
		intent.putExtra("track_id", mCategoryAlbumsList.get(albumIndex)
				.getId());
		intent.putExtra("title", mCategoryAlbumsList.get(albumIndex)
				.getTitle());
		if(null!=mCategoryAlbumsList.get(albumIndex)
				.getThumbs())
		{
			intent.putExtra("url", mCategoryAlbumsList.get(albumIndex)
				.getThumbs().getLarge_thumb());
		}

		startActivity(intent);
	}

	/**
	 * Shows either the list or the spinner with its hint; the views from onCreateView must exist
	 * before this is called.
	 */
	public void setLoadingShown(boolean loading) {
		if (loading) {
			mListViewAlbums.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			mLoadingHint.setVisibility(View.VISIBLE);
		} else {
			mListViewAlbums.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			mLoadingHint.setVisibility(View.GONE);
		}
	}

	private void showNetworkErrorToast() {
		Toast.makeText(activity,
				activity.getResources().getString(R.string.network_error),
				Toast.LENGTH_LONG).show();
	}

	private void log(String msg) {
		// Every message is logged at error level under TAG.
		Log.e(TAG, msg);
	}

}
