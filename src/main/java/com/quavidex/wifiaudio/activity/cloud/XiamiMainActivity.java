/*
 * Shows the top menu of the Xiami cloud section: a category list whose rows open the collection,
 * rank, artist or recommendation screens, plus a search button and a play-state icon. onCreate
 * builds the views in initUI and then registers PlaylistReceiver, which keeps the title-bar
 * animation in step with play-status broadcasts until onDestroy unregisters it. List taps go
 * through mItemClickListener to goToStartNextContext, which maps the row id to a target screen.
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

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CloudXiamiCategoryAdapter;
import com.quavidex.wifiaudio.utils.Constants;

public class XiamiMainActivity extends BaseActivity {

	private static final String TAG = XiamiMainActivity.class.getSimpleName();

	// 全局上下文
	private Context mContext;
	private PlaylistReceiver receiver;

	private ImageView imgBack;
	private ImageView imgSearch;
	private RelativeLayout layPlaystate;
	
	private ImageView imgPlayList;
	private AnimationDrawable animation;

	private LinearLayout mLayoutTitle;
	private TextView tvTitle;

	private ListView mLvCategory;
	private CloudXiamiCategoryAdapter mXiamiCategroyAdapter;

	private boolean playState;

	/**
	 * Row ids mapped to screens in goToStartNextContext; the list's row id must equal these values
	 * for a tap to open the right screen.
	 */
	private static final int CATEGORY_COLLECT = 0;
	private static final int CATEGORY_RANK = 1;
	private static final int CATEGORY_ARTIST = 2;
	private static final int CATEGORY_RECOMMEND = 3;

	/**
	 * 返回监听
	 */
	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 进入播放界面
	 */
	View.OnClickListener playListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, PlayActivity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_xiami_main);
		super.onCreate(savedInstanceState);
		mContext = this;
		initUI();
		regReceiver();
	}

	private void initUI() {
		// 标题栏
		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		// Search is shown on this screen and opens CloudSearchActivity.
		imgSearch.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.title_xiami));
		tvTitle.setVisibility(View.VISIBLE);
		imgPlayList = (ImageView) findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		animation = (AnimationDrawable) imgPlayList.getBackground();
		// The initial animation state comes from the global flag; PlaylistReceiver updates it
		// afterwards.
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}
		imgBack = (ImageView) findViewById(R.id.img_left);

		// 音乐分类列表
		mLvCategory = (ListView) findViewById(R.id.lv_category);
		mXiamiCategroyAdapter = new CloudXiamiCategoryAdapter(mContext);
		mLvCategory.setAdapter(mXiamiCategroyAdapter);
		mLvCategory.setClickable(true);
		mLvCategory.setOnItemClickListener(mItemClickListener);

		setClickListener();
	}

	/**
	 * 添加监听
	 */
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
		
		// Opens the search screen with no extras.
		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CloudSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	private void regReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	/**
	 * 每个Item监听
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			// Passes the row id, not the position, to choose the screen.
			goToStartNextContext((int) arg3);
		}

	};

	/**
	 * 根据点击进入下级界面
	 * 
	 * @method goToStartNextContext()
	 */
	public void goToStartNextContext(int index) {
		log("goToStartNextContext");
		Intent intent = new Intent();
		// Row id 0 opens collections, 1 rankings, 2 artists and 3 recommendations.
		switch (index) {
		case CATEGORY_COLLECT:
			intent.setClass(mContext, XiamiCollectActivity.class);
			break;
		case CATEGORY_RANK:
			intent.setClass(mContext, XiamiRankActivity.class);
			break;
		case CATEGORY_ARTIST:
			intent.setClass(mContext, XiamiArtistActivity.class);
			break;
		case CATEGORY_RECOMMEND:
			intent.setClass(mContext, XiamiRecommendActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	/**
	 * 接收广播，改变控制的播放状态
	 */
	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				// A missing extra counts as not playing; the field and the animation are updated
				// together.
				boolean playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
				XiamiMainActivity.this.playState = playState;
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate so no broadcast reaches the animation of a
		// destroyed screen.
		unregisterReceiver(receiver);
		super.onDestroy();
	}


	private void log(String str) {
		Log.e(TAG, str);
	}
}
