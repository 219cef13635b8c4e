/*
 * Shows a category screen for an online radio source: on create it asks QtingCategory for the
 * category list, and the reply arrives as a message on mHandler. parseData sorts the reply into
 * five fixed slots, matched by localized name, and a grid list of all other categories. Tapping a
 * fixed label or a grid item requests that category's tags; the tag success message collects tag
 * names and ids and starts QtingCategoryAlbumActivity with them. A category failure or a token
 * request starts one token fetch, and a successful fetch reloads the categories. One progress
 * dialog is shared by all requests, and a broadcast receiver keeps the play-state animation in
 * step with playback.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.QtingCategoryGridViewAdapter;
import com.quavidex.wifiaudio.base.QtingSubCategoryTagResult;
import com.quavidex.wifiaudio.entity.QtingCategoriesEntity;
import com.quavidex.wifiaudio.entity.QtingCategoriesTagEntity;
import com.quavidex.wifiaudio.qingting.http.Authorization;
import com.quavidex.wifiaudio.qingting.http.QtingCategoriesTag;
import com.quavidex.wifiaudio.qingting.http.QtingCategory;
import com.quavidex.wifiaudio.utils.Constants;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * @description 蜻蜓FM主界面
 *
 */
public class QtingMainActivity extends BaseActivity {
	private final static String TAG = QtingMainActivity.class.getSimpleName();
	
	private Context mContext;
	
	private ProgressDialog mProgressDialog;

	/**
	 * Sizes mConCategory and bounds the inner loop of parseData, so it must equal the number of
	 * entries in mConTag and the count of CATEGORY_* indices (0 to 4).
	 */
	private final static int CATEGORY_FIX_NUM = 5;
	
	/**
	 * Each index is used in both mConTag and mConCategory: a category whose name equals mConTag[j]
	 * is stored in mConCategory[j] and opened by the matching label.
	 */
	private final static int CATEGORY_MUSIC = 0;
	private final static int CATEGORY_NEWS = 1;
	private final static int CATEGORY_TALK = 2;
	private final static int CATEGORY_HISTORY = 3;
	private final static int CATEGORY_WOMEN = 4;
	
	/**
	 * Sent 10000 ms after a dialog is shown, so a request with no reply does not leave the dialog
	 * open.
	 */
	private final static int MSG_CLOSE_DIALOG = 10000;
	
	
	/**
	 * mCategoryId and mTagName are set when a category is tapped and read only when the tag reply
	 * arrives, so they describe the most recently tapped category.
	 */
	private int mCategoryId;
	private String mTagName;

	private String[] mConTag;
	
	private RadioButton btnCategory;
	private RadioButton btnZhubo;
	private ImageView imgSearch;
	
	private TextView tvMusic;
	private TextView tvNews;
	private TextView tvTalk;
	private TextView tvHistory;
	private TextView tvWomen;
	
	private GridScrollView gvCategory;
	
	/**
	 * A slot stays null until parseData finds a category with the matching name, and the label
	 * listeners ignore taps on a null slot.
	 */
	private QtingCategoriesEntity[] mConCategory = new QtingCategoriesEntity[CATEGORY_FIX_NUM];
	/**
	 * mTagList and mTagIdList are filled in the same order from mCategoryTagList, so index i in
	 * both refers to the same tag.
	 */
	private ArrayList<String> mTagList = new ArrayList<String>();
	private ArrayList<Integer> mTagIdList = new ArrayList<Integer>();

	private List<QtingCategoriesEntity> mCategoryALLList = new ArrayList<QtingCategoriesEntity>();
	private List<QtingCategoriesEntity> mDynaCategoryList = new ArrayList<QtingCategoriesEntity>();
	private List<QtingCategoriesTagEntity> mCategoryTagList = new ArrayList<QtingCategoriesTagEntity>();
	private List<QtingSubCategoryTagResult> mCategoryTagAllList = new ArrayList<QtingSubCategoryTagResult>();
	
	
	private QtingCategoryGridViewAdapter mCategoryGviewAdpter;
	
	private AnimationDrawable animation;

	private boolean playState;

