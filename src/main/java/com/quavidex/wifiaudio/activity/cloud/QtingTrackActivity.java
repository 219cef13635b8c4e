/*
 * Shows the tracks of one album as a paged pull-to-refresh list and hands chosen tracks to the
 * player by broadcast. onCreate reads the album from the launching Intent and asks QtingTrack for
 * page one, giving it mHandler. Each page reply is appended to mTracksList, and updateUI turns
 * that list into MusicInfo entries in mMusicList for the adapter. Pulling up and the page picker
 * request further pages by number, twenty tracks each. A row of hotkey icons binds the album to a
 * numbered key on each DLNA device and stores the choice, and a header button adds or removes the
 * album as a favorite.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.QtingTracksAdapter;
import com.quavidex.wifiaudio.adapter.TrackSelectTagAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.base.QtingTrackDateResult;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.entity.QtingBitratesUrlEntity;
import com.quavidex.wifiaudio.http.HotKeyOpt;
import com.quavidex.wifiaudio.qingting.http.Authorization;
import com.quavidex.wifiaudio.qingting.http.QtingTrack;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.DialogView;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.gridscrollview.library.GridScrollView;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class QtingTrackActivity extends BaseActivity {

//	UI
	private ProgressDialog mProgressDialog;
	/**
	 * Upper bound on how long the loading dialog stays up: showDialog posts MSG_CLOSE_DIALOG after
	 * these 10 000 ms in case nothing dismisses it first.
	 */
	private static final int TIME_DELAY = 10 * 1000;
	/**
	 * Local message that ends the pull-to-refresh spinner; posted after each page reply, or when
	 * no page is left to request.
	 */
	private static final int REFRESH_COMPLETED = 1001;
	/**
	 * Divided by ten where it is used, so the spinner is ended 100 ms after a page reply.
	 */
	private static final int TIME_LOAD_DATA_DELAY = 1 * 1000;
	private static final int MSG_CLOSE_DIALOG = 10000;

	private PullToRefreshListView mLvTracks;
	private QtingTracksAdapter mTracksAdapter;

	private ScrollView mLayoutTrackSelect;
	private TrackSelectTagAdapter mSelectTagAdapter;
	private GridScrollView mGridViewSelectTag;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	LinearLayout mRadioGroup_content;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout ll_more_columns;
	RelativeLayout rl_column;

	private ImageView imgBack;
	private ImageView imgPlayList;
	private ImageView imgCollectTrack;
	private ImageView imgSelectHotKey;

	private RelativeLayout layPlaystate;
	private LinearLayout mLayoutPlayAll;
	private TextView tvTrackNum;
	private ImageView imgCover;
	private TextView tvTitle;
	private LinearLayout mLayoutTitle;
	private TextView tvSelectNum;

	public ImageView shade_left;
	public ImageView shade_right;

	private static final String TAG = QtingTrackActivity.class.getSimpleName();
	/**
	 * Tracks per requested page, and also the step used in the onRefresh bound.
	 */
	private static final int PAGER_NUM = 20;

	/**
	 * Album track count: first taken from the Intent's "count" extra, then replaced by the "count"
	 * each page reply carries; it drives the page bound and the page picker.
	 */
	private int mTrackNumTotal;

	private int mAlbumId;
	private String mAlbumName;
	private String mAlbumUrl;
	/**
	 * mPageNumCur is the 1-based number of the next page to fetch and grows by one on each
	 * successful reply; mPageSelect is the 0-based picker position last chosen, highlighted again
	 * when the picker reopens.
	 */
	private int mPageNumTotal, mPageNumCur, mPageSelect;

	/**
	 * Raw tracks of every page loaded so far, in arrival order; cleared by loadData and by the
	 * page picker before a fresh fetch.
	 */
	private ArrayList<QtingTrackDateResult> mTracksList = new ArrayList<>();

	private Context mContext;
	private List<Device> deviceList;
	private HotKeyOpt mHotKeyOpt = null;
	private SQLiteDatabase mDB;
	private DatabaseHelper mySql;

	/**
	 * Index of the album's current hotkey into both icon arrays, so it must stay within 0 to 9;
	 * slot 0 is the one whose selection clears a key on the devices.
	 */
	private int mHotKeyValue = 0;
	private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
	private int mItemWidth = 0;

	/**
	 * Toggle states of the hotkey panel and the page picker, flipped by their header buttons.
	 */
	private boolean isAudioSelect = false;
	private boolean isNumSelect = false;

	/**
	 * Playable entries rebuilt from mTracksList by getMusicData; row ids from the list index into
	 * this list.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<>();

	private PlaylistReceiver receiver;
	private AnimationDrawable animation;
	/**
	 * Last known playing flag; decides whether the header animation runs.
	 */
	private boolean playState;

	/**
	 * Ten icons, one per hotkey slot; initTabColumn indexes this array up to the stored hotkey
	 * count, so that count may not exceed 9.
	 */
	int[] imageHotkeyId = { R.drawable.icon_hotkey_null, R.drawable.icon_hotkey_1, R.drawable.icon_hotkey_2,
			R.drawable.icon_hotkey_3, R.drawable.icon_hotkey_4, R.drawable.icon_hotkey_5, R.drawable.icon_hotkey_6,
			R.drawable.icon_hotkey_7, R.drawable.icon_hotkey_8, R.drawable.icon_hotkey_9 };
	/**
	 * Highlighted variants shown while the hotkey panel is open, indexed the same way as
	 * imageHotkeyId.
	 */
	int[] imageHotkeyEnableId = {R.drawable.icon_hotkey_enable_null,  R.drawable.icon_hotkey_enable_1,
			R.drawable.icon_hotkey_enable_2,R.drawable.icon_hotkey_enable_3, R.drawable.icon_hotkey_enable_4,
			R.drawable.icon_hotkey_enable_5, R.drawable.icon_hotkey_enable_6, R.drawable.icon_hotkey_enable_7,
			R.drawable.icon_hotkey_enable_8, R.drawable.icon_hotkey_enable_9 };

	/**
	 * Set once the first track of a reply has no bitrate URLs; it switches item clicks to the
	 * single-program live broadcast and is passed to the adapter.
	 */
	private boolean isLive = false;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// onDestroy clears mContext, so replies that arrive after the activity is gone are
			// dropped here instead of touching its views.
			if (mContext == null) {
				return;
			}

			switch (msg.what) {
			case 22000: // token obtained
				log("MSG_GET_TOKEN_SUCC");
				dismissDialog();
				// Restarts paging from page one, because loadData fetches page 1 again.
				mPageNumCur = 1;
				loadData();
				break;

			case 22002: // token has to be requested
				log("MSG_NEED_REQUEST_TOKEN");

				try {
					Authorization.getInstance(mContext, mHandler).getToken();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissDialog();
				break;
			case 20060: // track page loaded
				log("MSG_GET_CATEGORY_TRACK_SUCC");
				// Advances before anything else so the next pull-up asks for the following page;
				// after page 1 loads, mPageNumCur is 2.
				mPageNumCur++;

				Bundle bundle = msg.getData();
				mTrackNumTotal = bundle.getInt("count");
				ArrayList<QtingTrackDateResult> tracksList = (ArrayList<QtingTrackDateResult>) bundle
						.getSerializable("track");

				// Pages are appended, so repeated pull-ups grow the list; the picker path clears
				// the list first, so only the chosen page remains.
				mTracksList.addAll(tracksList);

				if (null != mTracksList) {
					log("mTracksList sizeof:" + mTracksList.size());
				}

				if (!mTracksList.isEmpty()) {
					// Uses the same rule as getMusicData: an empty bitrate list on the first track
					// marks the whole album as live.
					List<QtingBitratesUrlEntity> url = mTracksList.get(0).getMediainfo().getBitrates_url();
					if (url.size() == 0) {
						isLive = true;
						mTracksAdapter.live(isLive);
					}
				}

				dismissDialog();
				// updateUI rebuilds mMusicList from the grown mTracksList, so row clicks index the
				// new rows.
				updateUI();
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, TIME_LOAD_DATA_DELAY / 10);
				break;
			case 20061: // track page failed
				log("MSG_GET_CATEGORY_TRACK_FAIL");
				dismissDialog();
				showNetworkErrorToast();
				// The spinner is ended on failure too; otherwise the list would stay in its
				// refreshing state.
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, TIME_LOAD_DATA_DELAY / 10);
				break;

			case REFRESH_COMPLETED:
				mLvTracks.onRefreshComplete();
				break;
			case MSG_CLOSE_DIALOG:
				log("MSG_CLOSE_DIALOG");
				dismissDialog();
				break;

			case 20062: // hot key updated
				log("MSG_TRACK_UPDATE");
				// Hides the hotkey panel and restores the plain icon for the current mHotKeyValue.
				mLayoutAudio.setVisibility(View.GONE);
				imgSelectHotKey.setImageResource(imageHotkeyId[mHotKeyValue]);
				break;

			case 10001: // track list changed
				mTracksAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Starts playback of the tapped row by sending the play broadcast and then opening
	 * PlayActivity. Live albums send only the tapped program on the live action. Otherwise at most
	 * 100 entries are sent, and listIndex points at the tapped track inside that window.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		private Intent intent;
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			showLoadDataToast();

			log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);
			if (isLive) {
				ArrayList<MusicInfo> info = new ArrayList<MusicInfo>();
				info.add(mMusicList.get((int)arg3));
				intent = new Intent("com.quavidex.wifiaudio.playLiveProgram");
				intent.putExtra("musicInfoList", info);
			} else {
				// Row id from the list, used as the position in mMusicList.
				int index = (int) arg3;
				ArrayList<MusicInfo> playList = new ArrayList<MusicInfo>();
				// Caps the sent list at 100 entries. With 150 entries and index 30, 150-30 = 120
				// >= 100, so entries 30..129 go out with index 0. With index 120 only 30 entries
				// remain, so the last 100 (50..149) go out and index becomes 120-50 = 70.
				if(mMusicList.size() > 100) {
					if(mMusicList.size() - index >= 100) {
						for (int i = 0; i < 100; i++) {
							playList.add(mMusicList.get(index + i));
						}
						index = 0;
					} else {
						for (int i = mMusicList.size() - 100; i < mMusicList.size(); i++) {
							playList.add(mMusicList.get(i));
						}
						index = index - (mMusicList.size() - 100);
					}
				} else {
					// With 100 entries or fewer, the whole list is sent and index keeps its value.
					playList = mMusicList;
				}

				intent = new Intent("com.quavidex.wifiaudio.play");
				intent.putExtra("musicInfoList", playList);
				intent.putExtra("listIndex", index);
			}

			// With no DLNA device found, playback goes to the phone's own player; otherwise it
			// goes to the last used device. The same choice is repeated for PlayActivity below.
			if (deviceList.size() == 0) {
				intent.putExtra("deviceIP", "localPlayer");
			} else {
				intent.putExtra("deviceIP", "lastDevice");
			}
			mContext.sendBroadcast(intent);
			updateUI();
			Intent intentPlay = new Intent();
			intentPlay.setClass(mContext, PlayActivity.class);
			if(deviceList.size() == 0) {
				intentPlay.putExtra("DEVICE_PLAYER_IP","localPlayer");
			} else {
				intentPlay.putExtra("DEVICE_PLAYER_IP","lastDevice");
			}
			startActivity(intentPlay);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_track);
		super.onCreate(savedInstanceState);
		mPageNumCur = 1;
		mContext = this;
		Intent intent = getIntent();
		// Album data comes from the launching Intent; missing ints default to 0 and missing
		// strings to null, and initUI checks the cover URL for null.
		mTrackNumTotal = intent.getIntExtra("count", 0);
		mAlbumId = intent.getIntExtra("track_id", 0);
		mAlbumName = intent.getStringExtra("title");
		mAlbumUrl = intent.getStringExtra("url");
		log("onCreate mAlbumId:" + mAlbumId + "   mAlbumName:" + mAlbumName);
		// initVariable must run first, because initUI reads the database helper, image options and
		// screen width that it sets up.
		initVariable();
		initUI();
		loadData();

		// Listens for the playlist and play-status broadcasts; unregistered in onDestroy.
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("musicSize");
		filter.addAction("playlist");
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("playlist")) {
				ArrayList<MusicInfo> musicInfoList = (ArrayList<MusicInfo>) intent.getSerializableExtra("musicinfo");
				// Resets the window to full opacity before opening the playlist dialog, then dims
				// it to 0.3 behind the dialog.
				backgroundAlpha(1f);
				DialogView.getInstance(QtingTrackActivity.this, findViewById(R.id.layout_track), mHandler, musicInfoList);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.3f;
				getWindow().setAttributes(lp);
			}

			if(intent.getAction().equals("com.quavidex.wifiaudio.playstatus")){
				// Keeps the header animation in step with playback; the flag defaults to not
				// playing when the extra is absent.
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING,false);
				if(playState){
					animation.start();
				}else{
					animation.stop();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Nulling the context makes mHandler ignore any reply still in flight.
		mContext = null;
	}

	private void initVariable() {

		DLNAContainer.getInstance();
		// Snapshot of the DLNA devices: item clicks and play-all choose local or device playback
		// from its size, and setHotKey refreshes it.
		deviceList = DLNAContainer.getDevices();

		mySql = DatabaseHelper.getInstance(this);
		// Writable handle used by the favorite toggle for inserts and deletes.
		mDB = mySql.getWritableDatabase();

		options = ImageOptions.getListOptions();
		mScreenWidth = getWindowsWidth(this);
	}

	private void initUI() {
		mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
		mLayoutTitle.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mAlbumName);
		imgPlayList = (ImageView)findViewById(R.id.img_right);
		imgPlayList.setBackgroundResource(R.drawable.anim_playstate);

		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

		animation = (AnimationDrawable)imgPlayList.getBackground();
		// Initial animation state comes from the shared Constants.IS_PLAYING flag; later changes
		// arrive through PlaylistReceiver.
		playState = Constants.IS_PLAYING;
		if(playState){
			animation.start();
		}else{
			animation.stop();
		}

		imgBack = (ImageView) findViewById(R.id.img_left);
		mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);

		imgCover = (ImageView) findViewById(R.id.img_cover);
		if (null != mAlbumUrl) {
			imageLoader.displayImage(mAlbumUrl, imgCover, options);
		}

		imgSelectHotKey = (ImageView) findViewById(R.id.img_hotkey_select);
		imgCollectTrack = (ImageView) findViewById(R.id.img_collect);

		// Stored hotkey slot for this album; it indexes imageHotkeyId directly, so the stored
		// value must lie in 0..9.
		mHotKeyValue = SqlUtil.queryAblumHotKey(mContext, mAlbumId + "");
		imgSelectHotKey.setImageResource(imageHotkeyId[mHotKeyValue]);
		// Chooses the favorite icon from whether the album already has a row in the database.
		boolean isAlbum = mySql.queryIsAlbum(mAlbumId + "");
		if (isAlbum) {
			imgCollectTrack.setImageResource(R.drawable.icon_collected);
		} else {
			imgCollectTrack.setImageResource(R.drawable.icon_collection);
		}

		tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
		tvTrackNum.setText(getString(R.string.cloud_track_total_count, mTrackNumTotal));

		tvSelectNum = (TextView) findViewById(R.id.tv_select);
		mLayoutAudio = (LinearLayout)findViewById(R.id.lay_audio);
		mLayoutAudio.setVisibility(View.GONE);

		mLayoutTrackSelect = (ScrollView) findViewById(R.id.layout_track_select);
		mGridViewSelectTag = (GridScrollView) findViewById(R.id.gview_tag);
		// The number of picker cells is derived from the total track count known at start-up.
		mSelectTagAdapter = new TrackSelectTagAdapter(mContext, mTrackNumTotal);
		mGridViewSelectTag.setAdapter(mSelectTagAdapter);

		mLvTracks = (PullToRefreshListView) findViewById(R.id.list_track);
		// The adapter is built on mTracksList, and updateUI later hands it mMusicList through
		// setTrackDate.
		mTracksAdapter = new QtingTracksAdapter(mContext, mTracksList, findViewById(R.id.layout_track), mHandler, isLive);

		mLvTracks.setAdapter(mTracksAdapter);
		mLvTracks.setClickable(true);
		mLvTracks.setOnItemClickListener(mItemClickListener);
		// Only pulling up from the end is enabled, so a refresh means loading the next page.
		mLvTracks.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLvTracks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				log("onRefresh = mCurAlbumPager:" + mPageNumCur);
				int index = (mPageNumCur);
				log("onRefresh = mCurAlbumPager:" + mPageNumCur + "  index:" + index);
				// Stops once the last page has been asked for. With 45 tracks the bound is 65:
				// pages 1, 2 and 3 pass (20, 40, 60), while page 4 gives 80, so only the spinner
				// is closed.
				if (index * PAGER_NUM < (mTrackNumTotal + PAGER_NUM)) {
					getMoreData(index);
				} else {
					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				}
			}
		});

		mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// Touch scrolling resets the adapter's per-row state.
				if (i == SCROLL_STATE_TOUCH_SCROLL) {
					mTracksAdapter.reset();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});

		mLvTracks.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});

		initView();
		setClickListener();
	}

	private void initView() {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);

		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		initTabColumn();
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

		imgSelectHotKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each header handler runs updateUI first, so mMusicList matches the loaded
				// tracks, and then closes the page picker.
				updateUI();
				tvSelectNum.setTextColor(getResources().getColor(R.color.white));
				mLayoutTrackSelect.setVisibility(View.GONE);

				// Toggles the hotkey panel and swaps between the highlighted and plain icon of the
				// current slot.
				if(!isAudioSelect){
					mLayoutAudio.setVisibility(View.VISIBLE);
					imgSelectHotKey.setImageResource(imageHotkeyEnableId[mHotKeyValue]);
					isAudioSelect = true;
				}else{
					mLayoutAudio.setVisibility(View.GONE);
					imgSelectHotKey.setImageResource(imageHotkeyId[mHotKeyValue]);
					isAudioSelect = false;
				}
			}
		});

		imgCollectTrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUI();
				tvSelectNum.setTextColor(getResources().getColor(R.color.white));
				mLayoutTrackSelect.setVisibility(View.GONE);

				// Reads the database again instead of relying on the icon, so the toggle follows
				// the stored state.
				boolean isAlbum = mySql.queryIsAlbum(mAlbumId + "");
				log("imgCollectTrack isAlbum:" + isAlbum);
				ContentValues values = new ContentValues();
				String res;
				if (isAlbum) {
					// Removes only album-type rows for this album id.
					mDB.delete("musiclist", "isAlbum=1 and albumId=?", new String[] { mAlbumId + "" });
					imgCollectTrack.setImageResource(R.drawable.icon_collection);
					res = mContext.getResources().getString(R.string.unfavorite);
				} else {
					// Stores the title, album id, cover URL and track total with isAlbum set to 1,
					// which the delete above matches on.
					values.put("title", mAlbumName);
					values.put("albumId", mAlbumId + "");
					values.put("isAlbum", 1);
					values.put("albumUrl", mAlbumUrl);
					values.put("trackTotal", mTrackNumTotal);
					values.put("storageType", 0);
					values.put("platform", 2);
					mDB.insert("musiclist", null, values);
					imgCollectTrack.setImageResource(R.drawable.icon_collected);
					res = mContext.getResources().getString(R.string.favorite);
				}
				showToast(res);
			}
		});

		mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUI();
				tvSelectNum.setTextColor(getResources().getColor(R.color.white));
				mLayoutTrackSelect.setVisibility(View.GONE);
				boolean isHasAudio;
				showLoadDataToast();
				// Same device rule as item clicks: any DLNA device means the last used device, and
				// none means the local player.
				if(deviceList.size() > 0){
					isHasAudio = true;
				}else{
					isHasAudio = false;
				}
				Intent intent = new Intent("com.quavidex.wifiaudio.play");
				// Sends the whole mMusicList, without the 100-entry window used by item clicks and
				// without a listIndex.
				intent.putExtra("musicInfoList", mMusicList);
				if(isHasAudio){
					intent.putExtra("deviceIP", "lastDevice");
				}else{
					intent.putExtra("deviceIP", "localPlayer");
				}

				sendBroadcast(intent);
				Intent intentPlay = new Intent();
				intentPlay.setClass(mContext, PlayActivity.class);
				if(isHasAudio){
					intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
				}else{
					intentPlay.putExtra("DEVICE_PLAYER_IP", "localPlayer");
				}
				startActivity(intentPlay);
			}
		});

		tvSelectNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUI();
				// Opening the picker highlights the page last chosen; closing it restores the
				// white label.
				if(!isNumSelect){
					mSelectTagAdapter.setSelectedPosition(mPageSelect);
					mSelectTagAdapter.notifyDataSetChanged();
					mLayoutTrackSelect.setVisibility(View.VISIBLE);
					tvSelectNum.setTextColor(getResources().getColor(R.color.green));
					isNumSelect = true;
				}else {
					mLayoutTrackSelect.setVisibility(View.GONE);
					tvSelectNum.setTextColor(getResources().getColor(R.color.white));
					isNumSelect = false;
				}

			}
		});

		mGridViewSelectTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				log("mGridViewTag onItemClick  position:" + i + "  id:" + l);

				// Picker ids are 0-based while pages are 1-based: choosing id 2 clears the list
				// and fetches page 3, and the success reply then moves mPageNumCur to 4.
				mPageSelect = (int) l;
				mTracksList.clear();
				getMoreData((int) l + 1);
				mPageNumCur = (int) l + 1;
				mLayoutTrackSelect.setVisibility(View.GONE);
				tvSelectNum.setTextColor(getResources().getColor(R.color.white));
				isNumSelect = false;
			}
		});
	}

	/**
	 * Starts a fresh load of page 1 behind the progress dialog, with the results going to
	 * mHandler.
	 */
	private void loadData() {
		showDialog();
		mTracksList.clear();
		if (mTrackNumTotal <= PAGER_NUM) {
			int pageTrackNum = mTrackNumTotal;
		}
		try {
			QtingTrack.getInstance(mContext, mHandler).getQTTrackByAlbumId(mAlbumId, 1, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one page by its 1-based number without a dialog; used by pull-up and the page
	 * picker.
	 */
	private void getMoreData(int index) {
		try {
			QtingTrack.getInstance(mContext, mHandler).getQTTrackByAlbumId(mAlbumId, index, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds mMusicList from mTracksList and pushes it to the adapter; callers run it before
	 * they use mMusicList.
	 */
	private void updateUI() {
		getMusicData();
		mTracksAdapter.setTrackDate(mMusicList);
		mTracksAdapter.notifyDataSetChanged();
	}

	/**
	 * Number of hotkeys configured in shared preferences, 9 when unset.
	 */
	private int getHotKeyNum() {
		SharedPreferences sec_system_upnp = getSharedPreferences("wifiAudio", MODE_PRIVATE);
		int hotkeyNum = sec_system_upnp.getInt("hotkeyNumber", 9);

		return hotkeyNum;
	}

	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();

		// Adds one column for slot 0, so the default of 9 gives 10 icons, matching the ten entries
		// of imageHotkeyId.
		int count = getHotKeyNum() + 1;
		// On a 1080-pixel screen each icon is 216 pixels wide.
		mItemWidth = mScreenWidth / 5;// 一个Item宽度为设备的1/5
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
		// Vertical margin in pixels, scaled by density; at density 3 it is 10 * 3.5 = 35.
		float marginSpace = 10 * (getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView columnImageView = new ImageView(mContext);

			columnImageView.setImageResource(imageHotkeyId[i]);

			params.setMargins(0, (int) marginSpace, 0, (int) marginSpace);
			// Padding of 3 density units, which is 9 pixels at density 3.
			int padding = (int) (3 * mContext.getResources().getDisplayMetrics().density);
			columnImageView.setPadding(padding, padding, padding, padding);
			columnImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks only the tapped icon as selected; its position i is the slot number.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v){
							localView.setSelected(false);
						}
						else {
							localView.setSelected(true);
							mLayoutAudio.setVisibility(View.GONE);

							// Slot 0 while the value is already 0 sends nothing. Slot 0 otherwise
							// clears the current key on the devices by sending its number with an
							// empty URL. Any other slot binds this album to that key.
							if(i == 0 && mHotKeyValue == 0) {
							} else if (i == 0) {
								setHotKey(mHotKeyValue,0);
							} else {
								setHotKey(i,mAlbumId);
							}
							mHotKeyValue = i;
							// Stores the new slot for the album and resets the panel toggle, so
							// the next header tap opens the panel again.
							SqlUtil.updataAblumHotKey(mContext,mAlbumId + "", i);
							imgSelectHotKey.setImageResource(imageHotkeyId[i]);
							isAudioSelect = false;
						}
					}
				}
			});
			mRadioGroup_content.addView(columnImageView, i, params);
		}
	}

	/**
	 * Hotkey selection panel, set in initUI and shown or hidden by the header button, the hotkey
	 * icons and message 20062.
	 */
	private LinearLayout mLayoutAudio;

	/**
	 * Converts each raw track into a MusicInfo. Tracks without bitrate URLs become live entries
	 * (type 2) with a stream URL built from the media id and no duration. The rest become
	 * on-demand entries (type 0) that use the first bitrate's file path.
	 */
	private void getMusicData() {
		log("getMusicData mTracksList size:" + mTracksList.size());
		mMusicList.clear();
		for (int i = 0; i < mTracksList.size(); i++) {
			QtingTrackDateResult track = mTracksList.get(i);
			List<QtingBitratesUrlEntity> url = track.getMediainfo().getBitrates_url();
			String title = track.getTitle();
			String source;
			int trackType;
			int radioId;
			String sid = "";
			if (url.size() == 0) {
				//直播
				radioId = track.getMediainfo().getId();
				source = "http://hls.qingting.fm/live/" + radioId + ".m3u8?";
				trackType = 2;
				MusicInfo musicInfo = new MusicInfo(title, source, "", "", 0, 0,
						"", "", "",trackType, 0, mAlbumUrl, sid, 0,radioId);
				mMusicList.add(musicInfo);
			} else {
				//点播
				int duration = track.getDuration() * 1000;
				source = "http://od.qingting.fm/" + url.get(0).getFile_path();
				String album = "" + mAlbumId;
				trackType = 0;
				radioId = 0;
				MusicInfo musicInfo = new MusicInfo(title, source, "", "", duration, 0,
						album, "", mAlbumUrl,trackType, radioId, mAlbumUrl, sid, 0);
				mMusicList.add(musicInfo);
			}

		}
	}

	/**
	 * Sends hotkey numkey to every DLNA device found now, with an album track URL, or with an
	 * empty URL when albumId is 0. A toast reports whether any device exists; with none, the loop
	 * sends nothing.
	 */
	private void setHotKey(int numkey,int albumId) {
		DLNAContainer.getInstance();
		deviceList = DLNAContainer.getDevices();

		log("setHotKey:" + deviceList.size());

		if (deviceList.size() > 0) {
			showToast(mContext.getResources().getString(R.string.hotkey_setting));
		} else {
			showToast(mContext.getResources().getString(R.string.audio_notfound));
		}

		// Created once and reused for later hotkey changes.
		if (mHotKeyOpt == null) {
			mHotKeyOpt = HotKeyOpt.getInstance(mContext, mHandler);
		}

		String url = "";
		if( albumId == 0){
			url = "";
		}else {
			url = "http://3rd.ximalaya.com/albums/" + albumId + "/tracks?i_am=YOUR_APP_ID&uni=" + WifiAudioAplication.getInstance().getDeviceID();
		}

		for (int i = 0; i < deviceList.size(); i++) {
			try {
				mHotKeyOpt.setHotKey(deviceList.get(i).getDeviceIPAddress(), numkey,url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the opacity of the whole window; 1 is fully opaque.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@SuppressWarnings("deprecation")
	private int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Blocking dialog for the first load; MSG_CLOSE_DIALOG after TIME_DELAY closes it even if no
	 * reply comes.
	 */
	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void showLoadDataToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
	}

	private void showNetworkErrorToast() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	private void showToast(String res) {
		Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the field after dismissing, so when both the timeout and a reply call this, the
	 * second call does nothing.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * All diagnostics are logged at error level under the class name.
	 */
	private void log(String msg) {
		Log.e(TAG, msg);
	}

}
