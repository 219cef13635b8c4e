/*
 * Lists the albums of the id passed in the starting intent, and opens XmlyTrackActivity for the
 * album that is tapped. onCreate reads the extras, builds the views with a loading indicator
 * showing, and asks ZhuBoAlbums for the first page. The result arrives asynchronously on mHandler:
 * message 20020 carries a page of albums that is appended to mZhuboAlbumsList and shown, while
 * 20021 hides the indicator and shows a network-error toast. onDestroy clears mContext, which
 * makes the handler ignore responses that arrive late.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.content.Context;
import android.content.Intent;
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
import com.quavidex.wifiaudio.adapter.CloudZhuBoAlbumAdapter;
import com.quavidex.wifiaudio.entity.AlbumsEntity;
import com.quavidex.wifiaudio.ximalaya.http.ZhuBoAlbums;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class XmlyZhuBoAlbumActivity extends BaseActivity {

	private static final String TAG = XmlyZhuBoAlbumActivity.class.getSimpleName();

    private Context mContext;

    private LinearLayout mLayoutTitle;
    private ImageView imgSearch;
    private TextView tvTitle;
    private ImageView imgPlayList;
    private RelativeLayout layPlaystate;
    private ImageView imgBack;
    private ListView mListViewAlbums;
    private View mLoading, mLoadingHint;
    
    /**
     * Taken from the "album" extra (0 if it is absent) and the "name" extra. The id selects whose
     * albums are requested, and the name becomes the screen title.
     */
    private int mAlbumId = 0;
    private String mAlbumName = "";
	/**
	 * Holds every album received so far. The adapter was built on this same instance, and
	 * goToStartTrackActivity indexes into it.
	 */
	private List<AlbumsEntity> mZhuboAlbumsList = new ArrayList<AlbumsEntity>();
	private CloudZhuBoAlbumAdapter mAlbumsAdapter;
	
    /**
     * Page number and total album count reported by the last successful response.
     */
    private int mCurPageNum = 0;
    private int mAlbumNumTotal = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_zhubo_album);
		super.onCreate(savedInstanceState);
		mContext = this;
		
		Intent intent = getIntent();
		mAlbumId      = intent.getIntExtra("album", 0);
		mAlbumName    = intent.getStringExtra("name");
		log("onCreate mAlbumId:"+mAlbumId + "   mAlbumName:"+mAlbumName);
				
		initUI();
		loadData();
	}
	
	private void initUI() {
		mLayoutTitle = (LinearLayout)findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		
		imgSearch = (ImageView)findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(mAlbumName);
		tvTitle.setVisibility(View.VISIBLE);
		
		imgPlayList = (ImageView)findViewById(R.id.img_right);
		imgPlayList.setImageResource(R.drawable.icon_playinterface);
		
		layPlaystate = (RelativeLayout)findViewById(R.id.lay_playstate);
		
		imgBack = (ImageView)findViewById(R.id.img_left);
		
		mListViewAlbums = (ListView)findViewById(R.id.listview_album);
        mAlbumsAdapter = new CloudZhuBoAlbumAdapter(mContext, mZhuboAlbumsList);
        mListViewAlbums.setAdapter(mAlbumsAdapter);
        mListViewAlbums.setClickable(true);
        mListViewAlbums.setOnItemClickListener(mItemClickListener);

        mLoading = findViewById(R.id.progressbar_loading);
        mLoadingHint = findViewById(R.id.tv_loadinghint);

        // The list stays hidden behind the indicator until mHandler gets either a success or a
        // failure message.
        setLoadingShown(true);
		setClickListener();
	}
	
	private void setClickListener() {
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CloudSearchActivity.class);
				startActivity(intent);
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
	
	private void updateUI() {
		setLoadingShown(false);
		mAlbumsAdapter.notifyDataSetChanged();
	}
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			log("mItemClickListener  arg2:"+position+"  arg3:"+id);
			// The row id is used as the index into mZhuboAlbumsList, so this relies on the adapter
			// reporting each row's position as its id.
			goToStartTrackActivity((int)id);
		}
	};
	
	private void goToStartTrackActivity(int position){
		log("goToStartTrackActivity");
		log("albumId:"+mZhuboAlbumsList.get(position).getId());
    	log("albumName:"+mZhuboAlbumsList.get(position).getTitle());

		Intent intent = new Intent();
    	// Passes the chosen album's track count, its id (under "track_id"), its title and its
    	// large cover URL.
    	intent.setClass(mContext, XmlyTrackActivity.class);
    	intent.putExtra("count", mZhuboAlbumsList.get(position).getTracks_count());
    	intent.putExtra("track_id", mZhuboAlbumsList.get(position).getId());
    	intent.putExtra("title", mZhuboAlbumsList.get(position).getTitle());
    	intent.putExtra("url", mZhuboAlbumsList.get(position).getCover_url_large());
		startActivity(intent);
	}
	
	private void loadData() {
        try {
			// Requests page 1 with 20 albums per page. If a JSONException is thrown here, only its
			// stack trace is printed, and the loading indicator stays up.
			ZhuBoAlbums.getInstance(mContext, mHandler).getZhuBoAlbums(mAlbumId,1,20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setLoadingShown(boolean shown) {
        if (shown) {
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
		Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// mContext is null once onDestroy has run, so a response for a closed screen is
        	// dropped here.
        	if (mContext == null) {
                return;
            }
        	switch (msg.what) {
        	case 20020: // album list loaded
	        	log("MSG_GET_ZHUBO_ALBUM_SUCC");	
	        	Bundle bundle      = msg.getData();
	        	// The bundle carries this page's albums under "album", its page number under
	        	// "pager" and the total count under "count".
	        	ArrayList<AlbumsEntity> zhuboAlbumsList  = (ArrayList<AlbumsEntity>)bundle.getSerializable("album");
	        	// The page is appended to the list that item clicks index, while refresh hands the
	        	// same page to the adapter before updateUI redraws it.
	        	mZhuboAlbumsList.addAll(zhuboAlbumsList);
	        	mAlbumsAdapter.refresh(zhuboAlbumsList);
    			mCurPageNum = bundle.getInt("pager");
	        	mAlbumNumTotal = bundle.getInt("count");
	        	log("mZhuboAlbumsList sizeof:"+mZhuboAlbumsList.size());
	        	updateUI();
	        	break;
        		
			case 20021: // album list request failed
				log("MSG_GET_ZHUBO_ALBUM_FAIL");
				// On failure the indicator is removed and the list is shown as it is, with a toast
				// explaining why no rows were loaded.
				setLoadingShown(false);
				showNetworkErrorToast();
				break;
			}
        	super.handleMessage(msg);
        }
	};
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
    }
    
	private void log(String str) {
		Log.e(TAG, str);
	}
}
