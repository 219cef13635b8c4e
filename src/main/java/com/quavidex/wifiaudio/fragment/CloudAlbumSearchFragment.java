/*
 * Searches albums by keyword through XiamiSearchAlbum and lists the results. The keyword arrives
 * through refresh, either before the view exists, in which case onCreateView's load uses it, or
 * later, in which case it reloads immediately. Each load clears the list, shows the spinner and
 * requests one batch; the reply comes back on mHandler, where success appends the results and
 * failure shows a toast. Tapping a row passes the chosen album object to
 * XiamiArtistAlbumTrackActivity.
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
import com.quavidex.wifiaudio.activity.cloud.XiamiArtistAlbumTrackActivity;
import com.quavidex.wifiaudio.adapter.CloudAlbumsSearchAdapter;
import com.quavidex.wifiaudio.entity.XiamiAlbumEntity;
import com.quavidex.wifiaudio.xiami.http.XiamiSearchAlbum;

import java.util.ArrayList;

public class CloudAlbumSearchFragment extends Fragment {
    private static final String TAG = "CloudAlbumSearchFragment";
    /**
     * Passed as the batch size; only one batch is ever requested per search.
     */
    private static final int PAGER_NUM = 20;
    
    private Activity activity;
    private ArrayList<XiamiAlbumEntity> mAlbumList = new ArrayList<XiamiAlbumEntity>();
    private ListView mListViewAlbums;
    private View mLoading, mLoadingHint;
    private CloudAlbumsSearchAdapter mAlbumsAdapter;
    
    private String mTagName;
	/**
	 * Created on the first real load and reused afterwards, keeping mHandler as its reply target.
	 */
	private XiamiSearchAlbum searchAlbum = null;

	public void refresh(String tag) {
		log("refresh tag  :" + tag);
		mTagName = tag;
		// The adapter exists only after onCreateView, so before that the tag is just stored and
		// loaded later.
		if(mAlbumsAdapter != null) {
			loadData();
			mAlbumsAdapter.cleanList();
		}
	}
    
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Read for every message, although only the success case uses it.
        	Bundle bundle = msg.getData();
            switch (msg.what) {
            case 20071: // MSG_SEARCH_ALBUM_SUCC
            	log("MSG_SEARCH_ALBUM_SUCC");
            	ArrayList<XiamiAlbumEntity> albumlist = (ArrayList<XiamiAlbumEntity>)bundle.getSerializable("album");
            	// Appends to the list the adapter was built over; loadData cleared it before the
            	// request.
            	mAlbumList.addAll(albumlist);
            	mAlbumsAdapter.refresh(albumlist);
            	if(mAlbumList != null) {
            		log("mAlbumList sizeof:" + mAlbumList.size());
            	}
            	setLoadingShown(false);
				updateUI();
				break;
            case 20072: // MSG_SEARCH_ALBUM_FAIL
            	log("MSG_SEARCH_ALBUM_FAIL");
            	setLoadingShown(false);
            	showNetworkErrorToast();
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

        if(view == null) {
            view = inflater.inflate(R.layout.fragment_cloud_search, container, false);
            mListViewAlbums = (ListView) view.findViewById(R.id.listview_album);
            mLoading = view.findViewById(R.id.progressbar_loading);
            mLoadingHint = view.findViewById(R.id.tv_loadinghint);
        }

        initVariable();
        initUI();
        loadData();

        return view;
    }
    
    private void initVariable() {
    	
     }

     private void initUI() {
    	 mAlbumsAdapter =  new CloudAlbumsSearchAdapter(activity, mAlbumList);
    	 mListViewAlbums.setAdapter(mAlbumsAdapter);
    	 mListViewAlbums.setClickable(true);
    	 mListViewAlbums.setOnItemClickListener(mItemClickListener);
     }

     private void loadData() {
    	 // With no keyword nothing is requested and the loading state is left unchanged.
    	 if (mTagName == null || mTagName.isEmpty())
 			return;
 		 setLoadingShown(true);
		 mAlbumList.clear();
		 
		 // Lazy creation needs activity, which onAttach sets before onCreateView calls this.
		 if (searchAlbum == null)
			 searchAlbum = new XiamiSearchAlbum(activity, mHandler);
		 
		 searchAlbum.albumSearch(mTagName, PAGER_NUM, 1);
	 }
    
    private void updateUI() {
        setLoadingShown(false);
        
    	mAlbumsAdapter.notifyDataSetChanged();
    }
    
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			// The row id serves as the index into mAlbumList.
			goToStartTrackActivity((int)(arg3));
		}
    };
    
    private void goToStartTrackActivity(int position) {
    	log("goToStartTrackActivity");
    	Intent intent = new Intent();
		intent.setClass(activity, XiamiArtistAlbumTrackActivity.class);
		// Passes the whole album entry as the extra rather than separate fields.
		intent.putExtra("album", mAlbumList.get(position));
		startActivity(intent);
	}
    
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
        // All messages are written at the error log level.
        Log.e(TAG, message);
    }

}
