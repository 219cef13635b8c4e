/*
 * Shows a paged list of artists for the category passed in the fragment arguments, and opens an
 * artist's detail screen when one is tapped. loadData requests page 1 through XiamiArtistWordBook,
 * and each pull from the end of the list requests the next page. The replies reach mHandler, which
 * appends them to mCategoryArtistList, refreshes the adapter and ends the pull indicator.
 * mCurPager is the page counter shared by the pull listener and the handler, and a failed reply
 * steps it back so the same page is asked for again.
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
import com.quavidex.wifiaudio.activity.cloud.XiamiArtistDetailActivity;
import com.quavidex.wifiaudio.adapter.CloudXiamiArtistAdapter;
import com.quavidex.wifiaudio.entity.XiamiArtistEntity;
import com.quavidex.wifiaudio.xiami.http.XiamiArtistWordBook;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CloudXiamiArtistWordBookFragment extends Fragment{
    private static final String TAG = "CloudXiamiArtistWordBookFragment";
    private PullToRefreshListView mListViewAlbums;

    private View mLoading;
    private View mLoadingHint;
    private String mTagName;

    /**
     * Category key taken from the "list" argument; every artist request sends it.
     */
    private String mType;			
    /**
     * Kept across view recreation, so onCreateView inflates only once and later calls reuse the
     * same views.
     */
    private View layout = null;
    private static final int REFRESH_COMPLETED = 100; 
    
    private CloudXiamiArtistAdapter mArtistAdapter;
  
    /**
     * Number of the last page requested, starting at 1; the pull listener raises it and a failure
     * lowers it again.
     */
    private int mCurPager = 1;
    private static final int PAGER_NUM = 20;
    private int mArtistTotal;
    private boolean isMore = false;
    /**
     * All artists loaded so far, in page order; the adapter is built on this list and clicks index
     * into it.
     */
    private List<XiamiArtistEntity> mCategoryArtistList = new ArrayList<XiamiArtistEntity>();
    
    private XiamiArtistWordBook artistWordbook = null;
    private Activity activity;
    
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        log("onAttach ... ");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate...");
        Bundle bundle = getArguments();
        if (bundle!=null) {
            mTagName = bundle.getString("name");
            mType = bundle.getString("list");
            log("onCreate..mType:" + mType + " mTagName:" + mTagName);
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        log("onCreateView ... mTagName:" + mTagName);
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_cloud_xiami_artist,
                    container, false);

            mListViewAlbums = (PullToRefreshListView) layout
                    .findViewById(R.id.listview_album);
            mLoading = layout.findViewById(R.id.progressbar_loading);
            mLoadingHint = layout.findViewById(R.id.tv_loadinghint);
        }
        initVariable();
        // A new adapter is built over the same list on each view creation; loadData then clears
        // the list and starts from page 1.
        initUI();
        loadData();
        return layout;
    }

    private void initVariable() {
    }

    private void initUI() {   	 
        mArtistAdapter = new CloudXiamiArtistAdapter(activity, mCategoryArtistList);       
        mListViewAlbums.setAdapter(mArtistAdapter);   
        mListViewAlbums.setClickable(true);
        mListViewAlbums.setOnItemClickListener(mItemClickListener);
        
        // Pulling is allowed only from the end of the list, so each pull means "load the next
        // page".
        mListViewAlbums.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListViewAlbums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {  
                log("onRefresh = mCurPager:" + mCurPager);    
                mCurPager++;
                log("onRefresh = index:" + mCurPager + "  mCollectTotal:" + mArtistTotal +"  isMore:" + isMore);
                // Equivalent to requiring (mCurPager - 1) * 20 to be no more than the total. With
                // 45 artists, pages 2 and 3 pass (40 and 60 are at most 65) and page 4 fails (80
                // is more than 65); isMore must also still be true.
                if (mCurPager * PAGER_NUM <= mArtistTotal+PAGER_NUM && isMore) {
                    getMoreData(mCurPager);
                }else {
                    // When no page is requested, the indicator is still closed after 100 ms so the
                    // pull does not stay open.
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                }
            }
        });
        
        setLoadingShown(true);
    }
    
    private void getMoreData(int pager) {   
        if (null == artistWordbook) {
            artistWordbook = new XiamiArtistWordBook(activity, mHandler);
        }
        // The reply arrives on mHandler as message 20079 or 20080.
        artistWordbook.requestArtists(mType, PAGER_NUM, pager);
    }
    
    /**
     * loadData clears the list and resets mCurPager, so after the view is recreated,
     * paging starts again from the first page.
     */
    private void loadData() {   	
        mCategoryArtistList.clear();
        mCurPager = 1;
        if (null == artistWordbook) {
            artistWordbook = new XiamiArtistWordBook(activity, mHandler);
        }
        artistWordbook.requestArtists(mType, PAGER_NUM, 1);   
    }
    
    /**
     * Hides the loading view the first time data arrives and redraws the rows.
     */
    private void updateUI() {  	
        setLoadingShown(false);
        mArtistAdapter.notifyDataSetChanged();        
    }
    
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
            case REFRESH_COMPLETED:
                mListViewAlbums.onRefreshComplete(); 
                break;
            // Success: the new page is appended after the earlier pages, so positions in the list
            // keep matching earlier rows.
            case 20079:
                log("MSG_GET_ARTIST_WORDBOOK_SUCC");
                mArtistTotal = bundle.getInt("count");
                isMore = bundle.getBoolean("more");
                ArrayList<XiamiArtistEntity> tmpArtistList = (ArrayList<XiamiArtistEntity>)bundle.getSerializable("artist");
                mCategoryArtistList.addAll(tmpArtistList);
                mArtistAdapter.refresh(tmpArtistList);
                
                if (null != mCategoryArtistList) {
                    log("mHandler..mArtistTotal:" + mArtistTotal + " isMore:" + isMore);
                    log("mHandler mCategoryArtistList sizeof:" + mCategoryArtistList.size());
                }
                
                updateUI();
                
                // Ends the pull indicator shortly after the rows are updated; the first-page load
                // also passes through here.
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);                                 
                break;
                
            case 20080:
                log("MSG_GET_ARTIST_WORDBOOK_FAIL");
                // Steps back the page that failed so the next pull asks for it again. For example,
                // a failed page 3 sets the counter to 2 and the next pull requests 3. The counter
                // never drops below 1.
                if (mCurPager > 1) {
                    mCurPager--;
                }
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
    
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        	log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
            // Uses the row id rather than the position arg2 as the index into mCategoryArtistList.
            goToArtistDetailContext((int) arg3);
        }
    };
    
    /**
     * The index must be inside mCategoryArtistList; the artist's id, name and logo are handed to
     * XiamiArtistDetailActivity as extras.
     */
    public void goToArtistDetailContext(int index) {
        log("goToArtistDetailContext");
        log("artistId:" + mCategoryArtistList.get(index).getArtist_id());
        log("artistName:" + mCategoryArtistList.get(index).getArtist_name());
        log("artistLogo:" + mCategoryArtistList.get(index).getArtist_logo());

        Intent intent = new Intent();
        intent.setClass(activity, XiamiArtistDetailActivity.class);
        intent.putExtra("artist_id",
                mCategoryArtistList.get(index).getArtist_id());
        intent.putExtra("artist", mCategoryArtistList.get(index)
                .getArtist_name());
        intent.putExtra("artist_logo", mCategoryArtistList.get(index)
                        .getArtist_logo());
        startActivity(intent);
    }

    /**
     * The list and the loading spinner with its hint are shown one at a time, never both together.
     */
    public void setLoadingShown(boolean isShow) {
        if (isShow) {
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
    
    private void log(String paramString) {
        Log.e(TAG, paramString);
    }

}
