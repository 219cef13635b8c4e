/*
 * Shows a list of song recommendation categories under a title bar. Tapping a row opens one of
 * three song-list screens, chosen by the row id the adapter reports. The back icon closes the
 * screen, and the play-state area opens PlayActivity. The play-state icon's animation starts from
 * Constants.IS_PLAYING and then follows each play-status broadcast, through a receiver that lives
 * from onCreate to onDestroy.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.quavidex.wifiaudio.adapter.CloudXiamiRecommendCategoryAdapter;
import com.quavidex.wifiaudio.utils.Constants;

public class XiamiRecommendActivity extends BaseActivity{
	
	/**
	 * Row ids the category list reports: goToStartNextContext sends 0 to the daily songs screen, 1
	 * to the back songs screen and 2 to the hot songs screen.
	 */
	private static final int RECOMMEND_DAILY_SONGS = 0;
	private static final int RECOMMEND_BACK_SONGS  = 1;
	private static final int RECOMMEND_HOT_SONGS   = 2;
	
	private Context mContext;
	private LinearLayout  mLayoutTitle;
	private ImageView     imgSearch,imgBack;
	private TextView 	  tvTitle;
	private ImageView  	  imgPlayList;
	private RelativeLayout layPlaystate;
	private ListView mLvCategory;
	private AnimationDrawable animation;
	private CloudXiamiRecommendCategoryAdapter mXiamiRecommendCategroyAdapter;
	
	private static final String TAG = XiamiRecommendActivity.class.getSimpleName();
	private boolean isBack = false;
	/**
	 * Holds the last known playing flag, first copied from Constants.IS_PLAYING in initUI and then
	 * replaced by each status broadcast.
	 */
	private boolean playState;
	private PlaylistReceiver	 	receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_xiami_recommend_category);
		super.onCreate(savedInstanceState);
		mContext = this;
		initUI();
		regReceiver();
	}
	
	private void initUI() {
		mLayoutTitle = (LinearLayout)findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView)findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.cloud_category_recommend));
		tvTitle.setVisibility(View.VISIBLE);
        imgPlayList=(ImageView)findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate=(RelativeLayout)findViewById(R.id.lay_playstate);
        // The drawable is read back from the background that was just set, so this cast holds only
        // while anim_playstate is an animation-list drawable.
        animation = (AnimationDrawable)imgPlayList.getBackground();
        playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}
		imgBack = (ImageView)this.findViewById(R.id.img_left);
	    mLvCategory = (ListView)findViewById(R.id.lv_category);
	    mXiamiRecommendCategroyAdapter = new CloudXiamiRecommendCategoryAdapter(this);
	    mLvCategory.setAdapter(mXiamiRecommendCategroyAdapter);
	    mLvCategory.setClickable(true);
	    mLvCategory.setOnItemClickListener(mItemClickListener);
	    setClickListener();
	}
	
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
	
	/**
	 * The receiver is registered here and unregistered in onDestroy, and the two calls must stay
	 * paired. unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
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
			goToStartNextContext((int)arg3);
		}
	};
	
	/**
	 * Maps a category id to its screen class and starts it. For example, a row id of 2 sets
	 * XiamiRecommendHotSongActivity as the intent's target.
	 */
	public void goToStartNextContext(int categroyId) {
		log("goToStartTrackContext");
		Intent intent = new Intent();
		switch (categroyId) {
		case RECOMMEND_DAILY_SONGS:
			intent.setClass(mContext, XiamiRecommendDailySongActivity.class);
			break;
		case RECOMMEND_BACK_SONGS:
			intent.setClass(mContext, XiamiRecommendBackSongActivity.class);
			break;
		case RECOMMEND_HOT_SONGS:
			intent.setClass(mContext, XiamiRecommendHotSongActivity.class);
			break;
		default:
			break;
		}
        startActivity(intent);
	}
	
	private void showNetworkErrorToast() {
    	Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, so no status broadcast can reach the animation of a
		// destroyed screen.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private void log(String value) {
		Log.e(TAG, value);
	}
	
	/**
	 * 广播接收器
	 * 
	 */
	class PlaylistReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread because the receiver was registered without a handler, so it may
		 * touch the drawable directly. A broadcast that lacks the extra counts as not playing and
		 * stops the animation.
		 */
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
}