	/**
	 * Limits token requests to one per failure cycle. It is set when a token is requested and
	 * cleared only when categories load successfully, so repeated failures cannot loop through
	 * token requests.
	 */
	private boolean mTokenRetried;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qting_main);
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		// initTitle and the findViewById calls below depend on the layout set at the start of
		// onCreate.
		initTitle();
		initVariable();
		// Registered here and unregistered in onDestroy.
		regReceiver();
		
		// Runs before gvCategory is assigned below. updateUI reads gvCategory, so this relies on
		// the reply arriving later as a queued message.
		loadData();
		
		tvMusic = (TextView) findViewById(R.id.tv_category_music);
		tvNews = (TextView) findViewById(R.id.tv_category_news);
		tvTalk = (TextView) findViewById(R.id.tv_category_talk);
		tvHistory = (TextView) findViewById(R.id.tv_category_history);
		tvWomen = (TextView) findViewById(R.id.tv_category_women);

		gvCategory = (GridScrollView) findViewById(R.id.gview_category);

		tvMusic.setOnClickListener(musicListener);
		tvNews.setOnClickListener(newsListener);
		tvTalk.setOnClickListener(talkListener);
		tvHistory.setOnClickListener(historyListener);
		tvWomen.setOnClickListener(womenListener);
		
	}
	
	

	private void initVariable() {
		// The order of entries must follow the CATEGORY_* indices, because parseData uses the
		// position in this array as the slot in mConCategory.
		mConTag =  new String[]{
			getResources().getString(R.string.cloud_category_music),
			getResources().getString(R.string.cloud_category_top),
			getResources().getString(R.string.cloud_category_talk),
			getResources().getString(R.string.cloud_category_history),
			getResources().getString(R.string.cloud_category_women)
		};
	}

	private void initTitle () {
		btnCategory = (RadioButton) findViewById(R.id.btn_category);
		// Marks the category tab as current; onResume sets it again after returning from the radio
		// screen.
		btnCategory.setChecked(true);
		
		btnZhubo = (RadioButton) findViewById(R.id.btn_zhubo);
		btnZhubo.setText(getResources().getString(R.string.title_radio));
		
		imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.VISIBLE);
		imgSearch.setOnClickListener(searchListener);
		
		ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
		imgLeft.setOnClickListener(backListener);
		
		ImageView imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setBackgroundResource(R.drawable.anim_playstate);
		imgRight.setOnClickListener(playListener);

		animation = (AnimationDrawable) imgRight.getBackground();
		// Sets the starting animation state from Constants.IS_PLAYING; later changes arrive
		// through PlaylistReceiver.
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}
		
		// Only checking the radio tab opens the radio activity; onResume switches back to the
		// category tab, so the next check fires again.
		btnZhubo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					startActivity(new Intent(mContext, QtingRaidoActivity.class));
				}
			}
		});
	}
	
	private void loadData() {
		// The dialog is closed by any result message or, at the latest, by MSG_CLOSE_DIALOG. If
		// the request throws, the exception is only printed and the dialog stays until that
		// timeout.
		showDialog();
		try {
			QtingCategory.getInstance(mContext, mHandler).getQTCategories();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds tag names from mCategoryTagList, which the tag success message fills first.
	 */
	private void getTagData() {
		mTagList.clear();
		for (int i = 0; i < mCategoryTagList.size(); i++) {
			mTagList.add(mCategoryTagList.get(i).getName());
		}
		
		log("mTagList sizeof:" + mTagList.size());
	}
	
	Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			// mContext is cleared in onDestroy, so replies arriving after the activity is
			// destroyed are dropped.
			if (mContext == null) return;
			Bundle bundle = msg.getData();
			switch (msg.what) {
/* 分类获取 */
			case 20000:
				log("MSG_GET_CATEGORY_SUCC");
				// Both the category and tag replies carry their results under the bundle key
				// "list".
				List<QtingCategoriesEntity> categoryList = (ArrayList<QtingCategoriesEntity>)bundle.getSerializable("list");
				
				// The list is replaced, so categories loaded again after a token refresh do
				// not add to entries from earlier loads.
				mTokenRetried = false;
				mCategoryALLList.clear();
				mCategoryALLList.addAll(categoryList);
				log("" + String.valueOf(mCategoryALLList));
				log("mCategoryALLList sizeof:" + mCategoryALLList.size());
				
				parseData();
				dismissDialog();
				updateUI();
				break;
			case 20001:
				log("MSG_GET_CATEGORY_FAIL");
				try {
					// A category failure is treated as a possible token problem. A new token is
					// requested once, and its success message (22000) calls loadData to retry.
					if (!mTokenRetried) {
						mTokenRetried = true;
						Authorization.getInstance(mContext, mHandler).getToken();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissDialog();
				showNetworkErrorToast();
				break;
/* 分类标签获取 */
			case 20040:
				log("MSG_GET_CATEGORY_TAG_SUCC");
				mCategoryTagAllList.clear();
				mCategoryTagList.clear();
				mTagIdList.clear();
				// The field is replaced with the list from the bundle, so the clear call above
				// empties the previous list object rather than this new one.
				mCategoryTagAllList = (ArrayList<QtingSubCategoryTagResult>)bundle.getSerializable("list");

				// Flattens the tag groups into one list. For example, groups holding 3 and 2
				// values give 5 tags, and mTagIdList then gets 5 ids in the same order.
				for (int i = 0; i < mCategoryTagAllList.size(); i ++) {
					mCategoryTagList.addAll(mCategoryTagAllList.get(i).getValues());
				}
				
				log("mCategoryALLList sizeof:" + mCategoryTagList.size());
				
				for (int i = 0; i < mCategoryTagList.size(); i++) {
					mTagIdList.add(mCategoryTagList.get(i).getId());
				}
				
				getTagData();
				dismissDialog();
				// Opens the album screen with mCategoryId and mTagName, which were stored when the
				// category was tapped.
				goToStartCategoryAlbumActivity();
				break;
			case 20041:
				log("MSG_GET_CATEGORY_TAG_FAIL");
				dismissDialog();
				showNetworkErrorToast();
				break;
			
			// Reaching this message means a token was requested by the failure path or by message
			// 22002.
			case 22000:
				log("MSG_GET_TOKEN_SUCC");
				dismissDialog();
				// Retries the category fetch now that a token exists. A failed category fetch
				// requests a token only once until categories load successfully.
				loadData();
				break;
			case 22001:
				log("MSG_GET_TOKEN_FAIL");
				dismissDialog();
				break;
			// The server asks for a token. The same one-time guard applies, and the category
			// reload happens only when 22000 follows.
			case 22002:
				log("MSG_NEED_REQUEST_TOKEN");
				try {
					if (!mTokenRetried) {
						mTokenRetried = true;
						Authorization.getInstance(mContext, mHandler).getToken();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissDialog();
				break;
				
			// Timeout message posted by showDialog.
			case MSG_CLOSE_DIALOG:
				log("MSG_CLOSE_DIALOG");
				dismissDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	View.OnClickListener musicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			log("laile");
			// Unlike the other four labels, a JSONException here leaves the dialog open until the
			// timeout and shows no toast.
			if (null == mConCategory[CATEGORY_MUSIC]) {
				log("null");
			} else {
				showDialog();
				log("zhi");
					try {
						// The request is sent before the name and id are stored; if it throws,
						// both fields keep the values from the previous tap.
						QtingCategoriesTag.getInstance(mContext, mHandler).getQTCategorieTagById(mConCategory[CATEGORY_MUSIC].getId());
						mTagName = mConCategory[CATEGORY_MUSIC].getName();
						mCategoryId = mConCategory[CATEGORY_MUSIC].getId();
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
	};
	
	View.OnClickListener newsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != mConCategory[CATEGORY_NEWS]) {
				showDialog();
				
					try {
						QtingCategoriesTag.getInstance(mContext, mHandler).getQTCategorieTagById(mConCategory[CATEGORY_NEWS].getId());
						mTagName = mConCategory[CATEGORY_NEWS].getName();
						mCategoryId = mConCategory[CATEGORY_NEWS].getId();
					} catch (JSONException e) {
						e.printStackTrace();
						dismissDialog();
						showNetworkErrorToast();
					}
			}
		}
	};
	
	View.OnClickListener talkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != mConCategory[CATEGORY_TALK]) {
				showDialog();
				
					try {
						QtingCategoriesTag.getInstance(mContext, mHandler).getQTCategorieTagById(mConCategory[CATEGORY_TALK].getId());
						mTagName = mConCategory[CATEGORY_TALK].getName();
						mCategoryId = mConCategory[CATEGORY_TALK].getId();
					} catch (JSONException e) {
						e.printStackTrace();
						dismissDialog();
						showNetworkErrorToast();
					}
			}
		}
	};
	
	View.OnClickListener historyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != mConCategory[CATEGORY_HISTORY]) {
				showDialog();
				
					try {
						QtingCategoriesTag.getInstance(mContext, mHandler).getQTCategorieTagById(mConCategory[CATEGORY_HISTORY].getId());
						mTagName = mConCategory[CATEGORY_HISTORY].getName();
						mCategoryId = mConCategory[CATEGORY_HISTORY].getId();
					} catch (JSONException e) {
						e.printStackTrace();
						dismissDialog();
						showNetworkErrorToast();
					}
			}
		}
	};
	
	View.OnClickListener womenListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != mConCategory[CATEGORY_WOMEN]) {
				showDialog();
				try {
					QtingCategoriesTag.getInstance(mContext, mHandler).getQTCategorieTagById(mConCategory[CATEGORY_WOMEN].getId());
					mTagName = mConCategory[CATEGORY_WOMEN].getName();
					mCategoryId = mConCategory[CATEGORY_WOMEN].getId();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissDialog();
					showNetworkErrorToast();
				}
			}
		}
	};

	
	/**
	 * A new adapter is built on every successful category load, wrapping mDynaCategoryList.
	 */
	private void updateUI() {
		mCategoryGviewAdpter = new QtingCategoryGridViewAdapter(mContext, mDynaCategoryList);
		gvCategory.setAdapter(mCategoryGviewAdpter);
		gvCategory.setOnItemClickListener(onItemClickListener);
	}
	
	
	// Fixed categories (matched by name) go to mConCategory, all others to the grid list
	private void parseData() {
		// For example, categories [music name, A, B] put the music entry in mConCategory[0] and A
		// and B in the grid. Slots are not cleared, so a fixed name missing from a later reply
		// keeps its earlier entry; a repeated fixed name overwrites the slot with the later entry.
		mDynaCategoryList.clear();
		
		boolean isAdd = false;
		for (int i = 0; i < mCategoryALLList.size(); i++) {
			for (int j = 0; j < CATEGORY_FIX_NUM; j++) {
				if (mConTag[j].equals(mCategoryALLList.get(i).getName())) {
					mConCategory[j] = mCategoryALLList.get(i);
					isAdd = true;
				}
			}
			if (!isAdd) {
				mDynaCategoryList.add(mCategoryALLList.get(i));
			}
			// Reset for each category so one match does not hide the following categories from the
			// grid.
			isAdd = false;
		}
		
		
		log("mDynaCategoryList sizeof:" + mDynaCategoryList.size());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the category tab when returning from the screen opened by the radio tab.
		btnCategory.setChecked(true);
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener () {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			log("gvCategory onItemClick  position:" + position + "  id:" + id);
			// position indexes mDynaCategoryList, the same list the grid adapter was built from.
			mTagList.clear();
			showDialog();
			
			try {
				QtingCategoriesTag.getInstance(mContext, mHandler).getQTCategorieTagById(mDynaCategoryList.get(position).getId());
			} catch (JSONException e) {
				e.printStackTrace();
				dismissDialog();
				showNetworkErrorToast();
			}
			// These are assigned even when the request threw, unlike the label listeners.
			mTagName = mDynaCategoryList.get(position).getName();
			mCategoryId = mDynaCategoryList.get(position).getId();
		}
	};

	
	/**
	 * Called only from the tag success message, after mTagList and mTagIdList have been rebuilt.
	 */
	private void goToStartCategoryAlbumActivity() {
		log ("goToStartCategoryAlbumActivity");
		Intent intent = new Intent();
		intent.setClass(mContext, QtingCategoryAlbumActivity.class);
		// Extras read by the album screen: "id", "name", "list" for tag names and "taglist" for
		// tag ids.
		intent.putExtra("id", mCategoryId);
		intent.putExtra("name", mTagName);
		intent.putStringArrayListExtra("list", mTagList);
		intent.putIntegerArrayListExtra("taglist", mTagIdList);

		startActivity(intent);
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, CloudSearchActivity.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent (mContext, PlayActivity.class));
		}
	};
	
	private void regReceiver() {
		// Listens for play-status broadcasts so the title animation follows playback while this
		// screen exists.
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}
	
	private PlaylistReceiver receiver;
	
	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				// A missing extra counts as not playing and stops the animation.
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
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
		// Pairs with registerReceiver in regReceiver.
		unregisterReceiver(receiver);
		super.onDestroy();
		// Cleared after super.onDestroy; mHandler checks for this to skip late messages.
		mContext = null;
	}
	
	
	private void showDialog() {
		// Only one dialog exists at a time, and the timeout is posted only when a new dialog is
		// created.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(mContext, "",
					getResources().getString(R.string.cloud_data_loading), true);
			mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000);
		}
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private void showNetworkErrorToast() {
		// Reads resources through mContext, so it must not run after onDestroy; the null check in
		// mHandler ensures this for messages.
		Toast.makeText(mContext , mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}
	
	private void log (String str) {
		// Every log line is written at error level under TAG.
		Log.e(TAG, str);
	}
	

}
