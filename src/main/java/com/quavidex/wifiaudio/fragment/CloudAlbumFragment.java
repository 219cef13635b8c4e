/*
 * Shows one category's albums in a pull-to-refresh list, loading them a page at a time through
 * HotAlbums. The category id and tag name come from the fragment arguments in onCreate.
 * onCreateView inflates the layout, builds the adapter over the shared list and requests page 1.
 * HotAlbums replies on mHandler, where a success message carries the page number, total count and
 * the new albums, and a failure message shows a toast. Pulling from the end requests the next page
 * until the total is reached. Tapping a row opens XmlyTrackActivity with that album's details.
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
import com.quavidex.wifiaudio.activity.cloud.XmlyTrackActivity;
import com.quavidex.wifiaudio.adapter.CloudAlbumsAdapter;
import com.quavidex.wifiaudio.entity.AlbumsEntity;
import com.quavidex.wifiaudio.ximalaya.http.HotAlbums;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CloudAlbumFragment extends Fragment {
    private static final String TAG = "CloudAlbumFragment";
    /**
     * Local message code, sent to mHandler with a 100 ms delay to end the pull-to-refresh
     * indicator after every reply or when no more pages remain.
     */
    private static final int REFRESH_COMPLETED = 100;
    /**
     * Page size passed with every request and also used by the end-of-data check in onRefresh.
     */
    private static final int PAGER_NUM = 10;
    
    private Activity activity;
    /**
     * Backing list handed to the adapter in initUI; each page is appended to it, and only loadData
     * clears it.
     */
    private List<AlbumsEntity> mCategoryAlbumsList = new ArrayList<AlbumsEntity>();
    private PullToRefreshListView mListViewAlbums;
    private View mLoading, mLoadingHint;
    private CloudAlbumsAdapter mAlbumsAdapter;
    
    private String mTagName;
	private int mCategoryId;
	/**
	 * Both stay 0 until the first success message, then hold the last reported page and total.
	 */
	private int mCurAlbumPager;
	private int mAlbumNumTotal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate...");
		// Without arguments the request later goes out with id 0 and a null tag.
		Bundle bundle = getArguments();
		if(bundle != null) {
			mTagName = bundle.getString("name");
			mCategoryId = bundle.getInt("id");
			log("onCreate..mCategoryId:" + mCategoryId + " mTagName:" + mTagName);
		}
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Created as a field, so it runs on the looper of the thread that constructs the fragment;
	 * network replies and REFRESH_COMPLETED all pass through it.
	 */
	Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
	            case 20050: // MSG_GET_CATEGORY_ALBUM_SUCC
	            	log("MSG_GET_CATEGORY_ALBUM_SUCC");
	            	Bundle bundle = msg.getData();
	            	// Replaces the page counter with the page the reply reports, which onRefresh
	            	// then increments.
	            	mCurAlbumPager = bundle.getInt("pager");
	            	mAlbumNumTotal = bundle.getInt("count");
	            	ArrayList<AlbumsEntity> albumlist = (ArrayList<AlbumsEntity>) bundle.getSerializable("album");
	            	// Assumes the "album" entry is present; a missing list makes addAll throw.
	            	mCategoryAlbumsList.addAll(albumlist);
	            	mAlbumsAdapter.refresh(albumlist);
	            	if(mCategoryAlbumsList != null) {
	            		log("mHandler..mCurAlbumPager:" + mCurAlbumPager + " mAlbumNumTotal:" + mAlbumNumTotal);
	            		log("mHandler..mCategoryId:" + mCategoryId + " mTagName:" + mTagName);
	            		log("mHandler mCategoryAlbumsList sizeof:" + mCategoryAlbumsList.size());
	            	}
	            	updateUI();
	            	mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
	            	break;
	            case 20051: // MSG_GET_CATEGORY_ALBUM_FAIL
	            	log("MSG_GET_CATEGORY_ALBUM_FAIL");
	            	// Shows the list again so a failed first load does not leave the spinner up.
	            	setLoadingShown(false);
	            	showNetworkErrorToast();
	            	mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
	            	break;
	            case REFRESH_COMPLETED:
	            	mListViewAlbums.onRefreshComplete();
	            	break;
	            default:
	            	break;
            }
            super.handleMessage(msg);
        }
    };
	
	@Override
    public void onAttach(Activity activity) {
    	this.activity = activity;
        log("onAttach ... ");
        super.onAttach(activity);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        log("onCreateView ... mTagName:" + mTagName);

        // view is null at this point, so the layout is inflated and the views found on every call.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_cloud_album, container, false);
            mListViewAlbums = (PullToRefreshListView) view.findViewById(R.id.listview_album);
            mLoading = view.findViewById(R.id.progressbar_loading);
            mLoadingHint = view.findViewById(R.id.tv_loadinghint);
        }

        // Order matters: initUI needs the views found above, and loadData must follow it because
        // the reply handler uses the adapter.
        initVariable();
        initUI();
        loadData();

        return view;
    }
    
    private void initVariable() {
    	
     }

     private void initUI() {
    	 mAlbumsAdapter =  new CloudAlbumsAdapter(activity, mCategoryAlbumsList);
    	 mListViewAlbums.setAdapter(mAlbumsAdapter);
    	 mListViewAlbums.setClickable(true);
    	 mListViewAlbums.setOnItemClickListener(mItemClickListener);
    	 
    	 // Only pulling past the last row triggers loading, which makes the gesture a "load more".
    	 mListViewAlbums.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    	 mListViewAlbums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
 			@Override
 			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
 				log("onRefresh = mCurAlbumPager:" + mCurAlbumPager);
 				int index = mCurAlbumPager + 1;
 				log("onRefresh = mCurAlbumPager:" + mCurAlbumPager + "  index:" + index);
 				// Stops once the page would start beyond the total; with 25 albums, page 2 checks
 				// 20 <= 35 and page 3 checks 30 <= 35, so both load, while page 4 gives 40 > 35
 				// and only ends the indicator.
 				if (index * PAGER_NUM <= mAlbumNumTotal + PAGER_NUM) {
 					getMoreData(index);
 				} else {
 					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
 				}
 			}
    	 });
    	 
    	 // Hides the list until the first reply switches it back.
    	 setLoadingShown(true);
     }
     
     /**
      * Appends a further page; unlike loadData it leaves the existing list in place.
      */
     private void getMoreData(int pager){
    	 try {
			HotAlbums hotalbums = new HotAlbums(activity, mHandler);
			hotalbums.getHotAlbumsByTag(mCategoryId, mTagName, pager, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
     }
     
     private void loadData() {
		 // Starts from an empty list so a recreated view does not keep albums from a previous
		 // load.
		 mCategoryAlbumsList.clear();
		 try {
			HotAlbums hotalbums = new HotAlbums(activity, mHandler);
			hotalbums.getHotAlbumsByTag(mCategoryId, mTagName, 1, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    private void updateUI() {
        setLoadingShown(false);
        
    	mAlbumsAdapter.notifyDataSetChanged();
    }
    
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			// Uses the row id, not the position, as the index into mCategoryAlbumsList.
			goToStartTrackActivity((int)(arg3));
		}
    };
    
    private void goToStartTrackActivity(int position) {
    	log("goToStartTrackActivity");
    	log("albumId:" + mCategoryAlbumsList.get(position).getId());
    	log("albumName:" + mCategoryAlbumsList.get(position).getTitle());
    	
    	Intent intent = new Intent();
		intent.setClass(activity, XmlyTrackActivity.class);
		// The count, id, title and large cover URL all come from the same list entry chosen by the
		// row id.
		intent.putExtra("count", mCategoryAlbumsList.get(position).getTracks_count());
		intent.putExtra("track_id", mCategoryAlbumsList.get(position).getId());
		intent.putExtra("title", mCategoryAlbumsList.get(position).getTitle());
		intent.putExtra("url", mCategoryAlbumsList.get(position).getCover_url_large());
		startActivity(intent);
	}
    
    /**
     * Shows either the list or the spinner with its hint, never both.
     */
    public void setLoadingShown(boolean bShown) {
        if(bShown) {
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
    
    private void log(String message) {
        // Every message goes to the error log level, whatever its severity.
        Log.e(TAG, message);
    }

}
